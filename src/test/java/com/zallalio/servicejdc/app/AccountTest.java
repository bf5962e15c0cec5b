/*
 * Drives the login screen through AppDriver against a Backend started anew for every test. Each
 * test checks what the screens show and which requests Backend recorded, looked up by task name
 * with last. Because each test gets a new Backend, a null from last proves the request was never
 * sent in that test.
 */
package com.zallalio.servicejdc.app;

import android.app.Activity;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Backend backend;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        // Started before the driver, so the app's first requests already reach it; it is closed
        // after each test.
        backend = Backend.start();
        driver = new AppDriver();
    }

    @After
    public void stop() {
        backend.close();
    }

    private bastogne_login openLogin() {
        driver.launch();
        // Follows up to four screens from the launcher, giving up with null after that.
        bastogne_login login = driver.followUntil(bastogne_login.class, 4);
        assertNotNull("the login screen opens", login);
        return login;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void logIn(bastogne_login login, String company, String user, String password) {
        type(login, R.id.bastogne_login_edtCompID, company);
        type(login, R.id.bastogne_login_edtUID, user);
        type(login, R.id.bastogne_login_edtUPW, password);
        login.findViewById(R.id.bastogne_login_btnLogin).performClick();
        // Gives the click's background request, and its result, time to run on the main looper.
        driver.settle(300);
    }

    @Test
    public void welcomeChecksTheVersionAndLogsInWithTheSavedLogin() {
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        // Stored settings with the saved-login flag Y make the start-up path log in by itself,
        // without showing the login screen.
        app.settings.setCompanyId("DEMO", true);
        app.settings.setUserId("alice", true);
        app.settings.setPassword("alice123", true);
        app.settings.setSavedLoginFlag("Y", true);

        driver.launch();
        Activity first = driver.followUntil(com.zallalio.servicejdc.app.message.message_list.class, 2);

        assertNotNull("the version check was sent", backend.last("VersionCheckTask"));
        Backend.Request login = backend.last("LoginTask");
        assertNotNull("the saved login was sent", login);
        // The form fields rootid, userid and password carry the company, user and password from
        // settings.
        assertEquals("DEMO", login.form.get("rootid"));
        assertEquals("alice", login.form.get("userid"));
        assertEquals("alice123", login.form.get("password"));
        assertNotNull("the first node's screen opens", first);
        // Through this extra, the first screen learns that it was reached by a completed login.
        assertTrue(first.getIntent().getBooleanExtra("BUNDLE_M_LOGINFLAG", false));
    }

    @Test
    public void loggingInWithTheSeededUserReturnsToTheFirstNode() {
        Activity first = driver.logIn("DEMO", "alice", "alice123");

        assertNotNull(backend.last("GetServer"));
        assertEquals("alice", backend.last("LoginTask").form.get("userid"));
        assertTrue(first instanceof com.zallalio.servicejdc.app.message.message_list);
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        // A successful login leaves the login flag at Y and a non-empty token saved in the app's
        // parameters.
        assertEquals("Y", app.systemSettings.getLoginFlag());
        assertTrue("the token is kept", !app.getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_login_token_savep, true).isEmpty());
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheBackendsMessage() {
        bastogne_login login = openLogin();
        logIn(login, "DEMO", "alice", "wrong");

        // The dialog text is the backend's own message, and the login screen stays open for
        // another try.
        assertEquals("The password is wrong", driver.dialogMessage(5000));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void anEmptyFieldShowsTheScreensOwnMessageAndSendsNothing() {
        bastogne_login login = openLogin();
        logIn(login, "DEMO", "alice", "");

        assertEquals(login.getString(R.string.login_CkeckFail), driver.dialogMessage(3000));
        // The screen's local check stops the login before any request, so Backend holds no
        // LoginTask.
        assertNull(backend.last("LoginTask"));
    }

    @Test
    public void forgottenPasswordSendsTheResetMail() {
        bastogne_login login = openLogin();
        type(login, R.id.bastogne_login_edtCompID, "DEMO");
        type(login, R.id.bastogne_login_edtUID, "alice");
        login.findViewById(R.id.bastogne_login_tvForgotPwd).performClick();

        String message = driver.dialogMessage(8000);
        assertNotNull(message);
        assertTrue(message, message.startsWith("A password reset mail was sent to a***@demo.example"));
        // The reset request carries the typed user id, and the message begins with the masked
        // address from the backend's answer.
        assertEquals("alice", backend.last("tc_Forget").form.get("userid"));
    }

    @Test
    public void aTrialAccountIsRequestedAndFilledIn() {
        bastogne_login login = openLogin();
        login.findViewById(R.id.bastogne_login_tvTest).performClick();
        driver.settle(2000);

        // The trial request names the repair industry, and the returned company id is written into
        // the company field.
        assertEquals("repair", backend.last("GetTrialAccountTask").form.get("industry"));
        String company = ((EditText) login.findViewById(R.id.bastogne_login_edtCompID)).getText().toString();
        assertTrue(company, company.startsWith("TRIAL"));
    }
}
