/*
 * Drives the account screens end to end against StandInServer. A second session named
 * "other-device", reached through LoginJobsTest.call, registers accounts, earns SVIP time, unlinks
 * devices and reads the server's device list. Meanwhile this device logs in, binds an e-mail,
 * renames and unlinks devices and meets forced-logout dialogs. Every test starts from a reset
 * server, no open activities, a logged-out account module and an empty started-activity queue, and
 * logs out again afterwards. The helpers pick out dialogs shown on one activity by unwrapping
 * their contexts, and find device rows after forcing a layout.
 */
package com.free.android.vpnova.ui.setting;

import static com.free.android.vpnova.ui.login.LoginJobsTest.call;
import static com.free.android.vpnova.ui.login.LoginJobsTest.logIn;
import static com.free.android.vpnova.ui.login.LoginJobsTest.openFromMenu;
import static com.free.android.vpnova.ui.login.LoginJobsTest.params;
import static com.free.android.vpnova.ui.login.LoginJobsTest.startMain;
import static com.free.android.vpnova.ui.login.LoginJobsTest.text;
import static com.free.android.vpnova.ui.login.LoginJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.receiver.MyFirebaseMessagingService;
import com.free.android.vpnova.ui.login.LoginActivity;
import com.free.android.vpnova.ui.login.RegistActivity;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.setting.adapter.AccountAdapter;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.core.module.vpnconnect.model.PushInfo;
import com.free.vpn.standin.StandInServer;
import com.freevpn.android.nova.R;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvitia.app.framework.util.ActivityStack;
import com.syvitia.app.framework.util.DateUtil;
import com.syvitia.util.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingJobsTest {

    /**
     * One password for every account: registerElsewhere sends AccountRequests.hash of it, while
     * logIn and the register screen take it in clear.
     */
    private static final String PWD = "secret1";

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        // Server data, open screens and the current account are all cleared, so accounts and
        // dialogs from one test cannot reach the next.
        StandInServer.reset();
        ActivityStack.finishAll();
        CoreHolder.getInstance().getAccountModule().logout();
        // Pops queued activity starts until none is left, so later lookups see only what this test
        // starts.
        while (AppTestSupport.nextStartedActivity() != null) {
            // drop what earlier tests started
        }
    }

    @After
    public void logOut() {
        CoreHolder.getInstance().getAccountModule().logout();
    }

    @Test
    public void accountSettingsShowTheAccountSvipExpiryDevicesAndLogOut() throws Exception {
        // an SVIP account (an hour earned by a rewarded ad on another device), then logged in here
        String email = "svip@example.com";
        // The account is registered and earns its hour on the other session before this device
        // logs in. The expire_time read back from StandInServer is therefore the value the
        // settings screen has to format.
        String otherKey = registerElsewhere(email);
        assertEquals(0, call("other-device", otherKey, "/v2/svip/banner_earn", params()).get("code").getAsInt());
        int expireTime = ((Number) StandInServer.wealthOf(StandInServer.uidOfEmail(email)).get("expire_time")).intValue();
        logIn(startMain(), email, PWD);
        // the next start of the app loads the account's wealth with the saved session
        MainHomeActivity main = startMain();
        // The SVIP flag is stored per user under uid + "_key_svip_expire". Waiting for 1 shows
        // that the second start has loaded the wealth reply before the settings screen is opened.
        AppTestSupport.waitUntil(() -> ConfigPrefs.getInstance().getInt(StandInServer.uidOfEmail(email) + "_key_svip_expire", 0) == 1, 10000);

        VpnAccountSettingActivity settings = openFromMenu(main, R.id.tv_menu_account);
        // Two linked devices are expected: the other device and this one. Waiting on this text
        // also waits for the device list request to come back.
        AppTestSupport.waitUntil(() -> "2/5".equals(text(settings, R.id.tv_linked)), 10000);
        assertEquals(email, text(settings, R.id.tv_email));
        assertEquals(settings.getString(R.string.account_txt_svip), text(settings, R.id.tv_vpn_typename));
        assertEquals(DateUtil.formatDateTime(expireTime), text(settings, R.id.tv_expire));
        assertEquals(View.GONE, settings.findViewById(R.id.tv_upgrade).getVisibility());

        settings.findViewById(R.id.tv_loginout).performClick();
        // The log-out tap only opens a confirmation; the account is cleared after its OK button,
        // and the screen finishes once the server call returns.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_btn_ok).performClick();
        AppTestSupport.waitUntil(settings::isFinishing, 10000);
        assertNull(CoreHolder.getInstance().getAccountModule().getCurrentAccount());
        // the server ended the session: the device shows as logged out in the account's list
        assertTrue(deviceOnServer(otherKey, NetworkUtil.getDeviceId(RuntimeEnvironment.getApplication())).get("isloginOut").getAsBoolean());
    }

    @Test
    public void bindingAnEmailFromTheAccountSettingsMakesTheGuestAnAccount() throws Exception {
        registerElsewhere("taken@example.com");
        MainHomeActivity main = startMain();
        VpnAccountSettingActivity settings = openFromMenu(main, R.id.tv_menu_account);
        // A guest sees the bind link, the free type name and the upgrade link; the SVIP test above
        // expects the upgrade link hidden.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_bind_email).getVisibility());
        assertEquals(settings.getString(R.string.account_txt_free), text(settings, R.id.tv_vpn_typename));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_upgrade).getVisibility());

        settings.findViewById(R.id.tv_bind_email).performClick();
        // getNextStartedActivityForResult pops the bind intent. The same intent object is later
        // handed back with receiveResult so the settings screen matches it to its request.
        Intent bind = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(RegistActivity.class.getName(), bind.getComponent().getClassName());
        RegistActivity regist = AppTestSupport.open(bind);
        // an address that already has an account: the server's refusal is shown, nothing is bound
        type(regist, R.id.regist_email_edit, "taken@example.com");
        type(regist, R.id.regist_txt_passwd_edit, PWD);
        regist.findViewById(R.id.tv_register).performClick();
        // The refusal for an address that already has an account arrives as the register_txt_tips2
        // toast. The screen stays open and no account is set.
        AppTestSupport.waitUntil(() -> regist.getString(R.string.register_txt_tips2).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(regist.isFinishing());
        assertNull(CoreHolder.getInstance().getAccountModule().getCurrentAccount());

        type(regist, R.id.regist_email_edit, "bind@example.com");
        type(regist, R.id.regist_txt_passwd_edit, PWD);
        regist.findViewById(R.id.tv_register).performClick();
        AppTestSupport.waitUntil(regist::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        assertTrue(StandInServer.requests().contains("POST /v2/user/register"));
        // bound, not a new account: the device's own user now has the e-mail
        assertEquals(ConfigPrefs.getInstance().getString("app_useruid", ""),
                String.valueOf(StandInServer.uidOfEmail("bind@example.com")));

        // Activities built apart by Robolectric do not pass results to each other, so the OK
        // result is given to the settings screen by hand; it then redraws from the bound account.
        shadowOf(settings).receiveResult(bind, Activity.RESULT_OK, new Intent());
        assertEquals("bind@example.com", text(settings, R.id.tv_email));
        assertEquals(View.GONE, settings.findViewById(R.id.tv_bind_email).getVisibility());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_loginout).getVisibility());
    }

    @Test
    public void theDeviceListRenamesAndUnlinksAnotherDevice() throws Exception {
        String email = "devices@example.com";
        String otherKey = registerElsewhere(email);
        MainHomeActivity main = startMain();
        logIn(main, email, PWD);
        String here = NetworkUtil.getDeviceId(RuntimeEnvironment.getApplication());

        VpnAccountSettingActivity settings = openFromMenu(main, R.id.tv_menu_account);
        settings.findViewById(R.id.rl_manage).performClick();
        Intent manage = shadowOf(settings).getNextStartedActivityForResult().intent;
        VpnAccountInfoListActivity list = AppTestSupport.open(manage);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Both counts are needed because the adapter can hold two rows before the RecyclerView has
        // created views for them.
        AppTestSupport.waitUntil(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2, 10000);

        // rename this device through NameEditDialog
        View own = rowOf(rows, here, true);
        own.findViewById(R.id.tv_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.dname_edit), "My phone");
        dialog.findViewById(R.id.txt_vpn_window_ok).performClick();
        // The row is looked up again on each check because the list may rebind after the rename
        // reply, leaving the earlier row view stale.
        AppTestSupport.waitUntil(() -> "My phone".equals(((TextView) rowOf(rows, here, true).findViewById(R.id.tv_name)).getText().toString()), 10000);
        // The new name is read from the server through the other device's session, so it shows the
        // rename was sent and not only drawn.
        assertEquals("My phone", deviceOnServer(otherKey, here).get("name").getAsString());

        // unlink the other device: its session ends on the server
        View other = rowOf(rows, here, false);
        assertEquals(View.VISIBLE, other.findViewById(R.id.tv_unlink).getVisibility());
        // Only rows of other devices offer unlink; this device's own row has the button hidden.
        assertEquals(View.GONE, own.findViewById(R.id.tv_unlink).getVisibility());
        other.findViewById(R.id.tv_unlink).performClick();
        // A disabled unlink button on the other row marks the unlink as done.
        AppTestSupport.waitUntil(() -> !rowOf(rows, here, false).findViewById(R.id.tv_unlink).isEnabled(), 10000);
        // The other session now gets -5, the server's code for a session that was ended.
        assertEquals(-5, call("other-device", otherKey, "/user/wealth", params()).get("code").getAsInt());

        // back: the settings screen gets the count of devices still linked
        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
        shadowOf(settings).receiveResult(manage, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("1/5", text(settings, R.id.tv_linked));
    }

    @Test
    public void forcedLogoutShowsTheAccountDialogsOnTheTopScreen() throws Exception {
        String email = "forced@example.com";
        String otherKey = registerElsewhere(email);
        MainHomeActivity main = startMain();
        logIn(main, email, PWD);
        String here = NetworkUtil.getDeviceId(RuntimeEnvironment.getApplication());

        // another device unlinks this one: the server answers -5 to this device's session
        assertEquals(0, call("other-device", otherKey, "/v2/user/account_delete", params("deviceid", here)).get("code").getAsInt());
        VpnAccountSettingActivity settings = openFromMenu(main, R.id.tv_menu_account);
        // The second count after passTime(500) shows that no further notice arrives later. The
        // count of 0 on main shows the dialog goes only to the screen on top.
        AppTestSupport.waitUntil(() -> shownOn(settings).size() == 1, 10000);
        AppTestSupport.passTime(500);
        assertEquals(1, shownOn(settings).size());
        assertEquals(0, shownOn(main).size());
        Dialog notice = shownOn(settings).get(0);
        assertEquals(settings.getString(R.string.account_txt_notice), dialogText(notice));
        // Even the cancel button of the notice ends the local session: the account is gone and the
        // bind link is back.
        notice.findViewById(R.id.dialog_btn_cancel).performClick();
        assertNull(CoreHolder.getInstance().getAccountModule().getCurrentAccount());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_bind_email).getVisibility());

        // logged in again, then a LOGIN push: the unlink dialog
        logIn(main, email, PWD);
        assertEquals(email, text(settings, R.id.tv_email));
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("type", PushInfo.TYPE_LOGIN)));
        AppTestSupport.passTime(100);
        assertEquals(0, shownOn(main).size());
        // Index 1 because shownOn also returns the notice dismissed earlier, in the order the
        // dialogs were shown.
        Dialog unlink = shownOn(settings).get(1);
        assertTrue(unlink.isShowing());
        assertEquals(settings.getString(R.string.account_txt_unlink), dialogText(unlink));
        // Unlike the notice, this dialog is dismissed with OK, and that too leaves the device
        // logged out.
        unlink.findViewById(R.id.dialog_btn_ok).performClick();
        assertNull(CoreHolder.getInstance().getAccountModule().getCurrentAccount());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_bind_email).getVisibility());
    }

    @Test
    public void theNextStartShowsTheServersNoticeAndTheUnlinkFromAnotherDevice() throws Exception {
        String email = "pushed@example.com";
        String otherKey = registerElsewhere(email);
        logIn(startMain(), email, PWD);
        String here = NetworkUtil.getDeviceId(RuntimeEnvironment.getApplication());
        // Both the unlink and a server notice are set before every screen is closed, so the next
        // start has to show both.
        call("other-device", otherKey, "/v2/user/account_delete", params("deviceid", here));
        StandInServer.setNotice("Servers are updated tonight", "OK", "", true);
        ActivityStack.finishAll();

        MainHomeActivity main = startMain();
        // The unlink dialog must land on the new main screen. The notice is looked for among all
        // shown dialogs, since shownOn only accepts the two account texts.
        AppTestSupport.waitUntil(() -> shownOn(main).stream().anyMatch(d ->
                main.getString(R.string.account_txt_unlink).equals(dialogText(d))), 10000);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d.findViewById(R.id.dialog_msg) != null && "Servers are updated tonight".equals(dialogText(d))));
    }

    @Test
    public void theAccountScreensFollowTheLoginAndAnExpiredLogout() throws Exception {
        String email = "events@example.com";
        String otherKey = registerElsewhere(email);
        MainHomeActivity main = startMain();
        VpnAccountSettingActivity settings = openFromMenu(main, R.id.tv_menu_account);
        assertEquals(View.GONE, settings.findViewById(R.id.tv_loginout).getVisibility());

        // bind screen -> "log in" link -> login: the open settings screen hears of it
        settings.findViewById(R.id.tv_bind_email).performClick();
        RegistActivity regist = AppTestSupport.open(shadowOf(settings).getNextStartedActivityForResult().intent);
        // openFromMenu is used on the register screen to follow its log-in link, which opens
        // LoginActivity.
        LoginActivity login = openFromMenu(regist, R.id.tv_account);
        type(login, R.id.regist_email_edit, email);
        type(login, R.id.regist_txt_passwd_edit, PWD);
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitUntil(() -> "2/5".equals(text(settings, R.id.tv_linked)), 10000);
        assertEquals(email, text(settings, R.id.tv_email));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_loginout).getVisibility());

        // logging out a session the server already ended: logged out here too, no dialog
        String here = NetworkUtil.getDeviceId(RuntimeEnvironment.getApplication());
        // The session is ended on the server first, so the log-out below is for a session the
        // server no longer knows.
        call("other-device", otherKey, "/v2/user/account_delete", params("deviceid", here));
        settings.findViewById(R.id.tv_loginout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_ok).performClick();
        AppTestSupport.waitUntil(settings::isFinishing, 10000);
        AppTestSupport.passTime(500);
        assertNull(CoreHolder.getInstance().getAccountModule().getCurrentAccount());
        // After 500 ms no account dialog has appeared on either screen: a failed log-out of an
        // ended session is handled quietly.
        assertEquals(0, shownOn(settings).size());
        assertEquals(0, shownOn(main).size());
    }

    // ---------------------------------------------------------------- helpers

    /** Registers the account from another device; returns that device's session key. */
    static String registerElsewhere(String email) throws Exception {
        // The other device registers with the hashed password. A code of 0 means success, and
        // data.sign is the session key that later calls on that device pass.
        JsonObject reply = call("other-device", null, "/user/register", params("email", email, "pwd", AccountRequests.hash(PWD)));
        assertEquals(0, reply.get("code").getAsInt());
        return reply.getAsJsonObject("data").get("sign").getAsString();
    }

    /** A device in the account's list on the server, as another device of the account sees it. */
    private static JsonObject deviceOnServer(String key, String deviceId) throws Exception {
        // The list is fetched once and searched by device id. A device that is not linked fails
        // with an AssertionError instead of returning null.
        JsonArray devices = call("other-device", key, "/v2/user/account", params()).getAsJsonArray("data");
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getAsJsonObject().get("deviceid").getAsString().equals(deviceId)) {
                return devices.get(i).getAsJsonObject();
            }
        }
        throw new AssertionError("not linked: " + deviceId);
    }

    /** The account dialogs (forced logout, unlink) shown on this screen, in order. */
    private static List<Dialog> shownOn(Activity activity) {
        List<Dialog> on = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Skips dialogs without a dialog_msg view and those whose text is neither the notice
            // nor the unlink string, so confirmations and server notices are not counted.
            if (d.findViewById(R.id.dialog_msg) == null || !Arrays.asList(activity.getString(R.string.account_txt_notice),
                    activity.getString(R.string.account_txt_unlink)).contains(dialogText(d))) {
                continue;
            }
            // A dialog's context is usually a wrapper around its activity. The loop unwraps base
            // contexts until it reaches the activity or a context that is not a wrapper, and only
            // a match to this activity is kept.
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != activity) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == activity) {
                on.add(d);
            }
        }
        return on;
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.dialog_msg)).getText().toString();
    }

    /** The row of this device (own) or of the other one. */
    private static View rowOf(RecyclerView rows, String here, boolean own) {
        // A fixed 1080 by 1920 measure and layout makes the RecyclerView create and place its
        // children now; without it getChildCount may not match the adapter.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            int position = rows.getChildAdapterPosition(row);
            // Each child is mapped to its adapter position, and that position is used to read the
            // device id from the adapter's accounts list.
            String id = ((AccountAdapter) rows.getAdapter()).accounts.get(position).getDeviceid();
            // With own true this returns this device's row; with own false it returns the first
            // row of any other device.
            if (id.equals(here) == own) {
                return row;
            }
        }
        throw new AssertionError("no row");
    }
}
