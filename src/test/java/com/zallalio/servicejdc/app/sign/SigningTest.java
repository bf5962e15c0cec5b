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
    private Backend backend;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        driver = new AppDriver();
        // signing_detail asks Play services whether they are there, which needs the manifest's gms.version
        // meta-data (asked of the manifest's owner); the test's package info carries it meanwhile.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new android.os.Bundle();
        if (!info.applicationInfo.metaData.containsKey("com.google.android.gms.version"))
            info.applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
    }

    @After
    public void stop() {
        backend.close();
    }

    //region helpers
    private void clickBottomBar(Activity screen, String label) {
        View button = findBarButton(screen.getWindow().getDecorView(), label);
        assertNotNull("the bottom bar has " + label + ": " + AppDriver.visibleTexts(screen), button);
        button.performClick();
    }

    /** The bottom-bar button next to the label with the given text. */
    private static View findBarButton(View view, String label) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getId() == R.id.include_menu_dynamic_bar_item_tvFunc && label.contentEquals(((TextView) child).getText())) {
                    for (View v = group; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                        View btn = v.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc);
                        if (btn != null) return btn;
                    }
                }
                View found = findBarButton(child, label);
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

    /** Logs in as alice, opens More and taps the approvals tile; returns the list once loaded. */
    private signing_list openList() {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        clickBottomBar(first, "More");
        Activity dashboard = driver.followUntil(com.zallalio.servicejdc.app.dashboard.dashboard_main.class, 1);
        assertNotNull("the dashboard opens", dashboard);
        tap(dashboard, dashboard.getString(R.string.board_Signing));
        signing_list list = driver.followUntil(signing_list.class, 1);
        assertNotNull("the approvals list opens", list);
        waitFor(() -> backend.last("GetDocList") != null && AppDriver.visibleTexts(list).size() > 0, 3000);
        driver.settle(300);
        return list;
    }

    private void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) driver.settle(50);
    }

    /** Taps a document of the list and follows to its detail screen. */
    private <T extends Activity> T openDoc(signing_list list, String title, Class<T> screen) {
        tap(list, title);
        T detail = driver.followUntil(screen, 1);
        assertNotNull(title + " opens", detail);
        driver.settle(800);
        return detail;
    }

    private JsonObject doc(String id) {
        for (JsonElement d : backend.data().getAsJsonArray("sign_docs")) {
            if (d.getAsJsonObject().get("id").getAsString().equals(id)) return d.getAsJsonObject();
        }
        return null;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    //endregion

    /** The titles of the documents the list holds (its rows, shown or scrolled off). */
    private static List<String> listedTitles(signing_list list) {
        android.widget.ListView listView = list.findViewById(R.id.signing_list_lvData);
        List<String> titles = new java.util.ArrayList<>();
        if (listView.getAdapter() == null) return titles;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof com.zallalio.servicejdc.app.info.item.ItemGetDocList) {
                titles.add(((com.zallalio.servicejdc.app.info.item.ItemGetDocList) item).getDoc_title());
            }
        }
        return titles;
    }

    /** In the shown pick list, picks the entry with the given text. */
    private void pick(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a pick list is shown", dialog);
        android.widget.ListView options = dialog.findViewById(R.id.fragment_dialog_list_lv_data);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            Object item = options.getAdapter().getItem(i);
            if (item instanceof com.zallalio.servicejdc.app.info.item.ItemListData
                    && text.contentEquals(((com.zallalio.servicejdc.app.info.item.ItemListData) item).getShowData())) {
                options.performItemClick(options.getAdapter().getView(i, null, options), i, i);
                driver.settle(200);
                return;
            }
        }
        throw new AssertionError("the pick list has no " + text);
    }

    private static String toast() {
        CharSequence text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    @Test
    public void theListShowsTheDocumentsWaitingForTheUser() {
        signing_list list = openList();
        List<String> titles = listedTitles(list);

        assertEquals("1", backend.last("GetDocList").form.get("doc_type"));
        assertTrue(titles.toString(), titles.containsAll(java.util.Arrays.asList(
                "Purchase: spare pump", "Purchase: safety gloves", "Leave: Bob Lin 2024/05/20")));
        assertEquals("a document alice sent is not waiting for her", 3, titles.size());
        assertTrue(AppDriver.visibleTexts(list).contains("Purchase: safety gloves"));
    }

    @Test
    public void aDocumentsDetailShowsItsFormAndCommentLog() {
        signing_list list = openList();
        signing_detail detail = openDoc(list, "Purchase: safety gloves", signing_detail.class);
        List<String> texts = AppDriver.visibleTexts(detail);

        assertEquals("D1002", backend.last("GetDocDetail").form.get("id"));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Bob Lin", "Safety gloves", "800")));

        detail.findViewById(R.id.signing_detail_btnSignComments).performClick();
        Activity log = driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_comments.class, 1);
        assertNotNull("the comment log opens", log);
        driver.settle(500);
        assertTrue(AppDriver.visibleTexts(log).toString(), String.join("|", AppDriver.visibleTexts(log)).contains("Gloves for the field team"));
    }

    @Test
    public void approvingSendsTheCommentAndTheChosenNextApprover() {
        signing_list list = openList();
        signing_detail detail = openDoc(list, "Purchase: safety gloves", signing_detail.class);
        detail.findViewById(R.id.signing_detail_btnSumitAgree).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_submit submit =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_submit.class, 1);
        assertNotNull("the approve screen opens: " + driver.dialogMessage(200), submit);

        submit.findViewById(R.id.signing_detail_submit_item_edtNodeAssign).performClick();
        driver.settle(1500);
        pick("Bob Lin");
        type(submit, R.id.signing_detail_submit_edtReason, "Approved, buy them");
        submit.findViewById(R.id.signing_detail_submit_btnFinish).performClick();
        waitFor(submit::isFinishing, 5000);

        Backend.Request sent = backend.last("SubmitDoc");
        assertNotNull(sent);
        assertEquals("D1002", sent.form.get("id"));
        assertEquals("Approved, buy them", sent.form.get("comment"));
        assertTrue(sent.form.get("assign_data"), sent.form.get("assign_data").contains("1002"));
        assertEquals("the document moved to the manager", 2, doc("D1002").get("node").getAsInt());
        assertEquals("1002", doc("D1002").getAsJsonObject("assign").get("713").getAsString());
        assertTrue(submit.isFinishing());
    }

    @Test
    public void rejectingSendsTheReasonAndAnEmptyReasonIsRefused() {
        signing_list list = openList();
        signing_detail detail = openDoc(list, "Purchase: safety gloves", signing_detail.class);
        detail.findViewById(R.id.signing_detail_btnReject).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_reject reject =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_reject.class, 1);
        assertNotNull("the reject screen opens", reject);

        reject.findViewById(R.id.signing_detail_reject_btnFinish).performClick();
        driver.settle(300);
        assertEquals(reject.getString(R.string.sign_detail_reject_msg_reason_empty), toast());
        assertEquals(null, backend.last("RejectDoc"));

        driver.settle(1000); // the screen ignores a second tap on the same button within a second
        type(reject, R.id.signing_detail_reject_edtReason, "Too expensive");
        reject.findViewById(R.id.signing_detail_reject_btnFinish).performClick();
        waitFor(reject::isFinishing, 5000);

        Backend.Request sent = backend.last("RejectDoc");
        assertNotNull(sent);
        assertEquals("D1002", sent.form.get("id"));
        assertEquals("Too expensive", sent.form.get("comment"));
        assertEquals("9002", sent.form.get("bpm_signature_id"));
        assertEquals("back to the applicant", 0, doc("D1002").get("node").getAsInt());
        assertTrue(reject.isFinishing());
    }

    @Test
    public void aLeaveRequestIsApprovedTheSameWay() {
        signing_list list = openList();
        com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance detail =
                openDoc(list, "Leave: Bob Lin 2024/05/20", com.zallalio.servicejdc.app.signing.signing_detail_JDCAttendance.class);
        assertEquals("D1005", backend.last("GetDocDetail").form.get("id"));
        detail.findViewById(R.id.signing_detail_btnSumitAgree).performClick();
        com.zallalio.servicejdc.app.signing.signing_detail_submit submit =
                driver.followUntil(com.zallalio.servicejdc.app.signing.signing_detail_submit.class, 1);
        assertNotNull("the approve screen opens: " + driver.dialogMessage(200), submit);

        type(submit, R.id.signing_detail_submit_edtReason, "Approved");
        submit.findViewById(R.id.signing_detail_submit_btnFinish).performClick();
        waitFor(submit::isFinishing, 5000);

        Backend.Request sent = backend.last("SubmitDoc");
        assertNotNull(sent);
        assertEquals("D1005", sent.form.get("id"));
        assertEquals("Approved", sent.form.get("comment"));
        assertEquals("the last step completes it", "completed", doc("D1005").get("status").getAsString());
    }
}
