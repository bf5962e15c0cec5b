package com.zallalio.servicejdc.app.sche;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.schedule.schedule_list;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The schedule (jobs) jobs, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private Backend backend;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        driver = new AppDriver();
    }

    @After
    public void stop() {
        backend.close();
    }

    /** Clicks the bottom-bar item whose label is the given text. */
    private void clickBottomBar(Activity screen, String label) {
        View button = findBarButton(screen.getWindow().getDecorView(), label);
        assertNotNull("the bottom bar has " + label, button);
        button.performClick();
    }

    private static View findBarButton(View view, String label) {
        if (view.getId() == R.id.include_menu_dynamic_bar_item_btnFunc && view.getParent() instanceof ViewGroup) {
            TextView tv = ((ViewGroup) view.getParent()).findViewById(R.id.include_menu_dynamic_bar_item_tvFunc);
            if (tv != null && label.contentEquals(tv.getText())) return view;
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

    /** Logs in as alice and opens the Jobs node from the bottom bar; waits for the jobs download. */
    private schedule_list openJobs(String user, String password) {
        Activity first = driver.logIn("DEMO", user, password);
        clickBottomBar(first, first.getString(R.string.menu_Schedule));
        schedule_list list = driver.followUntil(schedule_list.class, 1);
        assertNotNull("the job list opens", list);
        waitFor(() -> backend.last("JobsInfoTask") != null, 8000);
        driver.settle(1500);
        return list;
    }

    private void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) driver.settle(100);
    }

    /** The row of the job list that shows the text, clicked as a user taps it. */
    private void clickRow(Activity list, String text) {
        android.widget.ListView lv = list.findViewById(R.id.schedule_list_lvListData);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (AppDriverTexts.of(row).contains(text)) {
                row.findViewById(R.id.schedule_list_item_llListItemData).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of a view tree (the rows of a list are not children of the screen until laid out). */
    static final class AppDriverTexts {
        static List<String> of(View view) {
            List<String> texts = new java.util.ArrayList<>();
            collect(view, texts);
            return texts;
        }

        private static void collect(View view, List<String> texts) {
            if (view.getVisibility() != View.VISIBLE) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private List<String> rows(Activity list) {
        android.widget.ListView lv = list.findViewById(R.id.schedule_list_lvListData);
        List<String> texts = new java.util.ArrayList<>();
        if (lv.getAdapter() == null) return texts;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) texts.addAll(AppDriverTexts.of(lv.getAdapter().getView(i, null, lv)));
        return texts;
    }

    @Test
    public void theJobListShowsTodaysJobsOfTheUser() {
        schedule_list list = openJobs("alice", "alice123");

        Backend.Request sync = null;
        for (Backend.Request r : backend.received()) if (sync == null && r.api.equals("JobsInfoTask")) sync = r;
        assertEquals("the first sync asks for all jobs", "", sync.form.get("upd_last_dttm"));
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("Harbor Foods"));
        assertTrue(rows.toString(), rows.contains("Repair the walk-in freezer compressor"));
        assertTrue(rows.toString(), rows.contains("Yearly check of the X-ray cooling unit"));
        assertTrue("tomorrow's job is not in today's list", !rows.contains("Replace the freezer door seal"));
        assertTrue("another user's job is not listed", !rows.contains("Install the new sterilizer"));
    }

    @Test
    public void tappingAJobOpensItsDetailWithTheCustomer() {
        schedule_list list = openJobs("alice", "alice123");
        clickRow(list, "Repair the walk-in freezer compressor");
        Activity detail = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail.class, 1);
        assertNotNull("the job's detail opens", detail);
        driver.settle(1500);

        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Harbor Foods"));
        assertTrue(texts.toString(), texts.contains("Repair the walk-in freezer compressor"));
        assertEquals("5001", detail.getIntent().getStringExtra("BUNDLE_JOBSN"));
    }

    /** Gives the user the add-job permission on the backend (the shared seed grants it to nobody); call before logging in. */
    private void allowAddingJobs(String userId) {
        allow(userId, "job_add");
    }

    /** Gives the user a permission on the backend; call before logging in. */
    private void allow(String userId, String permission) {
        for (com.google.gson.JsonElement c : backend.data().getAsJsonArray("companies")) {
            for (com.google.gson.JsonElement u : c.getAsJsonObject().getAsJsonArray("users")) {
                com.google.gson.JsonObject user = u.getAsJsonObject();
                if (user.has("user_id") && userId.equals(user.get("user_id").getAsString())) {
                    user.getAsJsonObject("permission").addProperty(permission, "Y");
                }
            }
        }
    }

    private Activity openJobAdd(schedule_list list) {
        com.google.android.material.navigation.NavigationView nav = list.findViewById(R.id.schedule_list_main_nav_view);
        assertTrue("the drawer offers adding a job",
                nav.getMenu().performIdentifierAction(com.zallalio.servicejdc.app.schedule.schedule_list.DrawerItem.addJob.getIndex(), 0)
                        || nav.getMenu().findItem(com.zallalio.servicejdc.app.schedule.schedule_list.DrawerItem.addJob.getIndex()) != null);
        Activity add = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_jobadd.class, 1);
        assertNotNull("the add-job screen opens", add);
        return add;
    }

    private static void type(Activity screen, int id, String text) {
        ((android.widget.EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aJobWithoutContentIsRefusedWithTheScreensMessageAndNotSent() {
        allowAddingJobs("alice");
        schedule_list list = openJobs("alice", "alice123");
        Activity add = openJobAdd(list);
        type(add, R.id.schedule_jobadd_edtCustCode, "C002");
        type(add, R.id.schedule_jobadd_edtContent, "");
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        driver.settle(500);

        assertEquals(add.getString(R.string.schedule_note_msg_field_nodata, add.getString(R.string.schedule_jobadd_content_title)),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(backend.last("AddJob"));
        assertTrue(!add.isFinishing());
    }

    @Test
    public void anAddedJobIsSentAndShowsInTheList() {
        allowAddingJobs("alice");
        schedule_list list = openJobs("alice", "alice123");
        Activity add = openJobAdd(list);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        type(add, R.id.schedule_jobadd_edtCustCode, "C002");
        type(add, R.id.schedule_jobadd_edtContent, "Check the autoclave pressure valve");
        type(add, R.id.schedule_jobadd_edtDateStart, today);
        type(add, R.id.schedule_jobadd_edtTimeStart, "08:00");
        type(add, R.id.schedule_jobadd_edtDateEnd, today);
        type(add, R.id.schedule_jobadd_edtTimeEnd, "08:30");
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        waitFor(add::isFinishing, 8000);

        assertTrue("the screen closes once the job is added", add.isFinishing());
        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(backend.last("AddJob").form.get("data")).getAsJsonObject();
        assertEquals("C002", sent.get("cust_code").getAsString());
        assertEquals("Y", sent.get("has_schedule").getAsString());
        driver.back();
        waitFor(() -> rows(list).contains("Check the autoclave pressure valve"), 8000);
        assertTrue(rows(list).toString(), rows(list).contains("Check the autoclave pressure valve"));
    }

    /** Clicks the row of the latest dialog's list that shows the text. */
    private void clickDialogRow(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", dialog);
        android.widget.ListView lv = findList(dialog.getWindow().getDecorView());
        assertNotNull("the dialog shows a list", lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (AppDriverTexts.of(row).contains(text)) {
                lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("the dialog has no row " + text);
    }

    private static android.widget.ListView findList(View view) {
        if (view instanceof android.widget.ListView) return (android.widget.ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.widget.ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aCancelledJobIsSentWithItsReasonAndShowsCancelled() {
        allow("alice", "job_cancel");
        schedule_list list = openJobs("alice", "alice123");
        clickRow(list, "Repair the walk-in freezer compressor");
        Activity detail = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail.class, 1);
        driver.settle(1000);
        detail.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        clickDialogRow(detail.getString(R.string.schedule_Detail_cancel_job_title));
        driver.settle(300);
        android.app.Dialog reasonDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) reasonDialog.findViewById(R.id.fragment_dialog_cancel_job_edtCancelContent)).setText("The customer closed the shop");
        reasonDialog.findViewById(R.id.fragment_dialog_cancel_job_btn_finish).performClick();
        waitFor(() -> backend.last("CancelJob") != null, 8000);
        driver.settle(1000);

        Backend.Request cancel = backend.last("CancelJob");
        assertNotNull("the cancel is sent", cancel);
        assertEquals("5001", cancel.form.get("job_sn"));
        assertEquals("The customer closed the shop", cancel.form.get("reason"));
        assertEquals("C", com.zallalio.servicejdc.app.utilities.AppUtility.baseDBHelper.getJobsInfo("5001").getJob_status_code());
    }
}
