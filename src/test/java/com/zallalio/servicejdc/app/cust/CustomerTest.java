/*
 * Drives the customer, job-history, equipment, extended-query, data-query and customer-map screens
 * end to end under Robolectric, against a Backend started anew for each test and closed after it.
 * Each test may first change the backend's JSON seed, then logs in through AppDriver and reaches
 * its screen from the dashboard tile via openTile. From there it acts as a user would: it taps
 * views found by their shown text, types into dynamic-form rows found by their titles, and hands
 * server-page links straight to a screen's WebViewClient. Assertions check both what the screen
 * shows and the requests the backend recorded, read by API name with backend.last, so the fields
 * the app sends are part of what is tested. Many steps let time pass, often a second or more, so
 * the next click gets past a screen's double-tap guard.
 */
package com.zallalio.servicejdc.app.cust;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.custhist.custhist_cust_proc;
import com.zallalio.servicejdc.app.custhist.custhist_detail;
import com.zallalio.servicejdc.app.custhist.custhist_list;
import com.zallalio.servicejdc.app.equipment.equipment_data_detail;
import com.zallalio.servicejdc.app.equipment.equipment_data_list;
import com.zallalio.servicejdc.app.equipment.equipment_data_query;
import com.zallalio.servicejdc.app.extendquery.extendquery_menu;
import com.zallalio.servicejdc.app.extendquery.extendquery_query;
import com.zallalio.servicejdc.app.extendquery.extendquery_result_list;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer, equipment and query jobs, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    /**
     * Set anew by start() before each test. Tests read the requests it recorded (last, received)
     * and change its seed through data(), usually before the screen that asks for that data opens.
     */
    private Backend backend;
    /**
     * Every screen change and every wait goes through this driver: logIn, followUntil, back, open,
     * settle, waitFor and the dialog helpers.
     */
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        // A new backend for each test, closed again in stop(), so each test's changes to the seed
        // are made on its own instance.
        backend = Backend.start();
        driver = new AppDriver();
        // A device with a WebView, as the detail and query pages need.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_WEBVIEW, true);
        // ShadowWebView hands this PackageInfo out as the current WebView package, so a lookup of
        // the installed WebView provider finds one instead of nothing.
        android.content.pm.PackageInfo webViewPackage = new android.content.pm.PackageInfo();
        webViewPackage.packageName = "com.android.webview";
        org.robolectric.shadows.ShadowWebView.setCurrentWebViewPackage(webViewPackage);
    }

    /** The company turns a function (an app_fun id) on for alice in the backend's data. */
    private void enableFunction(String id) {
        // Walks every company, because the user can be listed under more than one. Backend.user
        // gives null where a company has no such user, and that company is skipped. Every test
        // that uses this calls it before openTile logs in.
        for (com.google.gson.JsonElement c : backend.data().getAsJsonArray("companies")) {
            com.google.gson.JsonObject user = Backend.user(c.getAsJsonObject(), "alice");
            if (user == null) continue;
            // Each call appends one more app_fun entry, marked active with "Y". Calling it twice
            // with the same id adds a second entry; it does not replace the first.
            com.google.gson.JsonObject fun = new com.google.gson.JsonObject();
            fun.addProperty("id", id);
            fun.addProperty("active", "Y");
            user.getAsJsonArray("app_fun").add(fun);
        }
    }

    @After
    public void stop() {
        // Closes the backend started in start(), so no test's backend outlives it.
        backend.close();
    }

    /** Clicks the bottom-bar item whose label is the given text. */
    private void clickBottomBar(Activity screen, String label) {
        // Searches from the decor view, which takes in the whole window, bottom bar included,
        // rather than only the content view.
        View button = findBarButton(screen.getWindow().getDecorView(), label);
        // On failure the message lists the screen's visible texts, so the screen that was actually
        // up can be seen.
        assertNotNull("the bottom bar has " + label + ": " + AppDriver.visibleTexts(screen), button);
        button.performClick();
    }

    /** The item's button: from the label's text view up to the item holding a button. */
    private static View findBarButton(View view, String label) {
        // Matches only the bar item's label view, by its id and by exact text. contentEquals
        // compares the characters of the CharSequence, so a styled label still matches plain text.
        if (view instanceof TextView && view.getId() == R.id.include_menu_dynamic_bar_item_tvFunc
                && label.contentEquals(((TextView) view).getText())) {
            // Climbs from the label to its ancestors. findViewById checks the view itself and all
            // of its descendants, so the first ancestor whose subtree holds the button id is taken
            // as this label's item. The climb ends when a parent is not a View, at the window
            // root. If no ancestor holds the button, the search falls through to the child loop
            // below, which a TextView skips, and it returns null.
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                View btn = v.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc);
                if (btn != null) return btn;
            }
        }
        // Depth first, in child order, returning the first match. If two bar items carried the
        // same label, the earlier one in the tree would be clicked.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findBarButton(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The clickable view around the shown text (a dashboard tile, a list row...), or null. */
    private static View clickableWithText(View view, String text) {
        // A subtree that is not VISIBLE is dropped whole. Because the recursion stops here, a text
        // that sits under a hidden or gone ancestor is never returned either.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Walks up to the first clickable view, which can be the label itself. If no ancestor
            // is clickable, v ends as null. The caller's loop then goes on to the next siblings,
            // so a copy of the text that cannot be clicked does not end the search.
            View v = view;
            while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            return v;
        }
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
     * Clicks the clickable ancestor rather than the label, so the click listener of the tile or
     * row receives it.
     */
    private void tap(Activity screen, String text) {
        View v = clickableWithText(screen.getWindow().getDecorView(), text);
        assertNotNull("the screen shows " + text + ": " + AppDriver.visibleTexts(screen), v);
        v.performClick();
    }

    /** Logs in, opens More and taps the dashboard tile; returns the tile's screen. */
    private <T extends Activity> T openTile(String tile, Class<T> screen) {
        // Logs in as the test user of the demo company. The returned screen is the first one after
        // the login, and its bottom bar leads to More.
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        clickBottomBar(first, "More");
        // followUntil is given the expected screen class. A null result means the dashboard did
        // not open, and the assertion turns that into a failure with a message.
        Activity dashboard = driver.followUntil(com.zallalio.servicejdc.app.dashboard.dashboard_main.class, 1);
        assertNotNull("the dashboard opens", dashboard);
        tap(dashboard, tile);
        T opened = driver.followUntil(screen, 1);
        assertNotNull(tile + " opens", opened);
        // Gives the opened screen half a second to run its first loading before the test acts on
        // it.
        driver.settle(500);
        return opened;
    }

    /** The action link a query page of the server would follow, handed to the screen's page client. */
    private void followPageLink(Activity screen, int webViewId, String link) {
        // The screen's view is a RefreshableWebView wrapping the real WebView. The client is read
        // from the inner view through its shadow, because that is where the screen set it.
        android.webkit.WebView web = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) screen.findViewById(webViewId)).getWebView();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        assertNotNull("the page has its client", client);
        // A true result means the app takes the link over itself instead of letting the WebView
        // load it. Each test then picks up the screen that link started with driver.followUntil.
        assertTrue("the screen handles the link itself", client.shouldOverrideUrlLoading(web, link));
    }

    /**
     * Returns the visible texts as List.toString, for example "[1 jobs of Acme Bakery, Oven
     * repair]". A contains check on it therefore matches part of any single text, such as a count
     * line.
     */
    private static String texts(Activity screen) {
        return AppDriver.visibleTexts(screen).toString();
    }

    @Test
    public void theCustomerListShowsTheCustomersByNameAndTheKeywordNarrowsIt() {
        custhist_list list = openTile("Customers", custhist_list.class);

        // The first GetCustList request the list sends must carry orderby cust_name+. The shown
        // order is checked by position: the first customer's index must be found (at least 0) and
        // must come before the second's.
        Backend.Request first = backend.last("GetCustList");
        assertEquals("cust_name+", first.form.get("orderby"));
        List<String> shown = AppDriver.visibleTexts(list);
        assertTrue(shown.toString(), shown.indexOf("Acme Bakery") >= 0 && shown.indexOf("Acme Bakery") < shown.indexOf("Blue Dental Clinic"));

        EditText search = list.findViewById(R.id.search_src_text);
        // Typing a keyword, then sending the IME search action the way the keyboard's search key
        // does. After 1.5 s the request has been sent and the list refilled.
        search.setText("dental clinic");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.settle(1500);

        // The two typed words go out separated by a comma: "dental clinic" becomes
        // "dental,clinic".
        assertEquals("dental,clinic", backend.last("GetCustList").form.get("keyword"));
        assertTrue(texts(list), texts(list).contains("Blue Dental Clinic"));
        // Both checks read the refreshed list. Narrowing means the first customer is gone, not
        // only that the match is present.
        assertFalse(texts(list), texts(list).contains("Acme Bakery"));
    }

    @Test
    public void aCustomersDetailOpensAndShowsItsJobHistory() {
        custhist_list list = openTile("Customers", custhist_list.class);
        tap(list, "Acme Bakery");
        custhist_detail detail = driver.followUntil(custhist_detail.class, 1);
        assertNotNull("the customer's detail opens", detail);
        // The detail gets the customer's code (C001) as an intent extra, which it then uses for
        // its own requests.
        assertEquals("C001", detail.getIntent().getStringExtra("BUNDLE_CUST_CODE"));

        // Opens the history tab. The two-second settle covers the history request and the list
        // being filled.
        detail.findViewById(R.id.schedule_detail_info_btnHistory).performClick();
        driver.settle(2000);

        // The history request carries the same customer code the detail was opened with.
        assertEquals("C001", backend.last("QryJobsListByCust").form.get("qry_cust_code"));
        String shown = texts(detail);
        assertTrue(shown, shown.contains("2 jobs of Acme Bakery"));
        assertTrue("the newest job first: " + shown, shown.contains("Mixer maintenance"));
        android.widget.ListView history = detail.findViewById(R.id.schedule_detail_info_history_lvData);
        // Counting the adapter rows, rather than searching the text, proves that exactly this
        // customer's two jobs are listed and no jobs of other customers.
        assertEquals("the customer's two jobs, not another customer's", 2, history.getAdapter().getCount());
    }

    @Test
    public void theCustomerTabShowsTheServersDetailPageAndNotTheEmptyBaseSection() {
        custhist_list list = openTile("Customers", custhist_list.class);
        tap(list, "Acme Bakery");
        custhist_detail detail = driver.followUntil(custhist_detail.class, 1);
        assertNotNull(detail);
        detail.findViewById(R.id.schedule_detail_info_btnHistory).performClick();
        // History first, then a pause of more than a second before the base-data tab. A click
        // sooner than that would be dropped by the screen's guard.
        driver.settle(1100); // the user's next tap, past the screen's double-tap guard
        detail.findViewById(R.id.schedule_detail_info_btnBaseData).performClick();
        driver.settle(500);

        // Reads the label of the base section's view-details button from the screen. Because that
        // label must not show among the visible texts, the base section is proven hidden while the
        // web body stays visible.
        String viewDetails = ((TextView) detail.findViewById(R.id.schedule_detail_info_base_tvBtnViewDetail)).getText().toString();
        assertFalse("no empty ID, type and memo with a dead link: " + texts(detail), texts(detail).contains(viewDetails));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.web_of_common_body_rlRoot).getVisibility());
    }

    @Test
    public void aJobAddedFromACustomersDetailShowsInItsHistory() {
        // Gives the test user the job_add permission in every company that lists them. This
        // happens before the login, so the drawer's Add job entry is on offer.
        for (com.google.gson.JsonElement c : backend.data().getAsJsonArray("companies")) {
            com.google.gson.JsonObject user = Backend.user(c.getAsJsonObject(), "alice");
            if (user != null) user.getAsJsonObject("permission").addProperty("job_add", "Y");
        }
        custhist_list list = openTile("Customers", custhist_list.class);
        EditText search = list.findViewById(R.id.search_src_text);
        // Searches for the customer first, because it is not among the rows shown before a search.
        // waitFor polls for up to 3 s until its name shows.
        search.setText("cedar");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.waitFor(() -> texts(list).contains("Cedar Hotel"), 3000);
        tap(list, "Cedar Hotel");
        custhist_detail detail = driver.followUntil(custhist_detail.class, 1);
        assertNotNull("the customer's detail opens", detail);
        driver.settle(500);
        // The drawer's Add job opens the new job for the customer.
        detail.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        android.view.Menu menu = ((com.google.android.material.navigation.NavigationView) detail.findViewById(R.id.schedule_detail_info_nav_view)).getMenu();
        android.view.MenuItem addJob = null;
        // If more than one item had the same title, the last of them would be kept.
        for (int i = 0; i < menu.size(); i++) {
            if (detail.getString(R.string.schedule_jobadd).contentEquals(menu.getItem(i).getTitle())) addJob = menu.getItem(i);
        }
        assertNotNull("the drawer offers Add job", addJob);
        // performIdentifierAction runs the item's action as a tap on the drawer entry would.
        menu.performIdentifierAction(addJob.getItemId(), 0);
        Activity add = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_jobadd.class, 1);
        assertNotNull("the new job opens", add);
        driver.settle(500);
        ((EditText) add.findViewById(R.id.schedule_jobadd_edtContent)).setText("Fix the lobby door closer");
        ((EditText) add.findViewById(R.id.schedule_jobadd_edtDateStart)).setText(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        // Up to 8 s for the save to finish and the add page to close. The assertion after it shows
        // the latest toast, so a refused save can be seen.
        driver.waitFor(add::isFinishing, 8000);
        assertTrue("the job is added: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), add.isFinishing());
        // The AddJob form's data field is a JSON string. Its cust_code must be C003, the customer
        // whose detail opened the add page.
        assertEquals("C003", com.google.gson.JsonParser.parseString(backend.last("AddJob").form.get("data")).getAsJsonObject().get("cust_code").getAsString());

        // Back on the customer's detail, its history shows the job added for it.
        driver.back();
        // Back on the detail, more than a second passes before the History click, so the screen's
        // one-tap-a-second guard lets it through.
        driver.settle(1100); // (the screen takes one tap a second)
        detail.findViewById(R.id.schedule_detail_info_btnHistory).performClick();
        // Waits until at least one history request has been recorded before reading its customer
        // code.
        driver.waitFor(() -> backend.last("QryJobsListByCust") != null, 5000);
        assertEquals("C003", backend.last("QryJobsListByCust").form.get("qry_cust_code"));
        driver.waitFor(() -> texts(detail).contains("Fix the lobby door closer"), 5000);
        // "1 jobs" shows that only the newly added job is in this customer's history.
        assertTrue(texts(detail), texts(detail).contains("1 jobs of Cedar Hotel") && texts(detail).contains("Fix the lobby door closer"));
    }

    @Test
    public void theEquipmentQueryLeadsToTheCustomersEquipmentAndItsDetail() {
        // The equ function is switched on in the seed before the login, and the Equipment tile is
        // then opened.
        enableFunction("equ");
        equipment_data_query query = openTile("Equipment", equipment_data_query.class);

        followPageLink(query, R.id.equipment_data_query_webview, "servicejdc://QueryEqu/SN-1001");
        equipment_data_list list = driver.followUntil(equipment_data_list.class, 1);
        assertNotNull("the equipment list opens", list);
        assertEquals("SN-1001", list.getIntent().getStringExtra("BUNDLE_QryDefault"));

        // This link's argument is a JSON object. Its cust_code ends up in the extra named
        // BUNDLE_CUST_ID and its equ_code in BUNDLE_EQU_CODE.
        followPageLink(list, R.id.schedule_jobadd_equ_list_webview,
                "servicejdc://QueryCustDetail/{\"cust_code\":\"C001\",\"equ_code\":\"E01\"}");
        equipment_data_detail detail = driver.followUntil(equipment_data_detail.class, 1);
        assertNotNull("the equipment's detail opens", detail);
        assertEquals("E01", detail.getIntent().getStringExtra("BUNDLE_EQU_CODE"));
        assertEquals("C001", detail.getIntent().getStringExtra("BUNDLE_CUST_ID"));
    }

    @Test
    public void aLinkToAnotherSiteOnTheEquipmentListOpensOutsideTheApp() {
        enableFunction("equ");
        equipment_data_query query = openTile("Equipment", equipment_data_query.class);
        followPageLink(query, R.id.equipment_data_query_webview, "servicejdc://QueryEqu/SN-1001");
        equipment_data_list list = driver.followUntil(equipment_data_list.class, 1);
        android.webkit.WebView web = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) list.findViewById(R.id.schedule_jobadd_equ_list_webview)).getWebView();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // The server's base URL, built from the appkey and the configured host, exactly as the app
        // builds it.
        String server = com.zallalio.servicejdc.app.config.AppConfig.getURL(list.getString(R.string.appkey),
                com.zallalio.servicejdc.app.utilities.AppUtility.getServerHost(list));
        // The server's own page must stay inside the WebView, so the call returns false. A foreign
        // address is taken over, so it returns true. Both halves are asserted in a single check.
        assertTrue("the user's token stays with the server", !client.shouldOverrideUrlLoading(web, server + "/APPAPI/Equipment/EquipmentCustList.aspx")
                && client.shouldOverrideUrlLoading(web, "https://other.example/x"));
        // The taken-over foreign link is started as a separate intent, and its data is the
        // unchanged URL.
        assertEquals("https://other.example/x", driver.nextStarted(3000).getDataString());
    }

    @Test
    public void theJobHistoryIsQueriedWithTheConditionsGivenAndAReversedDateRangeIsRefused() {
        custhist_list list = openTile("Customers", custhist_list.class);
        tap(list, "Acme Bakery");
        custhist_detail detail = driver.followUntil(custhist_detail.class, 1);
        assertNotNull(detail);
        detail.findViewById(R.id.schedule_detail_info_btnHistory).performClick();
        driver.settle(1500);
        // Keeps the exact request object from before the query. assertSame later compares
        // identity, so any newer request, even one equal to it, fails the check.
        Backend.Request sent = backend.last("QryJobsListByCust"); // the app's own refreshes after the login may still come

        // Opens the query panel, then types a start date that falls after the end date (30 June
        // against 1 May).
        detail.findViewById(R.id.schedule_detail_info_history_ivShowQryLayout).performClick();
        ((EditText) detail.findViewById(R.id.schedule_detail_info_history_edtDateStart)).setText("2023-06-30");
        ((EditText) detail.findViewById(R.id.schedule_detail_info_history_edtDateEnd)).setText("2023-05-01");
        detail.findViewById(R.id.schedule_detail_info_history_btnQuery).performClick();
        driver.settle(500);
        // The refusal shows as a toast whose text must equal the date-error string resource.
        assertEquals(detail.getString(R.string.schedule_Detail_cust_Query_date_error),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertSame("nothing is sent", sent, backend.last("QryJobsListByCust"));
        // Another second passes so the next query click is not dropped by the guard.
        driver.settle(1000); // a user's next tap on the button, past the screen's double-tap guard

        ((EditText) detail.findViewById(R.id.schedule_detail_info_history_edtDateStart)).setText("");
        ((EditText) detail.findViewById(R.id.schedule_detail_info_history_edtDateEnd)).setText("");
        ((EditText) detail.findViewById(R.id.schedule_detail_info_history_edtQuery_jobContent)).setText("oven");
        detail.findViewById(R.id.schedule_detail_info_history_btnQuery).performClick();
        driver.settle(1500);

        Backend.Request query = backend.last("QryJobsListByCust");
        // The typed text goes out as qry_job_content, and the customer code stays C001.
        assertEquals("oven", query.form.get("qry_job_content"));
        assertEquals("C001", query.form.get("qry_cust_code"));
        String shown = texts(detail);
        // "1 jobs" together with the oven job: of the customer's jobs, only the matching one is
        // listed.
        assertTrue(shown, shown.contains("1 jobs of Acme Bakery"));
        assertTrue(shown, shown.contains("Oven repair"));
    }

    @Test
    public void anExtendedQueryIsChosenGivenItsConditionsAndItsResultListOpens() {
        extendquery_menu menu = openTile("Extended queries", extendquery_menu.class);

        // The ExtendType link carries the query's id and its display name. The name must then show
        // on the conditions page.
        followPageLink(menu, R.id.extendquery_menu_webview,
                "servicejdc://ExtendType/{\"extend_id\":\"X01\",\"extend_name\":\"Open jobs by customer\"}");
        extendquery_query query = driver.followUntil(extendquery_query.class, 1);
        assertNotNull("the query's conditions page opens", query);
        assertTrue(texts(query), texts(query).contains("Open jobs by customer"));

        // The conditions page's link goes to the result list. The extend id X01, from the earlier
        // link, is carried along, and the JSON argument arrives as the same raw string.
        followPageLink(query, R.id.extendquery_query_webview, "servicejdc://QueryExtend/{\"cust_code\":\"C001\"}");
        extendquery_result_list result = driver.followUntil(extendquery_result_list.class, 1);
        assertNotNull("the result list opens", result);
        assertEquals("X01", result.getIntent().getStringExtra("BUNDLE_EXTEND_ID"));
        assertEquals("{\"cust_code\":\"C001\"}", result.getIntent().getStringExtra("BUNDLE_PARSER_CUSTOM_DATA_QUERY"));
    }

    @Test
    public void whenTheExtendedQueryMenuCannotLogInAgainTheLoginScreenOpens() {
        extendquery_menu menu = openTile("Extended queries", extendquery_menu.class);
        android.webkit.WebView web = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) menu.findViewById(R.id.extendquery_menu_webview)).getWebView();
        // With no active network the app cannot log in again. String.valueOf turns a null current
        // URL into the text "null", so the call still gets a string.
        shadowOf((android.net.ConnectivityManager) menu.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null); // the session has expired and the network is down
        shadowOf(web).getWebViewClient().onReceivedError(web, 403, "Forbidden", String.valueOf(web.getUrl()));
        // Waits up to 5 s for the next started intent. Its component must be the login screen's
        // class.
        android.content.Intent next = driver.nextStarted(5000);
        assertNotNull("the login screen opens", next);
        assertEquals(com.zallalio.servicejdc.app.bastogne_login.class.getName(), next.getComponent().getClassName());
    }

    /** The login lets alice maintain customers (the permission the list asks the customer rights for). */
    private void allowCustomerMaintenance() {
        // Gives the test user cust_can_modify in every company that lists them. The list then
        // offers its add button and the drawers offer editing.
        for (com.google.gson.JsonElement c : backend.data().getAsJsonArray("companies")) {
            com.google.gson.JsonObject user = Backend.user(c.getAsJsonObject(), "alice");
            if (user != null) user.getAsJsonObject("permission").addProperty("cust_can_modify", "Y");
        }
    }



    /** The input of the form row titled with the given text (a dynamic form's text field). */
    private static EditText formInput(Activity screen, String title) {
        // A first search of the window, which finds rows already laid out on screen.
        View row = rowTitled(screen.getWindow().getDecorView(), title);
        android.widget.ListView form = screen.findViewById(R.id.custhist_cust_proc_smlListData);
        // A row below the screen's end: the user scrolls the form down to it.
        for (int i = 0; row == null && form != null && i < form.getCount(); i++) {
            // Moves the selection to each position in turn. Idling the main looper runs what the
            // selection posted.
            form.setSelection(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // Forces a measure and layout at the list's current size, so the rows around the new
            // position become child views that the tree search can find.
            form.measure(View.MeasureSpec.makeMeasureSpec(form.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(form.getHeight(), View.MeasureSpec.EXACTLY));
            form.layout(form.getLeft(), form.getTop(), form.getRight(), form.getBottom());
            row = rowTitled(screen.getWindow().getDecorView(), title);
        }
        assertNotNull("the form has " + title + ": " + texts(screen), row);
        // The input is looked up by id inside the row that was found, so another row's input with
        // the same id is never returned.
        return row.findViewById(R.id.fragment_dynaobj_item_input_etData);
    }

    private static View rowTitled(View view, String title) {
        // The title's grandparent is taken as the row. Callers look inside it for the input, add
        // and map views by their ids.
        if (view.getId() == R.id.fragment_dynaobj_item_input_tvTitle && title.contentEquals(((TextView) view).getText())) {
            return (View) view.getParent().getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowTitled(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the shown alert dialog's positive button. */
    private void confirmDialog() {
        // latestDialog waits up to a second for the dialog. It is cast to the platform AlertDialog
        // so its positive button can be reached.
        android.app.AlertDialog dialog = (android.app.AlertDialog) driver.latestDialog(1000);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A short settle lets the button's handler run before the test goes on.
        driver.settle(300);
    }

    @Test
    public void aCompanyCustomerIsAddedOnceItsRequiredNameIsGiven() {
        allowCustomerMaintenance();
        custhist_list list = openTile("Customers", custhist_list.class);
        // Opening the list must ask for the customer rights exactly once. The request is matched
        // by the end of its API path.
        assertEquals("the rights are asked for", 1, backend.received().stream().filter(r -> r.api.endsWith("getMaintainCustAuth.ashx")).count());
        list.findViewById(R.id.custhist_list_ivAdd).performClick();
        driver.settle(300);
        // The add button offers a list dialog, and the company-customer kind is chosen by its
        // string resource.
        driver.chooseInListDialog(list.getString(R.string.cust_company_add));
        custhist_cust_proc proc = driver.followUntil(custhist_cust_proc.class, 1);
        assertNotNull("the add page opens", proc);
        // Waits up to 10 s for the add page to finish loading its form.
        driver.settleUntilLoaded(10000);

        // Only the ID is filled in. Sending then names the missing required field, Company name,
        // in a dialog, and no save request is recorded.
        formInput(proc, "Tax or company ID").setText("D-400");
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        assertEquals(proc.getString(R.string.cust_msg_custdata_not_finish_showField, "Company name"), driver.dialogMessage(2000));
        assertEquals("nothing is saved", null, backend.last("/APPAPI/Cust/upd_CompanyCustCompData.ashx"));
        // The error dialog is dismissed, and a second passes before the next send so the page's
        // guard lets it through.
        driver.latestDialog(1000).dismiss();
        driver.settle(1000); // the user's next tap, past the page's double-tap guard

        formInput(proc, "Company name").setText("Delta Garage");
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        // With no contact, the page asks for confirmation before saving, and confirmDialog accepts
        // it.
        assertEquals(proc.getString(R.string.cust_msg_add_confirm_no_contact), driver.dialogMessage(2000));
        confirmDialog();
        driver.waitFor(proc::isFinishing, 3000);

        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(
                backend.last("/APPAPI/Cust/upd_CompanyCustCompData.ashx").form.get("data")).getAsJsonObject();
        // cust_code "0" marks a new customer. The name and the earlier ID are sent in the same
        // data JSON.
        assertEquals("a new customer", "0", sent.get("cust_code").getAsString());
        assertEquals("Delta Garage", sent.get("name").getAsString());
        assertEquals("D-400", sent.get("cust_id").getAsString());
        assertEquals("Customer Delta Garage saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue("the page closes", proc.isFinishing());

        // Back to the list, which must find the new customer by keyword. This shows the save was
        // stored and not only acknowledged.
        driver.back();
        EditText search = list.findViewById(R.id.search_src_text);
        search.setText("delta");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.waitFor(() -> texts(list).contains("Delta Garage"), 3000);
        assertTrue("the new customer is found: " + texts(list), texts(list).contains("Delta Garage"));
    }

    @Test
    public void theDataQueryPageShowsTheServersQueryMenuAndLogsInAgainWhenTheServerRefusesTheSession() {
        // The ext function is switched on before the login, and the Data query tile is then
        // opened.
        enableFunction("ext");
        com.zallalio.servicejdc.app.dataquery.dataquery_main page =
                openTile("Data query", com.zallalio.servicejdc.app.dataquery.dataquery_main.class);
        android.webkit.WebView web = page.findViewById(R.id.dataquery_main_wvHelpData);
        org.robolectric.shadows.ShadowWebView shadow = shadowOf(web);
        // The page's menu address must start with the server base from the jdc.URL system property
        // and end with the custom-menu page path.
        String menu = shadow.getLastLoadedUrl();
        assertTrue("the server's query menu: " + menu, menu.startsWith(System.getProperty("jdc.URL"))
                && menu.endsWith("/APPAPI/WebPage/CustomMenu.aspx"));
        String token = shadow.getLastAdditionalHttpHeaders().get("token");
        // The page is loaded with a token header, and that token must be a live backend session.
        assertNotNull("the page is asked for with the login's token", backend.session(token));
        // The count of logins so far, so the re-login below can be checked as exactly one more.
        int logins = (int) backend.received().stream().filter(r -> r.api.equals("LoginTask")).count();

        // The menu page answers 403: the session has expired on the server.
        backend.closeSession(token);
        android.webkit.WebViewClient client = shadow.getWebViewClient();
        client.onPageStarted(web, menu, null);
        client.onReceivedHttpError(web, null, new android.webkit.WebResourceResponse("text/html", "UTF-8", 403, "Forbidden",
                new java.util.HashMap<>(), new java.io.ByteArrayInputStream(new byte[0])));
        driver.settle(2000);

        // After two seconds there is exactly one more LoginTask. The same menu URL is loaded
        // again, with a different token that is a live session.
        assertEquals("the app logs in again", logins + 1, backend.received().stream().filter(r -> r.api.equals("LoginTask")).count());
        assertEquals("and asks for the menu again", menu, shadow.getLastLoadedUrl());
        String again = shadow.getLastAdditionalHttpHeaders().get("token");
        assertFalse("with the new login's token", token.equals(again));
        assertNotNull(backend.session(again));
    }

    @Test
    public void theErrorCodeQueryLeadsToTheErrorCodesPage() {
        enableFunction("equ");
        equipment_data_query query = openTile("Equipment", equipment_data_query.class);
        android.webkit.WebView web = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) query.findViewById(R.id.equipment_data_query_webview)).getWebView();

        // Choosing the error-code tab leaves its button disabled, which is how the chosen tab
        // shows.
        query.findViewById(R.id.equipment_data_query_btnErrorCode).performClick();
        driver.settle(300);
        assertFalse("the error code tab is chosen", query.findViewById(R.id.equipment_data_query_btnErrorCode).isEnabled());

        // A QueryErrorCode link opens the error-code list, with E-17 passed as BUNDLE_QryDefault.
        followPageLink(query, R.id.equipment_data_query_webview, "servicejdc://QueryErrorCode/E-17");
        com.zallalio.servicejdc.app.equipment.equipment_data_errorcode_list codes =
                driver.followUntil(com.zallalio.servicejdc.app.equipment.equipment_data_errorcode_list.class, 1);
        assertNotNull("the error codes page opens", codes);
        assertEquals("E-17", codes.getIntent().getStringExtra("BUNDLE_QryDefault"));
        driver.settle(500);
    }

    @Test
    public void theAssistantReadsABusinessCardForTheNewCustomer() throws Exception {
        allowCustomerMaintenance();
        custhist_list list = openTile("Customers", custhist_list.class);
        list.findViewById(R.id.custhist_list_ivAdd).performClick();
        driver.settle(300);
        driver.chooseInListDialog(list.getString(R.string.cust_company_add));
        custhist_cust_proc proc = driver.followUntil(custhist_cust_proc.class, 1);
        assertNotNull(proc);
        driver.settle(500);

        // On the add page, the head bar's right button opens the assistant page.
        proc.findViewById(R.id.include_head_bar_rlRight).performClick();
        com.zallalio.servicejdc.app.custhist.custhist_cust_chatgpt assistant =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_chatgpt.class, 1);
        assertNotNull("the assistant page opens", assistant);
        driver.settle(500);
        // The scan icon offers a list dialog, and the photo-pick action is chosen by its string
        // resource.
        assistant.findViewById(R.id.custhist_cust_chatgpt_ivScan).performClick();
        driver.settle(300);
        driver.chooseInListDialog(assistant.getString(R.string.schedule_note_photo_action_photo));

        // The user picks the card's photo.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(assistant).getNextStartedActivityForResult();
        assertNotNull("the photo picker opens", picker);
        android.net.Uri photo = android.net.Uri.parse("content://media/external/images/media/7");
        // The card, photographed: its lines in large black letters on white.
        String[] lines = {"Delta Garage", "Dan Wu", "Mobile: 0922-333-444", "5 Engine Road"};
        // A 900 by 540 image: 120 px per line for 4 lines plus 60 px. The baselines at y = 110,
        // 230, 350 and 470 all fit inside it.
        java.awt.image.BufferedImage card = new java.awt.image.BufferedImage(900, 120 * lines.length + 60, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D pen = card.createGraphics();
        pen.setColor(java.awt.Color.WHITE);
        pen.fillRect(0, 0, card.getWidth(), card.getHeight());
        pen.setColor(java.awt.Color.BLACK);
        pen.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 56));
        for (int i = 0; i < lines.length; i++) pen.drawString(lines[i], 40, 110 + 120 * i);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(card, "png", png);
        // The supplier gives a fresh stream of the PNG bytes on each read, so the photo can be
        // opened more than once.
        shadowOf(assistant.getContentResolver()).registerInputStreamSupplier(photo, () -> new java.io.ByteArrayInputStream(png.toByteArray()));
        // Hands the picker's result back as RESULT_OK, with the photo URI as the intent's data.
        shadowOf(assistant).receiveResult(picker.intent, Activity.RESULT_OK, new android.content.Intent().setData(photo));
        // Up to 15 s, since the text has to be read from the image before the request goes out and
        // the answer shows.
        driver.waitFor(() -> backend.last("/APPAPI/Cust/askChatgpt.ashx") != null && texts(assistant).contains("Dan Wu"), 15000);

        // The text read from the card must equal its four lines joined by newlines, exactly and in
        // order.
        assertEquals("the card's lines as read", String.join("\n", lines),
                backend.last("/APPAPI/Cust/askChatgpt.ashx").form.get("content"));
        String shown = texts(assistant);
        assertTrue(shown, shown.contains("Delta Garage") && shown.contains("Dan Wu") && shown.contains("0922-333-444")
                && shown.contains("5 Engine Road"));
    }

    /** From the customer list, Acme Bakery's detail, then its drawer's edit entry: the edit page. */
    private custhist_cust_proc editAcme() {
        // Grants maintenance before the login, since the detail's drawer has to offer the edit.
        allowCustomerMaintenance();
        custhist_list list = openTile("Customers", custhist_list.class);
        tap(list, "Acme Bakery");
        custhist_detail detail = driver.followUntil(custhist_detail.class, 1);
        assertNotNull("the customer's detail opens", detail);
        driver.settle(500);
        return openEdit(detail);
    }

    /** The detail's drawer's edit entry: the edit page, once its form shows the given field. */
    private custhist_cust_proc openEdit(custhist_detail detail) {
        // Waits for the Company name field, which the company-customer edit form shows.
        return openEdit(detail, "Company name");
    }

    private custhist_cust_proc openEdit(custhist_detail detail, String field) {
        // The drawer's edit entry is found by the cust_data_edit string resource. If titles
        // repeat, the last match is taken.
        detail.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        android.view.Menu menu = ((com.google.android.material.navigation.NavigationView) detail.findViewById(R.id.schedule_detail_info_nav_view)).getMenu();
        android.view.MenuItem edit = null;
        for (int i = 0; i < menu.size(); i++) {
            if (detail.getString(R.string.cust_data_edit).contentEquals(menu.getItem(i).getTitle())) edit = menu.getItem(i);
        }
        assertNotNull("the drawer offers the edit", edit);
        menu.performIdentifierAction(edit.getItemId(), 0);
        custhist_cust_proc proc = driver.followUntil(custhist_cust_proc.class, 1);
        assertNotNull("the edit page opens", proc);
        // Does not assert that the field showed. The caller's formInput fails with the screen's
        // texts if it is missing.
        driver.waitFor(() -> texts(proc).contains(field), 3000);
        return proc;
    }

    /** The company lets alice do one more thing with customers (a cust_auth right of the seed). */
    private void allowCustomerRight(String right) {
        // Sets one right to "Y" in the seed's cust_auth entry for the test user. Each test calls
        // it before the list is opened.
        backend.data().getAsJsonObject("cust_auth").getAsJsonObject("alice").addProperty(right, "Y");
    }

    /** The list's add button, then the given kind of customer: the add page. */
    private custhist_cust_proc addCustomer(custhist_list list, int kind) {
        list.findViewById(R.id.custhist_list_ivAdd).performClick();
        driver.settle(300);
        // The add button's list dialog. The customer kind is chosen by the text of the given
        // string resource.
        driver.chooseInListDialog(list.getString(kind));
        custhist_cust_proc proc = driver.followUntil(custhist_cust_proc.class, 1);
        assertNotNull("the add page opens", proc);
        return proc;
    }

    /** Searches the list for the keyword and opens the customer's detail. */
    private custhist_detail findAndOpen(custhist_list list, String keyword, String name) {
        EditText search = list.findViewById(R.id.search_src_text);
        search.setText(keyword);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits up to 3 s for the searched customer's name, then taps its row and waits half a
        // second for the detail to load.
        driver.waitFor(() -> texts(list).contains(name), 3000);
        tap(list, name);
        custhist_detail detail = driver.followUntil(custhist_detail.class, 1);
        assertNotNull("the customer's detail opens", detail);
        driver.settle(500);
        return detail;
    }

    @Test
    public void aPersonalCustomerIsAddedAndReopensWithItsData() {
        allowCustomerMaintenance();
        // Both the personal add and personal edit rights, since the test adds a customer and then
        // reopens it for editing.
        allowCustomerRight("cust_personal_add");
        allowCustomerRight("cust_personal_edit");
        custhist_list list = openTile("Customers", custhist_list.class);
        custhist_cust_proc proc = addCustomer(list, R.string.cust_personal_add);
        // The ID number field marks the personal form as loaded. A personal customer is saved
        // without a confirmation dialog.
        driver.waitFor(() -> texts(proc).contains("ID number"), 3000);
        formInput(proc, "Name").setText("Eve Tsai");
        formInput(proc, "ID number").setText("E-700");
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        driver.waitFor(proc::isFinishing, 3000);
        assertEquals("Customer Eve Tsai saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        driver.back();
        custhist_cust_proc edit = openEdit(findAndOpen(list, "eve", "Eve Tsai"), "ID number");
        // Reopening asks for the personal detail by the code the backend gave the new customer,
        // P001, and both typed values come back.
        assertEquals("the kept customer is asked for", "P001", backend.last("/APPAPI/Cust/get_PersonalCustDetail.ashx").form.get("cust_code"));
        assertEquals("Eve Tsai", formInput(edit, "Name").getText().toString());
        assertEquals("E-700", formInput(edit, "ID number").getText().toString());
    }

    @Test
    public void aCustomerIsAddedOnTheCompanysOwnFormWithItsOwnFields() {
        allowCustomerMaintenance();
        // cust_company_is_custom switches the company form to the company's own fields, chosen
        // through the add2 entry.
        allowCustomerRight("cust_company_is_custom");
        custhist_list list = openTile("Customers", custhist_list.class);
        custhist_cust_proc proc = addCustomer(list, R.string.cust_company_add2);
        driver.waitFor(() -> texts(proc).contains("Service level"), 3000);
        // A new customer's own form is asked for with cust_code "0".
        assertEquals("the form of a new customer", "0", backend.last("/APPAPI/Cust/get_CompanyCustDetail2.ashx").form.get("cust_code"));
        formInput(proc, "Company name").setText("Fern Florist");
        formInput(proc, "Service level").setText("Gold");
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        assertEquals(proc.getString(R.string.cust_msg_add_confirm_no_contact), driver.dialogMessage(2000));
        confirmDialog();
        driver.waitFor(proc::isFinishing, 3000);
        assertEquals("Customer Fern Florist saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        driver.back();
        custhist_cust_proc edit = openEdit(findAndOpen(list, "fern", "Fern Florist"), "Service level");
        assertEquals("Fern Florist", formInput(edit, "Company name").getText().toString());
        // The company's own field, Service level, comes back with the value typed, so it was saved
        // along with the standard fields.
        assertEquals("the company's own field is kept", "Gold", formInput(edit, "Service level").getText().toString());
    }

    @Test
    public void aPersonalCustomerIsAddedOnTheCompanysOwnFormAndReopensWithItsOwnFields() {
        allowCustomerMaintenance();
        allowCustomerRight("cust_personal_add");
        allowCustomerRight("cust_personal_edit");
        // All three personal rights. The own-form right chooses the personal add2 form with its
        // Hobby field.
        allowCustomerRight("cust_personal_is_custom");
        custhist_list list = openTile("Customers", custhist_list.class);
        custhist_cust_proc proc = addCustomer(list, R.string.cust_personal_add2);
        driver.waitFor(() -> texts(proc).contains("Hobby"), 3000);
        formInput(proc, "Name").setText("Gina Hsu");
        formInput(proc, "Hobby").setText("Chess");
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        driver.waitFor(proc::isFinishing, 3000);
        assertEquals("Customer Gina Hsu saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        driver.back();
        custhist_cust_proc edit = openEdit(findAndOpen(list, "gina", "Gina Hsu"), "Hobby");
        // The first personal customer's code, P001, is the one asked for when the form reopens.
        assertEquals("the one customer list's new personal customer", "P001",
                backend.last("/APPAPI/Cust/get_PersonalCustDetail2.ashx").form.get("cust_code"));
        assertEquals("Gina Hsu", formInput(edit, "Name").getText().toString());
        assertEquals("the company's own field is kept", "Chess", formInput(edit, "Hobby").getText().toString());
    }

    @Test
    public void aContactIsAddedOnTheCompanysOwnContactFormWithANewCustomer() {
        allowCustomerMaintenance();
        allowCustomerRight("cust_company_is_custom");
        custhist_list list = openTile("Customers", custhist_list.class);
        custhist_cust_proc proc = addCustomer(list, R.string.cust_company_add2);
        driver.waitFor(() -> texts(proc).contains("Service level"), 3000);
        formInput(proc, "Company name").setText("Juniper Tea");
        // The contact is added on the page's contact tab, and the customer is then saved with it.
        addContactAndSave(proc, "Iris Lin");

        assertEquals("Customer Juniper Tea saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No dialog appears within a second after the save.
        assertEquals("no error follows the save", null, driver.dialogMessage(1000));
        driver.back();
        custhist_cust_proc edit = openEdit(findAndOpen(list, "juniper", "Juniper Tea"), "Service level");
        // The edit page's contact tab must list the contact added with the new customer.
        edit.findViewById(R.id.custhist_cust_proc_btnContact).performClick();
        driver.waitFor(() -> texts(edit).contains("Iris Lin"), 3000);
        assertTrue("the new customer's contact: " + texts(edit), texts(edit).contains("Iris Lin"));
    }

    /** Adds a contact of that name on the new customer's contact page, then saves the customer. */
    private void addContactAndSave(custhist_cust_proc proc, String name) {
        // Switches to the contact tab, then adds a contact page through the add icon.
        proc.findViewById(R.id.custhist_cust_proc_btnContact).performClick();
        driver.settle(300);
        proc.findViewById(R.id.custhist_cust_proc_ivAdd).performClick();
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc contact =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc.class, 1);
        assertNotNull("the contact page opens", contact);
        driver.waitFor(() -> texts(contact).contains("Contact name"), 3000);
        formInput(contact, "Contact name").setText(name);
        // The contact page's head-bar button saves it. The test waits for the page to close, then
        // goes back to the customer page.
        contact.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(contact::isFinishing, 3000);
        driver.back();
        // Waits until the customer page lists the new contact, then returns to the customer-data
        // tab, where the send button works. A second passes before sending, for the guard.
        driver.waitFor(() -> texts(proc).contains(name), 3000);
        proc.findViewById(R.id.custhist_cust_proc_btnCustData).performClick();
        driver.settle(1000);
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        driver.waitFor(proc::isFinishing, 3000);
    }

    @Test
    public void aChangeOnTheCompanysOwnFormKeepsTheCustomersPosition() {
        // The own-form right is set before editAcme logs in.
        allowCustomerRight("cust_company_is_custom");
        custhist_cust_proc proc = editAcme();
        driver.waitFor(() -> texts(proc).contains("Service level"), 3000);
        formInput(proc, "Service level").setText("Silver");
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        driver.waitFor(proc::isFinishing, 3000);

        // The first customer in the seed is the one edited. Its Service level changes to Silver.
        com.google.gson.JsonObject kept = backend.data().getAsJsonArray("cust_customers").get(0).getAsJsonObject();
        assertEquals("Silver", kept.get("service_level").getAsString());
        // The saved position must still equal the one it had. The form's save must not move the
        // customer.
        assertEquals("Acme Bakery stays at 10 Bread Street", 25.0478, kept.get("loc_lat").getAsDouble(), 1e-6);
        assertEquals(121.5170, kept.get("loc_lng").getAsDouble(), 1e-6);
    }

    @Test
    public void aPickedGroupIsKeptAndShowsByNameWhenReopened() {
        custhist_cust_proc proc = editAcme();
        // Clicking the group input opens the filter page, which loads the groups.
        formInput(proc, "Company group").performClick();
        com.zallalio.servicejdc.app.custhist.custhist_cust_list_item_filter filter =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_list_item_filter.class, 1);
        assertNotNull("the filter page opens", filter);
        android.widget.ListView rows = filter.findViewById(R.id.custhist_cust_list_item_filter_lvListData);
        driver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 3000);
        // getView builds a fresh row view for each position, so rows that are off screen can be
        // read too. performItemClick picks the row showing South.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (AppDriver.hasText(row, "South")) rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
        }
        // Back to the edit page, then a send, which closes it.
        driver.back();
        driver.settle(500);
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        driver.waitFor(proc::isFinishing, 3000);

        // back() returns the detail screen, whose drawer opens the edit again.
        custhist_cust_proc again = openEdit((custhist_detail) driver.back());
        // The group is saved as its id, G2, while the reopened form shows its name, South.
        assertEquals("G2", com.google.gson.JsonParser.parseString(
                backend.last("/APPAPI/Cust/upd_CompanyCustCompData.ashx").form.get("data")).getAsJsonObject().get("comp_group_sn").getAsString());
        assertEquals("the group's name, not its serial", "South", formInput(again, "Company group").getText().toString());
    }

    @Test
    public void aContactIsDeletedBySwipingItsRow() {
        custhist_cust_proc proc = editAcme();
        proc.findViewById(R.id.custhist_cust_proc_btnContact).performClick();
        driver.waitFor(() -> texts(proc).contains("Amy Wu"), 3000);
        com.zallalio.servicejdc.swipemenulistview.SwipeMenuLayout row = null;
        android.widget.ListView rows = proc.findViewById(R.id.custhist_cust_proc_smlListData);
        // Only rows laid out as children are searched. The contact's row is taken as a
        // SwipeMenuLayout.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.hasText(rows.getChildAt(i), "Amy Wu")) row = (com.zallalio.servicejdc.swipemenulistview.SwipeMenuLayout) rows.getChildAt(i);
        }
        assertNotNull("Amy Wu's row: " + texts(proc), row);
        // Opening the swipe menu and clicking its first item asks for delete confirmation.
        row.openMenu();
        ((ViewGroup) row.getMenuView()).getChildAt(0).performClick();
        assertEquals(proc.getString(R.string.cust_msg_del_confirm_no_contact), driver.dialogMessage(2000));
        confirmDialog();
        driver.waitFor(() -> !texts(proc).contains("Amy Wu"), 3000);

        // The delete request names the customer, C001, and the contact's code, "1". The row then
        // disappears from the list.
        Backend.Request deleted = backend.last("/APPAPI/Cust/delete_CompanyCustContactData.ashx");
        assertEquals("C001", deleted.form.get("cust_code"));
        assertEquals("1", deleted.form.get("contact_code"));
        assertFalse("the contact is gone: " + texts(proc), texts(proc).contains("Amy Wu"));
    }

    @Test
    public void aContactsPhoneTypeIsPickedFromTheServersPhoneTypes() {
        custhist_cust_proc proc = editAcme();
        proc.findViewById(R.id.custhist_cust_proc_btnContact).performClick();
        driver.waitFor(() -> texts(proc).contains("Amy Wu"), 3000);
        proc.findViewById(R.id.custhist_cust_proc_ivAdd).performClick();
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc contact =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc.class, 1);
        assertNotNull("the contact page opens", contact);
        driver.waitFor(() -> texts(contact).contains("Phone numbers"), 3000);
        // A second passes so the add click on the Phone numbers row is not dropped by the guard.
        driver.settle(1000); // the user's next tap, past the page's double-tap guard
        // The row's add icon starts the phone page as a new activity. nextStarted returns its
        // intent, and driver.open launches it.
        rowTitled(contact.getWindow().getDecorView(), "Phone numbers").findViewById(R.id.fragment_dynaobj_item_input_ivAdd).performClick();
        android.content.Intent next = driver.nextStarted(3000);
        assertNotNull("the phone page opens", next);
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc phone =
                (com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc) driver.open(next);
        driver.waitFor(() -> texts(phone).contains("Phone number"), 3000);
        formInput(phone, "Type").performClick();
        // Tapping Type asks the server for the PhoneType item list. Home is then chosen from the
        // list dialog.
        driver.waitFor(() -> backend.last("/APPAPI/Pub/get_ItemData.ashx") != null, 3000);
        assertEquals("PhoneType", backend.last("/APPAPI/Pub/get_ItemData.ashx").form.get("datatype"));
        driver.chooseInListDialog("Home");
        driver.settle(300);
        assertEquals("Home", formInput(phone, "Type").getText().toString());
    }

    @Test
    public void aContactsPhoneNumberIsKeptAndShowsWhenTheContactReopens() {
        custhist_cust_proc proc = editAcme();
        proc.findViewById(R.id.custhist_cust_proc_btnContact).performClick();
        driver.waitFor(() -> texts(proc).contains("Amy Wu"), 3000);
        // A second after the contacts load, so the tap on the contact's row is not dropped.
        driver.settle(1000); // the user's next tap, past the page's double-tap guard
        tap(proc, "Amy Wu");
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc contact =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc.class, 1);
        assertNotNull("Amy Wu's contact page opens", contact);
        driver.waitFor(() -> texts(contact).contains("Phone numbers"), 3000);
        driver.settle(1000);
        rowTitled(contact.getWindow().getDecorView(), "Phone numbers").findViewById(R.id.fragment_dynaobj_item_input_ivAdd).performClick();
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc phone =
                (com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc) driver.open(driver.nextStarted(3000));
        driver.waitFor(() -> texts(phone).contains("Phone number"), 3000);
        formInput(phone, "Type").performClick();
        driver.waitFor(() -> backend.last("/APPAPI/Pub/get_ItemData.ashx") != null, 3000);
        driver.chooseInListDialog("Office");
        formInput(phone, "Phone number").setText("02-8765-4321");
        // The phone page's head-bar button saves. The number must then show on the contact page
        // before the contact is saved.
        phone.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(phone::isFinishing, 3000);
        driver.back();
        driver.waitFor(() -> texts(contact).contains("02-8765-4321"), 3000);
        contact.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(contact::isFinishing, 3000);

        // The first customer's first contact's first phone in the seed holds the number, so it was
        // stored.
        com.google.gson.JsonObject kept = backend.data().getAsJsonArray("cust_customers").get(0).getAsJsonObject()
                .getAsJsonArray("contacts").get(0).getAsJsonObject();
        assertEquals("02-8765-4321", kept.getAsJsonArray("phones").get(0).getAsJsonObject().get("phone_number").getAsString());
        driver.back();
        driver.settle(1000);
        // Opening the contact tab again asks for the contacts anew, so the reopened contact is
        // read from the backend.
        proc.findViewById(R.id.custhist_cust_proc_btnContact).performClick(); // the contacts, asked for again
        driver.settle(1000);
        tap(proc, "Amy Wu");
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc again =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc.class, 1);
        driver.waitFor(() -> texts(again).contains("02-8765-4321"), 3000);
        assertTrue("the reopened contact's phone: " + texts(again), texts(again).contains("02-8765-4321"));
    }

    @Test
    public void aContactsPhotoWithTheLocationInItsWatermarkOpensTheCameraOnceThePhoneHasItsPosition() {
        // The office gives the contact form a photo field marked with the place it is taken.
        backend.data().getAsJsonArray("cust_contact_items").add(com.google.gson.JsonParser.parseString(
                "{\"item_id\": \"photo\", \"item_field_id\": \"photo\", \"item_type\": \"9\", \"item_name\": \"Site photo\", \"is_require\": \"N\","
                + " \"is_hide\": \"N\", \"is_modifiable\": \"Y\", \"item_sn\": \"6\", \"item_attrs\": [{\"attr_id\": \"watermark_camera\", \"attr_value\": \"Y\"},"
                + " {\"attr_id\": \"watermark\", \"attr_value\": \"LB|sys|[location]\"}]}"));
        // The photo field added above needs the camera, and its watermark needs the location, so
        // all three permissions are granted together.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // External storage is reported as mounted, so the photo can be written there.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        allowCustomerRight("cust_company_is_custom");
        custhist_cust_proc proc = editAcme();
        // The host has no Google Play services: the user has chosen the osmdroid map in the settings.
        ((com.zallalio.servicejdc.app.AppMain) proc.getApplication()).setParam(
                com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_map_location_save, "1", true, false);
        proc.findViewById(R.id.custhist_cust_proc_btnContact).performClick();
        driver.waitFor(() -> texts(proc).contains("Amy Wu"), 3000);
        driver.settle(1000);
        tap(proc, "Amy Wu");
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc contact =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc.class, 1);
        driver.waitFor(() -> texts(contact).contains("Contact name"), 3000);
        driver.settle(1000);
        // The device's position is set before the photo is tapped.
        AppDriver.placeDeviceAt(25.0478, 121.5170);
        // The user scrolls down to the photo field and taps it.
        android.widget.ListView form = contact.findViewById(R.id.custhist_cust_special_proc_lvListData);
        View photo = null;
        // Builds each row view from the adapter until the Site photo row is found, then takes its
        // image area.
        for (int i = 0; photo == null && i < form.getAdapter().getCount(); i++) {
            View row = form.getAdapter().getView(i, null, form);
            if (AppDriver.hasText(row, "Site photo")) photo = row.findViewById(R.id.fragment_dynaobj_item_input_llImageMain);
        }
        assertNotNull("the form has the photo field: " + texts(contact), photo);
        photo.performClick();
        // The photo area offers a list dialog, and the camera action is chosen by its string
        // resource.
        driver.chooseInListDialog(contact.getString(R.string.schedule_note_photo_action_camera));

        // A one-element array, so the lambda below can store the intent it finds.
        org.robolectric.shadows.ShadowActivity.IntentForResult[] camera = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        // Each poll reports the position again, lets 200 ms pass, and drains all of the contact
        // page's started-for-result intents, keeping an image-capture one. Other intents are
        // dropped. It gives up after 6 s.
        driver.waitFor(() -> {
            AppDriver.placeDeviceAt(25.0478, 121.5170);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            for (org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(contact).getNextStartedActivityForResult(); next != null;
                    next = shadowOf(contact).getNextStartedActivityForResult()) {
                if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction())) camera[0] = next;
            }
            return camera[0] != null;
        }, 6000);
        assertNotNull("the camera opens: " + texts(contact), camera[0]);
    }

    /** Amy Wu's contact page on a contact form with a photo field, once the user has taken a new photo. */
    private com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc contactWithANewPhoto() {
        // The same photo field, without watermark attributes, so only the camera permission is
        // needed.
        backend.data().getAsJsonArray("cust_contact_items").add(com.google.gson.JsonParser.parseString(
                "{\"item_id\": \"photo\", \"item_field_id\": \"photo\", \"item_type\": \"9\", \"item_name\": \"Site photo\", \"is_require\": \"N\","
                + " \"is_hide\": \"N\", \"is_modifiable\": \"Y\", \"item_sn\": \"6\", \"item_attrs\": []}"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        allowCustomerRight("cust_company_is_custom");
        custhist_cust_proc proc = editAcme();
        proc.findViewById(R.id.custhist_cust_proc_btnContact).performClick();
        driver.waitFor(() -> texts(proc).contains("Amy Wu"), 3000);
        driver.settle(1000);
        tap(proc, "Amy Wu");
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc contact =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc.class, 1);
        driver.waitFor(() -> texts(contact).contains("Contact name"), 3000);
        driver.settle(1000);
        android.widget.ListView form = contact.findViewById(R.id.custhist_cust_special_proc_lvListData);
        for (int i = 0; i < form.getAdapter().getCount(); i++) {
            View row = form.getAdapter().getView(i, null, form);
            if (AppDriver.hasText(row, "Site photo")) row.findViewById(R.id.fragment_dynaobj_item_input_llImageMain).performClick();
        }
        driver.chooseInListDialog(contact.getString(R.string.schedule_note_photo_action_camera));
        driver.settle(200);
        // Skips started intents until an image-capture one is found, or until there are none left.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(contact).getNextStartedActivityForResult();
        while (camera != null && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(contact).getNextStartedActivityForResult();
        }
        assertNotNull("the camera opens", camera);
        // A 64 by 48 bitmap compressed to JPEG at quality 90 is served at the EXTRA_OUTPUT URI the
        // app handed to the camera.
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(contact.getContentResolver()).registerInputStream((android.net.Uri) camera.intent.getParcelableExtra(
                android.provider.MediaStore.EXTRA_OUTPUT), new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // RESULT_OK with no data intent, since the camera wrote the photo to that output URI.
        shadowOf(contact).receiveResult(camera.intent, Activity.RESULT_OK, null);
        driver.settle(1500);
        return contact;
    }

    @Test
    public void aContactsPhotoRefusedForAnExpiredLoginIsSentAgainOnceTheAppHasLoggedInAgain() {
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc contact = contactWithANewPhoto();
        // The login expires before the user saves: the photo's upload is refused once.
        backend.closeSession(backend.received().stream().map(r -> r.form.get("token")).filter(java.util.Objects::nonNull).reduce((a, b) -> b).get());
        contact.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(contact::isFinishing, 8000);

        // Two SentFormDataAtt requests, the refused one and the resend, while the backend keeps
        // only one file.
        assertEquals("the photo is sent again after the login", 2, backend.received().stream().filter(r -> r.api.equals("SentFormDataAtt")).count());
        assertEquals("and kept", 1, backend.data().getAsJsonArray("form_files").size());
        assertTrue("the contact is saved and its page closes: " + driver.dialogMessage(100), contact.isFinishing());
    }

    @Test
    public void aNewContactPhotoIsStillSentFromItsFileAfterTheSystemReleasedAndRecreatedThePage() {
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc contact = contactWithANewPhoto();
        // Saves the page's state, then builds a new activity with the same intent and restores
        // that bundle, as happens after the system released the page.
        android.os.Bundle state = new android.os.Bundle();
        contact.onSaveInstanceState(state);
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc again = org.robolectric.Robolectric.buildActivity(
                com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc.class, contact.getIntent()).setup(state).get();
        driver.settle(1500);
        again.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(again::isFinishing, 8000);
        // form_files only exists after an upload, so a missing array counts as 0 and the check
        // fails with the dialog message.
        assertEquals("the photo is uploaded: " + driver.dialogMessage(100), 1, backend.data().has("form_files") ? backend.data().getAsJsonArray("form_files").size() : 0);
    }

    @Test
    public void aCustomersFaxAndTaxIdAreKeptAndShowWhenReopened() {
        custhist_cust_proc proc = editAcme();
        // Fills in two fields and saves. The page closes, and back() returns the detail.
        formInput(proc, "Fax").setText("02-2311-0099");
        formInput(proc, "Tax ID").setText("12345678");
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        driver.waitFor(proc::isFinishing, 3000);

        custhist_detail detail = (custhist_detail) driver.back();
        custhist_cust_proc again = openEdit(detail);
        assertEquals("02-2311-0099", formInput(again, "Fax").getText().toString());
        assertEquals("12345678", formInput(again, "Tax ID").getText().toString());
        // The reopened form still shows its type, Retail, which the edit did not change.
        assertEquals("its type", "Retail", formInput(again, "Customer type").getText().toString());
    }

    @Test
    public void theCompanyGroupIsPickedFromTheServersGroups() {
        custhist_cust_proc proc = editAcme();
        formInput(proc, "Company group").performClick();
        com.zallalio.servicejdc.app.custhist.custhist_cust_list_item_filter filter =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_list_item_filter.class, 1);
        assertNotNull("the filter page opens: " + texts(proc), filter);
        android.widget.ListView rows = filter.findViewById(R.id.custhist_cust_list_item_filter_lvListData);
        driver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 3000);
        // The filter page asks for the item list of type [CustGroupName] and shows both of the
        // server's groups.
        assertEquals("[CustGroupName]", backend.last("/APPAPI/Pub/get_ItemList.ashx").form.get("type"));
        assertEquals("the server's two groups: " + texts(filter), 2, rows.getAdapter().getCount());
    }

    @Test
    public void aNewCustomersAddressIsFoundOnTheMap() {
        allowCustomerMaintenance();
        custhist_list list = openTile("Customers", custhist_list.class);
        custhist_cust_proc proc = addCustomer(list, R.string.cust_company_add);
        driver.waitFor(() -> texts(proc).contains("Company name"), 3000);
        // Types the address, waits past the guard, then taps the address row's map icon.
        EditText address = formInput(proc, "Company address");
        address.setText("5 Engine Road");
        driver.settle(1000); // the user's next tap, past the page's double-tap guard
        rowTitled(proc.getWindow().getDecorView(), "Company address").findViewById(R.id.fragment_dynaobj_item_input_ivMap).performClick();
        android.content.Intent map = driver.nextStarted(5000);
        assertNotNull("the map opens", map);

        // The address is first looked up with GetLocation. The map intent carries the found place
        // as BUNDLE_LOCATION, which ItemMap parses.
        assertEquals("5 Engine Road", backend.last("GetLocation").form.get("address"));
        com.zallalio.servicejdc.app.info.item.ItemMap place = com.zallalio.servicejdc.app.info.item.ItemMap.convStringToItem(
                map.getStringExtra("BUNDLE_LOCATION"));
        assertEquals("the map shows the address's place", 25.0515, Double.parseDouble(place.getLat()), 1e-6);
        assertEquals(121.5312, Double.parseDouble(place.getLng()), 1e-6);
    }

    @Test
    public void aNewCustomerGetsAFreeCodeItsAddressesPositionAndItsContactsOwnCodes() {
        // The office has removed a customer: its code stays taken.
        backend.data().getAsJsonArray("cust_customers").remove(0);
        // A customer was removed from the seed above, so its code is no longer listed, though it
        // stays taken.
        allowCustomerMaintenance();
        custhist_list list = openTile("Customers", custhist_list.class);
        custhist_cust_proc proc = addCustomer(list, R.string.cust_company_add);
        driver.waitFor(() -> texts(proc).contains("Company name"), 3000);
        formInput(proc, "Company name").setText("Delta Garage");
        formInput(proc, "Company address").setText("5 Engine Road");
        // The new customer is saved with a contact and an address.
        addContactAndSave(proc, "Dan Wu");

        driver.back();
        custhist_detail detail = findAndOpen(list, "delta", "Delta Garage");
        // The new customer's code, from its detail intent, must be C008, one that no customer had.
        assertEquals("a code no customer had", "C008", detail.getIntent().getStringExtra("BUNDLE_CUST_CODE"));
        custhist_cust_proc edit = openEdit(detail);
        edit.findViewById(R.id.custhist_cust_proc_btnContact).performClick();
        driver.waitFor(() -> texts(edit).contains("Dan Wu"), 3000);
        assertTrue("the new customer's contact: " + texts(edit), texts(edit).contains("Dan Wu"));
        com.google.gson.JsonObject kept = null;
        // Finds the saved customer in the seed by its code and checks its contact's own code and
        // its position.
        for (com.google.gson.JsonElement c : backend.data().getAsJsonArray("cust_customers")) {
            if (c.getAsJsonObject().get("cust_code").getAsString().equals("C008")) kept = c.getAsJsonObject();
        }
        assertEquals("the contact has its own code", "5", kept.getAsJsonArray("contacts").get(0).getAsJsonObject().get("contact_code").getAsString());
        assertEquals("kept where its address is, for the map", 25.0515, kept.get("loc_lat").getAsDouble(), 1e-6);
        assertEquals(121.5312, kept.get("loc_lng").getAsDouble(), 1e-6);
    }

    @Test
    public void aCustomersDataIsChanged() {
        custhist_cust_proc proc = editAcme();
        // The edit page asks for the detail of C001 and shows its name in Company name.
        assertEquals("C001", backend.last("/APPAPI/Cust/get_CompanyCustDetail.ashx").form.get("cust_code"));
        EditText name = formInput(proc, "Company name");
        assertEquals("Acme Bakery", name.getText().toString());

        name.setText("Acme Bakery & Cafe");
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        driver.waitFor(proc::isFinishing, 3000);

        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(
                backend.last("/APPAPI/Cust/upd_CompanyCustCompData.ashx").form.get("data")).getAsJsonObject();
        assertEquals("C001", sent.get("cust_code").getAsString());
        assertEquals("Acme Bakery & Cafe", sent.get("name").getAsString());
        // Unchanged fields are sent as well: the ID A-100 goes out with the new name.
        assertEquals("A-100", sent.get("cust_id").getAsString());
        assertEquals("Customer Acme Bakery & Cafe saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue("the page closes", proc.isFinishing());
    }

    @Test
    public void aChangeTheServerRefusesShowsItsMessageAndKeepsThePageOpen() {
        custhist_cust_proc proc = editAcme();
        // Meanwhile the customer is removed at the office.
        backend.data().getAsJsonArray("cust_customers").remove(0);

        // The customer was removed after the page loaded, so the save is refused.
        formInput(proc, "Company name").setText("Acme Bakery & Cafe");
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();

        // The server's message is shown in a dialog. The page stays open and keeps the typed name.
        assertEquals("The customer does not exist", driver.dialogMessage(3000));
        assertFalse("the page stays open with the user's data", proc.isFinishing());
        assertEquals("Acme Bakery & Cafe", formInput(proc, "Company name").getText().toString());
    }

    @Test
    public void aContactIsAddedOnTheContactPageOnceItsNameIsGiven() {
        custhist_cust_proc proc = editAcme();
        proc.findViewById(R.id.custhist_cust_proc_btnContact).performClick();
        driver.waitFor(() -> texts(proc).contains("Amy Wu"), 3000);
        // The contact tab asks for the contacts of C001.
        assertEquals("C001", backend.last("/APPAPI/Cust/get_CompanyCustContactData.ashx").form.get("cust_code"));
        assertTrue(texts(proc), texts(proc).contains("Amy Wu"));

        proc.findViewById(R.id.custhist_cust_proc_ivAdd).performClick();
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc contact =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc.class, 1);
        assertNotNull("the contact page opens", contact);
        driver.waitFor(() -> texts(contact).contains("Contact name"), 3000);
        // Saving with the name empty names the missing field, and no contact save is sent.
        contact.findViewById(R.id.include_head_bar_rlRight).performClick();
        assertEquals(contact.getString(R.string.cust_msg_data_not_finish_showField, "Contact name"), driver.dialogMessage(2000));
        assertEquals("nothing is saved", null, backend.last("/APPAPI/Cust/upd_CompanyCustContactData.ashx"));
        driver.latestDialog(1000).dismiss();
        driver.settle(1000);

        formInput(contact, "Contact name").setText("Cara Lee");
        contact.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(contact::isFinishing, 3000);

        // The contact save carries the customer code, and its data JSON carries the name.
        Backend.Request saved = backend.last("/APPAPI/Cust/upd_CompanyCustContactData.ashx");
        assertEquals("C001", saved.form.get("cust_code"));
        assertEquals("Cara Lee", com.google.gson.JsonParser.parseString(saved.form.get("data")).getAsJsonObject().get("name").getAsString());
        assertTrue("the contact page closes", contact.isFinishing());
        driver.back();
        driver.waitFor(() -> texts(proc).contains("Cara Lee"), 3000);
        assertTrue("the contacts show the new one: " + texts(proc), texts(proc).contains("Cara Lee"));
    }

    @Test
    public void aNewCustomersContactIsSavedWithTheCustomer() {
        allowCustomerMaintenance();
        custhist_list list = openTile("Customers", custhist_list.class);
        list.findViewById(R.id.custhist_list_ivAdd).performClick();
        driver.settle(300);
        driver.chooseInListDialog(list.getString(R.string.cust_company_add));
        custhist_cust_proc proc = driver.followUntil(custhist_cust_proc.class, 1);
        assertNotNull(proc);
        driver.waitFor(() -> texts(proc).contains("Company name"), 3000);
        formInput(proc, "Company name").setText("Delta Garage");

        proc.findViewById(R.id.custhist_cust_proc_btnContact).performClick();
        driver.settle(300);
        proc.findViewById(R.id.custhist_cust_proc_ivAdd).performClick();
        com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc contact =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_special_proc.class, 1);
        assertNotNull("the contact page opens", contact);
        driver.waitFor(() -> texts(contact).contains("Contact name"), 3000);
        formInput(contact, "Contact name").setText("Dan Wu");
        contact.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(contact::isFinishing, 3000);
        // For a new customer the contact page saves only on the phone. No contact request is
        // recorded.
        assertEquals("a new customer's contact is kept on the phone until the customer is saved",
                null, backend.last("/APPAPI/Cust/upd_CompanyCustContactData.ashx"));
        driver.back();
        driver.waitFor(() -> texts(proc).contains("Dan Wu"), 3000);
        assertTrue("the contacts show the new one: " + texts(proc), texts(proc).contains("Dan Wu"));

        // Back to the customer-data tab and a second's wait, then the send.
        proc.findViewById(R.id.custhist_cust_proc_btnCustData).performClick();
        driver.settle(1000);
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        driver.waitFor(proc::isFinishing, 3000);

        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(
                backend.last("/APPAPI/Cust/upd_CompanyCustCompData.ashx").form.get("data")).getAsJsonObject();
        assertEquals("Delta Garage", sent.get("name").getAsString());
        // The contact is sent inside the customer's data, in its contacts array.
        assertEquals("Dan Wu", sent.getAsJsonArray("contacts").get(0).getAsJsonObject().get("name").getAsString());
        assertTrue("the page closes", proc.isFinishing());
    }


    private static org.osmdroid.views.MapView findMap(View view) {
        // Depth first, returning the first MapView in child order.
        if (view instanceof org.osmdroid.views.MapView) return (org.osmdroid.views.MapView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                org.osmdroid.views.MapView found = findMap(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The map's markers: title to position. */
    private static java.util.Map<String, org.osmdroid.util.GeoPoint> markers(org.osmdroid.views.MapView map) {
        // A LinkedHashMap keeps the overlays' order. A second marker with the same title replaces
        // the first one's position.
        java.util.Map<String, org.osmdroid.util.GeoPoint> found = new java.util.LinkedHashMap<>();
        for (org.osmdroid.views.overlay.Overlay overlay : map.getOverlays()) {
            // Only Marker overlays are taken; other overlays are skipped.
            if (overlay instanceof org.osmdroid.views.overlay.Marker) {
                found.put(((org.osmdroid.views.overlay.Marker) overlay).getTitle(), ((org.osmdroid.views.overlay.Marker) overlay).getPosition());
            }
        }
        return found;
    }

    @Test
    public void theMapShowsTheCustomersAroundTheUserNearestFirst() {
        // Location permissions are granted before the login so the map can use the position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        // The host has no Google Play services: the user has chosen the osmdroid map in the settings.
        ((com.zallalio.servicejdc.app.AppMain) first.getApplication()).setParam(
                com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_map_location_save, "1", true, false);
        clickBottomBar(first, "More");
        Activity dashboard = driver.followUntil(com.zallalio.servicejdc.app.dashboard.dashboard_main.class, 1);
        tap(dashboard, "Customers");
        custhist_list list = driver.followUntil(custhist_list.class, 1);
        assertNotNull(list);
        driver.settle(500);

        // The head bar's right button switches the list to its map.
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(500);
        org.osmdroid.views.MapView map = findMap(list.getWindow().getDecorView());
        assertNotNull("the OSM map shows", map);
        // The user pinches the map in to street level (16) while the phone finds its position.
        map.getController().setZoom(16.0);
        // The device reports its position every now and then, as a phone's GPS does.
        driver.waitFor(() -> {
            // Each poll reports the position and lets 200 ms pass, until a GetCustList request
            // carries a non-empty coordinate. getOrDefault treats a missing field as empty.
            AppDriver.placeDeviceAt(25.0500, 121.5300);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return backend.last("GetCustList") != null && !backend.last("GetCustList").form.getOrDefault("coordinate", "").isEmpty();
        }, 6000);
        // The coordinate field is a JSON array of points, each tagged with a position. The one
        // tagged CT is taken.
        String box = backend.last("GetCustList").form.get("coordinate");
        com.google.gson.JsonObject centre = null;
        for (com.google.gson.JsonElement p : com.google.gson.JsonParser.parseString(box).getAsJsonArray()) {
            if (p.getAsJsonObject().get("position").getAsString().equals("CT")) centre = p.getAsJsonObject();
        }
        assertNotNull("the map's area is asked for: " + box, centre);
        // The tagged point must lie within 1e-4 degrees of the reported position.
        assertEquals("around the user: " + box, 25.0500, centre.get("loc_lat").getAsDouble(), 1e-4);
        assertEquals("around the user: " + box, 121.5300, centre.get("loc_lng").getAsDouble(), 1e-4);
        driver.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return markers(map).containsKey("31 Maple Lane");
        }, 3000);

        java.util.Map<String, org.osmdroid.util.GeoPoint> marked = markers(map);
        assertTrue("the customers nearby are marked at their places: " + marked, marked.containsKey("31 Maple Lane") && marked.containsKey("8 Willow Lane"));
        // (the chosen customer's marker bounces a little above its place)
        assertEquals(25.0508, marked.get("31 Maple Lane").getLatitude(), 2e-4);
        assertEquals(121.5306, marked.get("31 Maple Lane").getLongitude(), 2e-4);
        assertEquals(25.0480, marked.get("8 Willow Lane").getLatitude(), 2e-4);
        assertEquals(121.5280, marked.get("8 Willow Lane").getLongitude(), 2e-4);
        // The far customer is not marked, so only customers in the map's area are shown.
        assertFalse("a customer across town is not: " + marked, marked.containsKey("10 Bread Street"));
        List<String> shown = AppDriver.visibleTexts(list);
        // The nearest customer's card is numbered "1.", and the pager holds exactly two cards.
        assertTrue("the nearest customer's card comes first: " + shown, shown.contains("1. Elm Bookshop"));
        androidx.viewpager.widget.ViewPager cards = list.findViewById(R.id.cust_map_query_fragment_vpCustLstHor);
        assertEquals("two customers nearby", 2, cards.getAdapter().getCount());
    }

    @Test
    public void aCustomersTypesArePickedFromTheServersListOnTheFilterPage() {
        custhist_cust_proc proc = editAcme();
        formInput(proc, "Customer type").performClick();
        com.zallalio.servicejdc.app.custhist.custhist_cust_list_item_filter filter =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_list_item_filter.class, 1);
        assertNotNull("the filter page opens: " + texts(proc), filter);
        android.widget.ListView rows = filter.findViewById(R.id.custhist_cust_list_item_filter_lvListData);
        driver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 3000);
        // The type list is asked for as [CustTypeName], and all four types are shown.
        assertEquals("[CustTypeName]", backend.last("/APPAPI/Pub/get_ItemList.ashx").form.get("type"));
        assertEquals("the server's four types", 4, rows.getAdapter().getCount());
        assertTrue(texts(filter), texts(filter).contains("Customer type"));

        // Retail, the customer's type, is chosen already; the user adds Wholesale.
        for (String type : new String[]{"Wholesale"}) {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                View row = rows.getAdapter().getView(i, null, rows);
                if (AppDriver.hasText(row, type)) rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
            }
        }
        driver.settle(300);
        // The selected-count label must read the resource string filled in with "2".
        assertEquals(filter.getString(R.string.cust_list_item_filter_selected, "2"),
                ((TextView) filter.findViewById(R.id.custhist_cust_list_item_filter_btnSelected)).getText().toString());

        // A search narrows the list; the choices made before it are kept.
        ((androidx.appcompat.widget.SearchView) filter.findViewById(R.id.custhist_cust_list_item_filter_schSearch)).setQuery("whole", false);
        filter.findViewById(R.id.custhist_cust_list_item_filter_ivSearch).performClick();
        driver.waitFor(() -> rows.getAdapter().getCount() == 1, 3000);
        assertEquals("whole", backend.last("/APPAPI/Pub/get_ItemList.ashx").form.get("query"));
        assertTrue(AppDriver.hasText(rows.getAdapter().getView(0, null, rows), "Wholesale"));
        assertEquals(filter.getString(R.string.cust_list_item_filter_selected, "2"),
                ((TextView) filter.findViewById(R.id.custhist_cust_list_item_filter_btnSelected)).getText().toString());
        // The head bar's button closes the filter page, which hands the choice back.
        filter.findViewById(R.id.include_head_bar_rlRight).performClick();
        assertTrue("the filter page closes", filter.isFinishing());
        driver.back();
        driver.settle(500);

        String shown = formInput(proc, "Customer type").getText().toString();
        assertTrue("the form shows the chosen types: " + shown, shown.contains("Retail") && shown.contains("Wholesale"));
        proc.findViewById(R.id.custhist_cust_proc_btnSend).performClick();
        driver.waitFor(proc::isFinishing, 3000);
        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(
                backend.last("/APPAPI/Cust/upd_CompanyCustCompData.ashx").form.get("data")).getAsJsonObject();
        // The chosen types are saved as an array of ids, T1 and T4.
        assertEquals("the chosen types' ids are saved", "[\"T1\",\"T4\"]", sent.get("cust_type_id").toString());
        assertTrue("the page closes", proc.isFinishing());
        // Two backs lead to the list, where a search shows the customer's types joined by a comma.
        driver.back();
        custhist_list list = (custhist_list) driver.back();
        EditText search = list.findViewById(R.id.search_src_text);
        search.setText("acme");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.waitFor(() -> texts(list).contains("Retail,Wholesale"), 3000);
        assertTrue("the list shows the customer's new types: " + texts(list), texts(list).contains("Retail,Wholesale"));
    }

    @Test
    public void theJobHistoryIsFilteredByTheTagsChosenFromTheServersTags() {
        custhist_list list = openTile("Customers", custhist_list.class);
        tap(list, "Acme Bakery");
        custhist_detail detail = driver.followUntil(custhist_detail.class, 1);
        assertNotNull(detail);
        detail.findViewById(R.id.schedule_detail_info_btnHistory).performClick();
        driver.settle(1500);
        detail.findViewById(R.id.schedule_detail_info_history_ivShowQryLayout).performClick();
        driver.settle(1100); // the user's next tap, past the screen's double-tap guard

        // Clicking the category field opens a list dialog. The test waits up to 3 s until it has
        // its list view.
        detail.findViewById(R.id.schedule_detail_info_history_edtQuery_category).performClick();
        driver.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.fragment_dialog_list_lv_data) != null, 3000);
        assertNotNull("the tags are asked for", backend.last("GetTagsList"));
        driver.chooseInListDialog("Repair");
        // The finish button of the dialog confirms the chosen tag, Repair.
        driver.dialogWith(R.id.fragment_dialog_list_btn_finish, 3000).findViewById(R.id.fragment_dialog_list_btn_finish).performClick();
        driver.settle(300);
        assertEquals("Repair", ((TextView) detail.findViewById(R.id.schedule_detail_info_history_edtQuery_category)).getText().toString());
        driver.settle(1000);

        detail.findViewById(R.id.schedule_detail_info_history_btnQuery).performClick();
        driver.waitFor(() -> texts(detail).contains("1 jobs of Acme Bakery"), 3000);
        // The query sends the chosen tag as job_tags. Only the repair job is listed.
        assertEquals("Repair", backend.last("QryJobsListByCust").form.get("job_tags"));
        String shown = texts(detail);
        assertTrue(shown, shown.contains("1 jobs of Acme Bakery") && shown.contains("Oven repair"));
        assertFalse("the maintenance job is left out: " + shown, shown.contains("Mixer maintenance"));
    }

    @Test
    public void aListTheServerCannotGiveShowsItsMessageOnTheFilterPage() {
        custhist_cust_proc proc = editAcme();
        // Meanwhile the office has removed the customer types.
        backend.data().getAsJsonObject("cust_item_lists").remove("[CustTypeName]");
        // The type list was removed from the seed above, so the filter page gets the server's
        // refusal.
        formInput(proc, "Customer type").performClick();
        com.zallalio.servicejdc.app.custhist.custhist_cust_list_item_filter filter =
                driver.followUntil(com.zallalio.servicejdc.app.custhist.custhist_cust_list_item_filter.class, 1);
        assertNotNull("the filter page opens", filter);

        // The server's message shows in a dialog, and the list has no rows to choose from.
        assertEquals("There is no such list", driver.dialogMessage(3000));
        android.widget.ListView rows = filter.findViewById(R.id.custhist_cust_list_item_filter_lvListData);
        assertTrue("nothing to choose", rows.getAdapter() == null || rows.getAdapter().getCount() == 0);
    }
}
