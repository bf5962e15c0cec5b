/*
 * Drives the approval screens end to end under Robolectric. Each test logs in through AppDriver
 * and walks from the dashboard, a tab or the attendance page into the approvals list. It then
 * opens a document and acts on it: approve, reject, copy, reply, withdraw, revoke, batch work or
 * delegate settings. Afterwards it checks both the request the Backend recorded and the JSON
 * document data the Backend keeps. Helpers find views by walking the view tree, because repeated
 * rows and labels are often the only handle. A fresh Backend and AppDriver per test means no state
 * carries over, and seeding tests edit backend.data() before logging in.
 */
package com.zallalio.servicejdc.app.sign;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.signing.bpmtwo.agree.SigningAgreeSubmitActivity;
import com.zallalio.servicejdc.app.signing.signing_detail;
import com.zallalio.servicejdc.app.signing.signing_list;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The signing (approval) jobs, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SigningTest {
    /**
     * Made anew for every test by start(). Tests read it three ways: last(api) for the newest
     * request of one kind, received() for all of them, and data() for the document records the
     * requests change.
     */
    private Backend backend;
    /**
     * The tests move between screens only through this driver: logging in, following to the next
     * activity, waiting on conditions, pausing and pressing back.
     */
    private AppDriver driver;

    /**
     * Runs before every test, so each one starts from unedited backend data; the tests that add
     * copies or delegates to backend.data() depend on that.
     */
    @Before
    public void start() throws Exception {
        // The backend has to be running before any driver call logs in, hence it is started first.
        backend = Backend.start();
        driver = new AppDriver();
    }

    /**
     * JUnit runs this after every test, including failed ones, so a later test never meets the
     * previous test's backend.
     */
    @After
    public void stop() {
        backend.close();
    }

    //region helpers
    private void clickBottomBar(Activity screen, String label) {
        // The search starts at the decor view, so a bottom bar built from included layouts is
        // still found.
        View button = findBarButton(screen.getWindow().getDecorView(), label);
        // On failure, the message lists the screen's visible texts to show which labels were there
        // instead.
        assertNotNull("the bottom bar has " + label + ": " + AppDriver.visibleTexts(screen), button);
        // performClick calls the button's click listener directly, without simulated touch events.
        button.performClick();
    }

    /** The bottom-bar button next to the label with the given text. */
    private static View findBarButton(View view, String label) {
        // Depth-first search. A match is a view with the bar-label id whose text equals the label.
        // contentEquals compares character content, so a styled or spannable label text still
        // matches.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // The cast assumes every view with the label id is a TextView; a label with other
                // text falls through to the recursive search below.
                if (child.getId() == R.id.include_menu_dynamic_bar_item_tvFunc && label.contentEquals(((TextView) child).getText())) {
                    // Climbs from the label's own parent upward, asking each ancestor for a button
                    // id. findViewById also searches descendants, so the first ancestor that
                    // contains a bar button returns it. Starting at the label's group keeps the
                    // button of the same item ahead of buttons further away.
                    for (View v = group; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                        View btn = v.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc);
                        if (btn != null) return btn;
                    }
                }
                // No label in this child, so the search recurses into it; the first hit in child
                // order wins.
                View found = findBarButton(child, label);
                if (found != null) return found;
            }
        }
        // Reached when nothing under this view matched; clickBottomBar turns the null into an
        // assertion failure.
        return null;
    }

    /** The clickable view around the shown text (a dashboard tile, a list row...), or null. */
    private static View clickableWithText(View view, String text) {
        // A hidden view stops the search, and its children are not visited either, so text inside
        // a GONE or INVISIBLE subtree can never be tapped.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Walks up from the matching text to its nearest clickable ancestor, since the text
            // view itself is usually not the tile or row that handles taps. If no ancestor is
            // clickable, the climb ends with null and tap() fails.
            View v = view;
            while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            return v;
        }
        // Depth-first in child order: with two visible views showing the same text, the one
        // earlier in the tree is returned.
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
     * Taps by shown text, failing the test with the list of visible texts when nothing clickable
     * shows it.
     */
    private void tap(Activity screen, String text) {
        // Only the approvals list is scrolled first. Its ListView creates row views just for
        // positions on screen, so a row further down has no view to find until the list scrolls to
        // it.
        if (screen instanceof signing_list) scrollTo((signing_list) screen, text);
        View v = clickableWithText(screen.getWindow().getDecorView(), text);
        // The failure message lists what the screen did show, so a missing or renamed title is
        // easy to spot.
        assertNotNull("the screen shows " + text + ": " + AppDriver.visibleTexts(screen), v);
        v.performClick();
    }

    /** Logs in as alice, opens More and taps the approvals tile; returns the list once loaded. */
    private signing_list openList() {
        // All tests that call this with no arguments act as the default test user.
        return openList("alice", "alice123");
    }

    private signing_list openList(String user, String password) {
        // logIn gives the first screen after login; its bottom bar is the starting point for
        // reaching the dashboard.
        Activity first = driver.logIn("DEMO", user, password);
        clickBottomBar(first, "More");
        // The dashboard is expected as the very next screen started from the More button.
        Activity dashboard = driver.followUntil(com.zallalio.servicejdc.app.dashboard.dashboard_main.class, 1);
        assertNotNull("the dashboard opens", dashboard);
        // The tile is found by its label from resources rather than a literal, so the lookup
        // follows the app's own text.
        tap(dashboard, dashboard.getString(R.string.board_Signing));
        signing_list list = driver.followUntil(signing_list.class, 1);
        assertNotNull("the approvals list opens", list);
        // Waits, for up to 3000 ms, until the list request has reached the backend and the screen
        // shows some text. Reading titles earlier would meet an adapter with no documents yet.
        driver.waitFor(() -> backend.last("GetDocList") != null && AppDriver.visibleTexts(list).size() > 0, 3000);
        driver.settle(300);
        return list;
    }

    /** Opens the delegate settings from the approvals list's menu; returns them once their list is loaded. */
    private com.zallalio.servicejdc.app.signing.bpmtwo.delegate.DelegateSettingActivity openDelegateSettings() {
        signing_list list = openList();
        // The head bar's right item opens the list's menu as a pick-list dialog, which pick() then
        // reads.
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        // The menu entry is matched by its resource string, the same text the dialog shows.
        pick(list.getString(R.string.sign_list_more_set_delegate));
        com.zallalio.servicejdc.app.signing.bpmtwo.delegate.DelegateSettingActivity setting = driver.followUntil(com.zallalio.servicejdc.app.signing.bpmtwo.delegate.DelegateSettingActivity.class, 1);
        assertNotNull("the delegate settings open", setting);
        // The settings screen loads its list by request; the test waits until that request is
        // recorded before returning the screen.
        driver.waitFor(() -> backend.last("tc_GetMyDelegateSetList") != null, 3000);
        driver.settle(300);
        return setting;
    }

    /** Taps a document of the list and follows to its detail screen. */
    private <T extends Activity> T openDoc(signing_list list, String title, Class<T> screen) {
        // tap() scrolls the list to the title first, so documents below the fold can be opened
        // too.
        tap(list, title);
        T detail = driver.followUntil(screen, 1);
        assertNotNull(title + " opens", detail);
        // A longer pause than elsewhere, giving the detail screen time to show the fetched
        // document before callers assert on its texts.
        driver.settle(800);
        return detail;
    }

    /**
     * Linear search over the backend's sign_docs array by string id. It returns the JsonObject
     * held in that array, not a copy, so tests both read the state requests left there and edit it
     * before logging in. Without a matching id it gives null, and callers then fail on their first
     * get.
     */
    private JsonObject doc(String id) {
        for (JsonElement d : backend.data().getAsJsonArray("sign_docs")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) return d.getAsJsonObject();
        }
        return null;
    }

    /**
     * Sets the text directly with no key events; the cast assumes the id names an EditText on that
     * screen.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    //endregion

    /** The titles of the documents the list holds (its rows, shown or scrolled off). */
    private static List<String> listedTitles(signing_list list) {
        // Reads the adapter rather than the row views, so documents scrolled off screen are
        // counted as well.
        android.widget.ListView listView = list.findViewById(R.id.signing_list_lvData);
        List<String> titles = new java.util.ArrayList<>();
        // No adapter yet means the list has not been filled; the result is then an empty list, not
        // a failure.
        if (listView.getAdapter() == null) return titles;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            // Only document items are collected; any other kind of adapter item is skipped, so
            // titles hold documents only.
            if (item instanceof com.zallalio.servicejdc.app.info.item.ItemGetDocList) {
                titles.add(((com.zallalio.servicejdc.app.info.item.ItemGetDocList) item).getDoc_title());
            }
        }
        return titles;
    }

    /** Scrolls the list (as a user swipes) until the document with the given title shows. */
    private void scrollTo(signing_list list, String title) {
        // Finds the first adapter position whose document title equals the given title and selects
        // it, which brings that row on screen.
        android.widget.ListView listView = list.findViewById(R.id.signing_list_lvData);
        // With no adapter, or no matching title, this returns silently; the following lookup in
        // tap() then reports the missing text.
        if (listView.getAdapter() == null) return;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof com.zallalio.servicejdc.app.info.item.ItemGetDocList
                    && title.equals(((com.zallalio.servicejdc.app.info.item.ItemGetDocList) item).getDoc_title())) {
                // setSelection scrolls so that position is shown, creating its row view for the
                // tree search that follows.
                listView.setSelection(i);
                driver.settle(100);
                return;
            }
        }
    }

    /** In the shown pick list, picks the entry with the given text (or with it as one of its lines). */
    private void pick(String text) {
        // Takes the newest dialog, waiting for up to 3000 ms for one to appear; pick lists in this
        // app are dialogs holding a ListView.
        android.app.Dialog dialog = driver.latestDialog(3000);
        assertNotNull("a pick list is shown", dialog);
        // Pick lists come in two layouts with different list ids. The first is tried, then the
        // second; if neither is present, options stays null and the loop fails at once.
        android.widget.ListView options = dialog.findViewById(R.id.fragment_dialog_list_lv_data);
        if (options == null) options = dialog.findViewById(R.id.new_fragment_dialog_list_lv_data);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            Object item = options.getAdapter().getItem(i);
            // An entry matches in one of three ways: its shown data equals the text, its subject
            // equals the text, or its JSON subject holds the text as a whole JSON string.
            // JsonPrimitive.toString() quotes and escapes the text. So "Manager" becomes the
            // quoted form, which a value "Manager A" does not contain. A null JSON subject prints
            // as null and never matches.
            if (item instanceof com.zallalio.servicejdc.app.info.item.ItemListData
                    && (text.equals(((com.zallalio.servicejdc.app.info.item.ItemListData) item).getShowData())
                    || text.equals(((com.zallalio.servicejdc.app.info.item.ItemListData) item).getSubject())
                    || String.valueOf(((com.zallalio.servicejdc.app.info.item.ItemListData) item).getJSONSubject()).contains(new com.google.gson.JsonPrimitive(text).toString()))) {
                // Clicks through the list's item-click listener with a freshly made row view,
                // passing the position as both position and id.
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                driver.settle(200);
                return;
            }
        }
        // No entry matched, so the test fails with the missing text rather than silently doing
        // nothing.
        throw new AssertionError("the pick list has no " + text);
    }

    /**
     * The newest toast Robolectric recorded in this test, or null if none was shown; several
     * assertions use it both as a result and as a failure hint.
     */
    private static String toast() {
        CharSequence text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /**
     * Counts every received request to the given API. Tests take a count before an action and wait
     * for it to grow. This detects a new request even when one of the same API came earlier, which
     * last() alone cannot show.
     */
    private int count(String api) {
        int n = 0;
        for (Backend.Request r : backend.received()) if (r.api.equals(api)) n++;
        return n;
    }

    /** The shown views of a screen with the given id, top to bottom. */
    private static List<View> shownWithId(View view, int id, List<View> found) {
        // Pre-order walk that skips hidden views with their subtrees. It appends matches to the
        // passed list and returns that same list, so results come out in tree order, top to
        // bottom.
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) shownWithId(((ViewGroup) view).getChildAt(i), id, found);
        }
        return found;
    }

    /**
     * Returns the first visible instance of the type in depth-first order. Unlike the other
     * walkers, a hidden group's children are still searched; only the matched view itself must be
     * visible.
     */
    private static <T extends View> T firstOf(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a date field and, in the date dialog it opens, sets the date and confirms. */
    private void pickDate(Activity screen, int field, java.time.LocalDate date) {
        // Tapping the date field opens the app's date dialog, which the next step looks up as the
        // newest dialog.
        screen.findViewById(field).performClick();
        android.app.Dialog dialog = driver.latestDialog(3000);
        assertNotNull("a date dialog is shown", dialog);
        android.widget.DatePicker picker = firstOf(dialog.getWindow().getDecorView(), android.widget.DatePicker.class);
        assertNotNull("the date dialog has a date picker", picker);
        // DatePicker months count from zero while LocalDate months count from one, so January (1)
        // is passed as 0 and December (12) as 11.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // The dialog's own finish button confirms the date; without it the field keeps its old
        // value.
        dialog.findViewById(R.id.fragment_dialog_datetime_btn_finish).performClick();
        driver.settle(200);
    }

    /** In the batch reply list, scrolls to a copy and types the reply into its comment field. */
    private void replyInRow(Activity batch, int row, String reply) {
        ((android.widget.ListView) batch.findViewById(R.id.signing_cc_reply_batch_list_lvData)).setSelection(row);
        // setSelection just above scrolled the row into view so its comment field exists. Several
        // rows' fields may show at once, and row views are reused, so screen order does not tell
        // which row a field belongs to.
        driver.settle(100);
        // Each shown field carries its row index as a tag under tag_obj_idx.
        // Integer.valueOf(row).equals(...) is false for a missing tag, so untagged fields are
        // passed over.
        for (View field : shownWithId(batch.getWindow().getDecorView(), R.id.signing_cc_reply_batch_list_item_edtComment, new java.util.ArrayList<>())) {
            if (Integer.valueOf(row).equals(field.getTag(R.id.tag_obj_idx))) {
                ((EditText) field).setText(reply);
                driver.settle(100);
                return;
            }
        }
        // Fails if the row's field never showed, rather than typing into another row's field.
        throw new AssertionError("no comment field shows for copy " + row);
    }

    /** Taps a tab of the list and waits for its documents. */
    private void openTab(signing_list list, int tabButton, String docType) {
        // The count is taken before the tap, so the wait below ends only on the request this tab
        // switch causes.
        int before = count("GetDocList");
        list.findViewById(tabButton).performClick();
        driver.waitFor(() -> count("GetDocList") > before, 3000);
        driver.settle(300);
        // Each tab sends its own doc_type. In these tests waiting-for-me is 1, my applications 2,
        // approved-by-me 3 and the batch tab 5.
        assertEquals(docType, backend.last("GetDocList").form.get("doc_type"));
    }

    /** On the tab shown, opens the query panel, enters the period and queries. */
    private void queryPeriod(signing_list list, String from, String to) {
        // The filter icon shows the query panel with the two date fields and the query button.
        list.findViewById(R.id.signing_list_ivFilter).performClick();
        driver.settle(200);
        type(list, R.id.signing_list_edtDateStart, from);
        type(list, R.id.signing_list_edtDateEnd, to);
        // Counted after typing and just before the tap, so only the query's own list request ends
        // the wait.
        int before = count("GetDocList");
        list.findViewById(R.id.signing_list_btnQuery).performClick();
        driver.waitFor(() -> count("GetDocList") > before, 3000);
        driver.settle(300);
    }

    @Test
    public void theListShowsTheDocumentsWaitingForTheUser() {
        // The default tab, as the user arrives from the dashboard.
        signing_list list = openList();
        List<String> titles = listedTitles(list);

        // Arriving from the dashboard, the list asks for doc_type 1 without any tab tap.
        assertEquals("1", backend.last("GetDocList").form.get("doc_type"));
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList(
                "Purchase: spare pump", "Purchase: safety gloves", "Leave: Bob Lin 2024/05/20",
                "Overtime: Bob Lin 2024/05/18", "Purchase: ladder", "Purchase: tool kits")));
        // Exactly six, so any extra document, such as one the user sent or already approved, fails
        // the test.
        assertEquals("a document alice sent or approved already is not waiting for her", 6, titles.size());
        List<String> shown = AppDriver.visibleTexts(list);
        // The older-age group header, with its count of 6, must be the text directly above the
        // overtime document. So all six fall in that group, and the overtime one is the first row
        // under the header.
        assertTrue("grouped by age, the newest first: " + shown, shown.indexOf(list.getString(R.string.msg_List_GroupDate_Older) + " (6)") == shown.indexOf("Overtime: Bob Lin 2024/05/18") - 1);
    }

    @Test
    public void aDocumentsDetailShowsItsFormAndCommentLog() {
        // Opens a purchase document from the waiting list as the plain detail screen.
        signing_list list = openList();
        signing_detail detail = openDoc(list, "Purchase: safety gloves", signing_detail.class);
        List<String> texts = AppDriver.visibleTexts(detail);

        // The detail request's id carries the letter prefix as stored in sign_docs.
        assertEquals("D1002", backend.last("GetDocDetail").form.get("id"));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Bob Lin", "Safety gloves", "800")));

        // The comments button leads to the comment log screen for the same document.
        detail.findViewById(R.id.signing_detail_btnSignComments).performClick();
        Activity log = driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_comments.class, 1);
        assertNotNull("the comment log opens", log);
        driver.settle(500);
        // The texts are joined with a separator so one substring check covers every visible text,
        // including a comment split across views.
        assertTrue(AppDriver.visibleTexts(log).toString(), String.join("|", AppDriver.visibleTexts(log)).contains("Gloves for the field team"));
    }

    /** Approves the open document with the reason, choosing Bob Lin as the next step's approver; gives the approve screen. */
    private com.zallalio.servicejdc.app.signing.signing_detail_submit approve(signing_detail detail, String reason) {
        // The approve button of the plain detail screen leads to signing_detail_submit. The
        // dialogMessage in the failure message shows any dialog that appeared instead.
        detail.findViewById(R.id.signing_detail_btnSumitAgree).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_submit submit =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_submit.class, 1);
        assertNotNull("the approve screen opens: " + driver.dialogMessage(200), submit);
        // Tapping the next step's assign field loads candidate users; the 1500 ms pause lets that
        // list arrive before pick() reads the dialog.
        submit.findViewById(R.id.signing_detail_submit_item_edtNodeAssign).performClick();
        driver.settle(1500);
        // The next step's approver is chosen from the pick list before the reason is typed and
        // sent.
        pick("Bob Lin");
        type(submit, R.id.signing_detail_submit_edtReason, reason);
        submit.findViewById(R.id.signing_detail_submit_btnFinish).performClick();
        // Waits, for up to 5000 ms, until the screen finishes, which happens once the send has
        // been answered.
        driver.waitFor(submit::isFinishing, 5000);
        return submit;
    }

    @Test
    public void approvingSendsTheCommentAndTheChosenNextApprover() {
        signing_list list = openList();
        signing_detail detail = openDoc(list, "Purchase: safety gloves", signing_detail.class);
        com.zallalio.servicejdc.app.signing.signing_detail_submit submit = approve(detail, "Approved, buy them");

        // The app's request and its effect on the stored document are checked separately: first
        // the fields sent, then the node and assignment the backend recorded.
        Backend.Request sent = backend.last("SubmitDoc");
        assertNotNull(sent);
        assertEquals("D1002", sent.form.get("id"));
        assertEquals("Approved, buy them", sent.form.get("comment"));
        // The assign_data field is checked by containment only. It must mention the chosen user's
        // serial; its exact format is left open.
        assertTrue(sent.form.get("assign_data"), sent.form.get("assign_data").contains("1002"));
        // After the approval, the document's step index advanced to 2 and its assign map holds the
        // chosen user under the next step's key.
        assertEquals("the document moved to the manager", 2, doc("D1002").get("node").getAsInt());
        assertEquals("1002", doc("D1002").getAsJsonObject("assign").get("713").getAsString());
        assertTrue(submit.isFinishing());
    }

    /** The device turns: the screen is made again from the state it saved. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T turn(T screen) {
        // Simulates a rotation. The screen's saved state is collected into a bundle, then a new
        // instance of the same class is built from the same intent and set up with that bundle.
        // The old instance is not destroyed here; only the new one is returned and used.
        android.os.Bundle saved = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, saved);
        // The cast is unchecked because getClass() is typed as a wildcard Activity class; it holds
        // since the same class is rebuilt.
        T turned = (T) org.robolectric.Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(saved).get();
        driver.settle(300);
        return turned;
    }

    private SigningAgreeSubmitActivity openAgree() {
        // Acts as the second test user, for whom the tool-kits document waits.
        signing_list list = openList("bob", "bob123");
        signing_detail detail = openDoc(list, "Purchase: tool kits", signing_detail.class);
        // For this document, the same approve button leads to SigningAgreeSubmitActivity rather
        // than signing_detail_submit.
        detail.findViewById(R.id.signing_detail_btnSumitAgree).performClick();
        SigningAgreeSubmitActivity agree = driver.followUntil(SigningAgreeSubmitActivity.class, 1);
        assertNotNull("the approve screen opens: " + driver.dialogMessage(200), agree);
        driver.settle(300);
        return agree;
    }

    /** Sends the approval with its reason; the request that reached the server. */
    private Backend.Request approve(SigningAgreeSubmitActivity agree) {
        // The reason field is the shared labeled text input's content field, not a screen-specific
        // id.
        type(agree, R.id.view_labeled_text_input_edtContent, "Kits are needed");
        agree.findViewById(R.id.signing_agree_btnSend).performClick();
        driver.waitFor(agree::isFinishing, 5000);
        // If no request arrived, the latest toast in the message usually says why the send was
        // refused.
        Backend.Request sent = backend.last("SubmitDoc");
        assertNotNull("sent: " + toast(), sent);
        return sent;
    }

    @Test
    public void approvingASecondGenerationDocumentSendsTheReasonForItsStep() {
        SigningAgreeSubmitActivity agree = openAgree();
        // The approve screen must show the name of the step being approved.
        assertTrue(AppDriver.visibleTexts(agree).toString(), AppDriver.visibleTexts(agree).contains("Manager"));

        Backend.Request sent = approve(agree);
        // Unlike the plain documents, this one is sent by its bare number without the letter
        // prefix, together with the step's task serial.
        assertEquals("1007", sent.form.get("id"));
        assertEquals("Kits are needed", sent.form.get("comment"));
        assertEquals("713", sent.form.get("task_sn"));
        // This approval is the document's last step, so the backend marks it completed.
        assertEquals("the last step completes it", "completed", doc("D1007").get("status").getAsString());
    }

    @Test
    public void approvingASecondGenerationDocumentAfterTheScreenTurnsStillSendsIt() {
        // The rebuilt screen has only its saved state and intent, so the document id and task
        // serial must survive the turn for the send to carry them.
        Backend.Request sent = approve(turn(openAgree()));
        assertEquals("1007", sent.form.get("id"));
        assertEquals("713", sent.form.get("task_sn"));
    }

    @Test
    public void rejectingASecondGenerationDocumentReturnsItToTheChosenSignature() {
        signing_list list = openList("bob", "bob123");
        signing_detail detail = openDoc(list, "Purchase: tool kits", signing_detail.class);
        // Reject on this document opens SigningRejectActivity, which shows the current step and
        // offers earlier signatures to return to.
        detail.findViewById(R.id.signing_detail_btnReject).performClick();
        com.zallalio.servicejdc.app.signing.bpmtwo.reject.SigningRejectActivity reject =
                driver.followUntil(com.zallalio.servicejdc.app.signing.bpmtwo.reject.SigningRejectActivity.class, 1);
        assertNotNull("the reject screen opens", reject);
        // The start-node field shows the step the document is at now.
        assertEquals("Manager", ((TextView) reject.findViewById(R.id.activity_signing_reject_edtStartNode)).getText().toString());

        reject.findViewById(R.id.activity_signing_reject_edtReturnTo).performClick();
        // The return-to choices come from tc_AllowReturnSignature, so the test waits for that
        // request before picking.
        driver.waitFor(() -> backend.last("tc_AllowReturnSignature") != null, 3000);
        // The applicant entry is chosen; its signature id is what the reject request carries.
        pick("[Applicant]");
        type(reject, R.id.view_labeled_text_input_edtContent, "Wrong kit list");
        reject.findViewById(R.id.activity_signing_return_btnSend).performClick();
        driver.waitFor(reject::isFinishing, 5000);

        Backend.Request sent = backend.last("RejectDoc");
        assertNotNull("sent: " + toast(), sent);
        assertEquals("Wrong kit list", sent.form.get("comment"));
        assertEquals("9010", sent.form.get("bpm_signature_id"));
        // Returned to the applicant, the document's step index is back at 0.
        assertEquals("back to the applicant", 0, doc("D1007").get("node").getAsInt());
    }

    @Test
    public void sendingACopyKeepsItForTheChosenUser() {
        signing_list list = openList();
        signing_detail detail = openDoc(list, "Purchase: safety gloves", signing_detail.class);
        // The add-cc button opens a menu pick list; its copy entry leads to the submit screen in
        // copy mode.
        detail.findViewById(R.id.signing_detail_btnAddCc).performClick();
        driver.settle(300);
        pick(detail.getString(R.string.sign_detail_btn_more_cc));
        com.zallalio.servicejdc.app.signing.signing_detail_submit cc =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_submit.class, 1);
        assertNotNull("the copy screen opens", cc);
        // The user field opens a multi-choice list. After picking, the dialog's finish button must
        // be pressed to apply the choice.
        cc.findViewById(R.id.signing_detail_submit_edtAddUser).performClick();
        pick("Bob Lin");
        // Takes the newest dialog, waiting up to 1000 ms; if it has already closed, this line
        // fails with a null pointer.
        driver.latestDialog(1000).findViewById(R.id.fragment_dialog_list_btn_finish).performClick();
        driver.settle(200);
        type(cc, R.id.signing_detail_submit_edtReason, "Please check the glove size");
        cc.findViewById(R.id.signing_detail_submit_btnFinish).performClick();
        driver.waitFor(cc::isFinishing, 5000);

        Backend.Request sent = backend.last("CcDoc");
        assertNotNull(sent);
        assertEquals("1002", sent.form.get("id"));
        // The first entry of the document's cc array must record the chosen user as recipient and
        // the typed text as its comment.
        JsonObject kept = doc("D1002").getAsJsonArray("cc").get(0).getAsJsonObject();
        assertEquals("1002", kept.get("to_sn").getAsString());
        assertEquals("Please check the glove size", kept.get("comment").getAsString());
        assertTrue("sent: " + toast(), cc.isFinishing());
    }

    @Test
    public void aDelegateForOneFormSeesOnlyThatFormsDocuments() {
        // alice hands her purchase requests (only) to bob from today on.
        JsonObject set = backend.data().getAsJsonArray("sign_delegates").get(0).getAsJsonObject();
        // The first stored delegate setting is moved to cover today through a week ahead before
        // logging in, so the list request sees it as active, whatever day the test runs.
        set.addProperty("s_date", java.time.LocalDate.now().toString());
        set.addProperty("e_date", java.time.LocalDate.now().plusDays(7).toString());
        // The delegate, the second test user, logs in; the delegator's documents then show as a
        // separate row in the delegate's list.
        signing_list list = openList("bob", "bob123");
        // The row text is the resource string formatted with the delegator's shown name and a
        // count of 2, the number of delegated documents expected.
        tap(list, list.getString(R.string.sign_list_txt_other, "Alice Chen", "2"));
        driver.settle(300);

        assertEquals("not her leave and overtime", new java.util.TreeSet<>(java.util.Arrays.asList("Purchase: safety gloves", "Purchase: spare pump")),
                new java.util.TreeSet<>(listedTitles(list)));
        signing_detail detail = openDoc(list, "Purchase: safety gloves", signing_detail.class);
        // Opening a delegated document sends the delegator's serial in delegate_for_user_sn.
        assertEquals("1001", backend.last("GetDocDetail").form.get("delegate_for_user_sn"));
        // The approve button stays visible, so the delegate can act on the delegator's behalf.
        assertEquals("bob may approve it for alice", View.VISIBLE, detail.findViewById(R.id.signing_detail_btnSumitAgree).getVisibility());
    }

    @Test
    public void theSenderOfACopyReadsItsReply() {
        signing_list list = openList();
        // The document the user sent lies in the fixed query period, not the default one, so the
        // tab is queried for that period before opening.
        openTab(list, R.id.signing_list_btnMyReport, "2");
        queryPeriod(list, "2024-05-01", "2024-05-31");
        Activity read = readReplies(openDoc(list, "Purchase: van tyres", signing_detail.class));
        assertTrue(AppDriver.visibleTexts(read).toString(), String.join("|", AppDriver.visibleTexts(read)).contains("205/65 R16"));
    }

    /** On the open document, taps Replies; gives the replies screen once shown. */
    private Activity readReplies(Activity detail) {
        // Reads the replies to copies this user sent; the replies screen shows their texts.
        detail.findViewById(R.id.signing_detail_btnRead_reply_cc).performClick();
        Activity read = driver.followUntil(com.zallalio.servicejdc.app.signing.SigningReadCommentList.class, 1);
        assertNotNull("the replies open", read);
        driver.settle(300);
        return read;
    }

    @Test
    public void twoCopiesToReplyToAreListedAndEachIsAnsweredOnItsOwn() {
        signing_list list = openList();
        // This document holds two copies addressed to the default user, so the reply button opens
        // a list of copies instead of a reply screen.
        signing_detail detail = openDoc(list, "Purchase: spare pump", signing_detail.class);
        detail.findViewById(R.id.signing_detail_btnReply_cc).performClick();
        Activity copies = driver.followUntil(com.zallalio.servicejdc.app.signing.SigningCCReplyList.class, 1);
        assertNotNull("the copies list opens", copies);
        driver.settle(300);
        assertTrue(AppDriver.visibleTexts(copies).toString(),
                AppDriver.visibleTexts(copies).containsAll(java.util.Arrays.asList("Check the pump model", "Check the delivery date")));

        android.widget.ListView rows = copies.findViewById(R.id.signing_cc_reply_list_lvData);
        // getChildAt(1) is the second row only while the list is scrolled to its top, which holds
        // right after it opens.
        rows.performItemClick(rows.getChildAt(1), 1, 1); // the second copy: the delivery date
        com.zallalio.servicejdc.app.signing.signing_detail_cc_reply reply =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_cc_reply.class, 1);
        assertNotNull("the reply screen opens", reply);
        type(reply, R.id.signing_detail_cc_reply_edtReason, "Delivery on Friday is fine");
        reply.findViewById(R.id.signing_detail_cc_reply_btnFinish).performClick();
        driver.waitFor(reply::isFinishing, 5000);

        // The reply names the second copy by its cc id.
        assertEquals("8005", backend.last("ReplyCC").form.get("bpm_cc_id"));
        // Only the second cc entry gets the reply; the first one's reply stays JSON null, so the
        // copies are answered one by one.
        assertEquals("Delivery on Friday is fine", doc("D1001").getAsJsonArray("cc").get(1).getAsJsonObject().get("reply").getAsString());
        assertTrue("the other copy still waits", doc("D1001").getAsJsonArray("cc").get(0).getAsJsonObject().get("reply").isJsonNull());
    }

    @Test
    public void aCopyAnsweredFromTheListStaysOffItWhenTheListIsMadeAgain() {
        signing_list list = openList();
        signing_detail detail = openDoc(list, "Purchase: spare pump", signing_detail.class);
        detail.findViewById(R.id.signing_detail_btnReply_cc).performClick();
        Activity copies = driver.followUntil(com.zallalio.servicejdc.app.signing.SigningCCReplyList.class, 1);
        assertNotNull("the copies list opens", copies);
        driver.settle(300);
        android.widget.ListView rows = copies.findViewById(R.id.signing_cc_reply_list_lvData);
        // The same second copy as in the test above is answered, leaving the first unanswered.
        rows.performItemClick(rows.getChildAt(1), 1, 1); // the second copy: the delivery date
        com.zallalio.servicejdc.app.signing.signing_detail_cc_reply reply =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_cc_reply.class, 1);
        type(reply, R.id.signing_detail_cc_reply_edtReason, "Delivery on Friday is fine");
        reply.findViewById(R.id.signing_detail_cc_reply_btnFinish).performClick();
        driver.waitFor(reply::isFinishing, 5000);
        // Back from the reply screen returns to the copies list, which is the screen turned next.
        driver.back();
        driver.settle(300);

        // Rebuilt from saved state, the copies list must not bring back the copy that was answered
        // after it first loaded.
        Activity turned = turn(copies);
        List<String> shown = AppDriver.visibleTexts(turned);
        assertTrue(shown.toString(), shown.contains("Check the pump model") && !shown.contains("Check the delivery date"));
    }

    @Test
    public void theCommentOfASignerWhoChangedTheFormOpensItsChangeLog() {
        signing_list list = openList();
        // The approved-by-me tab holds documents the user already signed; the fixed period is
        // queried to reach the boots document.
        openTab(list, R.id.signing_list_btnIApproved, "3");
        queryPeriod(list, "2024-05-01", "2024-05-31");
        signing_detail detail = openDoc(list, "Purchase: work boots", signing_detail.class);
        detail.findViewById(R.id.signing_detail_btnSignComments).performClick();
        Activity comments = driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_comments.class, 1);
        assertNotNull("the comment log opens", comments);
        driver.settle(500);
        // Each comment row may have a change-log button; only visible ones are collected, in row
        // order.
        List<View> logs = shownWithId(comments.getWindow().getDecorView(), R.id.signing_detail_comments_item_btnLog, new java.util.ArrayList<>());
        // Exactly one signer changed the form, so exactly one log button may show.
        assertEquals("only alice's first approval changed the form", 1, logs.size());
        logs.get(0).performClick();
        Activity log = driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_comments_log.class, 1);
        assertNotNull("the change log opens", log);
        driver.settle(300);
        // The change log is a WebView; Robolectric's shadow reports the last URL it was told to
        // load.
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) log.findViewById(R.id.signing_detail_comments_log_wvLog)).getLastLoadedUrl();
        // The URL must end with the change-log handler path, carrying the document's number and
        // the changing signature's id.
        assertTrue(url, url.endsWith("/APPAPI/WorkFlow/getDocChangedLogs.ashx?id=1006&bpm_signature_id=9008"));
    }

    /** On the open document, More > Consult: adds Bob Lin to the Supervisor step with the reason; gives the consult screen. */
    private com.zallalio.servicejdc.app.signing.signing_detail_submit consultBob(Activity detail, String reason) {
        // The same add-cc button's menu has an in-place entry that opens the submit screen for
        // adding a signer.
        detail.findViewById(R.id.signing_detail_btnAddCc).performClick();
        driver.settle(300);
        pick(detail.getString(R.string.sign_detail_btn_more_inplace));
        com.zallalio.servicejdc.app.signing.signing_detail_submit add =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_submit.class, 1);
        assertNotNull("the add-a-signer screen opens", add);
        add.findViewById(R.id.signing_detail_submit_edtAddNode).performClick();
        // The step is chosen first; the user list that follows is for that step.
        pick("Supervisor");
        driver.settle(1000); // the screen ignores a tap within a moment of the last one
        add.findViewById(R.id.signing_detail_submit_edtAddUser).performClick();
        // The user list is fetched by GetBPMUserList; waiting for that request keeps pick() from
        // reading an empty dialog.
        driver.waitFor(() -> backend.last("GetBPMUserList") != null, 3000);
        pick("Bob Lin");
        // As with copies, the multi-choice user list applies only after its finish button.
        driver.latestDialog(1000).findViewById(R.id.fragment_dialog_list_btn_finish).performClick();
        driver.settle(200);
        type(add, R.id.signing_detail_submit_edtReason, reason);
        add.findViewById(R.id.signing_detail_submit_btnFinish).performClick();
        driver.waitFor(add::isFinishing, 5000);
        return add;
    }

    @Test
    public void addingASignerToMyStepHandsItToHimFirst() {
        signing_list list = openList();
        com.zallalio.servicejdc.app.signing.signing_detail_submit add =
                consultBob(openDoc(list, "Purchase: safety gloves", signing_detail.class), "Bob knows the glove sizes");

        Backend.Request sent = backend.last("tc_AddSignTask");
        assertNotNull("sent: " + toast(), sent);
        // The add-sign request carries type 1, the chosen step's node id and the chosen user's
        // serial.
        assertEquals("1", sent.form.get("type"));
        assertEquals("712", sent.form.get("node_id"));
        assertEquals("1002", sent.form.get("to_user"));
        // The backend lists the added user first under that step's key in the document's added
        // map.
        assertEquals("bob signs the step first", "1002", doc("D1002").getAsJsonObject("added").getAsJsonArray("712").get(0).getAsString());
        assertTrue(add.isFinishing());
    }

    @Test
    public void anOvertimeDocumentIsConsultedFromItsMoreButtonToo() {
        signing_list list = openList();
        // Overtime documents open in signing_detail_JDCAttendance, yet the same More-button path
        // adds a signer.
        consultBob(openDoc(list, "Overtime: Bob Lin 2024/05/18", com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance.class), "Bob knows the hours");
        assertEquals("sent: " + toast(), "1008", backend.last("tc_AddSignTask").form.get("id"));
        assertEquals("bob signs the step first", "1002", doc("D1008").getAsJsonObject("added").getAsJsonArray("732").get(0).getAsString());
    }

    @Test
    public void rejectingSendsTheReasonAndAnEmptyReasonIsRefused() {
        signing_list list = openList();
        signing_detail detail = openDoc(list, "Purchase: safety gloves", signing_detail.class);
        detail.findViewById(R.id.signing_detail_btnReject).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_reject reject =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_reject.class, 1);
        assertNotNull("the reject screen opens", reject);

        // The first tap comes with an empty reason field.
        reject.findViewById(R.id.signing_detail_reject_btnFinish).performClick();
        driver.settle(300);
        // The screen answers with its empty-reason message from resources.
        assertEquals(reject.getString(R.string.sign_detail_reject_msg_reason_empty), toast());
        // last() gives null for an API never received, so no reject request left the app.
        assertEquals(null, backend.last("RejectDoc"));

        driver.settle(1000); // the screen ignores a second tap on the same button within a second
        type(reject, R.id.signing_detail_reject_edtReason, "Too expensive");
        reject.findViewById(R.id.signing_detail_reject_btnFinish).performClick();
        driver.waitFor(reject::isFinishing, 5000);

        Backend.Request sent = backend.last("RejectDoc");
        assertNotNull(sent);
        assertEquals("D1002", sent.form.get("id"));
        assertEquals("Too expensive", sent.form.get("comment"));
        // The reject request names the current signature by its id, as stored for the document.
        assertEquals("9002", sent.form.get("bpm_signature_id"));
        // A plain reject sends the document back to the applicant, step index 0.
        assertEquals("back to the applicant", 0, doc("D1002").get("node").getAsInt());
        assertTrue(reject.isFinishing());
    }

    @Test
    public void aLeaveRequestIsApprovedTheSameWay() {
        signing_list list = openList();
        com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance detail =
                openDoc(list, "Leave: Bob Lin 2024/05/20", com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance.class);
        assertEquals("D1005", backend.last("GetDocDetail").form.get("id"));
        // A leave request uses the same approve button and submit screen as a purchase.
        detail.findViewById(R.id.signing_detail_btnSumitAgree).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_submit submit =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_submit.class, 1);
        assertNotNull("the approve screen opens: " + driver.dialogMessage(200), submit);

        // No next approver is picked here, unlike the approve helper, since this is the document's
        // last step.
        type(submit, R.id.signing_detail_submit_edtReason, "Approved");
        submit.findViewById(R.id.signing_detail_submit_btnFinish).performClick();
        driver.waitFor(submit::isFinishing, 5000);

        Backend.Request sent = backend.last("SubmitDoc");
        assertNotNull(sent);
        assertEquals("D1005", sent.form.get("id"));
        assertEquals("Approved", sent.form.get("comment"));
        // The approval completes the document in the backend.
        assertEquals("the last step completes it", "completed", doc("D1005").get("status").getAsString());
    }

    @Test
    public void searchingMyApplicationsByPeriodListsTheDocumentsSentThen() {
        signing_list list = openList();
        openTab(list, R.id.signing_list_btnMyReport, "2");
        // With the tab's default period, nothing the user sent falls in range, so the adapter
        // holds no documents.
        assertTrue("none sent in the last two weeks: " + listedTitles(list), listedTitles(list).isEmpty());

        queryPeriod(list, "2024-05-01", "2024-05-31");

        // The query's period goes out as s_date and e_date on the list request, next to the tab's
        // doc_type.
        Backend.Request sent = backend.last("GetDocList");
        assertEquals("2", sent.form.get("doc_type"));
        assertEquals("2024-05-01", sent.form.get("s_date"));
        assertEquals("2024-05-31", sent.form.get("e_date"));
        assertEquals(java.util.Arrays.asList("Purchase: van tyres"), listedTitles(list));
        // The result line shows the period, joined by a tilde, and the number of documents found.
        assertTrue(AppDriver.visibleTexts(list).toString(),
                AppDriver.visibleTexts(list).contains("2024-05-01 ~ 2024-05-31: 1 documents found."));
    }

    @Test
    public void withdrawingMyApprovalSendsTheReasonAndAnEmptyReasonIsRefused() {
        signing_list list = openList();
        openTab(list, R.id.signing_list_btnMyReport, "2");
        queryPeriod(list, "2024-05-01", "2024-05-31");
        signing_detail detail = openDoc(list, "Purchase: van tyres", signing_detail.class);
        // Withdraw takes back the user's own last approval of a sent document.
        detail.findViewById(R.id.signing_detail_btnWithdraw).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_withdraw withdraw =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_withdraw.class, 1);
        assertNotNull("the withdraw screen opens", withdraw);

        // As with reject, an empty reason is refused by a toast and no request is sent.
        withdraw.findViewById(R.id.signing_detail_withdraw_btnFinish).performClick();
        driver.settle(300);
        assertEquals(withdraw.getString(R.string.sign_detail_withdraw_msg_reason_empty), toast());
        assertEquals(null, backend.last("WithdrawDoc"));

        driver.settle(1000); // the screen ignores a second tap on the same button within a second
        type(withdraw, R.id.signing_detail_withdraw_edtReason, "Wrong tyre size");
        withdraw.findViewById(R.id.signing_detail_withdraw_btnFinish).performClick();
        driver.waitFor(withdraw::isFinishing, 5000);

        Backend.Request sent = backend.last("WithdrawDoc");
        assertNotNull(sent);
        assertEquals("D1003", sent.form.get("id"));
        assertEquals("Wrong tyre size", sent.form.get("comment"));
        // The withdrawal names the signature being taken back by its id.
        assertEquals("9004", sent.form.get("bpm_signature_id"));
        // The document goes back to the user's own step, index 1.
        assertEquals("back at alice's step", 1, doc("D1003").get("node").getAsInt());
        assertEquals(withdraw.getString(R.string.sign_detail_withdraw_msg_success), toast());
        assertTrue(withdraw.isFinishing());

        // Back from the withdraw screen: the detail has already finished itself after the
        // withdrawal.
        driver.back();
        assertTrue("the document closes after the withdrawal", detail.isFinishing());
        // Counted before the second back so the wait below ends on the list's own reload.
        int loads = count("GetDocList");
        driver.back();
        driver.waitFor(() -> count("GetDocList") > loads, 3000);
        driver.settle(300);
        // The reloaded list must show the document as waiting at the supervisor step again.
        assertTrue("the list shows it back at alice's step: " + AppDriver.visibleTexts(list),
                AppDriver.visibleTexts(list).contains("Waiting: Supervisor"));
    }

    @Test
    public void anAddedSignerWhoWithdrawsHisApprovalHasTheDocumentToApproveAgain() {
        // Seeds the stored document so the second test user counts as an added signer of its first
        // step before logging in.
        doc("D1002").add("added", com.google.gson.JsonParser.parseString("{\"712\": [\"1002\"]}")); // alice added bob to her step
        signing_list list = openList("bob", "bob123");
        signing_detail detail = openDoc(list, "Purchase: safety gloves", signing_detail.class);
        // The approve helper is reused, so the next step's approver is picked as in the plain
        // approval.
        approve(detail, "Sizes checked");
        // Two backs leave the submit flow and the detail, returning to the list that is still
        // open.
        driver.back();
        driver.back();
        driver.settle(300);

        openTab(list, R.id.signing_list_btnMyReport, "2");
        queryPeriod(list, "2024-05-01", "2024-05-31");
        // The signed document now shows under my applications within the fixed period, where
        // withdraw is offered.
        detail = openDoc(list, "Purchase: safety gloves", signing_detail.class);
        detail.findViewById(R.id.signing_detail_btnWithdraw).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_withdraw withdraw =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_withdraw.class, 1);
        assertNotNull("the withdraw screen opens", withdraw);
        type(withdraw, R.id.signing_detail_withdraw_edtReason, "Wrong glove size");
        withdraw.findViewById(R.id.signing_detail_withdraw_btnFinish).performClick();
        driver.waitFor(withdraw::isFinishing, 5000);
        assertEquals(withdraw.getString(R.string.sign_detail_withdraw_msg_success), toast());
        driver.back();
        driver.back();
        driver.settle(300);

        // After the withdrawal, the document must be back in the user's waiting tab.
        openTab(list, R.id.signing_list_btnWaitSign, "1");
        assertTrue("back in bob's list: " + listedTitles(list), listedTitles(list).contains("Purchase: safety gloves"));
    }

    @Test
    public void revokingACompletedDocumentIApprovedSendsTheReason() {
        signing_list list = openList();
        openTab(list, R.id.signing_list_btnIApproved, "3");
        queryPeriod(list, "2024-05-01", "2024-05-31");
        signing_detail detail = openDoc(list, "Purchase: work boots", signing_detail.class);
        // Revoke applies to a completed document the user approved; its screen asks for a reason.
        detail.findViewById(R.id.signing_detail_btnRevoke).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_revoke revoke =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_revoke.class, 1);
        assertNotNull("the revoke screen opens", revoke);

        type(revoke, R.id.signing_detail_revoke_edtReason, "Boots were never delivered");
        revoke.findViewById(R.id.signing_detail_revoke_btnFinish).performClick();
        driver.waitFor(revoke::isFinishing, 5000);

        Backend.Request sent = backend.last("RevokeDoc");
        assertNotNull(sent);
        assertEquals("D1006", sent.form.get("id"));
        assertEquals("Boots were never delivered", sent.form.get("comment"));
        // The backend marks the document revoked, and the screen confirms with its success toast.
        assertEquals("revoked", doc("D1006").get("status").getAsString());
        assertEquals(revoke.getString(R.string.sign_detail_revoke_msg_success), toast());
    }

    /**
     * On the open document, taps CC reply (picking the sender's first copy when the document has several), checks the
     * copy's sender and message show and sends the reply; gives the reply screen.
     */
    private com.zallalio.servicejdc.app.signing.signing_detail_cc_reply replyToCopy(Activity detail, boolean several, String from, String message, String answer) {
        // The reply button's result depends on how many copies wait. With one, the reply screen
        // opens directly; with several, a pick list of senders shows first.
        detail.findViewById(R.id.signing_detail_btnReply_cc).performClick();
        if (several) pick(from);
        com.zallalio.servicejdc.app.signing.signing_detail_cc_reply reply =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_cc_reply.class, 1);
        assertNotNull("the reply screen opens", reply);
        List<String> texts = AppDriver.visibleTexts(reply);
        // The screen must still be open and show both the sender and the copy's message. If it
        // closed early, the toast in the message tells why.
        assertTrue(texts + " " + toast(), !reply.isFinishing() && texts.containsAll(java.util.Arrays.asList(from, message)));

        type(reply, R.id.signing_detail_cc_reply_edtReason, answer);
        reply.findViewById(R.id.signing_detail_cc_reply_btnFinish).performClick();
        driver.waitFor(reply::isFinishing, 5000);
        return reply;
    }

    @Test
    public void replyingToACopySentToMeSendsTheReply() {
        signing_list list = openList();
        com.zallalio.servicejdc.app.signing.signing_detail_cc_reply reply =
                replyToCopy(openDoc(list, "Purchase: ladder", signing_detail.class), false, "Bob Lin", "For your information", "Noted, the ladder is fine");

        Backend.Request sent = backend.last("ReplyCC");
        assertNotNull(sent);
        assertEquals("1004", sent.form.get("id"));
        // The reply request names the copy by its cc id alongside the document number.
        assertEquals("8001", sent.form.get("bpm_cc_id"));
        assertEquals("Noted, the ladder is fine", sent.form.get("comment"));
        // The backend stores the reply text on the copy itself.
        assertEquals("Noted, the ladder is fine", doc("D1004").getAsJsonArray("cc").get(0).getAsJsonObject().get("reply").getAsString());
        assertEquals(reply.getString(R.string.sign_detail_cc_reply_msg_success), toast());
    }

    @Test
    public void aCopyOfAnOvertimeDocumentIsAnsweredToo() {
        // Seeds an unanswered copy that needs a reply, added to the overtime document before
        // login, so it is waiting when the recipient opens it.
        doc("D1008").getAsJsonArray("cc").add(com.google.gson.JsonParser.parseString("{\"bpm_cc_id\": 8010, \"from_sn\": \"1001\", \"to_sn\": \"1002\", "
                + "\"comment\": \"Are the hours right?\", \"dttm\": \"2024-05-20 08:30\", \"reply_required\": true, \"reply\": null}")); // alice copied it to bob
        signing_list list = openList("bob", "bob123");
        replyToCopy(openDoc(list, "Overtime: Bob Lin 2024/05/18", com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance.class),
                false, "Alice Chen", "Are the hours right?", "Yes, four hours");
        // The reply is stored on the copy just added, the first in that document's cc array.
        assertEquals("sent: " + toast(), "Yes, four hours", doc("D1008").getAsJsonArray("cc").get(0).getAsJsonObject().get("reply").getAsString());
    }

    @Test
    public void theSenderOfALeaveDocumentsCopyReadsItsReplyAndTwoCopiesToMeAreAnsweredOneAfterTheOther() {
        com.google.gson.JsonArray copies = doc("D1005").getAsJsonArray("cc");
        // Seeds one answered copy sent by the default user, then two unanswered copies addressed
        // to the default user. The loop makes the two with different ids and messages.
        copies.add(com.google.gson.JsonParser.parseString("{\"bpm_cc_id\": 8011, \"from_sn\": \"1001\", \"to_sn\": \"1002\", \"comment\": \"Who stands in?\", "
                + "\"dttm\": \"2024-05-07 09:00\", \"reply_required\": true, \"reply\": \"Carl stands in\"}")); // alice's copy to bob, answered
        for (String copy : new String[]{"8012, \"comment\": \"The doctor's note follows\"", "8013, \"comment\": \"Please approve by Friday\""}) {
            copies.add(com.google.gson.JsonParser.parseString("{\"bpm_cc_id\": " + copy + ", \"from_sn\": \"1002\", \"to_sn\": \"1001\", "
                    + "\"dttm\": \"2024-05-07 10:00\", \"reply_required\": true, \"reply\": null}")); // bob's two copies to alice
        }
        Activity detail = openDoc(openList(), "Leave: Bob Lin 2024/05/20", com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance.class);
        Activity read = readReplies(detail);
        // The replies screen shows the answer to the copy this user sent.
        assertTrue(AppDriver.visibleTexts(read).toString(), AppDriver.visibleTexts(read).contains("Carl stands in"));
        // The head bar's left item leaves the replies screen; the back that follows leaves the
        // next screen in the stack.
        read.findViewById(R.id.include_head_bar_rlLeft).performClick();
        driver.back();

        // Counted before replying, so the detail reload after the reply can be detected.
        int loads = count("GetDocDetail");
        // With two copies waiting, the sender is picked from the list; this answers the first of
        // the two.
        replyToCopy(detail, true, "Bob Lin", "The doctor's note follows", "Note received");
        driver.back();
        driver.waitFor(() -> count("GetDocDetail") > loads, 3000);
        driver.settle(500);
        // After the reply, the detail must fetch the document again and stay open instead of
        // closing.
        assertTrue("the document reloads and stays open", count("GetDocDetail") > loads && !detail.isFinishing());
        // Only one copy now waits, so the reply screen opens with no pick list.
        replyToCopy(detail, false, "Bob Lin", "Please approve by Friday", "I will");
        // The last two cc entries are the two copies appended above, whatever the seed data held
        // before, so each must carry its own reply.
        assertEquals("Note received", copies.get(copies.size() - 2).getAsJsonObject().get("reply").getAsString());
        assertEquals("I will", copies.get(copies.size() - 1).getAsJsonObject().get("reply").getAsString());
    }

    @Test
    public void approvingSeveralAtOnceSendsThemAsOneBatch() {
        signing_list list = openList();
        // The head bar's menu has a batch entry; choosing it turns row taps into selections
        // instead of opening documents.
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        pick(list.getString(R.string.sign_batch_Title));
        tap(list, "Leave: Bob Lin 2024/05/20");
        tap(list, "Overtime: Bob Lin 2024/05/18");
        driver.settle(1000); // the head bar's button ignores a second tap within a second
        // In batch mode, the same head bar item opens the batch approve screen for the chosen
        // rows.
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_batch_submit submit =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_batch_submit.class, 1);
        assertNotNull("the batch approve screen opens", submit);

        type(submit, R.id.signing_detail_submit_edtReason, "Approved together");
        submit.findViewById(R.id.signing_detail_submit_btnFinish).performClick();
        driver.waitFor(submit::isFinishing, 5000);

        Backend.Request sent = backend.last("tc_BatchSubmitDoc");
        assertNotNull(sent);
        assertEquals("Approved together", sent.form.get("comment"));
        // The batch goes as one request whose data must mention both chosen documents.
        assertTrue(sent.form.get("data"), sent.form.get("data").contains("D1005") && sent.form.get("data").contains("D1008"));
        assertEquals("completed", doc("D1005").get("status").getAsString());
        assertEquals("completed", doc("D1008").get("status").getAsString());
        // A document that was not chosen stays running.
        assertEquals("not chosen, still waiting", "running", doc("D1001").get("status").getAsString());
        String batchId = doc("D1005").getAsJsonObject("batch").get("batch_id").getAsString();
        // The success toast is formatted with the batch title and the batch id the backend stored
        // on the document, so it is read back from there.
        assertEquals(submit.getString(R.string.sign_list_msg_send_batch_data_success, submit.getString(R.string.sign_batch_Title), batchId), toast());
    }

    @Test
    public void replyingToSeveralCopiesAtOnceSendsEachReply() {
        signing_list list = openList();
        signing_detail detail = openDoc(list, "Purchase: tool kits", signing_detail.class);
        detail.findViewById(R.id.signing_detail_btnReply_cc).performClick();
        com.zallalio.servicejdc.app.signing.bpmtwo.batchcc.signingCCReplyBatchList batch =
                driver.followUntil(com.zallalio.servicejdc.app.signing.bpmtwo.batchcc.signingCCReplyBatchList.class, 1);
        assertNotNull("the batch reply screen opens", batch);
        driver.settle(300);
        assertTrue(AppDriver.visibleTexts(batch).toString(),
                AppDriver.visibleTexts(batch).containsAll(java.util.Arrays.asList("Check the kit list", "Check the price")));

        // Sending with nothing selected is refused with the select-at-least-one toast.
        batch.findViewById(R.id.signing_cc_reply_batch_list_btnSend).performClick();
        driver.settle(300);
        assertEquals("none chosen", batch.getString(R.string.msg_select_at_least_one), toast());

        // Select-all chooses both copies before replies are typed row by row.
        batch.findViewById(R.id.signing_cc_reply_batch_list_llSelectAll).performClick();
        driver.settle(300);
        replyInRow(batch, 0, "Kit list is fine");
        replyInRow(batch, 1, "Price is fine");
        driver.settle(1000); // the screen ignores a second tap on the same button within a second
        batch.findViewById(R.id.signing_cc_reply_batch_list_btnSend).performClick();
        driver.waitFor(batch::isFinishing, 5000);

        Backend.Request sent = backend.last("tc_BatchReplyAddSignCC");
        assertNotNull(sent);
        assertEquals("1007", sent.form.get("id"));
        com.google.gson.JsonArray ccs = doc("D1007").getAsJsonArray("cc");
        // The sent data is the failure message, so a wrong reply shows what actually went out.
        assertEquals(sent.form.get("data"), "Kit list is fine", ccs.get(0).getAsJsonObject().get("reply").getAsString());
        assertEquals("Price is fine", ccs.get(1).getAsJsonObject().get("reply").getAsString());
        assertTrue(batch.isFinishing());
    }

    @Test
    public void settingADelegateListsTheSettingsAndAddsOneForAPeriod() {
        com.zallalio.servicejdc.app.signing.bpmtwo.delegate.DelegateSettingActivity setting = openDelegateSettings();
        java.time.LocalDate today = java.time.LocalDate.now();
        // The settings list is first queried from today onward.
        assertEquals(today.toString(), backend.last("tc_GetMyDelegateSetList").form.get("start_date"));
        assertTrue(AppDriver.visibleTexts(setting).toString(), AppDriver.visibleTexts(setting).containsAll(
                java.util.Arrays.asList("Bob Lin (bob)", "2099-01-10 ~ 2099-01-20", "Purchase request")));

        setting.findViewById(R.id.delegate_ivAdd).performClick();
        com.zallalio.servicejdc.app.signing.bpmtwo.add.DelegateAddActivity add =
                driver.followUntil(com.zallalio.servicejdc.app.signing.bpmtwo.add.DelegateAddActivity.class, 1);
        assertNotNull("the add screen opens", add);
        // The add screen loads its choices with tc_GetInfoForAddDelegate before the user field can
        // offer them.
        driver.waitFor(() -> backend.last("tc_GetInfoForAddDelegate") != null, 3000);
        driver.settle(300);
        add.findViewById(R.id.et_delegate_user).performClick();
        driver.settle(200);
        pick("Bob Lin");
        // Start and end are picked in the date dialog, a week apart.
        pickDate(add, R.id.et_start_date, today);
        pickDate(add, R.id.et_end_date, today.plusDays(7));
        ((android.widget.CompoundButton) add.findViewById(R.id.sw_all_forms)).setChecked(true);
        // The all-forms switch was turned on, so confirming sends is_all_form as Y.
        add.findViewById(R.id.btn_confirm).performClick();
        driver.waitFor(add::isFinishing, 5000);

        Backend.Request sent = backend.last("tc_AddDelegateSet");
        assertNotNull("sent: " + toast(), sent);
        assertEquals("1002", sent.form.get("user_sn"));
        assertEquals(today.toString(), sent.form.get("start_date"));
        assertEquals(today.plusDays(7).toString(), sent.form.get("end_date"));
        assertEquals("Y", sent.form.get("is_all_form"));

        // Counted before going back, so the wait ends on the settings list reloading.
        int loads = count("tc_GetMyDelegateSetList");
        driver.back();
        driver.waitFor(() -> count("tc_GetMyDelegateSetList") > loads, 3000);
        driver.settle(300);
        assertTrue(AppDriver.visibleTexts(setting).toString(), AppDriver.visibleTexts(setting).containsAll(
                java.util.Arrays.asList(today + " ~ " + today.plusDays(7), setting.getString(R.string.delegate_forms_all))));
    }

    @Test
    public void theSearchRefusesAMissingReversedOrTooLongPeriodAndTakesThreeMonths() {
        signing_list list = openList();
        openTab(list, R.id.signing_list_btnMyReport, "2");
        int before = count("GetDocList");
        list.findViewById(R.id.signing_list_ivFilter).performClick();
        driver.settle(200);
        // Each row holds start, end and the expected refusal toast: a missing start, an end before
        // the start, and a span longer than three months. The third row's end lies one day past
        // three months after its start.
        String[][] refused = {
                {"", "2024-05-31", list.getString(R.string.sign_list_query_msg_date_not_empty)},
                {"2024-05-31", "2024-05-01", list.getString(R.string.sign_list_query_msg_date_data_error)},
                {"2024-02-01", "2024-05-02", list.getString(R.string.sign_list_query_msg_date_out_scope)}};
        for (String[] period : refused) {
            type(list, R.id.signing_list_edtDateStart, period[0]);
            type(list, R.id.signing_list_edtDateEnd, period[1]);
            list.findViewById(R.id.signing_list_btnQuery).performClick();
            driver.settle(300);
            // The message shows which period gave the wrong toast.
            assertEquals(period[0] + " ~ " + period[1], period[2], toast());
            driver.settle(1000); // the screen ignores a second tap on the same button within a second
        }
        // None of the refused periods caused a list request.
        assertEquals("nothing was asked", before, count("GetDocList"));

        // The same start with the end exactly three months later is accepted, so the limit
        // includes that day.
        type(list, R.id.signing_list_edtDateStart, "2024-02-01");
        type(list, R.id.signing_list_edtDateEnd, "2024-05-01");
        list.findViewById(R.id.signing_list_btnQuery).performClick();
        driver.waitFor(() -> count("GetDocList") > before, 3000);
        // Only the end date is checked, which tells the accepted query from the refused one.
        assertEquals("three months is allowed", "2024-05-01", backend.last("GetDocList").form.get("e_date"));
    }

    @Test
    public void addingADelegateRefusesNoDelegateAPastStartAndAStartAfterTheEnd() {
        signing_list list = openList();
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        pick(list.getString(R.string.sign_list_more_set_delegate));
        Activity setting = driver.followUntil(com.zallalio.servicejdc.app.signing.bpmtwo.delegate.DelegateSettingActivity.class, 1);
        assertNotNull("the delegate settings open", setting);
        driver.settle(500);
        setting.findViewById(R.id.delegate_ivAdd).performClick();
        Activity add = driver.followUntil(com.zallalio.servicejdc.app.signing.bpmtwo.add.DelegateAddActivity.class, 1);
        assertNotNull("the add screen opens", add);
        driver.waitFor(() -> backend.last("tc_GetInfoForAddDelegate") != null, 3000);
        driver.settle(300);
        ((android.widget.CompoundButton) add.findViewById(R.id.sw_all_forms)).setChecked(true);
        java.time.LocalDate today = java.time.LocalDate.now();

        // Confirming with no delegate chosen shows the select-user hint.
        add.findViewById(R.id.btn_confirm).performClick();
        driver.settle(200);
        assertEquals(add.getString(R.string.delegate_user_select_hint), toast());

        add.findViewById(R.id.et_delegate_user).performClick();
        driver.settle(200);
        pick("Bob Lin");
        // A start of yesterday, with the end three days ahead, is refused as before today.
        pickDate(add, R.id.et_start_date, today.minusDays(1));
        pickDate(add, R.id.et_end_date, today.plusDays(3));
        add.findViewById(R.id.btn_confirm).performClick();
        driver.settle(200);
        assertEquals(add.getString(R.string.delegate_start_date_before_today), toast());

        // The start moves to four days ahead, one day after the end, which is refused as start
        // over end.
        pickDate(add, R.id.et_start_date, today.plusDays(4));
        add.findViewById(R.id.btn_confirm).performClick();
        driver.settle(200);
        assertEquals(add.getString(R.string.delegate_date_start_over_end), toast());
        // None of the three refusals sent an add request, and the screen stays open.
        assertEquals(null, backend.last("tc_AddDelegateSet"));
        assertTrue("the screen stays", !add.isFinishing());
    }

    @Test
    public void aDocumentTheBatchCouldNotApproveShowsWhyOnTheBatchTab() {
        signing_list list = openList();
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        pick(list.getString(R.string.sign_batch_Title));
        // The pump document needs its next step's approver chosen, which a batch cannot do, while
        // the leave document needs none.
        tap(list, "Purchase: spare pump");
        tap(list, "Leave: Bob Lin 2024/05/20");
        driver.settle(1000); // the head bar's button ignores a second tap within a second
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        Activity submit = driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_batch_submit.class, 1);
        assertNotNull("the batch approve screen opens", submit);
        // Sent with no reason typed; the screen still finishes after the send.
        submit.findViewById(R.id.signing_detail_submit_btnFinish).performClick();
        driver.waitFor(submit::isFinishing, 5000);
        assertTrue(submit.isFinishing());
        driver.back();

        // The batch tab, doc_type 5, lists batch documents with their outcome.
        openTab(list, R.id.signing_list_btnBatchSign, "5");
        // Both documents show, the leave one first, and the pump row shows why it was not
        // approved.
        assertEquals(java.util.Arrays.asList("Leave: Bob Lin 2024/05/20", "Purchase: spare pump"), listedTitles(list));
        assertTrue(AppDriver.visibleTexts(list).toString(), AppDriver.visibleTexts(list).contains("Choose the approver of Manager"));
        assertEquals("completed", doc("D1005").get("status").getAsString());
        // The pump document stays at the user's step, index 1, while the leave document completed.
        assertEquals("the pump still waits for alice", 1, doc("D1001").get("node").getAsInt());
    }

    @Test
    public void theAttendanceApprovalsKeepToLeaveAndOvertimeOnTheBatchTabToo() {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        // The attendance (atd2) page as its bottom-bar item starts it; its approvals button opens the list.
        android.content.Intent intent = new android.content.Intent(first, com.zallalio.servicejdc.app.atd.atd_add_page.class);
        intent.putExtra("BUNDLE_REQUEST_CODE", 110);
        intent.putExtra("BUNDLE_NODE_CODE", "mesg|atd2");
        intent.putExtra("BUNDLE_NODE_FUNC_CODE", "atd2");
        // The page is opened directly with the extras it expects, without the bottom bar.
        Activity atd = driver.open(intent);
        driver.settle(1000);
        // The page's approvals button opens the same list screen.
        tap(atd, atd.getString(R.string.atd_signing_menu));
        signing_list list = driver.followUntil(signing_list.class, 1);
        assertNotNull("the attendance approvals open", list);
        driver.waitFor(() -> backend.last("GetDocList") != null, 3000);
        driver.settle(300);
        // Opened from attendance, the list request carries data_scope 2 and lists only the
        // overtime and leave documents.
        assertEquals("2", backend.last("GetDocList").form.get("data_scope"));
        assertEquals(java.util.Arrays.asList("Overtime: Bob Lin 2024/05/18", "Leave: Bob Lin 2024/05/20"), listedTitles(list));

        openTab(list, R.id.signing_list_btnBatchSign, "5");
        // Switching to the batch tab must keep data_scope 2, not fall back to all forms.
        assertEquals("the batch tab keeps to attendance documents", "2", backend.last("GetDocList").form.get("data_scope"));
    }

    @Test
    public void theDelegateSettingsAreQueriedByPeriodAndAStartIsRequired() {
        Activity setting = openDelegateSettings();
        // The head bar's right item opens the query window with its period tabs and date fields.
        setting.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);

        // This month: the setting made for 2099 is not in it.
        ((com.google.android.material.tabs.TabLayout) setting.findViewById(R.id.delegate_query_window_tabs)).getTabAt(2).select();
        driver.settle(100);
        // The tab at index 2 was selected just above; the count is taken before querying so the
        // wait sees the new request.
        int loads = count("tc_GetMyDelegateSetList");
        setting.findViewById(R.id.delegate_query_window_btnQuery).performClick();
        driver.waitFor(() -> count("tc_GetMyDelegateSetList") > loads, 3000);
        driver.settle(300);
        java.time.LocalDate today = java.time.LocalDate.now();
        Backend.Request sent = backend.last("tc_GetMyDelegateSetList");
        assertEquals(today.withDayOfMonth(1).toString(), sent.form.get("start_date"));
        // This month runs from day 1 to the month's last day. lengthOfMonth() gives 30 for a
        // thirty-day month and 29 for a leap-year February.
        assertEquals(today.withDayOfMonth(today.lengthOfMonth()).toString(), sent.form.get("end_date"));
        // The stored setting lies outside this month, so it must not show.
        assertTrue(AppDriver.visibleTexts(setting).toString(), !AppDriver.visibleTexts(setting).contains("2099-01-10 ~ 2099-01-20"));

        // January 2099, picked in the date dialogs: the setting shows.
        setting.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        // Dates picked in the dialogs fill the query fields the same way they fill the add
        // screen's fields.
        pickDate(setting, R.id.delegate_query_window_edtDateStart, java.time.LocalDate.of(2099, 1, 1));
        pickDate(setting, R.id.delegate_query_window_edtDateEnd, java.time.LocalDate.of(2099, 1, 31));
        int loads2 = count("tc_GetMyDelegateSetList");
        setting.findViewById(R.id.delegate_query_window_btnQuery).performClick();
        driver.waitFor(() -> count("tc_GetMyDelegateSetList") > loads2, 3000);
        driver.settle(300);
        assertEquals("2099-01-01", backend.last("tc_GetMyDelegateSetList").form.get("start_date"));
        // The query covering the stored setting's period shows it.
        assertTrue(AppDriver.visibleTexts(setting).toString(), AppDriver.visibleTexts(setting).contains("2099-01-10 ~ 2099-01-20"));

        // No start date: refused by the screen.
        setting.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        // Clearing the start date by typing an empty text.
        type(setting, R.id.delegate_query_window_edtDateStart, "");
        int loads3 = count("tc_GetMyDelegateSetList");
        setting.findViewById(R.id.delegate_query_window_btnQuery).performClick();
        driver.settle(300);
        assertEquals(setting.getString(R.string.delegate_start_date_required), toast());
        // The empty start is refused with a toast, and the count is unchanged, so no request was
        // sent.
        assertEquals(loads3, count("tc_GetMyDelegateSetList"));
    }

    @Test
    public void theFormsFilterWithNoFormsSaysSoAndAsksOnce() {
        Activity setting = openDelegateSettings();
        setting.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        // Gson's asList() gives a view backed by the JsonArray, so clearing it empties the
        // backend's form list.
        backend.data().getAsJsonArray("sign_forms").asList().clear(); // the company has no flow forms
        setting.findViewById(R.id.delegate_query_window_edtForms).performClick();
        driver.settle(1500);
        // Tapping the forms field must ask tc_GetAllFlowFormList exactly once.
        assertEquals("asked once", 1, count("tc_GetAllFlowFormList"));
        // With no forms, the user sees the no-data toast instead of an empty pick list.
        assertEquals(setting.getString(R.string.no_data_found), toast());
    }

    @Test
    public void revokingAfterTheScreenTurnsStillSendsTheReason() {
        signing_list list = openList();
        openTab(list, R.id.signing_list_btnIApproved, "3");
        queryPeriod(list, "2024-05-01", "2024-05-31");
        openDoc(list, "Purchase: work boots", signing_detail.class).findViewById(R.id.signing_detail_btnRevoke).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_revoke revoke =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_revoke.class, 1);
        // The reason is typed before the turn, so only the saved state can carry it to the rebuilt
        // screen.
        type(revoke, R.id.signing_detail_revoke_edtReason, "Boots were never delivered");

        // The device turns: the screen saves its state and is destroyed, then made again from that state.
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        android.os.Bundle saved = new android.os.Bundle();
        instrumentation.callActivityOnSaveInstanceState(revoke, saved);
        // Unlike turn(), the old instance is destroyed before the rebuild, as a real rotation
        // does.
        instrumentation.callActivityOnDestroy(revoke);
        revoke = org.robolectric.Robolectric.buildActivity(revoke.getClass(), revoke.getIntent()).setup(saved).get();
        // The rebuilt screen's finish button sends the revoke with whatever reason its restored
        // state holds.
        revoke.findViewById(R.id.signing_detail_revoke_btnFinish).performClick();
        driver.waitFor(revoke::isFinishing, 5000);

        // The reason typed before the turn must reach the server, and the document must end up
        // revoked.
        assertEquals("Boots were never delivered", backend.last("RevokeDoc").form.get("comment"));
        assertEquals("revoked", doc("D1006").get("status").getAsString());
    }
}
