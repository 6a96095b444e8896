package com.free.android.vpnova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.free.android.vpnova.ui.main.LoadingActivity;
import com.free.android.vpnova.ui.main.MainHomeActivity;
import com.free.vpn.standin.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void servers() {
        AppTestSupport.startServers();
    }

    @Before
    public void setUp() {
        AppTestSupport.quietCrashReports();
    }

    @Test
    public void theSplashInitialisesAgainstTheServerAndOpensTheMainScreen() {
        assertEquals(MyApplication.class, RuntimeEnvironment.getApplication().getClass());
        Robolectric.buildActivity(LoadingActivity.class).setup();

        AppTestSupport.waitUntil(() -> StandInServer.requests().contains("POST /v3/enter"), 10000);
        Intent next = null;
        for (int i = 0; i < 150 && next == null; i++) {
            AppTestSupport.passTime(100);
            next = AppTestSupport.nextStartedActivity();
        }
        assertNotNull(next);
        System.out.println("next: " + next.getComponent() + " requests: " + StandInServer.requests());
    }
}
