package com.zallalio.servicejdc.app.cust;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.R;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer, equipment and query jobs, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    private Backend backend;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        driver = new AppDriver();
        // A device with a WebView, as the detail and query pages need.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_WEBVIEW, true);
        android.content.pm.PackageInfo webViewPackage = new android.content.pm.PackageInfo();
        webViewPackage.packageName = "com.android.webview";
        org.robolectric.shadows.ShadowWebView.setCurrentWebViewPackage(webViewPackage);
    }

    /** The company turns a function (an app_fun id) on for alice in the backend's data. */
    private void enableFunction(String id) {
        for (com.google.gson.JsonElement c : backend.data().getAsJsonArray("companies")) {
            com.google.gson.JsonObject user = Backend.user(c.getAsJsonObject(), "alice");
            if (user == null) continue;
            com.google.gson.JsonObject fun = new com.google.gson.JsonObject();
            fun.addProperty("id", id);
            fun.addProperty("active", "Y");
            user.getAsJsonArray("app_fun").add(fun);
        }
    }

    @After
    public void stop() {
        backend.close();
    }

    /** Clicks the bottom-bar item whose label is the given text. */
    private void clickBottomBar(Activity screen, String label) {
        View button = findBarButton(screen.getWindow().getDecorView(), label);
        assertNotNull("the bottom bar has " + label + ": " + AppDriver.visibleTexts(screen), button);
        button.performClick();
    }

    /** The item's button: from the label's text view up to the item holding a button. */
    private static View findBarButton(View view, String label) {
        if (view instanceof TextView && view.getId() == R.id.include_menu_dynamic_bar_item_tvFunc
                && label.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                View btn = v.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc);
                if (btn != null) return btn;
            }
        }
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
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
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

    private void tap(Activity screen, String text) {
        View v = clickableWithText(screen.getWindow().getDecorView(), text);
        assertNotNull("the screen shows " + text + ": " + AppDriver.visibleTexts(screen), v);
        v.performClick();
    }

    /** Logs in, opens More and taps the dashboard tile; returns the tile's screen. */
    private <T extends Activity> T openTile(String tile, Class<T> screen) {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        clickBottomBar(first, "More");
        Activity dashboard = driver.followUntil(com.zallalio.servicejdc.app.dashboard.dashboard_main.class, 1);
        assertNotNull("the dashboard opens", dashboard);
        tap(dashboard, tile);
        T opened = driver.followUntil(screen, 1);
        assertNotNull(tile + " opens", opened);
        driver.settle(500);
        return opened;
    }

    /** The action link a query page of the server would follow, handed to the screen's page client. */
    private void followPageLink(Activity screen, int webViewId, String link) {
        android.webkit.WebView web = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) screen.findViewById(webViewId)).getWebView();
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        assertNotNull("the page has its client", client);
        assertTrue("the screen handles the link itself", client.shouldOverrideUrlLoading(web, link));
    }

    private static String texts(Activity screen) {
        return AppDriver.visibleTexts(screen).toString();
    }

    @Test
    public void theCustomerListShowsTheCustomersByNameAndTheKeywordNarrowsIt() {
        custhist_list list = openTile("Customers", custhist_list.class);

        Backend.Request first = backend.last("GetCustList");
        assertEquals("cust_name+", first.form.get("orderby"));
        List<String> shown = AppDriver.visibleTexts(list);
        assertTrue(shown.toString(), shown.indexOf("Acme Bakery") >= 0 && shown.indexOf("Acme Bakery") < shown.indexOf("Blue Dental Clinic"));

        EditText search = list.findViewById(R.id.search_src_text);
        search.setText("dental clinic");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        driver.settle(1500);

        assertEquals("dental,clinic", backend.last("GetCustList").form.get("keyword"));
        assertTrue(texts(list), texts(list).contains("Blue Dental Clinic"));
        assertFalse(texts(list), texts(list).contains("Acme Bakery"));
    }

    @Test
    public void aCustomersDetailOpensAndShowsItsJobHistory() {
        custhist_list list = openTile("Customers", custhist_list.class);
        tap(list, "Acme Bakery");
        custhist_detail detail = driver.followUntil(custhist_detail.class, 1);
        assertNotNull("the customer's detail opens", detail);
        assertEquals("C001", detail.getIntent().getStringExtra("BUNDLE_CUST_CODE"));

        detail.findViewById(R.id.schedule_detail_info_btnHistory).performClick();
        driver.settle(2000);

        assertEquals("C001", backend.last("QryJobsListByCust").form.get("qry_cust_code"));
        String shown = texts(detail);
        assertTrue(shown, shown.contains("2 jobs of Acme Bakery"));
        assertTrue("the newest job first: " + shown, shown.contains("Mixer maintenance"));
        android.widget.ListView history = detail.findViewById(R.id.schedule_detail_info_history_lvData);
        assertEquals("the customer's two jobs, not another customer's", 2, history.getAdapter().getCount());
    }

    @Test
    public void theEquipmentQueryLeadsToTheCustomersEquipmentAndItsDetail() {
        enableFunction("equ");
        equipment_data_query query = openTile("Equipment", equipment_data_query.class);

        followPageLink(query, R.id.equipment_data_query_webview, "servicejdc://QueryEqu/SN-1001");
        equipment_data_list list = driver.followUntil(equipment_data_list.class, 1);
        assertNotNull("the equipment list opens", list);
        assertEquals("SN-1001", list.getIntent().getStringExtra("BUNDLE_QryDefault"));

        followPageLink(list, R.id.schedule_jobadd_equ_list_webview,
                "servicejdc://QueryCustDetail/{\"cust_code\":\"C001\",\"equ_code\":\"E01\"}");
        equipment_data_detail detail = driver.followUntil(equipment_data_detail.class, 1);
        assertNotNull("the equipment's detail opens", detail);
        assertEquals("E01", detail.getIntent().getStringExtra("BUNDLE_EQU_CODE"));
        assertEquals("C001", detail.getIntent().getStringExtra("BUNDLE_CUST_ID"));
    }

    @Test
    public void theJobHistoryIsQueriedWithTheConditionsGivenAndAReversedDateRangeIsRefused() {
        custhist_list list = openTile("Customers", custhist_list.class);
        tap(list, "Acme Bakery");
        custhist_detail detail = driver.followUntil(custhist_detail.class, 1);
        assertNotNull(detail);
        detail.findViewById(R.id.schedule_detail_info_btnHistory).performClick();
        driver.settle(1500);
        int sent = backend.received().size();

        detail.findViewById(R.id.schedule_detail_info_history_ivShowQryLayout).performClick();
        ((EditText) detail.findViewById(R.id.schedule_detail_info_history_edtDateStart)).setText("2023-06-30");
        ((EditText) detail.findViewById(R.id.schedule_detail_info_history_edtDateEnd)).setText("2023-05-01");
        detail.findViewById(R.id.schedule_detail_info_history_btnQuery).performClick();
        driver.settle(500);
        assertEquals(detail.getString(R.string.schedule_Detail_cust_Query_date_error),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("nothing is sent", sent, backend.received().size());
        driver.settle(1000); // a user's next tap on the button, past the screen's double-tap guard

        ((EditText) detail.findViewById(R.id.schedule_detail_info_history_edtDateStart)).setText("");
        ((EditText) detail.findViewById(R.id.schedule_detail_info_history_edtDateEnd)).setText("");
        ((EditText) detail.findViewById(R.id.schedule_detail_info_history_edtQuery_jobContent)).setText("oven");
        detail.findViewById(R.id.schedule_detail_info_history_btnQuery).performClick();
        driver.settle(1500);

        Backend.Request query = backend.last("QryJobsListByCust");
        assertEquals("oven", query.form.get("qry_job_content"));
        assertEquals("C001", query.form.get("qry_cust_code"));
        String shown = texts(detail);
        assertTrue(shown, shown.contains("1 jobs of Acme Bakery"));
        assertTrue(shown, shown.contains("Oven repair"));
    }

    @Test
    public void anExtendedQueryIsChosenGivenItsConditionsAndItsResultListOpens() {
        extendquery_menu menu = openTile("Extended queries", extendquery_menu.class);

        followPageLink(menu, R.id.extendquery_menu_webview,
                "servicejdc://ExtendType/{\"extend_id\":\"X01\",\"extend_name\":\"Open jobs by customer\"}");
        extendquery_query query = driver.followUntil(extendquery_query.class, 1);
        assertNotNull("the query's conditions page opens", query);
        assertTrue(texts(query), texts(query).contains("Open jobs by customer"));

        followPageLink(query, R.id.extendquery_query_webview, "servicejdc://QueryExtend/{\"cust_code\":\"C001\"}");
        extendquery_result_list result = driver.followUntil(extendquery_result_list.class, 1);
        assertNotNull("the result list opens", result);
        assertEquals("X01", result.getIntent().getStringExtra("BUNDLE_EXTEND_ID"));
        assertEquals("{\"cust_code\":\"C001\"}", result.getIntent().getStringExtra("BUNDLE_PARSER_CUSTOM_DATA_QUERY"));
    }
}
