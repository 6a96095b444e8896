/*
 * End-to-end Robolectric tests that drive the app from LoadingActivity to the VIP, SVIP and
 * welfare screens, against StandInServer, which is started once for the class. Each test first
 * resets that server, the prefs singleton and the login, then drains intents left in the
 * started-activity queue. After that it builds every screen from the intent the app itself
 * started: nextStarted finds the intent and show() builds the activity, recording its controller
 * in opened so closeScreens can tear it down. Assertions check both what the views show and the
 * user's wealth as the server holds it, read back through encrypted calls made the way the app
 * makes them.
 */
package com.free.android.vpnova.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.utils.IabHelper;
import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.feedback.VpnHelper;
import com.free.android.vpnova.ui.login.LoginActivity;
import com.free.android.vpnova.ui.login.RegistActivity;
import com.free.android.vpnova.ui.main.DailyGiftActivity;
import com.free.android.vpnova.ui.main.LoadingActivity;
import com.free.android.vpnova.ui.main.MainFragment;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.VipApi;
import com.free.vpn.core.module.vpnconnect.model.WelfareInfo;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.standin.StandInServer;
import com.freevpn.android.nova.R;
import com.google.gson.Gson;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.app.framework.wl.errors.ErrorMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The VIP and SVIP jobs from the program's start: the splash against the servers' stand-in, the
 * main screen, then each VIP screen as the main screen's entries (or the screen before) open it.
 */
@RunWith(RobolectricTestRunner.class)
public class VipJobsTest {

    /**
     * Controllers built by show(), in build order. closeScreens reverses the list so later screens
     * go down before the screens that started them, and nextStarted scans the same list for
     * intents started for a result. JUnit builds a new instance for each test, so the list never
     * carries over between tests.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void servers() {
        // The server runs for the whole class, so per-test isolation depends on the reset in setUp
        // rather than on a fresh server.
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.quietCrashReports();
        // Tests later count entries in StandInServer.requests() and read wealth by uid, so the
        // server's state is reset before any screen can send a request.
        StandInServer.reset();
        // The prefs singleton outlives the test's application: start each test on fresh prefs.
        Field instance = ConfigPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // A null receiver writes the static field, so the next getInstance() call builds a new
        // prefs object.
        instance.set(null, null);
        // The flag is committed into the fresh prefs before mainScreen() builds LoadingActivity,
        // so the splash reads it on its first run.
        ConfigPrefs.getInstance().putBoolean("is_show_welcome", true);
        ConfigPrefs.getInstance().commit();
        // Every test starts as a guest, and dailySignInMarksTheStreakAndCreditsTheReward depends
        // on this when the guest is sent to LoginActivity.
        CoreHolder.getInstance().getAccountModule().logout();
        // nextStarted returns the first matching intent in this queue, so a stale intent from an
        // earlier test would otherwise be picked up instead of the one this test causes.
        while (AppTestSupport.nextStartedActivity() != null) {
            // drop what earlier tests started
        }
    }

    @After
    public void closeScreens() throws Exception {
        // Destroy the newest screens first.
        Collections.reverse(opened);
        for (ActivityController<?> c : opened) {
            try {
                // Some screens may already be finishing or destroyed by the time teardown runs,
                // and a throw here would skip the controllers still left in the list.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * A fresh guest sees 0 remaining, no level icon and no expiry; claiming the "Visit the VIP
     * page" task credits 30 and then disables that task's button.
     */
    @Test
    public void vipCentreShowsTheSummaryAndClaimsATask() throws Exception {
        MainHomeActivity main = mainScreen();
        VipAndSVipMainActivity centre = centre(main);
        VipMainInfoFragment vip = vipPage(centre);
        // Gives the UI time to bind the server's summary before the views are read.
        AppTestSupport.passTime(1500);
        assertEquals("0", vip.remainTimeText.getText().toString());
        assertEquals(View.GONE, vip.vipLevelIcon.getVisibility());
        assertEquals(View.INVISIBLE, vip.expiredTimeText.getVisibility());

        TextView task = rowButton(vip.recyclerView, "Visit the VIP page");
        assertEquals("Go", task.getText().toString());
        task.performClick();
        // The credit appears only after a server round trip, so the test polls for up to 20 s
        // instead of asserting at once.
        AppTestSupport.waitUntil(() -> "30".equals(vip.remainTimeText.getText().toString()), 20000);
        AppTestSupport.passTime(1500);
        assertEquals("30", vip.remainTimeText.getText().toString());
        assertTrue(vip.todayTimeText.getText().toString(), vip.todayTimeText.getText().toString().contains("30"));
        // The row is found again after a fresh layout; a disabled button means the task cannot be
        // claimed twice.
        assertFalse(rowButton(vip.recyclerView, "Visit the VIP page").isEnabled());
    }

