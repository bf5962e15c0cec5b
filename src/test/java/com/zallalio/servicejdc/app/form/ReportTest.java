/*
 * Robolectric tests that drive the app's form screens through AppDriver, the way a user taps them,
 * and check what the Backend received, read back from the request fields recorded for each API.
 * Each test gets a fresh Backend and driver from start and ends with stop. Most tests log in
 * through openFormNode, reload the definitions with refreshForms, then fill a form's fields by
 * their item-id view tags and send it. Some tests change backend.data() before logging in, so the
 * app downloads altered definitions or users. Others change the Backend's behaviour mid-test with
 * setReachable or register, to make a send or an upload fail.
 */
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
import com.zallalio.servicejdc.app.report.report_JDCAttendance;
import com.zallalio.servicejdc.app.report.report_attend_datalist;
import com.zallalio.servicejdc.app.report.report_dynamicpage_assign;
import com.zallalio.servicejdc.app.report.report_dynamicpage_batch;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.report.report_dynamicpage_pdf_preview;
import com.zallalio.servicejdc.app.report.report_dynamicpage_preview;
import com.zallalio.servicejdc.app.report.report_dynamicpage_signature;
import com.zallalio.servicejdc.app.report.report_dynamicpage_table_dialog;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.report.report_pdf_link;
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

