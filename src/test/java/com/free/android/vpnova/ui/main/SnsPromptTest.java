/*
 * Feeds a data-only push of type video or website to MyFirebaseMessagingService while the main
 * screen is open. It checks that SnsPromtActivity starts, that tapping its layout finishes it and
 * stores false under key_sns_first, and that a later push starts nothing. Screens are opened and
 * closed through a SettingJobsTest instance, whose @After JUnit never calls here, so tearDown
 * calls closeScreensAndForgetChoices itself.
 */
package com.free.android.vpnova.ui.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.free.android.vpnova.AppTestSupport;
import com.free.android.vpnova.receiver.MyFirebaseMessagingService;
import com.free.android.vpnova.ui.setting.SettingJobsTest;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.freevpn.android.nova.R;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The SNS prompt: a video/website push reaches the main screen, which shows the prompt once. */
@RunWith(RobolectricTestRunner.class)
public class SnsPromptTest {

    /** The app's start and screen handling shared with the settings jobs. */
    private final SettingJobsTest screens = new SettingJobsTest();

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
        // The key is removed before and after each run so the test starts from the default of true
        // that getBoolean falls back to, and a stored false cannot leak into other tests.
        ConfigPrefs.getInstance().removeKey("key_sns_first");
    }

    @After
    public void tearDown() {
        screens.closeScreensAndForgetChoices();
        ConfigPrefs.getInstance().removeKey("key_sns_first");
    }

    @Test
    public void anSnsPushShowsThePromptOnceAndDismissingItIsRemembered() {
        screens.mainScreen();
        push("video");
        // nextStarted drops any other queued starts, so this only finds the prompt if the push
        // started it after the main screen opened.
        SnsPromtActivity prompt = screens.show(SettingJobsTest.nextStarted(SnsPromtActivity.class));
        prompt.findViewById(R.id.lay_sns_prompt).performClick();
        assertTrue(prompt.isFinishing());
        assertFalse(ConfigPrefs.getInstance().getBoolean("key_sns_first", true));

        push("website");
        assertNull(SettingJobsTest.nextStarted(SnsPromtActivity.class));
    }

    /**
     * Builds the RemoteMessage from a plain data map and calls onMessageReceived directly on a
     * created service. passTime(100) lets the work the service posts run before the caller looks
     * for started activities.
     */
    private static void push(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", "Follow us");
        data.put("content", "News and gifts");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data));
        AppTestSupport.passTime(100);
    }
}