    @Test
    public void svipPageShowsThePlansTheTrialAndTheStatus() throws Exception {
        // svipPage has already laid out the plan list, so the child views read by index below
        // exist.
        SVipMainInfoFragment svip = svipPage(mainScreen());
        assertEquals(svip.getString(R.string.svip_title_expired), svip.expireTimeView.getText().toString());
        assertEquals(View.VISIBLE, svip.payNewPlayView.getVisibility());
        assertEquals(svip.getString(R.string.index_btn_trial, "3"), svip.payNewPlayView.getText().toString());
        // Four plans are shown, and the second row (child 1) carries the "20%" discount label.
        assertEquals(4, svip.adapter.getItemCount());
        assertNotNull(planRow(svip.recyclerView, "No ads 1 month"));
        assertEquals(svip.getString(R.string.svip_txt_discount, "20%"),
                ((TextView) svip.recyclerView.getChildAt(1).findViewById(R.id.tv_discount)).getText().toString());
        // The banner button appears later than the plans, so the test waits for it rather than
        // asserting it.
        AppTestSupport.waitUntil(() -> svip.bannerButton.getVisibility() == View.VISIBLE, 20000);
    }

    @Test
    public void dailySignInMarksTheStreakAndCreditsTheReward() throws Exception {
        MainHomeActivity main = mainScreen();
        main.findViewById(R.id.tv_menu_vipinfo).performClick();
        VipMainInfoActivity guest = show(nextStarted(VipMainInfoActivity.class));
        // Seven rows is the count the task list reaches once loaded; the check-in row is looked up
        // only after that.
        AppTestSupport.waitUntil(() -> guest.adapter.items.size() == 7, 20000);
        // a guest is sent to make an account first
        rowButton(guest.findViewById(R.id.recycler_view), guest.getString(R.string.offer_txt_check_in)).performClick();
        // Tapping check-in as a guest starts LoginActivity, and from there the test goes on to
        // registration.
        LoginActivity login = show(nextStarted(LoginActivity.class));
        login.findViewById(R.id.tv_register).performClick();
        RegistActivity regist = show(nextStarted(RegistActivity.class));
        ((EditText) regist.findViewById(R.id.regist_email_edit)).setText("sign@example.com");
        ((EditText) regist.findViewById(R.id.regist_txt_passwd_edit)).setText("secret1");
        regist.findViewById(R.id.tv_register).performClick();
        // A finishing RegistActivity is taken as the sign that registration completed.
        AppTestSupport.waitUntil(regist::isFinishing, 20000);

        // A new centre is opened so it loads as the registered user; the guest centre stays in
        // opened.
        main.findViewById(R.id.tv_menu_vipinfo).performClick();
        VipMainInfoActivity centre = show(nextStarted(VipMainInfoActivity.class));
        AppTestSupport.waitUntil(() -> centre.adapter.items.size() == 7, 20000);
        rowButton(centre.findViewById(R.id.recycler_view), centre.getString(R.string.offer_txt_check_in)).performClick();
        // The intent is kept because it is used again, to hand back the result and to build a
        // second sign screen.
        Intent signIntent = nextStarted(VipEveryDaySignActivity.class);
        VipEveryDaySignActivity sign = show(signIntent);
        ViewGroup days = sign.findViewById(R.id.ll_sign_top);
        assertEquals(7, days.getChildCount());
        assertEquals("+30", ((TextView) days.getChildAt(0).findViewById(R.id.tv_sign_value)).getText().toString());

        TextView checkin = sign.findViewById(R.id.tv_checkin);
        checkin.performClick();
        // Once the server accepts the check-in, the button's text turns into the day's reward,
        // "+30".
        AppTestSupport.waitUntil(() -> "+30".equals(checkin.getText().toString()), 20000);
        assertFalse(checkin.isEnabled());
        assertEquals(View.VISIBLE, days.getChildAt(0).findViewById(R.id.iv_sel).getVisibility());
        assertEquals("1", ((TextView) sign.findViewById(R.id.tv_signin_day)).getText().toString());
        // The server holds 30 * 60 = 1800 for the "30" the screens show.
        assertEquals(30 * 60, ((Number) wealth().get("remain_time")).intValue());

        // back to the centre: the reward shows there
        sign.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Activities built separately do not pass results to each other, so the sign screen's
        // result code and intent are handed to the centre by hand.
        shadowOf(centre).receiveResult(signIntent, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
        AppTestSupport.passTime(1500);
        assertEquals("30", ((TextView) centre.findViewById(R.id.tv_remain_time)).getText().toString());
        assertEquals("+30", rowButton(centre.findViewById(R.id.recycler_view), centre.getString(R.string.offer_txt_check_in)).getText().toString());

        // a second sign-in the same day (a screen opened before the first) is refused
        VipEveryDaySignActivity again = show(signIntent);
        ((TextView) again.findViewById(R.id.tv_checkin)).performClick();
        // The refusal arrives as a toast carrying the message for error -201, after a server
        // reply.
        AppTestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(ErrorMessages.getErrorMessage(-201)), 20000);
        // The refused sign-in leaves remain_time at 1800.
        assertEquals(30 * 60, ((Number) wealth().get("remain_time")).intValue());
    }

