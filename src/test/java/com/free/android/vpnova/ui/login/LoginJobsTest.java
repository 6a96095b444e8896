/*
 * End-to-end tests of the account screens against StandInServer: login, registration, password
 * reset, input checks and the send-code countdown. Screens are reached as a user would: from the
 * splash, then by clicking menu views and building each activity from its recorded start intent.
 * Server answers are awaited with waitUntil and timers advanced with passTime. call() builds an
 * API request by hand as another device would, so tests can create accounts and check the server's
 * view apart from the app. setUp clears server state, open activities, the logged-in account and
 * queued start intents, so each test begins logged out on an empty server.
 */
package com.free.android.vpnova.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.ui.main.LoadingActivity;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.android.vpnova.ui.setting.VpnAccountSettingActivity;
import com.free.vpn.core.CoreHolder;
import com.free.vpn.core.dao.model.AccountInfo;
import com.free.vpn.core.module.account.AccountRequests;
import com.free.vpn.core.util.EncryptUtil;
import com.free.vpn.core.util.JsonUtil;
import com.free.vpn.standin.StandInServer;
import com.freevpn.android.nova.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syvitia.app.framework.util.ActivityStack;
import com.syvitia.util.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        StandInServer.reset();
        // Finishes activities left on the app's stack by earlier tests.
        ActivityStack.finishAll();
        CoreHolder.getInstance().getAccountModule().logout();
        // Drains the start intents earlier tests queued, so nextStartedActivity returns only this
        // test's starts.
        while (AppTestSupport.nextStartedActivity() != null) {
            // drop what earlier tests started
        }
    }

    @After
    public void logOut() {
        // Logs out after each test as well, so the next class starts logged out.
        CoreHolder.getInstance().getAccountModule().logout();
    }

    @Test
    public void logInFromTheMainScreenSavesTheSessionAndShowsTheAccount() throws Exception {
        String email = "ann@example.com";
        // The account is created from another device with the password hashed by
        // AccountRequests.hash; the test treats code 0 as success.
        assertEquals(0, call("other-device", null, "/user/register",
                params("email", email, "pwd", AccountRequests.hash("secret1"))).get("code").getAsInt());

        MainHomeActivity main = startMain();
        LoginActivity login = openFromMenu(main, R.id.tv_menu_login);
        type(login, R.id.regist_email_edit, email);
        // Typed with spaces around it; the login going through shows the input is trimmed before
        // hashing, since the account was made with "secret1".
        type(login, R.id.regist_txt_passwd_edit, " secret1 ");
        login.findViewById(R.id.tv_login).performClick();
        // The login screen finishes when the login succeeds; polled for up to 10 s because the
        // request runs off the test thread.
        AppTestSupport.waitUntil(login::isFinishing, 10000);

        AccountInfo account = CoreHolder.getInstance().getAccountModule().getCurrentAccount();
        assertNotNull(account);
        assertEquals(email, account.getUserName());
        // userId is the server's uid as a decimal string.
        assertEquals(String.valueOf(StandInServer.uidOfEmail(email)), account.getUserId());
        // the saved session is one the server takes for this device
        String here = NetworkUtil.getDeviceId(RuntimeEnvironment.getApplication());
        // With this device's id and the saved session key, code 0 shows the server accepts the
        // session for this device.
        assertEquals(0, call(here, account.getAccountHelpInfo().getSessionKey(), "/v2/user/account", params()).get("code").getAsInt());
        // The success toast is the register_txt_tips6 string.
        assertEquals(login.getString(R.string.register_txt_tips6), ShadowToast.getTextOfLatestToast());

        VpnAccountSettingActivity settings = openFromMenu(main, R.id.tv_menu_account);
        // The account screen opened from the same main screen shows the logged-in address.
        assertEquals(email, text(settings, R.id.tv_email));
    }

    @Test
    public void registerFromTheLoginScreenCreatesTheAccountAndLogsIn() throws Exception {
        MainHomeActivity main = startMain();
        LoginActivity login = openFromMenu(main, R.id.tv_menu_login);
        RegistActivity regist = openFromMenu(login, R.id.tv_register);
        // Opening registration finishes the login screen.
        assertTrue(login.isFinishing());
        type(regist, R.id.regist_email_edit, "new@example.com");
        type(regist, R.id.regist_txt_passwd_edit, "secret1");
        regist.findViewById(R.id.tv_register).performClick();
        // Registration finishes its screen once the account is created and logged in.
        AppTestSupport.waitUntil(regist::isFinishing, 10000);

        // requests() records each call as a "METHOD path" string.
        assertTrue(StandInServer.requests().contains("POST /user/register"));
        int uid = StandInServer.uidOfEmail("new@example.com");
        assertTrue(uid > 0);
        AccountInfo account = CoreHolder.getInstance().getAccountModule().getCurrentAccount();
        assertEquals("new@example.com", account.getUserName());
        assertEquals(String.valueOf(uid), account.getUserId());
        // the stored password is the one the server takes
        assertEquals(0, call("other-device", null, "/user/login",
                params("email", "new@example.com", "pwd", AccountRequests.hash("secret1"))).get("code").getAsInt());
    }

    @Test
    public void forgotPasswordSendsACodeResetsThePasswordAndTheNewOneLogsIn() throws Exception {
        String email = "forgot@example.com";
        // The result is ignored; this only sets up the account to reset.
        call("other-device", null, "/user/register", params("email", email, "pwd", AccountRequests.hash("old-pwd")));
        MainHomeActivity main = startMain();
        LoginActivity login = openFromMenu(main, R.id.tv_menu_login);
        ForGetPwdActivity forgot = openFromMenu(login, R.id.tv_forget_pwd);

        type(forgot, R.id.regist_email_edit, email);
        forgot.findViewById(R.id.tv_send_code).performClick();
        AppTestSupport.waitUntil(() -> StandInServer.lastVerificationCode(email) != null, 10000);
        AppTestSupport.passTime(1000);
        // One second after the request, the button reads "<again> 60s" and is disabled.
        assertEquals(forgot.getString(R.string.password_btn_again) + " 60s", text(forgot, R.id.tv_send_code));
        assertFalse(forgot.findViewById(R.id.tv_send_code).isEnabled());

        type(forgot, R.id.regist_txt_passwd_edit, "new-pwd");
        // Types a code that is sure to be wrong: "111111" if the real one is "000000", otherwise
        // "000000".
        type(forgot, R.id.regist_txt_code_edit, "000000".equals(StandInServer.lastVerificationCode(email)) ? "111111" : "000000");
        forgot.findViewById(R.id.tv_ok).performClick();
        // The wrong code brings the password_txt_tips toast, and the screen stays open for another
        // try.
        AppTestSupport.waitUntil(() -> forgot.getString(R.string.password_txt_tips).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.regist_txt_code_edit, StandInServer.lastVerificationCode(email));
        forgot.findViewById(R.id.tv_ok).performClick();
        // The real code resets the password and finishes the screen.
        AppTestSupport.waitUntil(forgot::isFinishing, 10000);
        // The old password now gets -107 from login.
        assertEquals(-107, call("other-device", null, "/user/login",
                params("email", email, "pwd", AccountRequests.hash("old-pwd"))).get("code").getAsInt());

        // The new password logs in through the main screen.
        logIn(main, email, "new-pwd");
        assertEquals(email, CoreHolder.getInstance().getAccountModule().getCurrentAccount().getUserName());
    }

    @Test
    public void loginChecksTheInputBeforeSendingAndShowsTheServersRefusal() throws Exception {
        call("other-device", null, "/user/register", params("email", "rule@example.com", "pwd", AccountRequests.hash("secret1")));
        // Built directly, without the main screen; both fields are empty, so the button starts
        // disabled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText email = login.findViewById(R.id.regist_email_edit);
        EditText pwd = login.findViewById(R.id.regist_txt_passwd_edit);
        View button = login.findViewById(R.id.tv_login);
        assertFalse(button.isEnabled());

        // Each row holds email, password, the field that should be marked and the expected error.
        // The rows cover a malformed address, several @ signs, a padded two-letter password and a
        // 31-character password.
        String[][] refused = {
                {"not-an-email", "secret1", "email", login.getString(R.string.register_txt_tips1)},
                {"a@b@c@example.com", "secret1", "email", login.getString(R.string.register_txt_tips1)},
                {"rule@example.com", "  ab  ", "pwd", login.getString(R.string.register_txt_tips4)},
                {"rule@example.com", "1234567890123456789012345678901", "pwd", login.getString(R.string.register_txt_tips5)},
        };
        for (String[] c : refused) {
            // Errors are cleared before each row, so the checks see only this click's marks.
            email.setError(null);
            pwd.setError(null);
            email.setText(c[0]);
            pwd.setText(c[1]);
            // Any non-empty input enables the button; the rules are checked only on click.
            assertTrue(button.isEnabled());
            button.performClick();
            EditText marked = c[2].equals("email") ? email : pwd;
            // Only the named field carries the error; the other stays null.
            assertEquals(c[0] + "/" + c[1], c[3], String.valueOf(marked.getError()));
            assertNull((c[2].equals("email") ? pwd : email).getError());
        }
        // None of the refused rows reached the server.
        assertFalse(StandInServer.requests().contains("POST /user/login"));

        email.setText("rule@example.com");
        pwd.setText("wrong-pwd");
        button.performClick();
        // A wrong password does reach the server, which refuses it with the login_txt_tips2 toast.
        AppTestSupport.waitUntil(() -> StandInServer.requests().contains("POST /user/login")
                && login.getString(R.string.login_txt_tips2).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertFalse(login.isFinishing());
        // No account is saved after the refusal.
        assertNull(CoreHolder.getInstance().getAccountModule().getCurrentAccount());
    }

    @Test
    public void theSendCodeCountdownRunsSixtySecondsAndResetsOnAnError() throws Exception {
        call("other-device", null, "/user/register", params("email", "count@example.com", "pwd", AccountRequests.hash("secret1")));
        ForGetPwdActivity forgot = Robolectric.buildActivity(ForGetPwdActivity.class).setup().get();
        TextView send = forgot.findViewById(R.id.tv_send_code);
        // Disabled until an address is typed.
        assertFalse(send.isEnabled());

        // an address the server doesn't know: the countdown stops and the button comes back
        type(forgot, R.id.regist_email_edit, "nobody@example.com");
        assertTrue(send.isEnabled());
        // (the stand-in's answer waits until the countdown has ticked once, as on a slow network)
        java.lang.reflect.Field state = StandInServer.class.getDeclaredField("state");
        state.setAccessible(true);
        synchronized (state.get(null)) {
            send.performClick();
            AppTestSupport.passTime(1000);
            assertEquals(forgot.getString(R.string.password_btn_again) + " 60s", send.getText().toString());
            assertFalse(send.isEnabled());
        }
        // The error answer stops the countdown and brings the button back with the plain label;
        // five more seconds show it stays stopped.
        AppTestSupport.waitUntil(() -> send.isEnabled(), 10000);
        assertEquals(forgot.getString(R.string.password_btn_code), send.getText().toString());
        AppTestSupport.passTime(5000);
        assertEquals(forgot.getString(R.string.password_btn_code), send.getText().toString());
        // the e-mail field drives the button again
        type(forgot, R.id.regist_email_edit, "");
        assertFalse(send.isEnabled());

        // a known address: 60 s of countdown, then the button is back
        type(forgot, R.id.regist_email_edit, "count@example.com");
        send.performClick();
        AppTestSupport.waitUntil(() -> StandInServer.lastVerificationCode("count@example.com") != null, 10000);
        AppTestSupport.passTime(30000);
        assertFalse(send.isEnabled());
        // While the countdown runs, editing the address leaves the button disabled; the countdown,
        // not the field, controls it.
        type(forgot, R.id.regist_email_edit, "count@example.co");
        assertFalse(send.isEnabled());
        // (the test clock adds a frame to each tick, so 61 s come to about 62 here)
        AppTestSupport.passTime(35000);
        assertTrue(send.isEnabled());
        assertEquals(forgot.getString(R.string.password_btn_code), send.getText().toString());
    }

    // ---------------------------------------------------------------- helpers

    /** The program's start: the splash, then the main screen it opens. */
    public static MainHomeActivity startMain() throws Exception {
        // Builds the splash; the main screen starts only after it.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        // A one-element array lets the lambda keep the latest intent.
        Intent[] next = new Intent[1];
        // Each started intent is taken in turn until one names MainHomeActivity, for up to 20 s,
        // since the splash may start other screens first.
        AppTestSupport.waitUntil(() -> {
            Intent started = AppTestSupport.nextStartedActivity();
            if (started != null) {
                next[0] = started;
            }
            return next[0] != null && next[0].getComponent().getClassName().equals(MainHomeActivity.class.getName());
        }, 20000);
        // Builds the main screen from the intent the splash sent.
        MainHomeActivity main = AppTestSupport.open(next[0]);
        // Drains anything else the main screen started, so later menu clicks find their own intent
        // first.
        while (AppTestSupport.nextStartedActivity() != null) {
            // the consent screen on a first run
        }
        return main;
    }

    public static <T extends Activity> T openFromMenu(Activity main, int id) throws Exception {
        // Clicks a view that should start an activity and builds the started one; fails when
        // nothing started.
        main.findViewById(id).performClick();
        Intent intent = AppTestSupport.nextStartedActivity();
        assertNotNull(intent);
        return AppTestSupport.open(intent);
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.findViewById(id), text);
    }

    /**
     * The view must be an EditText, or the cast throws.
     */
    public static void type(View edit, String text) {
        ((EditText) edit).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in through the main screen's login entry. */
    public static void logIn(MainHomeActivity main, String email, String pwd) throws Exception {
        // Same steps as the first test, for callers that only need a logged-in session.
        LoginActivity login = openFromMenu(main, R.id.tv_menu_login);
        type(login, R.id.regist_email_edit, email);
        type(login, R.id.regist_txt_passwd_edit, pwd);
        login.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitUntil(login::isFinishing, 10000);
    }

    /**
     * Arguments alternate key and value, and insertion order is kept; an odd count throws on kv[i
     * + 1].
     */
    public static Map<String, Object> params(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** One API call to the stand-in as another device would make it; returns {code, msg, data}. */
    public static JsonObject call(String deviceId, String sessionKey, String path, Map<String, Object> params) throws Exception {
        EncryptUtil cipher = EncryptUtil.getInstance();
        // The BASE header carries the device id, platform and app id as encrypted JSON.
        String base = cipher.encrypt(JsonUtil.toJson(params("deviceid", deviceId, "platform", "1", "appid", "201"))
                .getBytes(StandardCharsets.UTF_8));
        // SIGN carries the encrypted session key when one is given.
        String sign = sessionKey == null ? "" : cipher.encrypt(sessionKey.getBytes(StandardCharsets.UTF_8));
        // The body wraps the encrypted JSON of the params under "data".
        String body = JsonUtil.toJson(params("data", cipher.encrypt(JsonUtil.toJson(params).getBytes(StandardCharsets.UTF_8))));
        Request request = new Request.Builder().url(StandInServer.baseUrl() + path).header("BASE", base).header("SIGN", sign)
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build();
        // try-with-resources closes the response; the outer JSON's "data" is decrypted and parsed
        // into the returned code, msg and data object.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JsonObject outer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            return JsonParser.parseString(cipher.decrypt(outer.get("data").getAsString())).getAsJsonObject();
        }
    }
}
