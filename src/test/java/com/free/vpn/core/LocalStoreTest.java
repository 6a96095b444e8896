/*
 * Checks local storage in the core module. It covers which saved login is the current account
 * until logout, the upgrade of a version 1 database through the generated open helper, and the
 * resending of stored report events, which are deleted once delivered.
 */
package com.free.vpn.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.free.vpn.core.dao.DaoMaster;
import com.free.vpn.core.dao.model.ReportEventInfo;
import com.free.vpn.core.module.account.model.LoginInfo;
import com.free.vpn.core.module.system.ConfigPrefs;
import com.free.vpn.standin.StandInServer;
import com.syvitia.app.common.AppConstants;
import com.syvitia.libstatistics.StatisticsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The account session, the database upgrade and the store of failed events. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {

    @Before
    public void setUp() {
        // Every test starts by initialising the core holder with the test application, which gives
        // it the account and report modules used below.
        CoreHolder.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * Stores the user name and password preferences, then saves a login whose uid and sign become
     * the account's id and session key.
     */
    private static void login(String user, String uid, String session) {
        ConfigPrefs.getInstance().putString("logined_user", user);
        ConfigPrefs.getInstance().putString("logined_pwd", "pw");
        LoginInfo info = new LoginInfo();
        info.uid = uid;
        info.sign = session;
        CoreHolder.getInstance().getAccountModule().saveLogin(info);
    }

    @Test
    public void theLastLoginIsTheCurrentAccountUntilLogout() {
        login("alice@example.com", "42", "session-1");
        // The second login replaces the first as the current account.
        login("bob@example.com", "43", "session-2");

        assertEquals("43", CoreHolder.getInstance().getAccountModule().getUserId());
        assertEquals("session-2", CoreHolder.getInstance().getAccountModule().getCurrentAccount()
                .getAccountHelpInfo().getSessionKey());
        CoreHolder.getInstance().getAccountModule().logout();
        assertNull(CoreHolder.getInstance().getAccountModule().getCurrentAccount());
    }

    @Test
    public void aVersionOneDatabaseUpgradesToTheCurrentSchema() {
        Application app = RuntimeEnvironment.getApplication();
        // Builds a version 1 file by hand. It contains only ACCOUNT_INFO, and its user_version is
        // set to 1.
        File file = new File(app.getCacheDir(), "v1.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE ACCOUNT_INFO (USER_NAME TEXT PRIMARY KEY NOT NULL)");
        old.setVersion(1);
        old.close();

        // Opening the file through the dev helper must upgrade it to version 3 and create the four
        // tables checked below.
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(app, file.getAbsolutePath(), null).getWritableDatabase();

        assertEquals(3, db.getVersion());
        StringBuilder tables = new StringBuilder();
        Cursor cursor = db.rawQuery("select name from sqlite_master where type='table'", null);
        while (cursor.moveToNext()) {
            tables.append(cursor.getString(0)).append(',');
        }
        cursor.close();
        for (String table : new String[]{"VIDEO_INFO", "WEB_SITE_INFO", "PAY_ORDER_INFO", "REPORT_EVENT_INFO"}) {
            // The full table list is the failure message, so a missing table is easy to spot.
            assertTrue(tables.toString(), tables.toString().contains(table));
        }
    }

    @Test
    public void keptEventsAreResentAndDeletedOnceDelivered() throws Exception {
        StandInServer.start();
        StatisticsManager.getInstance().init(RuntimeEnvironment.getApplication(), AppConstants.reportUrl, "en", "");
        ReportEventInfo event = new ReportEventInfo();
        event.setEventContent("type=click;count=kept_click*1;time=1;");
        event.setReportState(0);
        CoreHolder.getInstance().getReportModule().saveReportEvent(event);

        CoreHolder.getInstance().getReportModule().reportPendingEvents(false);

        for (int i = 0; i < 500 && !String.join("\n", StandInServer.reportLines()).contains("kept_click"); i++) {
            Thread.sleep(10);
        }
        // Only the "type=click;count=kept_click*1;" prefix is checked; the time part is not.
        assertTrue(String.join("\n", StandInServer.reportLines()).contains("type=click;count=kept_click*1;"));
        // Deletion happens after delivery, so this is polled separately from the send.
        for (int i = 0; i < 500 && !CoreHolder.getInstance().getReportModule().loadReportEvents(-1).isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(CoreHolder.getInstance().getReportModule().loadReportEvents(-1).isEmpty());
    }
}