    @Test
    public void checkInFromTheVipCentreShowsTheDailyGift() throws Exception {
        MainHomeActivity main = mainScreen();
        VipAndSVipMainActivity centre = centre(main);
        VipMainInfoFragment vip = vipPage(centre);
        rowButton(vip.recyclerView, centre.getString(R.string.offer_txt_check_in)).performClick();
        // A one-slot array is used because the lambda can only capture effectively final locals;
        // it stores the intent it finds as a side effect.
        Intent[] gift = new Intent[1];
        // The gift screen is started some time after the tap, so nextStarted is polled instead of
        // called once.
        AppTestSupport.waitUntil(() -> (gift[0] = nextStarted(DailyGiftActivity.class)) != null, 20000);
        assertEquals(2, gift[0].getIntExtra("sign_type", 0));
        DailyGiftActivity popup = show(gift[0]);
        assertEquals("30", ((TextView) popup.findViewById(R.id.tv_time)).getText().toString());
        assertEquals(popup.getString(R.string.index_txt_dailygift), ((TextView) popup.findViewById(R.id.tv_memo)).getText().toString());
        AppTestSupport.passTime(1500);
        assertEquals("30", vip.remainTimeText.getText().toString());
        assertEquals("+30", rowButton(vip.recyclerView, centre.getString(R.string.offer_txt_check_in)).getText().toString());
    }

    @Test
    public void inviteShowsTheCodeAndAFriendsCodeEarnsTheReward() throws Exception {
        // Registers a second device before the app starts; the reply's data holds that friend's
        // invite code and uid.
        Map<String, Object> friend = friendCall("/vip/invite", "{}");
        MainHomeActivity main = mainScreen();
        VipAndSVipMainActivity centre = centre(main);
        VipMainInfoFragment vip = vipPage(centre);

        rowButton(vip.recyclerView, centre.getString(R.string.offer_txt_invite)).performClick();
        VipInviteActivity invite = show(nextStarted(VipInviteActivity.class));
        TextView code = invite.findViewById(R.id.tv_code);
        AppTestSupport.waitUntil(() -> code.getText().length() > 0, 20000);
        invite.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clip = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text has to contain the shown code; it may also hold more than the code.
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(code.getText()));
        // the code shown is this user's: the friend redeems it and this user is credited
        assertEquals(0, ((Number) friendCall("/v2/vip/reward", "{\"code\":\"" + code.getText() + "\"}").get("code")).intValue());
        assertEquals(1, ((Number) wealth().get("expire")).intValue());

        rowButton(vip.recyclerView, centre.getString(R.string.offer_txt_invite_code)).performClick();
        VipInviteCodeActivity enter = show(nextStarted(VipInviteCodeActivity.class));
        ((EditText) enter.findViewById(R.id.invite_code_edit)).setText(data(friend).get("code").toString());
        enter.findViewById(R.id.tv_claim).performClick();
        // A disabled claim button marks a finished claim.
        AppTestSupport.waitUntil(() -> !enter.findViewById(R.id.tv_claim).isEnabled(), 20000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The server credits 2 * 3600 = 7200 of remain_time to this user.
        assertEquals(2 * 3600, ((Number) wealth().get("remain_time")).intValue());
        int friendUid = Integer.parseInt(data(friend).get("uid").toString());
        // The friend is credited as well: the friend's expire is 1.
        assertEquals(1, ((Number) StandInServer.wealthOf(friendUid).get("expire")).intValue());
    }

