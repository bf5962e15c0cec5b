package com.zallalio.servicejdc.app.form;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.report.ReportFormModify;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.report.report_dynamicpage_preview;
import com.zallalio.servicejdc.app.report.report_list;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The form jobs (issue 10), from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private Backend backend;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        driver = new AppDriver();
        // The form page asks for Play services, which needs their version in the manifest's
        // meta-data (asked of the manifest's owner); the test's package info carries it meanwhile.
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new android.os.Bundle();
        if (!info.applicationInfo.metaData.containsKey("com.google.android.gms.version"))
            info.applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
    }

    @After
    public void stop() {
        backend.close();
    }

    //region helpers
    /** Logs in as alice and opens the form node from the bottom bar of the first node's screen. */
    private report_list openFormNode() {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        assertNotNull("the first node's screen opens", first);
        View item = bottomBarItem(first, first.getString(R.string.menu_Report));
        assertNotNull("the bottom bar has the form node", item);
        item.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc).performClick();
        Intent next = driver.nextStarted(3000);
        assertNotNull("the form node starts a screen", next);
        Activity list = driver.open(next);
        assertTrue(list.getClass().getName(), list instanceof report_list);
        return (report_list) list;
    }

    private static View bottomBarItem(Activity screen, String text) {
        ViewGroup bar = screen.findViewById(R.id.include_menu_dynamic_bar_llBottom);
        for (int i = 0; bar != null && i < bar.getChildCount(); i++) {
            TextView label = bar.getChildAt(i).findViewById(R.id.include_menu_dynamic_bar_item_tvFunc);
            if (label != null && text.contentEquals(label.getText())) return bar.getChildAt(i);
        }
        return null;
    }

    /** The side menu's refresh of the form list (as a user opens the menu and taps it). */
    private void refreshForms(report_list list) {
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        NavigationView nav = list.findViewById(R.id.report_list_main_nav_view);
        assertNotNull("the side menu has the refresh item", nav.getMenu().findItem(report_list.DrawerItem.refresh.getIndex()));
        nav.getMenu().performIdentifierAction(report_list.DrawerItem.refresh.getIndex(), 0);
        waitFor(() -> rowTexts(list).size() > 0, 8000);
    }

    /** The texts of the rows the list shows. */
    private static List<String> rowTexts(Activity list) {
        ListView lv = list.findViewById(R.id.report_list_lvListData);
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            collect(lv.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) driver.settle(100);
    }

    /** Taps the list row that shows the text. */
    private void tapRow(Activity list, String text) {
        ListView lv = list.findViewById(R.id.report_list_lvListData);
        for (int i = 0; i < lv.getChildCount(); i++) {
            List<String> texts = new java.util.ArrayList<>();
            collect(lv.getChildAt(i), texts);
            if (texts.contains(text)) {
                int position = lv.getPositionForView(lv.getChildAt(i));
                lv.performItemClick(lv.getChildAt(i), position, lv.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text + ": " + rowTexts(list));
    }

    /** From the form list, opens a new form of the one shown with the name; waits for its fields. */
    private report_dynamicpage openNewForm(report_list list, String formName, String firstItemId) {
        tapRow(list, formName);
        Intent next = driver.nextStarted(3000);
        assertNotNull("the form's page is started", next);
        Activity page = driver.open(next);
        assertTrue(page.getClass().getName(), page instanceof report_dynamicpage);
        waitFor(() -> page.getWindow().getDecorView().findViewWithTag(firstItemId) != null, 8000);
        assertNotNull("the form's fields show", page.getWindow().getDecorView().findViewWithTag(firstItemId));
        return (report_dynamicpage) page;
    }

    private static void type(Activity page, String itemId, String text) {
        ((EditText) page.getWindow().getDecorView().findViewWithTag(itemId)).setText(text);
    }

    /** The value sent for an item, from the data of the last SendFormResult. */
    private String sentValue(String itemId) {
        JsonArray data = JsonParser.parseString(backend.last("SendFormResult").form.get("data")).getAsJsonArray();
        for (JsonElement e : data) {
            if (e.getAsJsonObject().get("item_id").getAsString().equals(itemId)) {
                JsonElement value = e.getAsJsonObject().get("item_value");
                return value == null || value.isJsonNull() ? null : value.getAsString();
            }
        }
        return null;
    }

    /** Taps the row of the latest list dialog that shows the text. */
    private void tapDialogRow(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a list dialog shows", dialog);
        ListView lv = dialog.findViewById(R.id.fragment_dialog_list_lv_data);
        for (int i = 0; i < lv.getChildCount(); i++) {
            List<String> texts = new java.util.ArrayList<>();
            collect(lv.getChildAt(i), texts);
            if (texts.contains(text)) {
                int position = lv.getPositionForView(lv.getChildAt(i));
                lv.performItemClick(lv.getChildAt(i), position, lv.getItemIdAtPosition(position));
                driver.settle(200);
                return;
            }
        }
        throw new AssertionError("no dialog row shows " + text);
    }

    /** On the form list, the Send tab with the user's sent forms from the backend. */
    private void showSentForms(report_list list) {
        list.findViewById(R.id.report_list_btnSend).performClick();
        waitFor(() -> backend.last("QryMyFormDataListNonJob") != null && rowTexts(list).size() > 0, 8000);
    }

    /** Opens the sent form shown with the name: its preview. */
    private report_dynamicpage_preview openSentForm(report_list list, String formName) {
        tapRow(list, formName);
        Intent next = driver.nextStarted(8000);
        assertNotNull("the sent form's preview is started", next);
        Activity preview = driver.open(next);
        assertTrue(preview.getClass().getName(), preview instanceof report_dynamicpage_preview);
        driver.settle(500);
        return (report_dynamicpage_preview) preview;
    }
    //endregion

    @Test
    public void theFormListShowsTheFormsTheUserMayFillAndTheSentForms() {
        report_list list = openFormNode();
        refreshForms(list);

        assertNotNull(backend.last("GetFormList"));
        assertEquals("SVC01", backend.last("GetForms").form.get("form_id"));
        List<String> forms = rowTexts(list);
        assertTrue(forms.toString(), forms.contains("Service visit report"));
        assertFalse(forms.toString(), forms.contains("Budget approval"));

        showSentForms(list);
        List<String> sent = rowTexts(list);
        assertTrue(sent.toString(), sent.contains("Service visit report"));
        assertFalse(sent.toString(), sent.contains("Budget approval"));
    }

    @Test
    public void aFilledFormIsSentWithItsValues() {
        report_list list = openFormNode();
        refreshForms(list);
        report_dynamicpage page = openNewForm(list, "Service visit report", "I1");

        type(page, "I1", "Harbor Cafe");
        type(page, "I2", "3");
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        waitFor(() -> backend.last("SendFormResult") != null, 8000);

        Backend.Request sent = backend.last("SendFormResult");
        assertNotNull("the form was sent", sent);
        assertEquals("SVC01", sent.form.get("form_id"));
        assertEquals("Harbor Cafe", sentValue("I1"));
        assertEquals("3", sentValue("I2"));
    }

    @Test
    public void aRequiredFieldLeftEmptyShowsTheFormsMessageAndSendsNothing() {
        report_list list = openFormNode();
        refreshForms(list);
        report_dynamicpage page = openNewForm(list, "Service visit report", "I1");

        type(page, "I2", "3");
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();

        String message = driver.dialogMessage(3000);
        assertNotNull("a message shows", message);
        assertTrue(message, message.startsWith(page.getString(R.string.dynamicpage_msg_form_not_finish)));
        driver.settle(500);
        assertEquals(null, backend.last("SendFormResult"));
    }
}