/** The form jobs, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * A new Backend for every test, so data edited in one test never reaches the next; the helpers
     * read its recorded requests through last(api) and received().
     */
    private Backend backend;
    /**
     * Drives the app: logs in, opens the intents it started, waits and settles the main looper,
     * and goes back, all through the one instance.
     */
    private AppDriver driver;

    /**
     * Runs before each test, so every test logs in against an unchanged Backend whose data it may
     * edit before the first screen opens.
     */
    @Before
    public void start() throws Exception {
        backend = Backend.start();
        driver = new AppDriver();
    }

    /**
     * Runs even when a test fails, so the Backend started by start is always closed.
     */
    @After
    public void stop() {
        // Without this, each test would leave a Backend running.
        backend.close();
    }

    //region helpers
    /** Logs in as alice and opens the form node from the bottom bar of the first node's screen. */
    private report_list openFormNode() {
        // All tests use this one account; driver.logIn returns the first screen after login, or
        // null if none opened, which the next assert turns into a clear failure.
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        assertNotNull("the first node's screen opens", first);
        View item = bottomBarItem(first, first.getString(R.string.menu_Report));
        assertNotNull("the bottom bar has the form node", item);
        // The bar item is a container; the click listener sits on its inner button, so that button
        // is tapped rather than the item found by its label.
        item.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc).performClick();
        // Waits up to 3000 ms for the activity intent the tap starts; a null here means the tap
        // started nothing.
        Intent next = driver.nextStarted(3000);
        assertNotNull("the form node starts a screen", next);
        // The intent is only recorded by Robolectric and not launched, so the driver creates the
        // activity from it; the class check guards against a wrong screen being wired to the node.
        Activity list = driver.open(next);
        assertTrue(list.getClass().getName(), list instanceof report_list);
        return (report_list) list;
    }

    /**
     * Finds a bottom bar item by its label: returns the first child whose label equals the text,
     * or null when the bar is absent or no label matches.
     */
    private static View bottomBarItem(Activity screen, String text) {
        ViewGroup bar = screen.findViewById(R.id.include_menu_dynamic_bar_llBottom);
        // The bar != null guard ends the loop at once on a screen without a bottom bar, so the
        // method returns null instead of throwing.
        for (int i = 0; bar != null && i < bar.getChildCount(); i++) {
            TextView label = bar.getChildAt(i).findViewById(R.id.include_menu_dynamic_bar_item_tvFunc);
            // contentEquals compares the label's CharSequence as it stands, so a styled label
            // still matches its plain text.
            if (label != null && text.contentEquals(label.getText())) return bar.getChildAt(i);
        }
        return null;
    }

    /** The side menu's refresh of the form list (as a user opens the menu and taps it). */
    private void refreshForms(report_list list) {
        // The head bar's right button opens the side menu; the 200 ms settle lets the drawer
        // finish opening before its menu is used.
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        NavigationView nav = list.findViewById(R.id.report_list_main_nav_view);
        // The drawer item's index from report_list.DrawerItem doubles as its menu item id, which
        // is why findItem and performIdentifierAction are given it.
        assertNotNull("the side menu has the refresh item", nav.getMenu().findItem(report_list.DrawerItem.refresh.getIndex()));
        // performIdentifierAction runs the item's handler as a tap would, without locating the
        // item's view inside the drawer.
        nav.getMenu().performIdentifierAction(report_list.DrawerItem.refresh.getIndex(), 0);
        // The refresh is asynchronous; waiting for a first row lets callers read the list right
        // away, and the 8000 ms limit covers the list and definition downloads.
        driver.waitFor(() -> rowTexts(list).size() > 0, 8000);
    }

    /** The texts of the rows the list shows (scrolled through: every row of its adapter). */
    private static List<String> rowTexts(Activity list) {
        // Rows off screen are never built by the ListView, so each row is made fresh from the
        // adapter, and the texts cover every item rather than just the visible ones.
        ListView lv = list.findViewById(R.id.report_list_lvListData);
        List<String> texts = new java.util.ArrayList<>();
        // A list with no adapter yet yields an empty result rather than throwing, which lets
        // waitFor poll the method before the first load.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            AppDriver.collectTexts(lv.getAdapter().getView(i, null, lv), texts);
        }
        return texts;
    }

    /** Taps the list row that shows the text (scrolling to it as a user would). */
    private void tapRow(Activity list, String text) {
        // Searches the adapter by position, so a row below the visible part is still found; the
        // first row holding the exact text wins.
        ListView lv = list.findViewById(R.id.report_list_lvListData);
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            List<String> texts = new java.util.ArrayList<>();
            // A new row view is built for each position with no recycled view, so a match depends
            // only on that position's data.
            View row = lv.getAdapter().getView(i, null, lv);
            AppDriver.collectTexts(row, texts);
            if (texts.contains(text)) {
                // Scrolls the row into view first, as a user would; the settle lets the list lay
                // out before the click.
                lv.setSelection(i);
                driver.settle(100);
                // The click is delivered to the list's item listener with the row's position and
                // adapter id, the values the app reads from a real tap.
                lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
                return;
            }
        }
        // The message lists every row text, so a failure shows what the list held at that moment.
        throw new AssertionError("no row shows " + text + ": " + rowTexts(list));
    }

    /** From the form list, opens a new form of the one shown with the name; waits for its fields. */
    private report_dynamicpage openNewForm(report_list list, String formName, String firstItemId) {
        tapRow(list, formName);
        Intent next = driver.nextStarted(3000);
        assertNotNull("the form's page is started", next);
        Activity page = driver.open(next);
        assertTrue(page.getClass().getName(), page instanceof report_dynamicpage);
        // Form fields are built after the definition loads, so the page counts as ready only once
        // the view tagged with the first item id exists.
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag(firstItemId) != null, 8000);
        assertNotNull("the form's fields show", page.getWindow().getDecorView().findViewWithTag(firstItemId));
        return (report_dynamicpage) page;
    }

    /**
     * Sets a field's text by its item-id tag; it throws ClassCastException if the tagged view is
     * not an EditText and NullPointerException if no view carries the tag.
     */
    private static void type(Activity page, String itemId, String text) {
        ((EditText) page.getWindow().getDecorView().findViewWithTag(itemId)).setText(text);
    }

    /** The value sent for an item, from the data of the last SendFormResult. */
    private String sentValue(String itemId) {
        // The overload for the usual send API; attendance forms post under AddDoc and call the
        // two-argument form.
        return sentValue("SendFormResult", itemId);
    }

    /** The value sent for an item, from the data of the last call of the API. */
    private String sentValue(String api, String itemId) {
        // The request's data field is a JSON array string of item objects; last(api) is null
        // before any call of the API, so callers must wait for the request first.
        JsonArray data = JsonParser.parseString(backend.last(api).form.get("data")).getAsJsonArray();
        for (JsonElement e : data) {
            if (e.getAsJsonObject().get("item_id").getAsString().equals(itemId)) {
                JsonElement value = e.getAsJsonObject().get("item_value");
                // Returns null both for a JSON null item_value and for a missing one, so a test
                // cannot tell those cases apart; an item id not in the array also gives null.
                return value == null || value.isJsonNull() ? null : value.getAsString();
            }
        }
        return null;
    }

    /** Taps the row of the latest list dialog that shows the text. */
    private void tapDialogRow(String text) {
        // Waits up to 3000 ms for the newest dialog; the list the app shows in a dialog is read
        // from its fragment_dialog_list_lv_data view.
        android.app.Dialog dialog = driver.latestDialog(3000);
        assertNotNull("a list dialog shows", dialog);
        ListView lv = dialog.findViewById(R.id.fragment_dialog_list_lv_data);
        // Unlike tapRow, only the rows the dialog has laid out are searched, so an option must be
        // visible without scrolling.
        for (int i = 0; i < lv.getChildCount(); i++) {
            List<String> texts = new java.util.ArrayList<>();
            AppDriver.collectTexts(lv.getChildAt(i), texts);
            if (texts.contains(text)) {
                // getPositionForView turns the child index into the adapter position, since the
                // first visible child need not be position 0.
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
        // The Send tab loads the user's sent forms from the Backend under QryMyFormDataListNonJob.
        list.findViewById(R.id.report_list_btnSend).performClick();
        // Both conditions matter: the request must have been made, and rows must show, or rows
        // left from the previous tab would satisfy the wait.
        driver.waitFor(() -> backend.last("QryMyFormDataListNonJob") != null && rowTexts(list).size() > 0, 8000);
    }

    /** Opens the sent form shown with the name: its preview. */
    private report_dynamicpage_preview openSentForm(report_list list, String formName) {
        tapRow(list, formName);
        // Opening a sent form first fetches its data from the Backend, so the wait here is 8000 ms
        // rather than 3000.
        Intent next = driver.nextStarted(8000);
        assertNotNull("the sent form's preview is started", next);
        Activity preview = driver.open(next);
        assertTrue(preview.getClass().getName(), preview instanceof report_dynamicpage_preview);
        // The preview fills its values after its fetch returns; the 500 ms settle lets that happen
        // before callers read its texts.
        driver.settle(500);
        return (report_dynamicpage_preview) preview;
    }

    /** Leaves the form page by its head bar's back button (confirming, if asked), back to the list. */
    private void leave(Activity page) {
        // A dialog left open, such as the failed-send message, would stay over the page, so it is
        // dismissed before the back button is tapped.
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (shown != null && shown.isShowing()) shown.dismiss();
        // The head bar's left button is the page's back action; a page with unsaved values asks
        // for confirmation before finishing.
        page.findViewById(R.id.include_head_bar_rlLeft).performClick();
        android.app.Dialog confirm = driver.latestDialog(1000);
        // The confirmation is only accepted when the page did not finish on its own and an
        // AlertDialog is showing; a dialog returned from earlier may already be closed.
        if (!page.isFinishing() && confirm instanceof android.app.AlertDialog && confirm.isShowing()) {
            ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            driver.settle(300);
        }
        // Fails the test when neither the back button nor the confirmation finished the page.
        assertTrue("the form page is left", page.isFinishing());
        // Returns the driver to the list screen beneath, so later taps reach the list.
        driver.back();
    }

    /** The row number sent for an item (of a table), from the data of the last SendFormResult. */
    private String sentRow(String itemId) {
        // Same data array as sentValue, but reads row_sn, the row a table item belongs to; items
        // outside a table may lack it, and a missing item id gives null.
        JsonArray data = JsonParser.parseString(backend.last("SendFormResult").form.get("data")).getAsJsonArray();
        for (JsonElement e : data) {
            // getAsString on a missing row_sn would throw a NullPointerException, so this suits
            // only items sent as part of a table.
            if (e.getAsJsonObject().get("item_id").getAsString().equals(itemId)) return e.getAsJsonObject().get("row_sn").getAsString();
        }
        return null;
    }

    /** The image field (signature, photo) of the form's item. */
    private static View viewWithItemKey(View view, String itemId) {
        // Depth-first search: the first ImageView whose tag_itemkey tag equals the item id is
        // returned, and equals on a null tag is simply false.
        if (view instanceof android.widget.ImageView && itemId.equals(view.getTag(R.id.tag_itemkey))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithItemKey(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The visible text view that shows the text. */
    private static TextView textView(View view, String text) {
        // An invisible or gone view ends the search of its whole subtree, so text under a hidden
        // parent is never matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        // The match is exact on the full text; a text view whose text only contains the wanted
        // text is not returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A date field's value as its date picker gives it: the date kept, the date shown with its weekday. */
    private static void pickDate(Activity page, String itemId, String date) {
        // The app keeps the date value apart from the shown text, so both must be set for the form
        // to read the date.
        EditText field = page.getWindow().getDecorView().findViewWithTag(itemId);
        // The value the form sends is read from the tag_dynamic_return_value tag, here given the
        // plain date string.
        field.setTag(R.id.tag_dynamic_return_value, date);
        // The shown text is formatted in the field's own date format, read from its
        // tag_dynamic_date_format tag, with the weekday added, as the picker shows it.
        field.setText(com.zallalio.servicejdc.app.widget.DateTimeDialogHelper.formatDateWithWeek(date,
                com.zallalio.servicejdc.app.utilities.AppUtility.DateFormatType.getDateFormatType((String) field.getTag(R.id.tag_dynamic_date_format))));
    }

    /** Adds a row to the Equipment check's parts table through the table dialog. */
    private void addTableRow(Activity page, String part, String quantity) {
        // The add button belongs to the page's single table view, so this helper assumes the form
        // has exactly one table.
        page.getWindow().getDecorView().findViewById(R.id.report_dynamicpage_table_ivAdd).performClick();
        Intent next = driver.nextStarted(3000);
        assertNotNull("the table dialog is started", next);
        Activity row = driver.open(next);
        assertTrue(row.getClass().getName(), row instanceof report_dynamicpage_table_dialog);
        // T1 and T2 are the table's columns; the dialog builds them after it starts, so their
        // views are awaited before typing.
        driver.waitFor(() -> row.getWindow().getDecorView().findViewWithTag("T1") != null, 5000);
        type(row, "T1", part);
        type(row, "T2", quantity);
        row.findViewById(R.id.report_dynamicpage_table_add_btn_finish).performClick();
        driver.settle(300);
        // The finish button must close the dialog; the row is then handed back to the page.
        assertTrue("the table dialog closes", row.isFinishing());
        // Going back makes the form page current again, so it can show the new row.
        driver.back();
    }

    /** A small JPEG picture, as a camera writes one. */
    private static byte[] jpeg() throws java.io.IOException {
        // An RGB image with no alpha channel, a kind the JPEG writer takes; 64 by 48 pixels keeps
        // the bytes small.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Each channel stays within one byte: red reaches 63 × 4 = 252 and green 47 × 5 = 235,
        // with blue fixed at 90, so no channel spills into the next.
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 90);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Encodes the image as real JPEG bytes, so the app's decoding of the camera file succeeds.
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** After a send: the page tells the form has been sent and closes (the send's round is over). */
    private void assertSentAndClosed(Activity page) {
        // The page finishes only once the send is done, so waiting on isFinishing waits out the
        // whole send.
        driver.waitFor(page::isFinishing, 5000);
        // String.valueOf turns a missing toast into the text "null", so the assert fails with a
        // readable message instead of an exception.
        assertEquals(page.getString(R.string.form_send_success), String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertTrue("the form page closes", page.isFinishing());
    }
    //endregion

    @Test
    public void theFormListShowsTheFormsTheUserMayFillAndTheSentForms() {
        report_list list = openFormNode();
        refreshForms(list);

        assertNotNull(backend.last("GetFormList"));
        // GetForms gets the wanted form ids joined by commas; the test only requires SVC01 to be
        // among them.
        assertTrue("the definitions are asked", backend.received().stream().anyMatch(r -> r.api.equals("GetForms")
                && java.util.Arrays.asList(r.form.get("form_id").split(",")).contains("SVC01")));
        List<String> forms = rowTexts(list);
        assertTrue(forms.toString(), forms.contains("Service visit report"));
        // Budget approval must not show, so the list holds only the forms this user may fill and
        // not every form the Backend defines.
        assertFalse(forms.toString(), forms.contains("Budget approval"));
        View prompt = list.findViewById(R.id.report_list_llPrompt);
        int[] promptAt = new int[2], rowsAt = new int[2];
        prompt.getLocationInWindow(promptAt);
        list.findViewById(R.id.report_list_lvListData).getLocationInWindow(rowsAt);
        // Window coordinates: the prompt's bottom edge, its top plus its height, must not pass the
        // list's top, or the prompt would cover the first row.
        assertTrue("the prompt shows above the rows, not over them", promptAt[1] + prompt.getHeight() <= rowsAt[1]);

        // The same list screen switches tabs; rows are read again once the Send tab has loaded.
        showSentForms(list);
        List<String> sent = rowTexts(list);
        assertTrue(sent.toString(), sent.contains("Service visit report"));
        // Each sent row shows the form's listed field as its title and value, joined by the
        // full-width colon the app uses.
        assertTrue("the row shows the form's listed field: " + sent, sent.contains("Customer：Harbor Cafe"));
        assertFalse(sent.toString(), sent.contains("Budget approval"));
    }

    @Test
    public void aFilledFormIsSentWithItsValues() {
        report_list list = openFormNode();
        refreshForms(list);
        report_dynamicpage page = openNewForm(list, "Service visit report", "I1");

        // I1 and I2 are fields of the Service visit report, found by their tags and typed
        // directly.
        type(page, "I1", "Harbor Cafe");
        type(page, "I2", "3");
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        // The send is asynchronous; waiting for the request lets the following lines read what was
        // posted.
        driver.waitFor(() -> backend.last("SendFormResult") != null, 8000);

        Backend.Request sent = backend.last("SendFormResult");
        assertNotNull("the form was sent", sent);
        assertEquals("SVC01", sent.form.get("form_id"));
        assertEquals("Harbor Cafe", sentValue("I1"));
        assertEquals("3", sentValue("I2"));
        // Run last, as the page closes only after the send round ends.
        assertSentAndClosed(page);
    }

    @Test
    public void aRequiredFieldLeftEmptyShowsTheFormsMessageAndSendsNothing() {
        report_list list = openFormNode();
        refreshForms(list);
        report_dynamicpage page = openNewForm(list, "Service visit report", "I1");

        // Only I2 is typed, so I1 stays empty; this test relies on I1 being a required field.
        type(page, "I2", "3");
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();

        String message = driver.dialogMessage(3000);
        assertNotNull("a message shows", message);
        // startsWith allows the app to append the names of the fields left empty after the fixed
        // message.
        assertTrue(message, message.startsWith(page.getString(R.string.dynamicpage_msg_form_not_finish)));
        driver.settle(500);
        // The 500 ms settle gives any send time to start, so a null here means nothing was posted.
        assertEquals(null, backend.last("SendFormResult"));
    }

    @Test
    public void aFormThatCanNotBeSentWaitsInTheQueue() {
        report_list list = openFormNode();
        refreshForms(list);
        report_dynamicpage page = openNewForm(list, "Service visit report", "I1");
        // Turned off only after the page loaded its definition, so the page opens normally and
        // only the send fails.
        backend.setReachable(false);

        type(page, "I1", "Harbor Cafe");
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        String message = driver.dialogMessage(8000);
        assertNotNull("the failed send is told", message);
        // The Backend records the request even while unreachable, so this proves a send was tried
        // before it failed.
        assertNotNull("the form was tried", backend.last("SendFormResult"));

        // Leaving the page brings back the list, where the form has waited since its failed send.
        leave(page);
        // The Wait tab lists forms whose send failed; the failed form must show there.
        list.findViewById(R.id.report_list_btnWait).performClick();
        driver.waitFor(() -> rowTexts(list).size() > 0, 5000);
        assertTrue(rowTexts(list).toString(), rowTexts(list).contains("Service visit report"));
    }

    @Test
    public void aWaitingFormWhoseFormTheCompanyRemovedIsDeletedAsNoLongerAvailable() {
        report_list list = openFormNode();
        refreshForms(list);
        report_dynamicpage page = openNewForm(list, "Service visit report", "I1");
        backend.setReachable(false);
        type(page, "I1", "Harbor Cafe");
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        assertNotNull("the failed send is told", driver.dialogMessage(8000));
        leave(page);
        list.findViewById(R.id.report_list_btnWait).performClick();
        driver.waitFor(() -> rowTexts(list).contains("Service visit report"), 5000);

        // The company removes the form; the timer's round (as the wait lists' Resend starts it) sends the waiting form.
        JsonArray forms = backend.data().getAsJsonArray("form_forms");
        // Walks backwards, so removing an entry does not shift the indexes still to be visited.
        for (int i = forms.size() - 1; i >= 0; i--) {
            if (forms.get(i).getAsJsonObject().get("form_id").getAsString().equals("SVC01")) forms.remove(i);
        }
        backend.setReachable(true);
        // isJobSend is a static flag raised during a send round; waiting until it clears keeps a
        // round still running from overlapping the one started next.
        driver.waitFor(() -> !com.zallalio.servicejdc.app.app.AppBaseActivity.isJobSend, 5000);
        // Starts the timer's round, which sends waiting forms now that the Backend is reachable
        // again.
        list.startTimer(true);
        String noForm = list.getString(R.string.report_lbl_no_form);
        // Both conditions are needed: the no-form label must show and the round must have ended,
        // so the list is not read mid-round.
        driver.waitFor(() -> rowTexts(list).contains(noForm) && !com.zallalio.servicejdc.app.app.AppBaseActivity.isJobSend, 8000);
        assertTrue("the form is told no longer there: " + rowTexts(list), rowTexts(list).contains(noForm));

        // Opens the side menu again, whose items are used without locating their views.
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        ((NavigationView) list.findViewById(R.id.report_list_main_nav_view)).getMenu().performIdentifierAction(report_list.DrawerItem.deleteEmptyForm.getIndex(), 0);
        // The delete asks first; the positive button is then pressed on the AlertDialog.
        android.app.Dialog confirm = driver.latestDialog(3000);
        assertTrue("the deletion is asked: " + confirm, confirm instanceof android.app.AlertDialog);
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(300);
        // The toast gives the count of deleted forms; exactly one form was waiting, hence "1".
        assertEquals(list.getString(R.string.report_msg_del_server_del_finish, "1"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The deleted form no longer shows among the waiting rows.
        assertFalse(rowTexts(list).toString(), rowTexts(list).contains("Service visit report"));
    }

    @Test
    public void aSentFormIsOpenedChangedAndSentAgain() {
        report_list list = openFormNode();
        refreshForms(list);
        showSentForms(list);
        report_dynamicpage_preview preview = openSentForm(list, "Service visit report");
        // The preview fetches the sent form by its reply id; R1001 is the reply id the Backend's
        // data gives this sent form.
        assertEquals("R1001", backend.last("GetFormDataByReplyID").form.get("reply_id"));
        assertTrue(AppDriver.visibleTexts(preview).toString(), AppDriver.visibleTexts(preview).contains("Harbor Cafe"));

        // The head bar's right button opens the preview's list dialog of actions, from which
        // Modify is chosen.
        preview.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        tapDialogRow(preview.getString(R.string.form_modify));
        Intent next = driver.nextStarted(3000);
        assertNotNull("the change page is started", next);
        Activity page = driver.open(next);
        assertTrue(page.getClass().getName(), page instanceof ReportFormModify);
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag("I1") != null, 8000);
        // The change page opens holding the values already sent.
        assertEquals("Harbor Cafe", ((EditText) page.getWindow().getDecorView().findViewWithTag("I1")).getText().toString());

        type(page, "I1", "Harbor Cafe North");
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        driver.waitFor(() -> backend.last("SendFormResult") != null, 8000);

        // A change keeps the sent form's reply id, so the Backend takes the new send as a change
        // of the same reply.
        assertEquals("R1001", backend.last("SendFormResult").form.get("reply_id"));
        assertEquals("Harbor Cafe North", sentValue("I1"));
        assertSentAndClosed(page);
    }

    @Test
    public void aFormWithATableRowAndASignatureIsSent() {
        report_list list = openFormNode();
        refreshForms(list);
        // E1 is the first field of the Equipment check, and its view marks that the page is ready.
        report_dynamicpage page = openNewForm(list, "Equipment check", "E1");
        type(page, "E1", "North plant");

        // A table row through the table dialog.
        addTableRow(page, "Filter", "2");
        assertTrue(AppDriver.visibleTexts(page).toString(), AppDriver.visibleTexts(page).contains("Filter"));

        // A signature drawn on the signature page.
        View signature = viewWithItemKey(page.getWindow().getDecorView(), "E2");
        assertNotNull("the signature field shows", signature);
        driver.settle(600); // the field's tap guard
        signature.performClick();
        Intent next = driver.nextStarted(3000);
        assertNotNull("the signature page is started", next);
        Activity pad = driver.open(next);
        assertTrue(pad.getClass().getName(), pad instanceof report_dynamicpage_signature);
        View surface = pad.findViewById(R.id.report_dynamicpage_signature_svSignature);
        // All three events share one down time; each later event time is 10 ms on from the last,
        // making one continuous stroke.
        long t = android.os.SystemClock.uptimeMillis();
        // Down at (10,10), a move to (40,30) and up at (80,20) give one stroke of three points.
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 40, 30, 0));
        surface.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 80, 20, 0));
        // The finish button saves the drawn strokes and closes the signature page.
        pad.findViewById(R.id.report_dynamicpage_signature_btn_finish).performClick();
        assertTrue("the signature page closes", pad.isFinishing());
        driver.back();

        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        driver.waitFor(() -> backend.last("SendFormResult") != null, 8000);
        assertNotNull("the form was sent", backend.last("SendFormResult"));
        assertEquals("EQ01", backend.last("SendFormResult").form.get("form_id"));
        assertEquals("North plant", sentValue("E1"));
        assertEquals("Filter", sentValue("T1"));
        // The table's first row is numbered 1.
        assertEquals("1", sentRow("T1"));
        assertEquals("2", sentValue("T2"));
        String strokes = sentValue("E2");
        assertNotNull("the signature is sent", strokes);
        // The signature is sent as a JSON array with one element per stroke; the single stroke
        // drawn gives size 1.
        assertEquals(strokes, 1, JsonParser.parseString(strokes).getAsJsonArray().size());
        assertSentAndClosed(page);
    }

    @Test
    public void aSentFormsPdfLinkIsShown() {
        report_list list = openFormNode();
        refreshForms(list);
        showSentForms(list);
        report_dynamicpage_preview preview = openSentForm(list, "Service visit report");

        preview.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        // The action dialog's PDF export entry opens the link page, which asks the Backend for the
        // link.
        tapDialogRow(preview.getString(R.string.pdf_export));
        Intent next = driver.nextStarted(3000);
        assertNotNull("the PDF link page is started", next);
        Activity link = driver.open(next);
        assertTrue(link.getClass().getName(), link instanceof report_pdf_link);
        // The link page asks for its link once open; the settle lets the reply fill the text view.
        driver.waitFor(() -> backend.last("GetPDFLink") != null, 5000);
        driver.settle(500);

        assertEquals("R1001", backend.last("GetPDFLink").form.get("reply_id"));
        String shown = ((TextView) link.findViewById(R.id.report_pdf_link_tvPdfLink)).getText().toString();
        // startsWith allows the Backend to add to the link after the form and reply ids.
        assertTrue(shown, shown.startsWith("https://forms.demo.example/pdf/SVC01/R1001"));
    }

    /** The user may preview forms as PDF; the service visit report offers it with two export patterns. */
    private void allowPdfPreview() {
        // Grants the permission in every company holding the user, whichever company the login
        // lands in.
        for (JsonElement c : backend.data().getAsJsonArray("companies")) {
            com.google.gson.JsonObject user = Backend.user(c.getAsJsonObject(), "alice");
            // Backend.user returns null for companies without the user, which are skipped.
            if (user != null) user.getAsJsonObject("permission").addProperty("form_allow_pdf_preview", "Y");
        }
        for (JsonElement f : backend.data().getAsJsonArray("form_forms")) {
            // Only the Service visit report gets the PDF attributes; the other forms stay
            // unchanged.
            if (!"SVC01".equals(f.getAsJsonObject().get("form_id").getAsString())) continue;
            JsonArray attrs = f.getAsJsonObject().getAsJsonArray("form_attrs");
            attrs.add(JsonParser.parseString("{\"attr_id\": \"pdf_pattern\", \"attr_value\": \"Y\"}"));
            com.google.gson.JsonObject patterns = new com.google.gson.JsonObject();
            patterns.addProperty("attr_id", "export_pattern");
            // The patterns attribute holds a JSON array as a string; P1 is the default and P2 is
            // named Full report, chosen later by that name.
            patterns.addProperty("attr_value", "[{\"ptn_id\": \"P1\", \"ptn_name\": \"Summary\", \"is_default\": \"Y\"},"
                    + " {\"ptn_id\": \"P2\", \"ptn_name\": \"Full report\", \"is_default\": \"N\"}]");
            attrs.add(patterns);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass raises NoSuchFieldException.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        // Needed to read private fields of the app's activities and of the Backend.
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void aChangedSentFormIsPreviewedAsPdfWithTheChosenPatternAndAsksAgainAfterTheLoginExpires() throws Exception {
        // Must run before login, so the first download of permissions and definitions already
        // holds the changes.
        allowPdfPreview();
        report_list list = openFormNode();
        refreshForms(list);
        showSentForms(list);
        report_dynamicpage_preview preview = openSentForm(list, "Service visit report");
        preview.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        tapDialogRow(preview.getString(R.string.form_modify));
        Activity page = driver.open(driver.nextStarted(3000));
        assertTrue(page.getClass().getName(), page instanceof ReportFormModify);
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag("I1") != null, 8000);
        type(page, "I1", "Harbor Cafe North");

        // The preview button opens a dialog of preview kinds; the PDF kind then offers the form's
        // export patterns.
        page.findViewById(R.id.report_dynamicpage_btnPreview).performClick();
        driver.settle(300);
        // Chooses the PDF preview, which then lists the patterns from the export_pattern
        // attribute.
        tapDialogRow(page.getString(R.string.report_form_preview_param_pdf));
        // Full report is pattern P2, so the post must carry ptn_id P2 and not the default P1.
        tapDialogRow("Full report");
        Intent next = driver.nextStarted(3000);
        assertNotNull("the PDF preview is started", next);
        Activity pdf = driver.open(next);
        assertTrue(pdf.getClass().getName(), pdf instanceof report_dynamicpage_pdf_preview);
        driver.settle(500);

        // The page keeps the URL and the posted body in private fields, read by reflection since
        // the test cannot see the web request.
        String url = (String) field(pdf, "html_URL");
        String posted = (String) field(pdf, "sParams");
        String token = ((com.zallalio.servicejdc.app.AppMain) RuntimeEnvironment.getApplication())
                .getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_login_token_savep, true);
        assertTrue(url, url.endsWith("/APPAPI/Form/get_FormPdfPreview.ashx"));
        java.util.Map<String, String> params = new java.util.HashMap<>();
        // The body is form-encoded: pairs joined by & and each split on its first = only, so a
        // value containing = stays whole.
        for (String pair : posted.split("&")) {
            // A pair without = gets the empty value, so decode never sees null.
            String[] kv = pair.split("=", 2);
            params.put(kv[0], java.net.URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        assertEquals("SVC01", params.get("form_id"));
        // P2, as the Full report pattern was chosen, not the default pattern P1.
        assertEquals("P2", params.get("ptn_id"));
        assertEquals(token, params.get("token"));
        assertTrue(params.get("data"), params.get("data").contains("Harbor Cafe North"));
        // getOrDefault gives "" when no sig is posted, so a missing signature fails the same way
        // as an empty one.
        assertFalse("the post is signed", params.getOrDefault("sig", "").isEmpty());

        // The page tells the login has expired (403): the app logs in again and asks with the new token.
        android.webkit.WebView web = ((com.zallalio.servicejdc.app.widget.RefreshableWebView)
                pdf.findViewById(R.id.web_of_common_page_webview)).getWebView();
        // Logins counted before the error, so the wait below detects only the new login it causes.
        long logins = backend.received().stream().filter(r -> r.api.equals("LoginTask")).count();
        // Calls the page's WebViewClient directly with HTTP code 403, the way the expired login
        // reaches the page.
        shadowOf(web).getWebViewClient().onReceivedError(web, 403, "Forbidden", url);
        // The page must react by logging in again, which shows as one more LoginTask request.
        driver.waitFor(() -> backend.received().stream().filter(r -> r.api.equals("LoginTask")).count() > logins, 8000);
        driver.settle(500);
        String newToken = ((com.zallalio.servicejdc.app.AppMain) RuntimeEnvironment.getApplication())
                .getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_login_token_savep, true);
        // A fresh login must give a different token, or the next check could pass on the old one.
        assertFalse("a new login", token.equals(newToken));
        // The body holds values URL-encoded, so the new token is encoded in UTF-8 before it is
        // searched for.
        assertTrue("asked again with the new token", ((String) field(pdf, "sParams")).contains("token=" + java.net.URLEncoder.encode(newToken, "UTF-8")));
    }

    @Test
    public void aLeaveRequestIsSentWithTheHoursWorkedOut() {
        report_list list = openFormNode();
        refreshForms(list);
        tapRow(list, "Leave request");
        Intent next = driver.nextStarted(3000);
        assertNotNull("the leave request page is started", next);
        Activity page = driver.open(next);
        assertTrue(page.getClass().getName(), page instanceof report_JDCAttendance);
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag("L1") != null, 8000);

        // The employee field is filled with the logged-in user without any typing.
        assertEquals("the employee is the user", "alice", ((EditText) page.getWindow().getDecorView().findViewWithTag("L1")).getText().toString());
        type(page, "L2", "Annual");
        type(page, "L3", "2026-12-14 09:00");
        type(page, "L4", "2026-12-15 12:00");
        EditText hours = page.getWindow().getDecorView().findViewWithTag("L5");
        // The hours are not worked out on the phone; changing the times makes the page ask
        // CalcLeaveHours.
        driver.waitFor(() -> backend.last("CalcLeaveHours") != null, 5000);
        assertNotNull("the hours are worked out by the backend", backend.last("CalcLeaveHours"));
        // The reply fills L5 after the request, so its text is awaited separately.
        driver.waitFor(() -> "11.0".contentEquals(hours.getText()), 3000);
        // The start time is posted as typed.
        assertEquals("2026-12-14 09:00", backend.last("CalcLeaveHours").form.get("st_dttm"));
        // 09:00-18:00 less the rest hour, then 09:00-12:00.
        assertEquals("11.0", hours.getText().toString());

        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        // Attendance forms post under AddDoc, not SendFormResult, so sentValue is given that API
        // name.
        driver.waitFor(() -> backend.last("AddDoc") != null, 8000);
        Backend.Request sent = backend.last("AddDoc");
        assertNotNull("the leave request was sent", sent);
        assertEquals("JDCAttendanceLV", sent.form.get("form_id"));
        // The flow id the page posts for a leave request.
        assertEquals("72", sent.form.get("bpm_flow_id"));
        assertEquals("Annual", sentValue("AddDoc", "L2"));
        assertEquals("11.0", sentValue("AddDoc", "L5"));
        // The page closes and shows its success toast once AddDoc is answered.
        driver.waitFor(page::isFinishing, 3000);
        assertEquals(page.getString(R.string.sign_detail_submit_msg_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue("the leave request page closes", page.isFinishing());
    }

    @Test
    public void theLeaveTakenInTheYearIsListedOnTheLeaveRequest() {
        report_list list = openFormNode();
        refreshForms(list);
        tapRow(list, "Leave request");
        Intent next = driver.nextStarted(3000);
        assertNotNull("the leave request page is started", next);
        Activity page = driver.open(next);
        // The leave page asks for the year's leave as soon as it opens, with no typing needed.
        driver.waitFor(() -> backend.last("tc_GetEmployeeLeaveDetailsByYear") != null, 8000);

        // The year from the device clock, which the page must also use for data_year.
        String year = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
        assertNotNull("the year's leave is asked", backend.last("tc_GetEmployeeLeaveDetailsByYear"));
        assertEquals("alice", backend.last("tc_GetEmployeeLeaveDetailsByYear").form.get("employee_id"));
        assertEquals(year, backend.last("tc_GetEmployeeLeaveDetailsByYear").form.get("data_year"));
        // The statistics show each leave type with its hours and the app's hour word, here Sick
        // and 8.
        String taken = "Sick-8" + page.getString(R.string.report_JDCAttendance_Hour_Name);
        driver.waitFor(() -> textView(page.getWindow().getDecorView(), taken) != null, 3000);
        TextView statistics = textView(page.getWindow().getDecorView(), taken);
        assertNotNull(AppDriver.visibleTexts(page).toString(), statistics);

        ((View) statistics.getParent()).performClick();
        next = driver.nextStarted(3000);
        assertNotNull("the attendance data list is started", next);
        Activity data = driver.open(next);
        assertTrue(data.getClass().getName(), data instanceof report_attend_datalist);
        List<String> rows = AppDriver.visibleTexts(data);
        // The listed leave starts on the second of January of this year at 09:00, matched by
        // containment since the row may show more.
        assertTrue(rows.toString(), rows.stream().anyMatch(t -> t.contains(year + "-01-02 09:00")));
        assertTrue(rows.toString(), rows.contains("Sick"));
    }

    @Test
    public void anOvertimeRequestIsAssignedToAManagerAndSent() {
        report_list list = openFormNode();
        refreshForms(list);
        tapRow(list, "Overtime request");
        Intent next = driver.nextStarted(3000);
        assertNotNull("the overtime request page is started", next);
        Activity page = driver.open(next);
        assertTrue(page.getClass().getName(), page instanceof report_JDCAttendance);
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag("O1") != null, 8000);

        // The date is set as the picker would, with its value and its shown text, since a typed
        // text alone would not be read as the date.
        pickDate(page, "O2", "2026-12-14");
        type(page, "O3", "18:00");
        type(page, "O4", "20:30");
        EditText hours = page.getWindow().getDecorView().findViewWithTag("O5");
        driver.waitFor(() -> backend.last("tc_CalcOTHours") != null, 5000);
        assertNotNull("the hours are worked out by the backend", backend.last("tc_CalcOTHours"));
        driver.waitFor(() -> "2.5".contentEquals(hours.getText()), 3000);
        assertEquals("2.5", hours.getText().toString());
        // The Backend's reply also gives the day type, filled in O6.
        assertEquals("weekday", ((EditText) page.getWindow().getDecorView().findViewWithTag("O6")).getText().toString());

        // The form's flow has a step whose handler the sender chooses.
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        // With an assign step in the flow, Send opens the assign page before anything is posted.
        next = driver.nextStarted(3000);
        assertNotNull("the assign page is started", next);
        Activity assign = driver.open(next);
        assertTrue(assign.getClass().getName(), assign instanceof report_dynamicpage_assign);
        assertTrue(AppDriver.visibleTexts(assign).toString(), AppDriver.visibleTexts(assign).contains("Manager"));
        // Tapping the node's field loads the users who may handle it, through GetBPMUserList.
        assign.findViewById(R.id.report_dynamicpage_assign_item_edtNodeAssign).performClick();
        driver.waitFor(() -> backend.last("GetBPMUserList") != null, 5000);
        driver.settle(300);
        // The user is chosen by the name shown in the list dialog.
        tapDialogRow("Bob Lin");
        // Finishing the assign page hands the choice back, and the send goes on.
        assign.findViewById(R.id.report_dynamicpage_assign_btnFinish).performClick();
        driver.settle(300);
        assertTrue("the assign page closes", assign.isFinishing());
        driver.back();

        // AddDoc is posted only after the assign page closes.
        driver.waitFor(() -> backend.last("AddDoc") != null, 8000);
        Backend.Request sent = backend.last("AddDoc");
        assertNotNull("the overtime request was sent", sent);
        assertEquals("JDCAttendanceOT", sent.form.get("form_id"));
        assertEquals("2.5", sentValue("AddDoc", "O5"));
        // assign_data is a JSON array with one object per assigned node; the flow has one such
        // node, so one object is expected.
        JsonArray assigned = JsonParser.parseString(sent.form.get("assign_data")).getAsJsonArray();
        assertEquals(sent.form.get("assign_data"), 1, assigned.size());
        assertEquals("713", assigned.get(0).getAsJsonObject().get("bpm_node_id").getAsString());
        assertEquals("1002", assigned.get(0).getAsJsonObject().get("bpm_agent_id").getAsString());
        driver.waitFor(page::isFinishing, 3000);
        assertTrue("the overtime request page closes", page.isFinishing());
    }

    /** An overtime document of alice's on a day of this month (form_leave_docs, as the stand-in keeps them). */
    private void seedOvertime(int day, String start, String end, String hours) {
        // withDayOfMonth keeps the current month and year; days 1 and 2, as the test uses, exist
        // in every month.
        String date = java.time.LocalDate.now().withDayOfMonth(day).toString();
        JsonArray data = new JsonArray();
        // Rows of item id and value, in the form of the data array the app sends for an overtime
        // request.
        String[][] values = {{"O1", "alice"}, {"O2", date}, {"O3", start}, {"O4", end}, {"O5", hours}, {"O6", "weekday"}};
        for (String[] v : values) {
            com.google.gson.JsonObject item = new com.google.gson.JsonObject();
            item.addProperty("item_id", v[0]);
            item.addProperty("item_value", v[1]);
            data.add(item);
        }
        com.google.gson.JsonObject doc = new com.google.gson.JsonObject();
        doc.addProperty("form_id", "JDCAttendanceOT");
        doc.add("data", data);
        // Added to the Backend's store of attendance documents, which the page reads for the
        // month's overtime.
        backend.data().getAsJsonArray("form_leave_docs").add(doc);
    }

    @Test
    public void theOvertimeOfTheMonthIsAddedInDecimalHoursAndListedUnderItsTitles() {
        // Two documents of 1.5 and 3 hours; the page must total them as 1.5 + 3 = 4.5.
        seedOvertime(1, "18:00", "19:30", "1.5");
        seedOvertime(2, "18:00", "21:00", "3");
        report_list list = openFormNode();
        refreshForms(list);
        tapRow(list, "Overtime request");
        Intent next = driver.nextStarted(3000);
        assertNotNull("the overtime request page is started", next);
        Activity page = driver.open(next);
        // The total shows as decimal hours after the day type, as weekday-4.5 followed by the hour
        // word.
        String sum = "weekday-4.5" + page.getString(R.string.report_JDCAttendance_Hour_Name);
        driver.waitFor(() -> textView(page.getWindow().getDecorView(), sum) != null, 8000);
        TextView total = textView(page.getWindow().getDecorView(), sum);
        assertNotNull("the month's overtime: " + AppDriver.visibleTexts(page), total);

        ((View) total.getParent()).performClick();
        next = driver.nextStarted(3000);
        assertNotNull("the month's list is started", next);
        Activity month = driver.open(next);
        ListView rows = month.findViewById(R.id.report_attend_list_lvListData);
        // The month's list loads after it opens; two rows, one per seeded document.
        driver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2, 3000);
        List<String> titles = java.util.Arrays.asList("Type", "Date", "Start", "End", "Hours");
        List<String> shown = AppDriver.visibleTexts(month);
        // indexOfSubList requires the five titles next to each other in this order.
        assertTrue(shown.toString(), java.util.Collections.indexOfSubList(shown, titles) >= 0);
        // With Tiếng Việt chosen (the settings' language switch) the columns read the same titles, translated.
        com.zallalio.servicejdc.app.utilities.AppUtility.setAppLanguage(month, com.zallalio.servicejdc.app.utilities.LanguageUtility.emLanguageSetting.lang_vi, false);
        // Opening the same intent again builds the month's list afresh in the switched language.
        List<String> translated = AppDriver.visibleTexts(driver.open(next));
        // The language is put back before the assert, so a failing assert does not leave it
        // switched for later tests.
        com.zallalio.servicejdc.app.utilities.AppUtility.setAppLanguage(month, com.zallalio.servicejdc.app.utilities.LanguageUtility.emLanguageSetting.lang_system, false);
        assertTrue(translated.toString(), java.util.Collections.indexOfSubList(translated, java.util.Arrays.asList("Loại", "Ngày", "Bắt đầu", "Kết thúc", "Số giờ")) >= 0);
        List<String> cells = new java.util.ArrayList<>();
        // Cells from every adapter row, including rows not on screen.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) AppDriver.collectTexts(rows.getAdapter().getView(i, null, rows), cells);
        String first = java.time.LocalDate.now().withDayOfMonth(1).toString();
        // The first seeded document's cells, in the column order of the titles.
        assertTrue(cells.toString(), java.util.Collections.indexOfSubList(cells, java.util.Arrays.asList("weekday", first, "18:00", "19:30", "1.5")) >= 0);
    }

    @Test
    public void aTablesRowsAreChangedTogetherOnTheBatchPage() {
        report_list list = openFormNode();
        refreshForms(list);
        report_dynamicpage page = openNewForm(list, "Equipment check", "E1");
        addTableRow(page, "Filter", "2");

        // The table's title opens its rows on the batch page.
        driver.settle(600); // the field's tap guard
        // Waits out the tap guard first; the table's title opens its rows on the batch page.
        page.getWindow().getDecorView().findViewById(R.id.report_dynamicpage_table_tvTitle).performClick();
        Intent next = driver.nextStarted(5000);
        assertNotNull("the batch page is started", next);
        Activity batch = driver.open(next);
        assertTrue(batch.getClass().getName(), batch instanceof report_dynamicpage_batch);
        // The batch page builds its fields after it opens; T2 is the quantity column.
        driver.waitFor(() -> batch.getWindow().getDecorView().findViewWithTag("T2") != null, 5000);
        EditText quantity = batch.getWindow().getDecorView().findViewWithTag("T2");
        assertNotNull(AppDriver.visibleTexts(batch).toString(), quantity);
        assertEquals("2", quantity.getText().toString());
        // A new quantity for the one row, carried back to the form when the batch page closes.
        quantity.setText("5");
        // The head bar's right button confirms the batch changes and closes the page.
        batch.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        assertTrue("the batch page closes", batch.isFinishing());
        driver.back();
        // The form's table shows the changed quantity once the page is current again.
        driver.waitFor(() -> AppDriver.visibleTexts(page).contains("5"), 3000);
        assertTrue(AppDriver.visibleTexts(page).toString(), AppDriver.visibleTexts(page).contains("5"));
    }

    @Test
    public void aPhotoTakenOnAFormIsSentWithIt() throws Exception {
        report_list list = openFormNode();
        refreshForms(list);
        report_dynamicpage page = openNewForm(list, "Service visit report", "I1");
        type(page, "I1", "Harbor Cafe");
        // The phone's storage is there for the camera's pictures.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);

        // I5 is the photo field, an ImageView found by its item key tag.
        android.widget.ImageView photo = (android.widget.ImageView) viewWithItemKey(page.getWindow().getDecorView(), "I5");
        assertNotNull("the photo field shows", photo);
        // Walks up from the ImageView until the view whose tag_image_view_main tag is that
        // ImageView, the field view that takes the tap.
        View field = photo;
        while (field.getTag(R.id.tag_image_view_main) != photo) field = (View) field.getParent();
        driver.settle(600); // the field's tap guard
        field.performClick();
        Intent camera = driver.nextStarted(3000);
        assertNotNull("the camera is started", camera);
        // The field starts the camera with an image capture intent.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera writes its picture where the form asked and comes back.
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The bytes are made once, so each stream the supplier gives holds the same picture.
        byte[] jpeg = jpeg();
        // The content resolver serves these bytes for the output URI the intent carries, as if the
        // camera had written the file there.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(output,
                () -> new java.io.ByteArrayInputStream(jpeg));
        // Delivers the camera's result to the form page, which then reads the picture from the
        // output URI.
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The picture is read and decoded off the main thread, hence the wait for the drawable.
        driver.waitFor(() -> photo.getDrawable() != null, 8000);
        assertNotNull("the photo shows on the form", photo.getDrawable());

        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        // Uploading the photo and sending the form take longer, hence the 10000 ms limit.
        driver.waitFor(() -> backend.last("SendFormResult") != null, 10000);
        // The photo is uploaded under SentFormDataAtt before the form is sent.
        Backend.Request upload = backend.last("SentFormDataAtt");
        assertNotNull("the photo was uploaded", upload);
        // backend.file gives the bytes of the uploaded file part named file; a non-empty array
        // shows the picture was uploaded.
        assertTrue("the photo's bytes were sent", backend.file(upload.form, "file").length > 0);
        assertNotNull("the form was sent", backend.last("SendFormResult"));
        // The form sends the upload's file id as the photo field's value.
        assertEquals(upload.form.get("fileid"), sentValue("I5"));
        assertSentAndClosed(page);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aChangedFormWhosePhotoTheServerRefusesIsSentAgainWithIt() throws Exception {
        report_list list = openFormNode();
        refreshForms(list);
        showSentForms(list);
        report_dynamicpage_preview preview = openSentForm(list, "Service visit report");
        preview.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        tapDialogRow(preview.getString(R.string.form_modify));
        Activity page = driver.open(driver.nextStarted(3000));
        assertTrue(page.getClass().getName(), page instanceof ReportFormModify);
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag("I1") != null, 8000);
        // Storage must be mounted, or the form would not start the camera.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.widget.ImageView photo = (android.widget.ImageView) viewWithItemKey(page.getWindow().getDecorView(), "I5");
        // Walks up to the field view that takes the tap, as in the previous test.
        View field = photo;
        while (field.getTag(R.id.tag_image_view_main) != photo) field = (View) field.getParent();
        driver.settle(600); // the field's tap guard
        field.performClick();
        Intent camera = driver.nextStarted(3000);
        byte[] jpeg = jpeg();
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), () -> new java.io.ByteArrayInputStream(jpeg));
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
        driver.waitFor(() -> photo.getDrawable() != null, 8000);

        // The server refuses the photo once; the user is told and sends again.
        Backend.Api upload = ((java.util.Map<String, Backend.Api>) field(backend, "apis")).get("SentFormDataAtt");
        // A one-element array, since a lambda can only capture an effectively final variable yet
        // the count must change.
        int[] calls = {0};
        // The first call fails with F01 and its message; each later call gets the original answer.
        backend.register("SentFormDataAtt", (b, form) -> calls[0]++ == 0 ? Backend.fail("F01", "The photo is refused") : upload.answer(b, form));
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        // The Backend's error message is shown to the user as it stands.
        assertEquals("The photo is refused", driver.dialogMessage(8000));
        // Closing the message makes the send button reachable again.
        driver.latestDialog(1000).dismiss();
        // The button ignores a second tap within its guard, so 1100 ms pass before it is tapped
        // again.
        driver.settle(1100); // the button's tap guard
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        driver.waitFor(() -> backend.last("SendFormResult") != null, 10000);

        // One refused upload and one accepted one: 2 calls.
        assertEquals(2, calls[0]);
        // The file id sent is the one from the accepted upload.
        assertEquals(backend.last("SentFormDataAtt").form.get("fileid"), sentValue("I5"));
        assertSentAndClosed(page);
    }

    @Test
    public void aLeaveThatEndsBeforeItStartsHasNoHoursAndIsNotSent() {
        report_list list = openFormNode();
        refreshForms(list);
        tapRow(list, "Leave request");
        Intent next = driver.nextStarted(3000);
        assertNotNull("the leave request page is started", next);
        Activity page = driver.open(next);
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag("L1") != null, 8000);

        type(page, "L2", "Annual");
        // The end is before the start, so no hours can be worked out.
        type(page, "L3", "2026-12-15 12:00");
        type(page, "L4", "2026-12-14 09:00");
        driver.settle(500);
        // The hours are set to 0 on the page itself, without asking the Backend.
        assertEquals("the hours are cleared", "0", ((EditText) page.getWindow().getDecorView().findViewWithTag("L5")).getText().toString());
        // CalcLeaveHours is never called for an end before the start.
        assertEquals("no hours are asked of the backend", null, backend.last("CalcLeaveHours"));

        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        // Sending with zero hours is refused with the zero-hours message.
        assertEquals(page.getString(R.string.report_JDCAttendanceLV_Hours_zero), driver.dialogMessage(3000));
        driver.settle(500);
        // The refused send posts nothing, and the page stays open.
        assertEquals(null, backend.last("AddDoc"));
        assertFalse("the page stays open", page.isFinishing());
    }

    @Test
    public void aSavedDraftReopensFromTheWrittenTabWithItsValues() {
        report_list list = openFormNode();
        refreshForms(list);
        tapRow(list, "Leave request");
        Activity page = driver.open(driver.nextStarted(3000));
        assertTrue(page.getClass().getName(), page instanceof report_JDCAttendance);
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag("L2") != null, 8000);
        type(page, "L2", "Annual, family visit");
        // One tap a second: the settle keeps the save tap from being ignored after the page's
        // earlier taps.
        driver.settle(1100); // (the page takes one tap a second)
        // The head bar's right button saves the draft and closes the page.
        page.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(page::isFinishing, 3000);
        assertTrue("the draft is saved and the page closes", page.isFinishing());
        driver.back();

        // The Written tab lists saved drafts.
        list.findViewById(R.id.report_list_btnWrite).performClick();
        driver.waitFor(() -> rowTexts(list).contains("Leave request"), 5000);
        tapRow(list, "Leave request");
        Activity draft = driver.open(driver.nextStarted(3000));
        driver.waitFor(() -> draft.getWindow().getDecorView().findViewWithTag("L2") != null, 8000);
        // The reopened draft holds the typed value.
        assertEquals("Annual, family visit", ((EditText) draft.getWindow().getDecorView().findViewWithTag("L2")).getText().toString());
    }

    /** From a screen's bottom bar, More and its Settings tile: the settings. */
    private com.zallalio.servicejdc.app.setting.setting_list openSettings(Activity screen) {
        // More is found by its label, which this test expects to read More.
        bottomBarItem(screen, "More").findViewById(R.id.include_menu_dynamic_bar_item_btnFunc).performClick();
        // Follows the started intents until the dashboard opens, allowing one screen on the way.
        Activity dashboard = driver.followUntil(com.zallalio.servicejdc.app.dashboard.dashboard_main.class, 1);
        assertNotNull("More opens", dashboard);
        // The tile is found by its Settings text, then walked up to the nearest clickable parent.
        View tile = textView(dashboard.getWindow().getDecorView(), "Settings");
        while (tile != null && !tile.isClickable()) tile = (View) tile.getParent();
        // Null here means no Settings text was found, or no clickable parent above it.
        assertNotNull("More shows Settings", tile);
        tile.performClick();
        // Returns null when the settings screen does not open.
        return driver.followUntil(com.zallalio.servicejdc.app.setting.setting_list.class, 1);
    }

    private static List<String> listTexts(ListView lv) {
        List<String> texts = new java.util.ArrayList<>();
        // Reads every adapter row, as rowTexts does, but for any ListView.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) AppDriver.collectTexts(lv.getAdapter().getView(i, null, lv), texts);
        return texts;
    }

    @Test
    public void theFormsDatabasesAreListedInTheSettingsAndItsRefreshDownloadsThem() {
        // The service visit report looks values up in the survey plan database.
        for (JsonElement f : backend.data().getAsJsonArray("form_forms")) {
            // extend_ids names the databases the form needs; z_survey_plan becomes one the app
            // must download.
            if ("SVC01".equals(f.getAsJsonObject().get("form_id").getAsString())) f.getAsJsonObject().add("extend_ids", JsonParser.parseString("[\"z_survey_plan\"]"));
        }
        report_list list = openFormNode();
        // The login's own job refresh downloads every waiting database once its reply is handled: let it end first
        // (its JobDataRefresh names alice's jobs).
        driver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "JobDataRefresh".equals(i.getAction()) && i.hasExtra("EXTRA_JOBSN")), 8000);
        refreshForms(list);
        // Finishes the list, so driver.back returns the screen beneath, whose bottom bar holds
        // More.
        list.finish();
        // Opens the settings from the screen beneath the finished list.
        com.zallalio.servicejdc.app.setting.setting_list settings = openSettings(driver.back());
        assertNotNull("the settings open", settings);
        // The form databases entry of the settings.
        settings.findViewById(R.id.setting_list_llExtendSQLite).performClick();
        com.zallalio.servicejdc.app.setting.setting_extend_sqlite page = driver.followUntil(com.zallalio.servicejdc.app.setting.setting_extend_sqlite.class, 1);
        assertNotNull("the form databases open", page);
        ListView rows = page.findViewById(R.id.setting_extend_sqlite_lvData);
        assertTrue(listTexts(rows).toString(), listTexts(rows).contains("z_survey_plan"));
        // A database not yet downloaded shows with the WaitDownload state.
        assertTrue("it waits for its download: " + listTexts(rows), listTexts(rows).stream().anyMatch(t -> t.endsWith("WaitDownload")));

        // The refresh downloads it; it waits to be taken into use.
        page.findViewById(R.id.include_head_bar_rlRight).performClick();
        // The refresh asks GetExtendSQLite and the row turns to WaitChange, so both are awaited.
        driver.waitFor(() -> backend.last("GetExtendSQLite") != null && listTexts(rows).stream().anyMatch(t -> t.endsWith("WaitChange")), 8000);
        // Only z_survey_plan is asked for.
        assertEquals("z_survey_plan", backend.last("GetExtendSQLite").form.get("extend_id"));
        assertTrue(listTexts(rows).toString(), listTexts(rows).stream().anyMatch(t -> t.endsWith("WaitChange")));
    }

    @Test
    public void aJobFormsPublicLinkIsDeletedFromItsLinkPage() {
        // The first public link of the Backend's data is given a code, link, owner and deadline,
        // then tied to job 5002 by its code.
        com.google.gson.JsonObject link = backend.data().getAsJsonArray("note_publinks").get(0).getAsJsonObject();
        link.addProperty("publink_code", "PL5002-SVC01");
        link.addProperty("publink_url", "https://forms.demo.example/p/PL5002-SVC01");
        link.addProperty("user_sn", "1001");
        link.addProperty("deadline_dttm", "2026-12-31 18:00:00");
        com.google.gson.JsonObject job = null;
        // Finds job 5002 in the Backend's data; the last match is kept.
        for (JsonElement j : backend.data().getAsJsonArray("sche_jobs")) if ("5002".equals(j.getAsJsonObject().get("job_sn").getAsString())) job = j.getAsJsonObject();
        // One unfilled public-link form makes the job's detail show the public links row.
        job.addProperty("publinkform_unfilled_count", 1);
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        bottomBarItem(first, first.getString(R.string.menu_Schedule)).findViewById(R.id.include_menu_dynamic_bar_item_btnFunc).performClick();
        com.zallalio.servicejdc.app.schedule.schedule_list jobs = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_list.class, 1);
        assertNotNull("the job list opens", jobs);
        ListView jobRows = jobs.findViewById(R.id.schedule_list_lvListData);
        // The job list loads after login; the job is then found by its title.
        driver.waitFor(() -> listTexts(jobRows).contains("Yearly check of the X-ray cooling unit"), 8000);
        // Rows are built from the adapter, so a job off screen is found too.
        for (int i = 0; i < jobRows.getAdapter().getCount(); i++) {
            View row = jobRows.getAdapter().getView(i, null, jobRows);
            // The tap goes to the row's data part, which holds the click listener.
            if (AppDriver.hasText(row, "Yearly check of the X-ray cooling unit")) row.findViewById(R.id.schedule_list_item_llListItemData).performClick();
        }
        Activity detail = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail.class, 1);
        assertNotNull("the job's detail opens", detail);
        // The public links row shows only after the detail loads the job.
        driver.waitFor(() -> detail.findViewById(R.id.schedule_detail_rlPublinkForm).getVisibility() == View.VISIBLE, 5000);
        detail.findViewById(R.id.schedule_detail_rlPublinkForm).performClick();
        Activity links = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_form_publink_list.class, 1);
        assertNotNull("the job's public links open", links);
        ListView linkRows = links.findViewById(R.id.schedule_detail_form_publink_list_lvListData);
        // The link list loads after it opens; tapChildRow only searches rows already laid out.
        driver.waitFor(() -> linkRows.getChildCount() > 0, 5000);
        // The link is listed under its form's name.
        tapChildRow(linkRows, "Service visit report");
        report_pdf_link page = driver.followUntil(report_pdf_link.class, 1);
        assertNotNull("the link's page opens", page);
        // Waits up to 3000 ms for the page to load its content.
        driver.settleUntilLoaded(3000);
        List<String> shown = AppDriver.visibleTexts(page);
        assertTrue(shown.toString(), shown.contains("https://forms.demo.example/p/PL5002-SVC01"));
        assertTrue("no validity is told without a date: " + shown, shown.stream().noneMatch(t -> t.toLowerCase().contains("valid until")));

        View linkText = page.findViewById(R.id.report_pdf_link_tvPdfLink);
        int[] linkAt = new int[2], shareAt = new int[2];
        // Window coordinates: the link text's bottom edge must not pass the Share button's top, or
        // the link would be cut off.
        linkText.getLocationInWindow(linkAt);
        page.findViewById(R.id.report_pdf_link_btnPdfShare).getLocationInWindow(shareAt);
        assertTrue("the link shows whole above Share: " + linkAt[1] + "+" + linkText.getHeight() + " > " + shareAt[1],
                linkAt[1] + linkText.getHeight() <= shareAt[1]);
        // Delete asks first, and the positive button confirms it.
        page.findViewById(R.id.report_pdf_link_btnDelete).performClick();
        android.app.Dialog confirm = driver.latestDialog(3000);
        assertNotNull("the delete is asked", confirm);
        ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.waitFor(page::isFinishing, 5000);
        assertTrue("the link's page closes: " + driver.dialogMessage(100), page.isFinishing());
        // The delete is recorded under its path and not under a short API name.
        Backend.Request deleted = backend.last("/APPAPI/Form/del_JobFormPublink.ashx");
        assertEquals("PL5002-SVC01", deleted.form.get("publink_code"));
        // The Backend clears the link's code in its own data when it deletes the link.
        assertEquals("", link.get("publink_code").getAsString());
        assertEquals(0, job.get("publinkform_unfilled_count").getAsInt());
    }

    /** Taps the shown row of a list that shows the text. */
    private static void tapChildRow(ListView lv, String text) {
        // Only laid-out rows are searched, unlike tapRow.
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (AppDriver.hasText(lv.getChildAt(i), text)) {
                // Turns the child index into the adapter position, as in tapDialogRow.
                int position = lv.getPositionForView(lv.getChildAt(i));
                lv.performItemClick(lv.getChildAt(i), position, lv.getItemIdAtPosition(position));
                return;
            }
        }
        // Fails when no shown row has the text.
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void aCheckFieldOnAnEmptyPhotoIsSentAsItsResult() {
        // The service visit report tells, once a customer is entered, whether its photo (I5) was taken.
        String check = JsonParser.parseString("{'check_conds': [{'cond': [{'id': 'I1', 'operator': 'notnull', 'value': ''},"
                + " {'id': 'I5', 'operator': 'isnull', 'value': ''}],"
                + " 'result': 'def:No photo', 'msg': ''}], 'check_else': 'def:Photo taken'}").toString();
        // The check field's definition, built with single quotes, which the lenient parser
        // accepts; toString writes the condition back as standard JSON.
        com.google.gson.JsonObject item = JsonParser.parseString("{'item_id': 'I6', 'item_field_id': 'photo_check', 'item_sn': '6',"
                + " 'item_type': 'cf', 'item_title': 'Photo check', 'item_required': 'N', 'item_options': [], 'attr_option_type': '',"
                + " 'is_group': '', 'item_attrs': [{'attr_id': 'check_condition'}]}").getAsJsonObject();
        // The condition goes in as a JSON string, the form attribute values take.
        item.getAsJsonArray("item_attrs").get(0).getAsJsonObject().addProperty("attr_value", check);
        // Only the Service visit report's first section gets the new item.
        for (JsonElement f : backend.data().getAsJsonArray("form_forms")) {
            if (!"SVC01".equals(f.getAsJsonObject().get("form_id").getAsString())) continue;
            // The item goes last in the first section of the first group.
            f.getAsJsonObject().getAsJsonArray("groups").get(0).getAsJsonObject().getAsJsonArray("sections")
                    .get(0).getAsJsonObject().getAsJsonArray("items").add(item);
        }
        report_list list = openFormNode();
        refreshForms(list);
        report_dynamicpage page = openNewForm(list, "Service visit report", "I1");

        // Only I1 is typed and no photo is taken, so both conditions hold: I1 not null and I5
        // null.
        type(page, "I1", "Harbor Cafe");
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        driver.waitFor(() -> backend.last("SendFormResult") != null, 8000);

        assertNotNull("the form was sent", backend.last("SendFormResult"));
        // The matched condition's result is sent with its def: prefix removed.
        assertEquals("No photo", sentValue("I6"));
    }
}