    @Test
    public void rewardedAdFromTheMainScreenEarnsSvip() throws Exception {
        MainHomeActivity main = mainScreen();
        // The home tab is found by its fragment tag "tab_vpn".
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("tab_vpn");
        // Precondition: a new guest starts with SVIP expired.
        assertTrue(VpnHelper.isSvipExpired());
        home.rootView.findViewById(R.id.iv_main_svip).performClick();
        watchAd(main, nextStarted(RewardedAdActivity.class));
        AppTestSupport.waitUntil(() -> !VpnHelper.isSvipExpired(), 20000);
        // Requests are recorded as "METHOD path" strings, so the banner earn is checked by exact
        // match.
        assertTrue(StandInServer.requests().contains("POST /v2/svip/banner_earn"));
        assertEquals(1, ((Number) wealth().get("expire")).intValue());
        assertEquals("svip0", wealth().get("svip_type"));
    }

    @Test
    public void svipPurchaseUnpaidChangesNothingAndAnApprovedOneIsCredited() throws Exception {
        SVipMainInfoFragment svip = svipPage(mainScreen());
        View month = svip.recyclerView.getChildAt(0);
        // No purchase has been approved yet, so this first tap is left unpaid.
        month.findViewById(R.id.ll_main).performClick();
        AppTestSupport.passTime(2000);
        // Two seconds after an unpaid purchase, no purchase report has reached the server and
        // nothing has changed.
        assertFalse(StandInServer.requests().contains("POST /svip/android"));
        assertEquals(svip.getString(R.string.svip_title_expired), svip.expireTimeView.getText().toString());
        assertEquals(0, ((Number) wealth().get("expire")).intValue());

        // Approves only the next purchase of "svip.month"; the second tap on the same row takes
        // that purchase.
        IabHelper.approveNextPurchase("svip.month");
        month.findViewById(R.id.ll_main).performClick();
        AppTestSupport.waitUntil(() -> !svip.getString(R.string.svip_title_expired).equals(svip.expireTimeView.getText().toString()), 20000);
        assertTrue(StandInServer.requests().contains("POST /svip/android"));
        assertEquals("svip1", wealth().get("svip_type"));
        // The shown date is the server's expire_time formatted by DateUtil.formatDay, not a date
        // worked out on the device.
        assertEquals(DateUtil.formatDay(((Number) wealth().get("expire_time")).intValue()), svip.expireTimeView.getText().toString());
    }

    @Test
    public void welfareListsBannersAndCompensationAndClaimsIt() throws Exception {
        MainHomeActivity main = mainScreen();
        // Tab 1 holds VipAndSVipMainFragment, whose child fragments are added after the tab is
        // shown.
        main.selectTab(1);
        VipAndSVipMainFragment tab = fragment(main, VipAndSVipMainFragment.class);
        AppTestSupport.waitUntil(() -> !tab.getChildFragmentManager().getFragments().isEmpty(), 20000);
        WelfareMainInfoFragment welfare = fragment(tab, WelfareMainInfoFragment.class);
        // compensation row, the server's banner, then new user, invite and check-in
        AppTestSupport.waitUntil(() -> welfare.adapter.items.size() == 5, 20000);
        assertEquals(WelfareInfo.OPERTYPE_COM, welfare.adapter.items.get(0).getOperType());
        assertEquals("SVIP privileges", welfare.adapter.items.get(1).getTitle());
        assertEquals(WelfareInfo.TYPE_NEWUSER, welfare.adapter.items.get(2).getType());

        RecyclerView list = welfare.getView().findViewById(R.id.recycler_view);
        // Tapping the compensation row's button claims it and starts the gift screen with
        // sign_type 3 and sign_time 1.
        rowButton(list, "Service compensation").performClick();
        Intent[] gift = new Intent[1];
        AppTestSupport.waitUntil(() -> (gift[0] = nextStarted(DailyGiftActivity.class)) != null, 20000);
        assertEquals(3, gift[0].getIntExtra("sign_type", 0));
        assertEquals(1, gift[0].getIntExtra("sign_time", 0));
        // After the claim the list goes from five rows to four, because the compensation row is
        // gone.
        assertEquals(4, welfare.adapter.items.size());
        assertEquals(1, ((Number) wealth().get("expire")).intValue());
    }

