/*
 * Runs the app's screens end to end under Robolectric, logged in against a backend that each test
 * starts fresh in start() and closes in stop(). Tests first edit the backend's JSON data, such as
 * a user's app_fun list, permission flags or a job's location, and then log in through AppDriver.
 * They move between screens by searching the window's view tree for bar items, tiles, rows and
 * dialog fields and clicking them. Each test then checks what the screens show and which requests
 * the backend recorded, read through backend.last and backend.received. Some tests read private
 * fields by reflection or call a web view's client directly to act out page links and HTTP errors.
 */
package com.zallalio.servicejdc.app.more;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.bastogne_login;
import com.zallalio.servicejdc.app.dashboard.dashboard_main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.zallalio.servicejdc.app.bi.bi_main;
import com.zallalio.servicejdc.app.commuting.CommutingList;
import com.zallalio.servicejdc.app.csp.csp_account_list;
import com.zallalio.servicejdc.app.custhist.custhist_list;
import com.zallalio.servicejdc.app.message.message_list;
import com.zallalio.servicejdc.app.mil.MilList;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.sal.sal_QryPersonalSalary;
import com.zallalio.servicejdc.app.schedule.schedule_list;
import com.zallalio.servicejdc.app.setting.setting_list;
import com.zallalio.servicejdc.app.signing.signing_list;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard, settings and the remaining nodes, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Started anew before every test and closed after it; tests edit its data before logging in
     * and read the requests it recorded afterwards.
     */
    private Backend backend;
    /**
     * Follows the screens the app opens (its current field is the screen in front), the intents it
     * starts and the dialogs it shows; a new one is made for every test.
     */
    private AppDriver driver;

    /**
     * Runs before each test, so a test starts from the backend's initial data and the JSON edits
     * of one test never reach the next.
     */
    @Before
    public void start() throws Exception {
        backend = Backend.start();
        driver = new AppDriver();
    }

    @After
    public void stop() {
        backend.close();
    }

    /** The company turns functions on for a user (the login's app_fun). */
    private void enableFunctions(String user, String... functions) {
        // Edits the user object of the company with code DEMO in place by appending to its app_fun
        // array; tests call this before logging in.
        JsonArray appFun = Backend.user(backend.company("DEMO"), user).getAsJsonArray("app_fun");
        // Each name becomes an object with its id and active set to Y; nothing checks for a name
        // already present, so a repeated name is appended again.
        for (String function : functions) {
            JsonObject fun = new JsonObject();
            fun.addProperty("id", function);
            fun.addProperty("active", "Y");
            appFun.add(fun);
        }
    }

    /** Clicks the bottom-bar item whose label is the given text. */
    private void clickBottomBar(Activity screen, String label) {
        // Searching from the decor view covers the whole window, so the bar is found wherever the
        // layout puts it; if it is missing, the assertion message lists the texts that are
        // visible.
        View button = findBarButton(screen.getWindow().getDecorView(), label);
        assertNotNull("the bottom bar has " + label + ": " + AppDriver.visibleTexts(screen), button);
        button.performClick();
    }

    /**
     * Depth-first search that returns the button of the first bar item, in child order, whose
     * label text equals the given label, or null when none does.
     */
    private static View findBarButton(View view, String label) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // findViewById searches the whole subtree, so at a high ancestor it finds the first
            // item's button, whose parent is that item and not the ancestor; the getParent check
            // fails there and the search goes down into the children until the group is the item
            // itself, whose label is then compared.
            View btn = group.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc);
            TextView tv = group.findViewById(R.id.include_menu_dynamic_bar_item_tvFunc);
            if (btn != null && tv != null && btn.getParent() == group && label.contentEquals(tv.getText())) return btn;
            // A group that is not itself a matching item is searched child by child, and the first
            // hit found deeper in the tree ends the search.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findBarButton(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        // Plain views, and groups with no matching item anywhere below them, give null.
        return null;
    }

    /** The clickable view around the shown text (a dashboard tile, a list row...), or null. */
    private static View clickableWithText(View view, String text) {
        // A view that is invisible or gone is skipped together with all its children, so text in a
        // hidden part of the screen never matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters of the whole shown text, so only an exact full
        // match counts and a longer label containing the text does not.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Climbs from the text up through its parents to the first clickable view; when no
            // ancestor is clickable the climb ends with null at the root, and the loop below then
            // goes on to later siblings.
            View v = view;
            while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            return v;
        }
        // Children are searched in order, so when the same text shows twice, the first clickable
        // match in the tree wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Finds the clickable view around the text anywhere in the window and clicks it; if there is
     * none, the failure lists the visible texts.
     */
    private void tap(Activity screen, String text) {
        View v = clickableWithText(screen.getWindow().getDecorView(), text);
        assertNotNull("the screen shows " + text + ": " + AppDriver.visibleTexts(screen), v);
        v.performClick();
    }

    private Activity openDashboard() {
        // Logs in as the test user, whose first screen carries the bottom bar; choosing More must
        // bring up the dashboard screen.
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        clickBottomBar(first, "More");
        Activity dashboard = driver.followUntil(dashboard_main.class, 1);
        assertNotNull("the dashboard opens", dashboard);
        return dashboard;
    }

    /** The settings screen, opened from the dashboard's Settings tile. */
    private setting_list openSettings() {
        // Builds on openDashboard, so every settings test also goes through the login and the
        // dashboard first.
        Activity dashboard = openDashboard();
        tap(dashboard, "Settings");
        setting_list settings = driver.followUntil(setting_list.class, 1);
        assertNotNull("the settings open", settings);
        return settings;
    }

    /** The edit boxes of the showing dialog, top to bottom. */
    private List<EditText> dialogEdits() {
        // Waits up to 5000 ms for a dialog, then collects its edit boxes in depth-first child
        // order; tests rely on that order, for example old, new and repeated password.
        List<EditText> edits = new ArrayList<>();
        collectEdits(driver.latestDialog(5000).getWindow().getDecorView(), edits);
        return edits;
    }

    private static void collectEdits(View view, List<EditText> edits) {
        // Collects every EditText at any depth, so fields nested in layouts inside the dialog are
        // found too.
        if (view instanceof EditText) edits.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectEdits(((ViewGroup) view).getChildAt(i), edits);
        }
    }

    /**
     * which is one of the DialogInterface button constants; the cast fails with ClassCastException
     * if the latest dialog is not an AlertDialog.
     */
    private void clickDialogButton(int which) {
        ((AlertDialog) driver.latestDialog(3000)).getButton(which).performClick();
    }

    /** Waits until a message dialog other than the given one shows; returns its message. */
    private String nextDialogMessage(android.app.Dialog before, long millis) {
        // Polls every 50 ms until the deadline; the before dialog is compared by identity, so the
        // dialog that was already showing is never taken as the answer.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            driver.settle(50);
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            // ProgressDialogs are passed over so a waiting spinner is not read as the reply; on a
            // timeout the method returns null, which fails the caller's assertEquals.
            if (d != before && d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog)) return driver.dialogMessage(100);
        }
        return null;
    }

    @Test
    public void theDashboardShowsTheUsersNodesAndEachTileOpensItsScreen() {
        // Turns on five functions; the other tiles listed below show without this call, as the
        // next test also checks for Settings.
        enableFunctions("alice", "mil", "sal", "csp", "commuting", "bi");
        Activity dashboard = openDashboard();

        // Only texts on visible views count, so a tile that is present but hidden would fail these
        // checks.
        List<String> texts = AppDriver.visibleTexts(dashboard);
        for (String tile : new String[]{"Customers", "Approvals", "Attendance", "Extended queries", "Mileage", "Salary",
                "Customer service accounts", "Commuting", "BI reports", "Settings"}) {
            assertTrue(tile + " in " + texts, texts.contains(tile));
        }
        // Functions the login leaves off (data query, equipment: off by default) show no tile.
        assertFalse(texts.contains("Data query"));
        assertFalse(texts.contains("Equipment"));

        // Each row holds a tile label, the screen class it must start and the last part of its
        // node code; for example tapping Salary must start sal_QryPersonalSalary with
        // BUNDLE_NODE_CODE mesg|more|sal, while Settings uses set and Customers uses cust.
        Object[][] tiles = {{"Mileage", MilList.class, "mil"}, {"Salary", sal_QryPersonalSalary.class, "sal"},
                {"Customer service accounts", csp_account_list.class, "csp"}, {"Commuting", CommutingList.class, "commuting"},
                {"BI reports", bi_main.class, "bi"}, {"Settings", setting_list.class, "set"}, {"Customers", custhist_list.class, "cust"}};
        // All taps happen on the same dashboard; each tap must start a screen within 2000 ms, and
        // the intent's component and node code extra are checked for that tile.
        for (Object[] tile : tiles) {
            tap(dashboard, (String) tile[0]);
            Intent next = driver.nextStarted(2000);
            assertNotNull(tile[0] + " opens a screen", next);
            assertEquals(((Class<?>) tile[1]).getName(), next.getComponent().getClassName());
            assertEquals("mesg|more|" + tile[2], next.getStringExtra("BUNDLE_NODE_CODE"));
        }
    }

    @Test
    public void aFunctionTheLoginLeavesOffHasNoTile() {
        // No functions are turned on, so the login's app_fun holds only its defaults, and Mileage
        // and Salary must be missing while Settings still shows.
        Activity dashboard = openDashboard();

        List<String> texts = AppDriver.visibleTexts(dashboard);
        assertTrue(texts.toString(), texts.contains("Settings"));
        assertFalse(texts.toString(), texts.contains("Mileage"));
        assertFalse(texts.toString(), texts.contains("Salary"));
    }

    @Test
    public void theBottomBarSwitchesBetweenMessagesFormsJobsAndMore() {
        // The first screen after logging in is the message list, which holds the bottom bar used
        // below.
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        assertTrue(first instanceof message_list);

        clickBottomBar(first, "Forms");
        // After each tab, finishing the opened screen and going back makes the message list
        // current again, so the next click goes to the same bar.
        assertTrue(driver.followUntil(report_list.class, 1) instanceof report_list);
        driver.current.finish();
        driver.back();

        clickBottomBar(first, "Jobs");
        assertTrue(driver.followUntil(schedule_list.class, 1) instanceof schedule_list);
        driver.current.finish();
        driver.back();

        clickBottomBar(first, "More");
        Activity dashboard = driver.followUntil(dashboard_main.class, 1);
        assertNotNull(dashboard);
        // From the dashboard, another tab hands the choice back to the first node, which opens it.
        clickBottomBar(dashboard, "Jobs");
        assertTrue("the dashboard closes", dashboard.isFinishing());
        // Going back returns to the first screen, which then opens the job list that was chosen on
        // the dashboard.
        driver.back();
        assertTrue(driver.followUntil(schedule_list.class, 1) instanceof schedule_list);
    }

    @Test
    public void changingThePasswordSendsTheOldAndNewOnesAndAWrongOldOneIsRefused() {
        // With the wrong old password the app sends the request, and the refusal comes back as a
        // message dialog.
        setting_list settings = openSettings();
        settings.findViewById(R.id.setting_list_llChangePw).performClick();
        android.app.Dialog dialog = driver.latestDialog(5000);
        // The dialog shows the password rules as its message before anything is typed.
        assertEquals("At least 8 characters\nAt least one digit", driver.dialogMessage(100));
        List<EditText> edits = dialogEdits();
        // The fields are taken by position: index 0 is the old password, 1 the new one and 2 the
        // repeat.
        assertEquals("old, new and again", 3, edits.size());
        edits.get(0).setText("wrong");
        edits.get(1).setText("secret123");
        edits.get(2).setText("secret123");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The refusal must be a new dialog, not the change dialog opened above; the request
        // carried oldpw wrong, and the stored password is still the old one.
        assertEquals("The old password is wrong", nextDialogMessage(dialog, 5000));
        assertEquals("wrong", backend.last("ChangePwTask").form.get("oldpw"));
        assertEquals("alice123", Backend.user(backend.company("DEMO"), "alice").get("password").getAsString());
        driver.latestDialog(100).dismiss(); // the user closes the message

        settings.findViewById(R.id.setting_list_llChangePw).performClick();
        // Gives the reopened change dialog time to show, so dialogEdits reads its fields and not
        // those of the dismissed dialogs.
        driver.settle(1500);
        edits = dialogEdits();
        edits.get(0).setText("alice123");
        edits.get(1).setText("secret123");
        edits.get(2).setText("secret123");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Waits up to 5000 ms for the success toast; the new password must then have been sent as
        // newpw and stored for the user.
        driver.waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()), 5000);

        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("secret123", backend.last("ChangePwTask").form.get("newpw"));
        assertEquals("secret123", Backend.user(backend.company("DEMO"), "alice").get("password").getAsString());
    }

    @Test
    public void newPasswordsThatDifferOrBreakTheRulesAreNotTaken() {
        // Two new passwords that differ are caught before any request is sent: a toast shows, the
        // dialog stays open and ChangePwTask was never received.
        setting_list settings = openSettings();
        settings.findViewById(R.id.setting_list_llChangePw).performClick();
        android.app.Dialog dialog = driver.latestDialog(5000);
        List<EditText> edits = dialogEdits();
        edits.get(0).setText("alice123");
        edits.get(1).setText("secret123");
        edits.get(2).setText("secret124");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        driver.settle(300);
        assertEquals("The new passwords differ", ShadowToast.getTextOfLatestToast());
        assertTrue("the dialog stays", dialog.isShowing());
        assertNull(backend.last("ChangePwTask"));

        // The same dialog is still showing, so its fields are reused; a new password shorter than
        // eight characters must be refused with a message naming the broken rule.
        edits.get(1).setText("short");
        edits.get(2).setText("short");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The new password does not keep the rules: At least 8 characters", nextDialogMessage(dialog, 5000));
        // Neither attempt changes the stored password.
        assertEquals("alice123", Backend.user(backend.company("DEMO"), "alice").get("password").getAsString());
    }

    @Test
    public void theSyncIntervalRowOpensItsChoicesAndTheChosenOneShows() {
        setting_list settings = openSettings();
        // Opens the list of sync intervals; after the choice the row's text shows the chosen
        // entry.
        settings.findViewById(R.id.setting_list_llSyncTime).performClick();
        driver.chooseInListDialog("7 days");
        assertEquals("7 days", ((TextView) settings.findViewById(R.id.setting_list_tvSyncTime)).getText().toString());
    }

    @Test
    public void theCustomerServiceAccountsListShowsTheAccountsToJoin() {
        // The customer service accounts tile shows only when csp is among the login's functions,
        // so it is turned on first.
        enableFunctions("alice", "csp");
        Activity dashboard = openDashboard();
        tap(dashboard, "Customer service accounts");
        csp_account_list list = driver.followUntil(csp_account_list.class, 1);
        assertNotNull(list);
        // Gives the list time to load the accounts before its texts are read.
        driver.settle(1500);

        List<String> texts = AppDriver.visibleTexts(list);
        assertTrue(texts.toString(), texts.contains("Demo Service Desk"));
        assertTrue(texts.toString(), texts.contains("Demo Repairs"));
        // The backend data also holds an account that has no join link, and the list must leave it
        // out.
        assertFalse("an account without a join link is left out", texts.contains("Old channel"));
        assertEquals("", backend.last("GetLineAccountList").form.get("bind_type"));
    }

    /** The notifications the app has posted. */
    private static List<android.app.Notification> notifications() {
        // Reads every notification that was posted, through Robolectric's shadow of the system
        // NotificationManager.
        android.app.NotificationManager manager = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aPushedDocumentShowsANotificationThatOpensTheDocument() throws Exception {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        // A custom JPush message of type flowform that names a form id, a document id and a uuid;
        // the uuid is what lets a repeat be recognised.
        String push = "{\"type\":\"flowform\",\"message\":\"Leave: Bob Lin 2024-05-20 waits for your approval\","
                + "\"form_id\":\"JDCAttendanceLV\",\"doc_id\":\"D1005\",\"uuid\":\"push-1\"}";
        // Hands the message to the app's receiver the way the push service delivers a custom
        // message.
        cn.jpush.android.service.JPushMessageReceiver.deliverCustomMessage(RuntimeEnvironment.getApplication(),
                new com.zallalio.servicejdc.app.JiguangPushMessageReceiver(), push, "{}");
        driver.settle(300);

        // Exactly one notification must be posted, showing the push's message as its text.
        List<android.app.Notification> posted = notifications();
        assertEquals(1, posted.size());
        android.app.Notification notification = posted.get(0);
        assertEquals("Leave: Bob Lin 2024-05-20 waits for your approval",
                notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
        // The notification's PendingIntent keeps the intent it fires, and that intent must start
        // the welcome screen.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(com.zallalio.servicejdc.app.bastogne_wellcome.class.getName(), tapped.getComponent().getClassName());

        // Tapping it: the welcome screen, the first node, the dashboard, the approvals node with the document.
        driver.open(tapped);
        // The approvals screen must receive the node code, the push type and the document and form
        // ids from the push.
        signing_list approvals = driver.followUntil(signing_list.class, 4);
        assertNotNull("the approvals open", approvals);
        assertEquals("mesg|more|sign", approvals.getIntent().getStringExtra("BUNDLE_NODE_CODE"));
        assertEquals("flowform", approvals.getIntent().getStringExtra("BUNDLE_PUSH_TYPE"));
        assertEquals("D1005", approvals.getIntent().getStringExtra("BUNDLE_DOC_ID"));
        assertEquals("JDCAttendanceLV", approvals.getIntent().getStringExtra("BUNDLE_FORM_ID"));
        // The same push again (same uuid) is not shown twice.
        cn.jpush.android.service.JPushMessageReceiver.deliverCustomMessage(RuntimeEnvironment.getApplication(),
                new com.zallalio.servicejdc.app.JiguangPushMessageReceiver(), push, "{}");
        // Delivering the same message again must not post a second notification.
        assertEquals(1, notifications().size());
    }
    @Test
    public void signingOutLeadsBackToTheLoginScreen() {
        setting_list settings = openSettings();
        // The escaped backslash is a single backslash on screen, between the company code and the
        // user name.
        assertEquals("the row names the company and the user", "(DEMO \\ alice)",
                ((TextView) settings.findViewById(R.id.setting_list_tvLogout)).getText().toString());
        // Without this wait the click would fall inside the guard and be ignored.
        driver.settle(1100); // past the screen's one-second tap guard
        settings.findViewById(R.id.setting_list_llLogout).performClick();
        assertEquals("Sign out now?", driver.dialogMessage(5000));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Polls every 100 ms for up to 20 seconds until the settings finish, since the sign-out
        // runs a request before the screen closes.
        long end = System.currentTimeMillis() + 20000;
        while (!settings.isFinishing() && System.currentTimeMillis() < end) driver.settle(100);
        assertTrue("the settings close", settings.isFinishing());
        // The sign-out request must have reached the backend.
        assertNotNull(backend.last("LogoutTask"));

        // The dashboard hands the sign-out to the first node, which opens the login screen.
        assertTrue("the dashboard closes", driver.back().isFinishing());
        // One more step back lands on the first screen, the message list, which then opens the
        // login screen.
        assertTrue(driver.back() instanceof message_list);
        assertNotNull("the login screen opens", driver.followUntil(bastogne_login.class, 1));
    }


    @Test
    public void aMileageRecordOfTheListOpensItsDetailWhoseFormsComeFromTheServer() {
        // Mileage is off by default, so it is turned on before the dashboard opens.
        enableFunctions("alice", "mil");
        Activity dashboard = openDashboard();
        tap(dashboard, "Mileage");
        MilList list = driver.followUntil(MilList.class, 1);
        assertNotNull(list);
        // The list's page lives in a RefreshableWebView; its inner WebView is the one whose client
        // handles the page's links.
        android.webkit.WebView page = ((com.zallalio.servicejdc.app.widget.RefreshableWebView)
                list.findViewById(R.id.web_of_common_page_webview)).getWebView();

        // The list page's link to a record opens the record's detail.
        String record = "{\"user_sn\":\"1001\",\"user_name\":\"Alice Chen\",\"date\":\"2024-05-20\"}";
        // Calls the page's WebViewClient directly with the app's link scheme and the URI-encoded
        // record; true means the app took over the link instead of loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "servicejdc://ShowMilDetail?" + android.net.Uri.encode(record)));
        com.zallalio.servicejdc.app.mil.MilDetail detail = driver.followUntil(com.zallalio.servicejdc.app.mil.MilDetail.class, 1);
        assertNotNull(detail);
        // The record reaches the detail unchanged as the BUNDLE_Param extra.
        assertEquals(record, detail.getIntent().getStringExtra("BUNDLE_Param"));

        // Applying for an adjustment offers the forms the server lists; the one chosen opens.
        driver.settle(1100); // past the screen's one-second tap guard
        detail.findViewById(R.id.mil_detail_tvApplyAdjust).performClick();
        driver.settle(1500);
        // The list of forms offered for the adjustment comes from the GetMilFormList request.
        assertNotNull(backend.last("GetMilFormList"));
        driver.chooseInListDialog("Add mileage location");
        Intent form = driver.nextStarted(3000);
        assertNotNull("the form opens", form);
        assertEquals(com.zallalio.servicejdc.app.mil.MilForm.class.getName(), form.getComponent().getClassName());
        // The chosen form's request name and the same record are passed to the form screen.
        assertEquals("MilAddLocForm", form.getStringExtra("BUNDLE_WEBVIEW_LOAD_REQUEST"));
        assertEquals(record, form.getStringExtra("BUNDLE_Param"));
    }
    @Test
    public void aLinkToAnotherSiteOnTheMileageFormOpensOutsideTheApp() throws Exception {
        enableFunctions("alice", "mil");
        tap(openDashboard(), "Mileage");
        MilList list = driver.followUntil(MilList.class, 1);
        android.webkit.WebView listPage = ((com.zallalio.servicejdc.app.widget.RefreshableWebView)
                list.findViewById(R.id.web_of_common_page_webview)).getWebView();
        // Opens a record's detail the same way as the previous test, through the list page's link.
        shadowOf(listPage).getWebViewClient().shouldOverrideUrlLoading(listPage,
                "servicejdc://ShowMilDetail?" + android.net.Uri.encode("{\"user_sn\":\"1001\",\"date\":\"2024-05-20\"}"));
        com.zallalio.servicejdc.app.mil.MilDetail detail = driver.followUntil(com.zallalio.servicejdc.app.mil.MilDetail.class, 1);
        driver.settle(1100); // past the screen's one-second tap guard
        detail.findViewById(R.id.mil_detail_tvApplyAdjust).performClick();
        driver.settle(1500);
        driver.chooseInListDialog("Add mileage location");
        com.zallalio.servicejdc.app.mil.MilForm form = driver.followUntil(com.zallalio.servicejdc.app.mil.MilForm.class, 1);
        assertNotNull("the form opens", form);
        // The form's page is the WebView that the application object holds and returns from
        // getWebView.
        android.webkit.WebView page = ((AppMain) RuntimeEnvironment.getApplication()).getWebView();

        // A link to the server stays in the page, where its agent holds the token; one to another host leaves the app.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, (String) field(form, "pageUrl")));
        // A link to another host is taken over (true) and opened outside the app by an intent
        // whose data is that URL.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/x"));
        assertEquals("https://other.example/x", driver.nextStarted(3000).getDataString());
    }
    @Test
    public void theBiPageSendsTheLoginTokenOnlyToItsOwnServer() throws Exception {
        enableFunctions("alice", "bi");
        tap(openDashboard(), "BI reports");
        bi_main bi = driver.followUntil(bi_main.class, 1);
        assertNotNull(bi);
        android.webkit.WebView page = bi.findViewById(R.id.bi_main_wvHelpData);
        // Reads the saved login token from the app's params, which the BI page should put in its
        // user agent.
        String token = ((AppMain) RuntimeEnvironment.getApplication())
                .getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_login_token_savep, true);

        // A link to another host loads without the token; a link back to the server has it again.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/x");
        // After a link to another host, the user agent must no longer contain the token;
        // String.valueOf turns a null user agent into text so contains does not throw.
        assertFalse(String.valueOf(page.getSettings().getUserAgentString()).contains(token));
        // Following the BI page's own list URL, read by reflection, must set the user agent to
        // exactly token= followed by the token.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, (String) field(bi, "biListUrl"));
        assertEquals("token=" + token, page.getSettings().getUserAgentString());
    }
    @Test
    public void aScannedFormCodeOpensThatFormAndAnotherCodeIsRefused() {
        // Gives the user the QR form permission in every company that has the user; Backend.user
        // gives null for a company without them, hence the check.
        for (com.google.gson.JsonElement c : backend.data().getAsJsonArray("companies")) {
            JsonObject user = Backend.user(c.getAsJsonObject(), "alice");
            if (user != null) user.getAsJsonObject("permission").addProperty("form_add_from_qrcode", "Y");
        }
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        clickBottomBar(first, "Forms");
        report_list forms = driver.followUntil(report_list.class, 1);
        // The side menu's refresh downloads the forms the user may fill.
        forms.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        ((com.google.android.material.navigation.NavigationView) forms.findViewById(R.id.report_list_main_nav_view))
                .getMenu().performIdentifierAction(report_list.DrawerItem.refresh.getIndex(), 0);
        // Polls every 100 ms for up to 8 seconds until the downloaded form's name shows in the
        // list.
        long end = System.currentTimeMillis() + 8000;
        while (!AppDriver.visibleTexts(forms).contains("Service visit report") && System.currentTimeMillis() < end) driver.settle(100);
        View scan = forms.findViewById(R.id.report_list_ivScan);
        assertEquals("the scan button shows", View.VISIBLE, scan.getVisibility());
        scan.performClick();
        Intent scanner = driver.nextStarted(2000);
        // The scan button must start the app's scanner screen.
        assertEquals(com.zallalio.servicejdc.app.qrcode_scan.class.getName(), scanner.getComponent().getClassName());

        // The host's scanner returns the code it read as the app's scanner screen does.
        Intent read = new Intent().putExtra("BUNDLE_QRCODE", "Event|SVC01|1");
        // Feeds the list a result with request code 110 and the read code, as the scanner returns
        // it; a code of another kind must be refused with a toast, and no screen may start.
        shadowOf(forms).receiveResult(scanner, 110, read);
        driver.settle(300);
        assertEquals("The QR code data is not valid.", ShadowToast.getTextOfLatestToast());
        assertNull(driver.nextStarted(300));

        // A code of the Form kind that names a downloaded form must start that form.
        read = new Intent().putExtra("BUNDLE_QRCODE", "Form|SVC01|1");
        shadowOf(forms).receiveResult(scanner, 110, read);
        Intent form = driver.nextStarted(3000);
        assertNotNull("the scanned form opens: " + ShadowToast.getTextOfLatestToast(), form);
        // Opening the started intent must show a page titled with the form's name.
        Activity page = driver.open(form);
        assertTrue(AppDriver.visibleTexts(page).toString(), AppDriver.visibleTexts(page).contains("Service visit report"));
    }
    /**
     * Depth-first search for the first osmdroid MapView in the tree, or null when there is none.
     */
    private static org.osmdroid.views.MapView findMap(View view) {
        if (view instanceof org.osmdroid.views.MapView) return (org.osmdroid.views.MapView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                org.osmdroid.views.MapView found = findMap(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }


    @Test
    public void withTheOsmMapChosenInTheSettingsAJobsPlaceShowsOnThatMap() {
        // Gives job 5001 a place; the coordinates are stored as strings, as in the rest of the job
        // data.
        for (com.google.gson.JsonElement job : backend.data().getAsJsonArray("sche_jobs")) {
            if (job.getAsJsonObject().get("job_sn").getAsString().equals("5001")) {
                job.getAsJsonObject().addProperty("job_loc_lat", "25.0330");
                job.getAsJsonObject().addProperty("job_loc_lng", "121.5654");
            }
        }
        // Sets the device's position before the settings open, so map screens have a location.
        AppDriver.placeDeviceAt(25.0418, 121.5430);
        setting_list settings = openSettings();
        settings.findViewById(R.id.setting_list_llMapLocation).performClick();
        driver.settle(300);
        driver.chooseInListDialog("Baidu map");
        assertTrue(AppDriver.visibleTexts(settings).contains("Baidu map"));
        // Closing the settings and going back makes the dashboard current; its Jobs item then
        // passes the choice back to the first screen, which opens the job list.
        settings.finish();
        driver.back();
        clickBottomBar(driver.current, "Jobs");
        driver.back();
        com.zallalio.servicejdc.app.schedule.schedule_list jobs = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_list.class, 1);
        assertNotNull(jobs);
        long end = System.currentTimeMillis() + 8000;
        while (backend.last("JobsInfoTask") == null && System.currentTimeMillis() < end) driver.settle(100);
        driver.settle(1500);
        android.widget.ListView lv = jobs.findViewById(R.id.schedule_list_lvListData);
        // Builds each row from the adapter with no view to reuse, so rows off the screen can be
        // searched too; the first row with the job's text has its item layout clicked.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (AppDriver.hasText(row, "Repair the walk-in freezer compressor")) {
                row.findViewById(R.id.schedule_list_item_llListItemData).performClick();
                break;
            }
        }
        Activity detail = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail.class, 1);
        assertNotNull(detail);
        driver.settle(1500);

        // The location button must open the osmdroid map screen, given the map choice made above.
        detail.findViewById(R.id.schedule_detail_ivLocation).performClick();
        Activity map = driver.followUntil(com.zallalio.servicejdc.app.bastogne_showmap_osm.class, 1);
        assertNotNull("the OSM map opens", map);
        // Sets the position again once the map screen is open, so the screen has a location while
        // it draws its markers.
        AppDriver.placeDeviceAt(25.0418, 121.5430);
        driver.settle(1500);
        org.osmdroid.views.MapView view = findMap(map.getWindow().getDecorView());
        boolean marked = false;
        for (org.osmdroid.views.overlay.Overlay overlay : view.getOverlays()) {
            if (overlay instanceof org.osmdroid.views.overlay.Marker) {
                org.osmdroid.util.GeoPoint at = ((org.osmdroid.views.overlay.Marker) overlay).getPosition();
                // Accumulates with |=, so the check passes when any marker sits within 1e-6
                // degrees of the job's place and carries the job's address as its title.
                marked |= Math.abs(at.getLatitude() - 25.0330) < 1e-6 && Math.abs(at.getLongitude() - 121.5654) < 1e-6
                        && "10 Harbor Street".equals(((org.osmdroid.views.overlay.Marker) overlay).getTitle());
            }
        }
        assertTrue("the job's place is marked", marked);
    }
    @Test
    public void theUsersQrCodePageShowsACodeThatReadsAsTheUsersId() throws Exception {
        setting_list settings = openSettings();
        settings.findViewById(R.id.setting_list_llUserData).performClick();
        Activity page = driver.followUntil(com.zallalio.servicejdc.app.setting.setting_user_qrcode.class, 1);
        assertNotNull(page);
        android.widget.ImageView code = page.findViewById(R.id.setting_user_qrcode_ivQRcode);
        long end = System.currentTimeMillis() + 8000;
        while (!(code.getDrawable() instanceof android.graphics.drawable.BitmapDrawable) && System.currentTimeMillis() < end) driver.settle(100);
        assertTrue(AppDriver.visibleTexts(page).contains("alice"));

        // Copies the bitmap's ARGB pixels row by row into one array, which RGBLuminanceSource
        // turns into brightness values for ZXing.
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        com.google.zxing.BinaryBitmap read = new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        // QRCodeReader.decode throws when it finds no code, which fails the test; the decoded text
        // must be the user's id.
        assertEquals("alice", new com.google.zxing.qrcode.QRCodeReader().decode(read).getText());
    }
    /** What a web page screen posts to its page: the signed parameters. */
    private static String postedParams(Activity page) throws Exception {
        // Looks up the field on CommonWebPageActivity, where it is declared, so it works for any
        // screen of that class or a subclass; field() below would not find it, since it searches
        // only the runtime class.
        java.lang.reflect.Field f = app.webview.CommonWebPageActivity.class.getDeclaredField("postParams");
        f.setAccessible(true);
        return (String) f.get(page);
    }

    @Test
    public void aCommutingRecordOpensItsDetailForItsYearAndAChangeThereReloadsTheList() throws Exception {
        enableFunctions("alice", "commuting");
        Activity dashboard = openDashboard();
        tap(dashboard, "Commuting");
        CommutingList list = driver.followUntil(CommutingList.class, 1);
        assertNotNull(list);
        // The list's posted parameters must carry a sig= signature.
        String listPosted = postedParams(list);
        assertTrue(listPosted, listPosted.contains("sig="));

        android.webkit.WebView page = ((com.zallalio.servicejdc.app.widget.RefreshableWebView)
                list.findViewById(R.id.web_of_common_page_webview)).getWebView();
        // The detail link carries the year as URI-encoded JSON; the detail screen must then post
        // year=2024.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "servicejdc://CommutingDetail?" + android.net.Uri.encode("{\"year\":\"2024\"}")));
        com.zallalio.servicejdc.app.commuting.CommutingDetail detail =
                driver.followUntil(com.zallalio.servicejdc.app.commuting.CommutingDetail.class, 1);
        assertNotNull("the record's detail opens", detail);
        assertTrue(postedParams(detail), postedParams(detail).contains("year=2024"));

        // The detail page reports a change: it closes and the list asks for its page again.
        android.webkit.WebView detailPage = ((com.zallalio.servicejdc.app.widget.RefreshableWebView)
                detail.findViewById(R.id.web_of_common_page_webview)).getWebView();
        // Clears the list's posted parameters first, so finding sig= later proves the list set
        // them again when it reloaded.
        java.lang.reflect.Field f = app.webview.CommonWebPageActivity.class.getDeclaredField("postParams");
        f.setAccessible(true);
        f.set(list, "");
        // A ProcStatus link with status 0 makes the detail close; going back then shows the list
        // reloading.
        shadowOf(detailPage).getWebViewClient().shouldOverrideUrlLoading(detailPage,
                "servicejdc://ProcStatus?" + android.net.Uri.encode("{\"status\":\"0\"}"));
        assertTrue("the detail closes", detail.isFinishing());
        driver.back();
        assertTrue("the list is asked again", postedParams(list).contains("sig="));
    }
    @Test
    public void theCopyrightPageShowsThePrivacyTermsWithTheLoginAndSendsFeedbackToTheBrowser() {
        setting_list settings = openSettings();
        settings.findViewById(R.id.setting_list_llCopyRight).performClick();
        Activity copyright = driver.followUntil(com.zallalio.servicejdc.app.setting.setting_copyright.class, 1);
        assertNotNull(copyright);

        copyright.findViewById(R.id.setting_copy_right_llCopyRightPrivacy).performClick();
        Activity help = driver.followUntil(com.zallalio.servicejdc.app.setting.setting_help.class, 1);
        assertNotNull("the terms page opens", help);
        android.webkit.WebView terms = help.findViewById(R.id.setting_help_wvHelpData);
        // The terms page must load a URL that ends in the privacy page's file name.
        assertTrue(shadowOf(terms).getLastLoadedUrl(), shadowOf(terms).getLastLoadedUrl().endsWith("/PrivacyPolicy.html"));
        String token = ((com.zallalio.servicejdc.app.AppMain) RuntimeEnvironment.getApplication())
                .getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_login_token_savep, true);
        // The saved token must not be empty, so the header check that follows has a real value to
        // compare.
        assertFalse(token.isEmpty());
        // The token must be sent as an extra token header with the page request.
        assertEquals(token, shadowOf(terms).getLastAdditionalHttpHeaders().get("token"));
        help.finish();
        driver.back();

        copyright.findViewById(R.id.setting_copy_right_llCopyRightFeedback).performClick();
        Activity feedback = driver.followUntil(com.zallalio.servicejdc.app.setting.setting_feedback.class, 1);
        assertNotNull("the feedback page opens", feedback);
        // Opens the feedback part, then its detail button, which must start a view intent with an
        // http or https address.
        feedback.findViewById(R.id.setting_feedback_llFeedback).performClick();
        feedback.findViewById(R.id.setting_feedback_btnFeedbackDetail).performClick();
        Intent browser = driver.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("http"));
    }
    /**
     * Reads a private field by name through reflection; getDeclaredField searches only the owner's
     * runtime class, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void whenTheSalaryPageFindsTheLoginExpiredTheAppLogsInAgainAndAsksWithTheNewToken() throws Exception {
        enableFunctions("alice", "sal");
        Activity dashboard = openDashboard();
        tap(dashboard, "Salary");
        sal_QryPersonalSalary salary = driver.followUntil(sal_QryPersonalSalary.class, 1);
        assertNotNull(salary);
        String token = ((com.zallalio.servicejdc.app.AppMain) RuntimeEnvironment.getApplication())
                .getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_login_token_savep, true);
        // The page's URL parameters must carry the current login token.
        assertTrue((String) field(salary, "urlParams"), ((String) field(salary, "urlParams")).contains("token=" + token));
        // Counts the LoginTask requests so far, so exactly one new login can be detected later.
        long logins = backend.received().stream().filter(r -> r.api.equals("LoginTask")).count();

        // The page answers 403: the login has expired on the server.
        android.webkit.WebView page = ((com.zallalio.servicejdc.app.widget.RefreshableWebView)
                salary.findViewById(R.id.web_of_common_page_webview)).getWebView();
        final android.net.Uri pageUrl = android.net.Uri.parse((String) field(salary, "url"));
        // A main-frame POST request for the salary page's own URL, built by hand so the client's
        // error callback can be called with it.
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return pageUrl; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "POST"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // Acts out the server answering 403 to that request.
        shadowOf(page).getWebViewClient().onReceivedHttpError(page, request,
                new android.webkit.WebResourceResponse("text/html", "utf-8", 403, "Forbidden", null, null));
        long end = System.currentTimeMillis() + 8000;
        // Polls every 100 ms for up to 8 seconds until another login request arrives, then waits
        // so the page can be requested again.
        while (backend.received().stream().filter(r -> r.api.equals("LoginTask")).count() == logins
                && System.currentTimeMillis() < end) driver.settle(100);
        driver.settle(500);

        // Exactly one more login must have happened, and the saved token must now differ from the
        // old one.
        assertEquals("the app logs in again", logins + 1, backend.received().stream().filter(r -> r.api.equals("LoginTask")).count());
        String newToken = ((com.zallalio.servicejdc.app.AppMain) RuntimeEnvironment.getApplication())
                .getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_login_token_savep, true);
        assertFalse(token.equals(newToken));
        // The page's parameters must now carry the new token.
        assertTrue("the page is asked again with the new token", ((String) field(salary, "urlParams")).contains("token=" + newToken));
    }
    @Test
    public void turningOnTheAddJobShortcutInTheSettingsShowsTheAddButtonOnTheJobList() {
        // Turns on the job-adding permission in every company that has the user.
        for (com.google.gson.JsonElement c : backend.data().getAsJsonArray("companies")) {
            JsonObject user = Backend.user(c.getAsJsonObject(), "alice");
            if (user != null) user.getAsJsonObject("permission").addProperty("job_add", "Y");
        }
        setting_list settings = openSettings();
        settings.findViewById(R.id.setting_list_llAddTaskSetting).performClick();
        Activity addTask = driver.followUntil(com.zallalio.servicejdc.app.setting.setting_add_task.class, 1);
        assertNotNull(addTask);
        androidx.appcompat.widget.SwitchCompat shortcut = addTask.findViewById(R.id.setting_switch_add_task_hotkey);
        // The shortcut starts off for this login; one click turns it on.
        assertFalse("off by the login's default", shortcut.isChecked());
        shortcut.performClick();
        // Closing the screens and going back twice brings the dashboard to the front before Jobs
        // is chosen.
        addTask.finish();
        driver.back();
        settings.finish();
        driver.back();

        clickBottomBar(driver.current, "Jobs");
        driver.back();
        Activity jobs = driver.followUntil(schedule_list.class, 1);
        assertNotNull(jobs);
        driver.settle(1500);
        // With the shortcut on, the job list must show its add button.
        assertEquals("the add button shows", View.VISIBLE, jobs.findViewById(R.id.schedule_list_ivAdd).getVisibility());
    }

    /** More > Settings > Add job settings > Job execution time: the defaults of a new job. */
    private Activity openJobAddDefaults(Activity from) {
        clickBottomBar(from, "More");
        driver.back(); // the job list hands the node to the first node's screen, which opens it
        tap(driver.followUntil(dashboard_main.class, 1), "Settings");
        driver.followUntil(setting_list.class, 1).findViewById(R.id.setting_list_llAddTaskSetting).performClick();
        driver.followUntil(com.zallalio.servicejdc.app.setting.setting_add_task.class, 1).findViewById(R.id.setting_add_task_llJobExecTime).performClick();
        // The last step must open the screen that lists the saved defaults of a new job.
        Activity defaults = driver.followUntil(com.zallalio.servicejdc.app.setting.setting_job_add_default.class, 1);
        assertNotNull("the defaults of a new job open", defaults);
        return defaults;
    }

    /** The new job's add page, from the job list's drawer. */
    private Activity openJobAdd(Activity jobs) {
        ((com.google.android.material.navigation.NavigationView) jobs.findViewById(R.id.schedule_list_main_nav_view)).getMenu()
                .performIdentifierAction(schedule_list.DrawerItem.addJob.getIndex(), 0);
        // The drawer's add item is triggered by its menu id and must open the add page.
        Activity add = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_jobadd.class, 1);
        assertNotNull("the add page opens", add);
        return add;
    }

    @Test
    public void aNewJobsDefaultsSavedOnTheAddPageAreSetInTheSettingsFillANewJobAndAreDeleted() {
        // Turns on the job-adding permission in every company that has the user.
        for (com.google.gson.JsonElement c : backend.data().getAsJsonArray("companies")) {
            JsonObject user = Backend.user(c.getAsJsonObject(), "alice");
            if (user != null) user.getAsJsonObject("permission").addProperty("job_add", "Y");
        }
        clickBottomBar(driver.logIn("DEMO", "alice", "alice123"), "Jobs");
        Activity add = openJobAdd(driver.followUntil(schedule_list.class, 1));
        ((EditText) add.findViewById(R.id.schedule_jobadd_edtContent)).setText("Check the door seals");
        ((EditText) add.findViewById(R.id.schedule_jobadd_edtTags)).setText("repair,seals");
        ((EditText) add.findViewById(R.id.schedule_jobadd_edtDateStart)).setText("");
        ((EditText) add.findViewById(R.id.schedule_jobadd_edtDateEnd)).setText("");
        // Saving a default asks for a name in a dialog, whose first field takes it.
        add.findViewById(R.id.schedule_jobadd_btnSaveDefault).performClick();
        dialogEdits().get(0).setText("Seal check");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Closing the add page leaves the job list in front; driver.back returns it, and
        // openJobAddDefaults goes from there.
        add.finish();

        Activity defaults = openJobAddDefaults(driver.back());
        android.widget.ListView lv = defaults.findViewById(R.id.setting_job_add_default_lvData);
        // Exactly one saved default must be listed, under the name given.
        assertEquals(1, lv.getAdapter().getCount());
        assertTrue(AppDriver.hasText(lv.getAdapter().getView(0, null, lv), "Seal check"));
        // Clicking the row makes it the default; the row rebuilt afterwards must start its second
        // line with a check mark.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        TextView info = lv.getAdapter().getView(0, null, lv).findViewById(android.R.id.text2);
        assertTrue("marked as the default: " + info.getText(), info.getText().toString().startsWith("\u2713"));
        // Three rounds of finish and back close the defaults, the add-job settings and the
        // settings, leaving the dashboard in front.
        for (int i = 0; i < 3; i++) {
            driver.current.finish();
            driver.back();
        }

        clickBottomBar(driver.current, "Jobs");
        driver.back();
        add = openJobAdd(driver.followUntil(schedule_list.class, 1));
        // A new job must be filled from the chosen default: its content and tags match what was
        // saved.
        assertEquals("Check the door seals", ((TextView) add.findViewById(R.id.schedule_jobadd_edtContent)).getText().toString());
        assertEquals("repair,seals", ((TextView) add.findViewById(R.id.schedule_jobadd_edtTags)).getText().toString());
        // Both date fields must stay empty; their texts are joined, so either one not being empty
        // fails the check.
        assertEquals("a default without a schedule leaves the dates empty", "",
                ((TextView) add.findViewById(R.id.schedule_jobadd_edtDateStart)).getText().toString()
                        + ((TextView) add.findViewById(R.id.schedule_jobadd_edtDateEnd)).getText().toString());
        add.finish();

        defaults = openJobAddDefaults(driver.back());
        lv = defaults.findViewById(R.id.setting_job_add_default_lvData);
        // A long press on the row asks to delete it; confirming must empty the list and show the
        // empty text.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        driver.settle(300);
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, defaults.findViewById(R.id.setting_job_add_default_tvEmpty).getVisibility());
    }
    @Test
    public void aPushedFinishedJobShowsANotificationThatOpensTheJobsForms() throws Exception {
        driver.logIn("DEMO", "alice", "alice123");
        java.util.Map<String, String> data = new java.util.HashMap<>();
        data.put("type", "job_001");
        data.put("message", "Repair the walk-in freezer compressor is finished");
        data.put("job_sn", "5001");
        data.put("uuid", "push-fcm-1");
        // Hands a data message to the app's FCM service, as Firebase delivers one.
        com.google.firebase.messaging.FirebaseMessagingService.deliverMessage(RuntimeEnvironment.getApplication(),
                com.zallalio.servicejdc.app.FCMIntentService.class, data);
        driver.settle(300);

        List<android.app.Notification> posted = notifications();
        assertEquals(1, posted.size());
        Intent tapped = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // Tapping the notification must open the job's forms, with the job number passed on.
        assertEquals("5001", tapped.getStringExtra("BUNDLE_JOB_SN"));

        driver.open(tapped);
        // The job number must arrive as BUNDLE_JOBSN on the forms screen.
        Activity forms = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_form_list.class, 4);
        assertNotNull("the job's forms open", forms);
        assertEquals("5001", forms.getIntent().getStringExtra("BUNDLE_JOBSN"));
    }

    @Test
    public void aJPushRegistrationIsKeptAndSentToTheServer() {
        driver.logIn("DEMO", "alice", "alice123");
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        // Delivers a JPush registration id; the app must send it to the server as an AppPushIDTask
        // request within 10 seconds.
        cn.jpush.android.service.JPushMessageReceiver.deliverRegistration(app,
                new com.zallalio.servicejdc.app.JiguangPushMessageReceiver(), "reg-4711");
        driver.waitFor(() -> backend.last("AppPushIDTask") != null, 10000);
        // The request names the push service as jpush and carries the registration id as
        // pushtoken.
        assertEquals("jpush", backend.last("AppPushIDTask").form.get("pushtype"));
        assertEquals("reg-4711", backend.last("AppPushIDTask").form.get("pushtoken"));
    }

    @Test
    public void anOpenedJPushNotificationClearsThePushFlag() {
        driver.logIn("DEMO", "alice", "alice123");
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        // Sets the JPush flag to Y, then opening a notification must set it back to N.
        app.setParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.flag_push_jiguang, "Y", true, false);
        cn.jpush.android.service.JPushMessageReceiver.deliverNotification(app,
                new com.zallalio.servicejdc.app.JiguangPushMessageReceiver(), 7, "Jobs", "A job was assigned to you");
        assertEquals("N", app.getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.flag_push_jiguang, false));
    }

    @Test
    public void aNewFcmTokenIsKeptUntilItIsRegistered() throws Exception {
        driver.logIn("DEMO", "alice", "alice123");
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        // Sets the FCM flag to Y; a new token must be stored in the system settings and the flag
        // must go back to N.
        app.setParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.flag_push, "Y", true, false);
        com.google.firebase.messaging.FirebaseMessagingService.deliverNewToken(app,
                com.zallalio.servicejdc.app.FCMIntentService.class, "fcm-token-2");
        assertEquals("fcm-token-2", app.systemSettings.getPushToken());
        assertEquals("N", app.getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.flag_push, false));
    }

    @Test
    public void choosingTraditionalChineseRestartsTheAppWithItsScreensInIt() {
        // The finally block sets the language back to the device's, so the next test starts in the
        // device's language even when this one fails.
        try {
            setting_list settings = openSettings();
            settings.findViewById(R.id.setting_list_llLanguage).performClick();
            // Choosing the language and confirming must save it and start the app again.
            driver.chooseInListDialog("繁體中文");
            clickDialogButton(DialogInterface.BUTTON_POSITIVE);
            Intent restart = driver.nextStarted(3000);

            // The saved language setting must be lang_zh.
            assertEquals("lang_zh", ((com.zallalio.servicejdc.app.AppMain) RuntimeEnvironment.getApplication())
                    .getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_language_save, false));
            assertNotNull("the app restarts", restart);
            driver.open(restart);
            // Opening the restart intent must bring the message list back.
            Activity first = driver.followUntil(com.zallalio.servicejdc.app.message.message_list.class, 4);
            assertNotNull("the first node's screen opens again", first);
            List<String> texts = AppDriver.visibleTexts(first);
            // The screen's texts and its head title must now be in Traditional Chinese.
            assertTrue(texts.toString(), texts.contains("下拉以重新整理") && texts.contains("訊息") && texts.contains("更多"));
            assertEquals("訊息", ((TextView) first.findViewById(R.id.include_head_bar_tvHeadTitle)).getText().toString());
        } finally {
            // as the user choosing the device's language again; the next test starts in it
            com.zallalio.servicejdc.app.utilities.AppUtility.setAppLanguage(RuntimeEnvironment.getApplication(),
                    com.zallalio.servicejdc.app.utilities.LanguageUtility.emLanguageSetting.lang_system, false);
        }
    }
}
