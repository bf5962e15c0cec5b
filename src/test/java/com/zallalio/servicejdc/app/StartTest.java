/*
 * Checks that a launch shows the welcome pager first and that the login screen, with its company,
 * user and password fields and login button visible, follows within four started screens. A new
 * Backend is started before each test and closed after it.
 */
package com.zallalio.servicejdc.app;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    @Test
    public void startOpensTheWelcomeScreenThenTheLoginScreenWithItsFields() {
        AppDriver driver = new AppDriver();
        Activity welcome = driver.launch();
        assertTrue(welcome instanceof bastogne_wellcome);
        assertTrue(welcome.findViewById(R.id.bastogne_wellcome_vpViewpager).isShown());

        // Follows at most 4 started screens; null means the login screen never appeared among
        // them.
        bastogne_login login = driver.followUntil(bastogne_login.class, 4);
        assertNotNull("the login screen opens", login);
        assertTrue(login.findViewById(R.id.bastogne_login_edtCompID).isShown());
        assertTrue(login.findViewById(R.id.bastogne_login_edtUID).isShown());
        assertTrue(login.findViewById(R.id.bastogne_login_edtUPW).isShown());
        assertTrue(login.findViewById(R.id.bastogne_login_btnLogin).isShown());
    }
}