    // ---- the rules the jobs rest on ------------------------------------------------------------

    @Test
    public void rewardedAdsStopAtTheirDailyCaps() throws Exception {
        MainHomeActivity main = mainScreen();
        MainFragment home = (MainFragment) main.getSupportFragmentManager().findFragmentByTag("tab_vpn");
        // SVIP ads: three a day, the fourth is refused and says when the day turns
        for (int i = 1; i <= 4; i++) {
            home.rootView.findViewById(R.id.iv_main_svip).performClick();
            watchAd(main, nextStarted(RewardedAdActivity.class));
            // Copy of i, because the lambda needs an effectively final value.
            int n = i;
            // For the first three ads, the wait also needs a wealth request after the last banner
            // earn, so the app has refreshed before the next tap. The fourth earn is refused, so
            // only its count is checked.
            AppTestSupport.waitUntil(() -> Collections.frequency(StandInServer.requests(), "POST /v2/svip/banner_earn") == n
                    && (n == 4 || StandInServer.requests().lastIndexOf("POST /user/wealth")
                    > StandInServer.requests().lastIndexOf("POST /v2/svip/banner_earn")), 20000);
        }
        AppTestSupport.waitUntil(() -> VpnHelper.getGmtMidnightText(main).equals(ShadowToast.getTextOfLatestToast()), 20000);
        // Three credited ads leave about 3 * 3600 = 10800 s. The range (10200, 10800] allows up to
        // 600 s for time taken by the test.
        long left = ((Number) wealth().get("expire_time")).longValue() - System.currentTimeMillis() / 1000;
        assertTrue("SVIP seconds left " + left, left > 3 * 3600 - 600 && left <= 3 * 3600);

        // VIP minutes for an ad click: a 300 s wait after each, three a day
        VipAndSVipMainActivity centre = centre(main);
        VipMainInfoFragment vip = vipPage(centre);
        String click = centre.getString(R.string.offer_txt_click);
        // Each click ad needs the button enabled, one watched ad, and then a countdown such as
        // "298 s" on a disabled button.
        for (int i = 1; i <= 3; i++) {
            TextView button = rowButton(vip.recyclerView, click);
            assertTrue(button.isEnabled());
            button.performClick();
            watchAd(centre, nextStarted(RewardedAdActivity.class));
            // The wait counts down on the ad's own row, which a reload of the list rebinds.
            AppTestSupport.waitUntil(() -> rowButton(vip.recyclerView, click).getText().toString().matches("\\d+ s")
                    && !rowButton(vip.recyclerView, click).isEnabled(), 10000);
            // 310 s is just past the 300 s wait, after which the button is enabled again.
            AppTestSupport.passTime(310000);
            assertTrue(rowButton(vip.recyclerView, click).isEnabled());
        }
        // Three ads credit 3 * 10 * 60 = 1800, ten minutes each.
        assertEquals(3 * 10 * 60, ((Number) wealth().get("remain_time")).intValue());
        // the wait over, a fourth is refused: the reloaded row knows the day's cap
        rowButton(vip.recyclerView, click).performClick();
        AppTestSupport.passTime(100);
        assertEquals(centre.getString(R.string.offer_txt_tips), ShadowToast.getTextOfLatestToast());
        // Lets any reply in flight land, so the count below cannot miss a late fourth earn.
        settle();
        // Exactly three earns reached the server, so the fourth tap was stopped inside the app.
        assertEquals(3, Collections.frequency(StandInServer.requests(), "POST /vip/earn"));
    }

