/*
 * Tests, under Robolectric, that what the app keeps comes back after the app or its database is
 * recreated: parameters in the "app_param" shared preferences, and transaction lists in the cache
 * database. setUp takes the running application before each test. restarted builds a second
 * AppMain on that application's base context, so it reads the same files the first one wrote. The
 * last test starts the Backend and launches the app through AppDriver with an old-database flag
 * set. It checks that the welcome screen asks for a reinstall and that no version-check request is
 * ever sent.
 */
package com.zallalio.servicejdc.app.db;

import android.content.Context;
import android.content.ContextWrapper;

import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import app.cachedb.CacheDbHelper;
import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The app's parameters and the cache of what screens hand each other, kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private AppMain app;

    @Before
    public void setUp() {
        // Every test uses this same instance for writing. Only restarted makes a second one.
        app = (AppMain) RuntimeEnvironment.getApplication();
    }

    /** The same app started again on the data the first one left: a new AppMain on the same files. */
    private AppMain restarted() throws Exception {
        AppMain again = new AppMain();
        // attachBaseContext is protected on ContextWrapper, so it is reached by reflection.
        // Attaching the first app's base context before onCreate gives the new instance the same
        // preferences and databases.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(again, app.getBaseContext());
        again.onCreate();
        return again;
    }

    @Test
    public void savedParametersSurviveARestartAndTheProtectedOnesAreStoredEncrypted() throws Exception {
        // As the assertions below show, the third flag decides whether a value outlives the run
        // and the fourth whether it is stored encrypted. The token (true, true) comes back but is
        // not stored as given. The map flag (true, false) comes back as written. flag_push (false,
        // false) reads back empty after the restart.
        app.setParam(ParamKey.setting_login_token_savep, "token-123", true, true);
        app.setParam(ParamKey.setting_map_location_save, "1", true, false);
        app.setParam(ParamKey.flag_push, "Y", false, false);

        // This reads the raw preference under the key's name, bypassing getParam, to show the
        // protected value is not kept as written.
        String stored = app.getSharedPreferences("app_param", Context.MODE_PRIVATE).getString(ParamKey.setting_login_token_savep.name(), "");
        assertNotEquals("token-123", stored);

        AppMain again = restarted();
        // getParam's second argument matches the encryption flag the value was saved with.
        assertEquals("token-123", again.getParam(ParamKey.setting_login_token_savep, true));
        assertEquals("1", again.getParam(ParamKey.setting_map_location_save, false));
        assertEquals("a value set for this run only is gone", "", again.getParam(ParamKey.flag_push, false));
    }

    @Test
    public void aCachedListIsReadBackAfterTheCacheDatabaseIsReopenedAndRemovedByItsKey() {
        List<ItemAppTransation> sent = Arrays.asList(app.createTransaction("BUNDLE_FORM_ID", "F001"),
                app.createTransaction("BUNDLE_JOB_SN", "J42"));
        // The key, the boolean and the level together name one entry. The reads at levels 3 and
        // with true come back empty, so each of them selects a separate entry.
        app.setCacheDataByType("report_list", sent, false, 2);

        // Closing and replacing the shared static helper makes the read below go through a newly
        // built CacheDbHelper.
        AppUtility.cacheDBHelper.close();
        AppUtility.cacheDBHelper = new CacheDbHelper(app);
        List<ItemAppTransation> read = app.getCacheDataByType("report_list", false, 2);

        assertEquals(2, read.size());
        assertEquals("F001", read.get(0).getTdata());
        assertEquals("J42", read.get(1).getTdata());
        assertTrue("another level holds nothing", app.getCacheDataByType("report_list", false, 3).isEmpty());
        assertTrue("a screen's own state is kept apart", app.getCacheDataByType("report_list", true, 2).isEmpty());

        app.removeCacheDataByType("report_list", false, 2);
        assertTrue(app.getCacheDataByType("report_list", false, 2).isEmpty());
    }

    @Test
    public void theWelcomeScreenRefusesAnOldDatabaseInsteadOfCheckingTheVersion() throws Exception {
        try (Backend backend = Backend.start()) {
            // Both flags are saved across runs before launch, so start-up takes the not-first-run
            // path with the old-database mark already set.
            app.setParam(ParamKey.flag_first_save, "N", true, false);
            app.setParam(ParamKey.flag_db_ver_old_save, "Y", true, false);
            AppDriver driver = new AppDriver();
            driver.launch();

            String message = driver.dialogMessage(3000);
            // startsWith allows the dialog to append more text after the reinstall message.
            assertTrue(message, message.startsWith(app.getString(R.string.version_reinstall_message)));
            // A null last request means no VersionCheckTask reached the Backend at all.
            assertNull(backend.last("VersionCheckTask"));
        }
    }
}