    @Test
    public void trialAndExpiryAreShownAsTheServerHasThem() throws Exception {
        MainHomeActivity main = mainScreen();
        SVipMainInfoFragment svip = svipPage(main);
        // Approves the trial's product, so tapping the trial button completes the purchase.
        IabHelper.approveNextPurchase("new.svip.yeartrial");
        svip.payNewPlayView.performClick();
        AppTestSupport.waitUntil(() -> svip.payNewPlayView.getVisibility() == View.GONE, 20000);
        assertEquals("svip2", wealth().get("svip_type"));
        int end = ((Number) wealth().get("expire_time")).intValue();
        // The trial runs 3 * 24 * 3600 = 259200 s from now, with 600 s of tolerance.
        assertEquals(3 * 24 * 3600, end - (int) (System.currentTimeMillis() / 1000), 600);
        AppTestSupport.waitUntil(() -> DateUtil.formatDay(end).equals(svip.expireTimeView.getText().toString()), 20000);

        // a page opened afresh shows the same: the server's date, and no second trial
        SVipMainInfoFragment again = svipPage(main);
        AppTestSupport.waitUntil(() -> DateUtil.formatDay(end).equals(again.expireTimeView.getText().toString()), 20000);
        // Once the trial is used, a newly opened page no longer offers it.
        assertEquals(View.GONE, again.payNewPlayView.getVisibility());
    }

    @Test
    public void purchasesTheStoreDoesNotPayChangeNothing() throws Exception {
        MainHomeActivity main = mainScreen();
        WelfareNewUserActivity offer = newUserOffer(main);
        // Paying before billing is set up would not reach the store, so the test waits for
        // billingReady first.
        AppTestSupport.waitUntil(() -> offer.billingReady, 20000);
        offer.findViewById(R.id.tv_pay).performClick();
        AppTestSupport.passTime(2000);
        // An unpaid purchase leaves the offer screen open.
        assertFalse(offer.isFinishing());

        VipAndSVipMainActivity centre = centre(main);
        VipMainInfoFragment vip = vipPage(centre);
        // The VIP pay button acts only once a plan is selected and billing setup is done, so the
        // test waits for both.
        AppTestSupport.waitUntil(() -> vip.selectedPayInfo != null && vip.isSetupDone, 20000);
        vip.payButton.performClick();
        AppTestSupport.passTime(2000);
        // Neither purchase report was sent, and the server's wealth and the level icon are
        // unchanged.
        assertFalse(StandInServer.requests().contains("POST /svip/android"));
        assertFalse(StandInServer.requests().contains("POST /vip/android"));
        assertEquals(0, ((Number) wealth().get("expire")).intValue());
        assertEquals(0, ((Number) wealth().get("vip")).intValue());
        assertEquals(View.GONE, vip.vipLevelIcon.getVisibility());
    }

    @Test
    public void paidPurchasesAreCreditedAndShown() throws Exception {
        MainHomeActivity main = mainScreen();
        WelfareNewUserActivity offer = newUserOffer(main);
        // The price shown comes from the store's product details, so the test waits for "11.99"
        // before paying.
        AppTestSupport.waitUntil(() -> offer.billingReady
                && "11.99".equals(((TextView) offer.findViewById(R.id.tv_price1)).getText().toString()), 20000);
        IabHelper.approveNextPurchase("newuser.quarterly.svip");
        offer.findViewById(R.id.tv_pay).performClick();
        // A paid offer closes its own screen.
        AppTestSupport.waitUntil(offer::isFinishing, 20000);
        assertEquals("svip1", wealth().get("svip_type"));
        // The quarterly offer adds 90 * 24 * 3600 = 7776000 s, give or take 600.
        assertEquals(90 * 24 * 3600, ((Number) wealth().get("expire_time")).intValue() - (int) (System.currentTimeMillis() / 1000), 600);

        VipAndSVipMainActivity centre = centre(main);
        VipMainInfoFragment vip = vipPage(centre);
        AppTestSupport.waitUntil(() -> vip.selectedPayInfo != null && vip.isSetupDone, 20000);
        // The page preselects "vip1.month", the product approved next.
        assertEquals("vip1.month", vip.selectedPayInfo.getId());
        IabHelper.approveNextPurchase("vip1.month");
        vip.payButton.performClick();
        AppTestSupport.waitUntil(() -> vip.vipLevelIcon.getVisibility() == View.VISIBLE, 20000);
        assertEquals(1, ((Number) wealth().get("vip")).intValue());
        assertEquals(View.VISIBLE, vip.expiredTimeText.getVisibility());
        // The expiry line ends with the server's vip_expire_time formatted by DateUtil.formatDay.
        assertTrue(vip.expiredTimeText.getText().toString().endsWith(
                DateUtil.formatDay(((Number) wealth().get("vip_expire_time")).intValue())));
    }

    // ---- helpers ----------------------------------------------------------------------------

    MainHomeActivity mainScreen() {
        // The splash is built first, and it is the screen that starts MainHomeActivity.
        show(new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class));
        Intent[] next = new Intent[1];
        // Once the intent is found, the short-circuit keeps it on later polls, because another
        // nextStarted call would consume the queue and could write null over it.
        AppTestSupport.waitUntil(() -> next[0] != null || (next[0] = nextStarted(MainHomeActivity.class)) != null, 20000);
        return show(next[0]);
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T show(Intent intent) {
        // A null intent means the expected screen was never started, so the test fails with a
        // clear message.
        assertNotNull("not started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(type, intent);
            // The controller is recorded before setup(), so closeScreens still tries to tear it
            // down if setup throws.
            opened.add(c);
            // setup() takes the activity through create, start, resume and visible before it is
            // returned.
            return c.setup().get();
        } catch (ClassNotFoundException e) {
            // A component class that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** The next screen of this type that the app started (also for a result, from an open screen). */
    Intent nextStarted(Class<?> type) {
        Intent i;
        while ((i = AppTestSupport.nextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        for (ActivityController<?> c : opened) {
            ShadowActivity.IntentForResult r;
            // Each open screen has its own queue of intents started for a result, and this loop
            // drains it.
            while ((r = shadowOf(c.get()).getNextStartedActivityForResult()) != null) {
                if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(type.getName())) {
                    return r.intent;
                }
            }
        }
        return null;
    }


    VipAndSVipMainActivity centre(MainHomeActivity main) {
        // The main screen's VIP menu entry starts the centre.
        main.findViewById(R.id.tv_menu_vip).performClick();
        return show(nextStarted(VipAndSVipMainActivity.class));
    }

    /** The VIP page of the centre, once the server's summary and tasks are shown. */
    static VipMainInfoFragment vipPage(VipAndSVipMainActivity centre) {
        // The fragment is looked up among the centre's direct fragments, and the first
        // VipMainInfoFragment found is used.
        VipMainInfoFragment vip = fragment(centre, VipMainInfoFragment.class);
        // Waits until the task list holds the seven rows that the row lookups in the tests expect.
        AppTestSupport.waitUntil(() -> vip.configAdapter.items.size() == 7, 20000);
        return vip;
    }

    /** The new-user offer, from the welfare tab's new-user banner. */
    WelfareNewUserActivity newUserOffer(MainHomeActivity main) {
        main.selectTab(1);
        VipAndSVipMainFragment tab = fragment(main, VipAndSVipMainFragment.class);
        AppTestSupport.waitUntil(() -> !tab.getChildFragmentManager().getFragments().isEmpty(), 20000);
        WelfareMainInfoFragment welfare = fragment(tab, WelfareMainInfoFragment.class);
        AppTestSupport.waitUntil(() -> welfare.adapter.items.size() == 5, 20000);
        RecyclerView list = welfare.getView().findViewById(R.id.recycler_view);
        // Without a layout pass the list has no child views to inspect.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Children are mapped to adapter positions, because a child's index need not equal its
            // item's index.
            if (welfare.adapter.items.get(list.getChildAdapterPosition(row)).getType() == WelfareInfo.TYPE_NEWUSER) {
                row.findViewById(R.id.pib_banner).performClick();
                return show(nextStarted(WelfareNewUserActivity.class));
            }
        }
        // Fails if the new-user row did not get a view in this layout.
        throw new AssertionError("no new-user banner");
    }

    SVipMainInfoFragment svipPage(MainHomeActivity main) {
        // Counts the trial requests made so far, so that only a request sent after this point
        // satisfies the wait below.
        int trials = Collections.frequency(StandInServer.requests(), "POST /svip/trial");
        VipAndSVipMainActivity centre = centre(main);
        ((ViewPager) centre.findViewById(R.id.pager)).setCurrentItem(1);
        SVipMainInfoFragment svip = fragment(centre, SVipMainInfoFragment.class);
        // The page counts as ready when it has four plans, billing is ready and a new trial
        // request has been sent.
        AppTestSupport.waitUntil(() -> svip.adapter.getItemCount() == 4 && svip.billingReady
                && Collections.frequency(StandInServer.requests(), "POST /svip/trial") > trials, 20000);
        settle();
        layout(svip.recyclerView);
        return svip;
    }

    /** Lets the app take in the replies of requests the server has already seen (half a second). */
    static void settle() {
        // The counter lives in an array so the lambda can change it; the condition is true on its
        // 51st evaluation, and 60000 ms is only an upper bound.
        int[] rounds = {0};
        AppTestSupport.waitUntil(() -> ++rounds[0] > 50, 60000);
    }

    /** Plays the rewarded ad the app started and hands its result back to the screen that started it. */
    static void watchAd(Activity from, Intent adIntent) {
        assertNotNull("no ad screen", adIntent);
        // The ad screen is built here rather than with show(), so it is not added to opened and is
        // torn down at the end of this method.
        ActivityController<RewardedAdActivity> c = Robolectric.buildActivity(RewardedAdActivity.class, adIntent).setup();
        AppTestSupport.waitUntil(() -> c.get().isFinishing(), 20000);
        // The result is handed to the starter by hand, as in the sign-in test.
        shadowOf(from).receiveResult(adIntent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        c.pause().stop().destroy();
    }

    /** The wealth of the user the app acts as, as the server keeps it. */
    static Map<String, Object> wealth() throws Exception {
        // Uses the app's own request head, so the summary call identifies the same user the app
        // acts as.
        Map<String, String> app = VipApi.getModule().getStorage().buildRequestHead(new LinkedHashMap<>());
        // The uid is read from the summary, then the wealth is read straight from StandInServer.
        int uid = Integer.parseInt(data(call(app, "/v1/vip/summary", "{}")).get("uid").toString());
        return StandInServer.wealthOf(uid);
    }

    /** A call from a friend's phone (another device id) to the servers' stand-in; the inner reply. */
    static Map<String, Object> friendCall(String path, String json) throws Exception {
        Map<String, String> head = new LinkedHashMap<>();
        // The BASE header carries an encrypted device description with its own device id, which
        // sets the friend apart from the app's user.
        head.put("BASE", EncryptUtil.getInstance().encrypt(
                "{\"deviceid\":\"friend-phone\",\"lang\":\"en\"}".getBytes(StandardCharsets.UTF_8)));
        return call(head, path, json);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> call(Map<String, String> head, String path, String json) throws Exception {
        EncryptUtil cipher = EncryptUtil.getInstance();
        // The payload is encrypted and wrapped as {"data": ...}, the shape the calls here send.
        String body = "{\"data\":\"" + cipher.encrypt(json.getBytes(StandardCharsets.UTF_8)) + "\"}";
        Request.Builder request = new Request.Builder().url(StandInServer.baseUrl() + path)
                .post(RequestBody.create(body, MediaType.get("application/json")));
        // Every header in the head map is copied onto the request.
        head.forEach(request::header);
        // try-with-resources closes the response; each call builds its own OkHttpClient.
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            Map<?, ?> outer = new Gson().fromJson(response.body().string(), Map.class);
            // The reply's outer "data" string is decrypted and parsed as the inner reply map.
            return new Gson().fromJson(cipher.decrypt((String) outer.get("data")), Map.class);
        }
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> data(Map<String, Object> reply) {
        // Returns the inner reply's "data" object, or null when that key is absent.
        return (Map<String, Object>) reply.get("data");
    }

    static View planRow(RecyclerView list, String title) {
        // Finds a plan row by its tv_title_plan text and returns the row itself, or null when no
        // row matches.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_title_plan);
            if (name != null && title.equals(name.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void layout(RecyclerView list) {
        // Width is exactly 1080 px, and an unspecified height lets the list measure to the height
        // its rows ask for.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The layout then uses that measured height.
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    static <F extends Fragment> F fragment(Fragment parent, Class<F> type) {
        return fragment(parent.getChildFragmentManager(), type);
    }

    static <F extends Fragment> F fragment(FragmentManager manager, Class<F> type) {
        // Only this manager's own fragments are searched, so nested pages are reached through the
        // parent's child manager.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // Fails when no fragment of the type has been added yet.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The action button of the list row titled title, after a layout pass of the list. */
    static TextView rowButton(RecyclerView list, String title) {
        // Layout first, so rows bound after the last pass (for example after a list reload) are
        // the ones searched.
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_title_name);
            if (name != null && title.equals(name.getText().toString())) {
                // Returns the row's tv_action view, which is null if that row has no such view.
                return row.findViewById(R.id.tv_action);
            }
        }
        // Fails when no laid-out row has this title.
        throw new AssertionError("no row " + title);
    }
}
