/*
 * Runs the app's schedule (job) screens end to end under Robolectric against a Backend started for
 * each test, as a user taps through them. Each test grants permissions by editing the backend's
 * data before login, logs in through the AppDriver, reaches a screen by clicking views found by id
 * or by label, and then waits on the requests the backend records. The checks cover what the
 * screens show, the API name and form fields of the recorded requests, the backend's data and the
 * app's local database. Helpers build list rows straight from adapters, so rows that are off
 * screen or not laid out can still be read and clicked.
 */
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
    /**
     * Set in start and closed in stop around every test; tests read its recorded requests through
     * last and received, and change its data() directly.
     */
    private Backend backend;
    /**
     * Created fresh for each test; every screen step below goes through it: login, following
     * started activities, waiting and settling.
     */
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        // The backend is started before the driver is made, so it is already running when login
        // sends the app's first request.
        backend = Backend.start();
        driver = new AppDriver();
    }

    @After
    public void stop() {
        // @After runs even when a test fails, so the backend is closed on every outcome.
        backend.close();
    }

    /** Clicks the bottom-bar item whose label is the given text. */
    private void clickBottomBar(Activity screen, String label) {
        // The search starts at the decor view, so it covers the whole window and not only the
        // content view.
        View button = findBarButton(screen.getWindow().getDecorView(), label);
        assertNotNull("the bottom bar has " + label, button);
        button.performClick();
    }

    private static View findBarButton(View view, String label) {
        // A match needs both: the view has the bar button id, and its parent holds a label view
        // whose text equals label exactly. contentEquals compares the characters of the
        // CharSequence, so styled text matches as long as the characters do.
        if (view.getId() == R.id.include_menu_dynamic_bar_item_btnFunc && view.getParent() instanceof ViewGroup) {
            TextView tv = ((ViewGroup) view.getParent()).findViewById(R.id.include_menu_dynamic_bar_item_tvFunc);
            // findViewById returns the first view with that id, so only one label under the parent
            // is checked.
            if (tv != null && label.contentEquals(tv.getText())) return view;
        }
        // Depth-first, children in index order. The first match is returned, so if two bar items
        // share a label, the earlier one in the tree wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findBarButton(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        // null means no item has the label; clickBottomBar turns that into an assertion failure.
        return null;
    }

    /** Logs in as alice and opens the Jobs node from the bottom bar; waits for the jobs download. */
    private schedule_list openJobs(String user, String password) {
        // The company code DEMO is passed with the given user. The returned activity is the first
        // screen after login and is used only to read the menu label and to click the bar.
        Activity first = driver.logIn("DEMO", user, password);
        // The label is read from string resources, so the search matches whatever the current
        // locale shows.
        clickBottomBar(first, first.getString(R.string.menu_Schedule));
        // A null result means the list screen did not start after the click, which the next line
        // reports.
        schedule_list list = driver.followUntil(schedule_list.class, 1);
        assertNotNull("the job list opens", list);
        // Waiting on a recorded JobsInfoTask request, up to 8000, holds the return until the jobs
        // download has been asked for. The settle after it leaves time for the answer to reach the
        // list.
        driver.waitFor(() -> backend.last("JobsInfoTask") != null, 8000);
        driver.settle(1500);
        return list;
    }

    /** The row of the job list that shows the text, clicked as a user taps it. */
    private void clickRow(Activity list, String text) {
        // getView(i, null, lv) builds each row fresh from the adapter, so rows off screen or not
        // yet laid out are searched too.
        android.widget.ListView lv = list.findViewById(R.id.schedule_list_lvListData);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // List.contains compares whole strings, so the text must equal one collected text;
            // part of a longer text does not match. The first matching row is used.
            if (AppDriverTexts.of(row).contains(text)) {
                // The click goes to the row's inner layout rather than through performItemClick,
                // so that layout's own click listener runs.
                row.findViewById(R.id.schedule_list_item_llListItemData).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of a view tree (the rows of a list are not children of the screen until laid out). */
    static final class AppDriverTexts {
        /**
         * Returns a new list on each call, filled by AppDriver.collectTexts, so the order and
         * content of the texts come from that method.
         */
        static List<String> of(View view) {
            List<String> texts = new java.util.ArrayList<>();
            AppDriver.collectTexts(view, texts);
            return texts;
        }
    }

    private List<String> rows(Activity list) {
        android.widget.ListView lv = list.findViewById(R.id.schedule_list_lvListData);
        List<String> texts = new java.util.ArrayList<>();
        // An adapter that is not set yet gives an empty list rather than a failure, so callers
        // polling with waitFor can call this before the list loads.
        if (lv.getAdapter() == null) return texts;
        // The texts of all rows are merged into one list, so a check cannot tell which row a text
        // came from.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) texts.addAll(AppDriverTexts.of(lv.getAdapter().getView(i, null, lv)));
        return texts;
    }

    @Test
    public void theJobListShowsTodaysJobsOfTheUser() {
        schedule_list list = openJobs("alice", "alice123");

        Backend.Request sync = null;
        // The sync == null guard keeps the earliest JobsInfoTask request. openJobs has already
        // waited for one, so sync is set by the time it is read.
        for (Backend.Request r : backend.received()) if (sync == null && r.api.equals("JobsInfoTask")) sync = r;
        // An empty upd_last_dttm on the first sync is expected, meaning every job is asked for
        // rather than only changes.
        assertEquals("the first sync asks for all jobs", "", sync.form.get("upd_last_dttm"));
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("Harbor Foods"));
        assertTrue(rows.toString(), rows.contains("Repair the walk-in freezer compressor"));
        assertTrue(rows.toString(), rows.contains("Yearly check of the X-ray cooling unit"));
        // Only today's jobs of the logged-in user should be listed: a job on the next day and one
        // assigned to another user are expected to be absent.
        assertTrue("tomorrow's job is not in today's list", !rows.contains("Replace the freezer door seal"));
        assertTrue("another user's job is not listed", !rows.contains("Install the new sterilizer"));
    }

    @Test
    public void tappingAJobOpensItsDetailWithTheCustomer() {
        schedule_list list = openJobs("alice", "alice123");
        // The detail is expected to carry the job's serial, 5001, in the BUNDLE_JOBSN extra of its
        // intent.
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
        // Every company's users are scanned, and every user with a matching user_id is changed, so
        // an id found in two companies gets the permission in both. Users with no user_id are
        // skipped.
        for (com.google.gson.JsonElement c : backend.data().getAsJsonArray("companies")) {
            for (com.google.gson.JsonElement u : c.getAsJsonObject().getAsJsonArray("users")) {
                com.google.gson.JsonObject user = u.getAsJsonObject();
                if (user.has("user_id") && userId.equals(user.get("user_id").getAsString())) {
                    // The permission is written as the value Y on the user's permission object.
                    // Gson's getAsJsonObject returns null for a missing member, so a user without
                    // that object throws here.
                    user.getAsJsonObject("permission").addProperty(permission, "Y");
                }
            }
        }
    }

    private Activity openJobAdd(schedule_list list) {
        // By default the drawer's addJob entry is used.
        return openJobAdd(list, com.zallalio.servicejdc.app.schedule.schedule_list.DrawerItem.addJob);
    }

    private Activity openJobAdd(schedule_list list, com.zallalio.servicejdc.app.schedule.schedule_list.DrawerItem entry) {
        com.google.android.material.navigation.NavigationView nav = list.findViewById(R.id.schedule_list_main_nav_view);
        // performIdentifierAction runs the menu item whose id is entry.getIndex(). The check also
        // passes when the item exists but the call returns false, so the real check is that the
        // add screen starts right after.
        assertTrue("the drawer offers adding a job",
                nav.getMenu().performIdentifierAction(entry.getIndex(), 0)
                        || nav.getMenu().findItem(entry.getIndex()) != null);
        Activity add = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_jobadd.class, 1);
        assertNotNull("the add-job screen opens", add);
        return add;
    }

    /**
     * A ClassCastException here means the id is not an EditText. setText replaces any text the
     * screen had already filled in.
     */
    private static void type(Activity screen, int id, String text) {
        ((android.widget.EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void aJobWithoutContentOrStartDateIsRefusedWithTheScreensMessageAndNotSent() {
        allowAddingJobs("alice");
        schedule_list list = openJobs("alice", "alice123");
        Activity add = openJobAdd(list);
        // Only the customer code is filled. Content, start date and end date are set empty so that
        // the screen's required-field check fails.
        type(add, R.id.schedule_jobadd_edtCustCode, "C002");
        type(add, R.id.schedule_jobadd_edtContent, "");
        type(add, R.id.schedule_jobadd_edtDateStart, "");
        type(add, R.id.schedule_jobadd_edtDateEnd, "");
        // The finish button is tapped once, and the short settle lets the toast show.
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        driver.settle(500);

        // The expected message joins the content title and the start-date title with
        // AppConfig.strDOT inside schedule_note_msg_field_nodata. The end date is not named,
        // though it was also left blank.
        assertEquals(add.getString(R.string.schedule_note_msg_field_nodata, add.getString(R.string.schedule_jobadd_content_title)
                + com.zallalio.servicejdc.app.config.AppConfig.strDOT + add.getString(R.string.sche_job_date_start_title)),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No AddJob request and a screen that is not finishing show that the check stopped before
        // anything was sent.
        assertNull(backend.last("AddJob"));
        assertTrue(!add.isFinishing());
    }

    @Test
    public void anAddedJobIsSentAndShowsInTheList() {
        allowAddingJobs("alice");
        schedule_list list = openJobs("alice", "alice123");
        Activity add = openJobAdd(list);
        // today uses the device's default time zone and the yyyy-MM-dd pattern. The start and end
        // fall on that day, half an hour apart.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        type(add, R.id.schedule_jobadd_edtCustCode, "C002");
        type(add, R.id.schedule_jobadd_edtContent, "Check the autoclave pressure valve");
        type(add, R.id.schedule_jobadd_edtDateStart, today);
        type(add, R.id.schedule_jobadd_edtTimeStart, "08:00");
        type(add, R.id.schedule_jobadd_edtDateEnd, today);
        type(add, R.id.schedule_jobadd_edtTimeEnd, "08:30");
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        // Finishing the add screen marks a successful add; the wait ends as soon as isFinishing is
        // true.
        driver.waitFor(add::isFinishing, 8000);

        assertTrue("the screen closes once the job is added", add.isFinishing());
        // The job is sent as JSON text in the data form field and parsed back here.
        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(backend.last("AddJob").form.get("data")).getAsJsonObject();
        assertEquals("C002", sent.get("cust_code").getAsString());
        // has_schedule is expected to be Y because start and end dates and times were given.
        assertEquals("Y", sent.get("has_schedule").getAsString());
        // Back returns to the list, which is then given up to 8000 to show the new job.
        driver.back();
        driver.waitFor(() -> rows(list).contains("Check the autoclave pressure valve"), 8000);
        assertTrue(rows(list).toString(), rows(list).contains("Check the autoclave pressure valve"));
    }

    /** Clicks the row of the latest dialog's list that shows the text. */
    private void clickDialogRow(String text) {
        // Only the latest dialog is searched, so the row must be in the dialog shown last.
        android.app.Dialog dialog = driver.latestDialog(3000);
        assertNotNull("a dialog is shown", dialog);
        android.widget.ListView lv = findList(dialog.getWindow().getDecorView());
        assertNotNull("the dialog shows a list", lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (AppDriverTexts.of(row).contains(text)) {
                // performItemClick passes the row's position and the adapter's item id, so the
                // ListView's OnItemClickListener runs as it does for a tapped item.
                lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("the dialog has no row " + text);
    }

    private static android.widget.ListView findList(View view) {
        // This check comes before the ViewGroup branch because a ListView is itself a ViewGroup.
        // The first ListView in depth-first order is returned.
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
        // The cancel entry needs the job_cancel permission, granted before login.
        allow("alice", "job_cancel");
        schedule_list list = openJobs("alice", "alice123");
        clickRow(list, "Repair the walk-in freezer compressor");
        Activity detail = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail.class, 1);
        driver.settle(1000);
        // The head bar's right button opens the more menu; the short settle lets its dialog show
        // before clickDialogRow looks for it.
        detail.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        clickDialogRow(detail.getString(R.string.schedule_Detail_cancel_job_title));
        // dialogWith looks for the dialog holding the reason field, which follows the menu dialog.
        android.app.Dialog reasonDialog = driver.dialogWith(R.id.fragment_dialog_cancel_job_edtCancelContent, 3000);
        ((android.widget.EditText) reasonDialog.findViewById(R.id.fragment_dialog_cancel_job_edtCancelContent)).setText("The customer closed the shop");
        reasonDialog.findViewById(R.id.fragment_dialog_cancel_job_btn_finish).performClick();
        driver.waitFor(() -> backend.last("CancelJob") != null, 8000);
        driver.settle(1000);

        Backend.Request cancel = backend.last("CancelJob");
        assertNotNull("the cancel is sent", cancel);
        assertEquals("5001", cancel.form.get("job_sn"));
        assertEquals("The customer closed the shop", cancel.form.get("reason"));
        // Besides the request, the app's local database is checked: job 5001 should now have
        // status code C.
        assertEquals("C", com.zallalio.servicejdc.app.utilities.AppUtility.baseDBHelper.getJobsInfo("5001").getJob_status_code());
    }

    /** Opens the job's detail from the list, as the user taps its row. */
    private Activity openDetail(schedule_list list, String content) {
        clickRow(list, content);
        Activity detail = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail.class, 1);
        assertNotNull("the job's detail opens", detail);
        // The settle of a second lets the detail load before the caller taps anything.
        driver.settle(1000);
        return detail;
    }

    /** Chooses an entry of the detail's "more" menu (the head bar's right button). */
    private void chooseMore(Activity detail, int label) {
        // Settling after the tap lets the menu dialog appear, and settling after the choice lets
        // the chosen action start.
        detail.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        clickDialogRow(detail.getString(label));
        driver.settle(300);
    }

    private static String toast() {
        // Robolectric's text of the latest toast, or null when no toast has been shown in this
        // test.
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theProcessStatusOfAFinishedJobIsChangedWithItsReason() {
        allow("alice", "job_modify_proc_status");
        schedule_list list = openJobs("alice", "alice123");
        // The finished job is opened; its serial, 5005, is checked in the sent form.
        Activity detail = openDetail(list, "Clean the condenser coils");
        chooseMore(detail, R.string.schedule_detail_update_job_process_status);
        Activity upd = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_upd_job_proc_status.class, 1);
        assertNotNull("the process status screen opens", upd);
        driver.settle(500);
        // The current process status is shown first. A new one is chosen from a list dialog opened
        // by tapping that field.
        assertEquals("Working", ((TextView) upd.findViewById(R.id.schedule_detail_send_back_job_edtProcStatus)).getText().toString());

        upd.findViewById(R.id.schedule_detail_send_back_job_edtProcStatus).performClick();
        driver.settle(300);
        clickDialogRow("Waiting for parts");
        driver.settle(1000);
        upd.findViewById(R.id.schedule_detail_send_back_job_btnFinish).performClick();
        driver.settle(300);
        // With a new status but no reason, the expected message names only the reason title,
        // followed by AppConfig.strDOT.
        assertEquals(upd.getString(R.string.schedule_note_msg_field_nodata,
                upd.getString(R.string.schedule_detail_update_job_process_status_reason) + com.zallalio.servicejdc.app.config.AppConfig.strDOT), toast());
        assertNull("nothing is sent without a reason", backend.last("UpdJobProcessStatus"));

        type(upd, R.id.schedule_detail_send_back_job_edtContent, "The fan motor is on order");
        driver.settle(1000); // the screen takes no second tap within a second
        upd.findViewById(R.id.schedule_detail_send_back_job_btnFinish).performClick();
        driver.waitFor(upd::isFinishing, 8000);

        Backend.Request sent = backend.last("UpdJobProcessStatus");
        assertNotNull("the change is sent", sent);
        assertEquals("5005", sent.form.get("job_sn"));
        // The chosen status is sent by its serial, 3, rather than by its label; the label is
        // checked in the local database below.
        assertEquals("3", sent.form.get("job_proc_status_sn"));
        assertEquals("The fan motor is on order", sent.form.get("reason"));
        assertTrue("the screen closes once the change is made", upd.isFinishing());
        assertEquals(upd.getString(R.string.schedule_detail_update_job_process_status_success), toast());
        // The local copy of the job takes the new status label.
        assertEquals("Waiting for parts", com.zallalio.servicejdc.app.utilities.AppUtility.baseDBHelper.getJobsInfo("5005").getJob_proc_status_desc());
    }

    @Test
    public void aManagerSendsBackAFinishedJobOnlyWithAReason() {
        // The bob account gets job_back and logs in with its own password.
        allow("bob", "job_back");
        schedule_list list = openJobs("bob", "bob123");
        Activity detail = openDetail(list, "Clean the condenser coils");
        chooseMore(detail, R.string.schedule_detail_send_back_job);
        Activity back = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_send_back_job.class, 1);
        assertNotNull("the send-back screen opens", back);
        driver.settle(500);

        // Tapping finish before typing anything must show the missing-field message and send
        // nothing.
        back.findViewById(R.id.schedule_detail_send_back_job_btnFinish).performClick();
        driver.settle(300);
        assertEquals(back.getString(R.string.schedule_note_msg_field_nodata,
                back.getString(R.string.schedule_detail_send_back_job_content) + com.zallalio.servicejdc.app.config.AppConfig.strDOT), toast());
        assertNull("nothing is sent without a reason", backend.last("UpdJobStatus"));

        type(back, R.id.schedule_detail_send_back_job_edtContent, "The coils are still dirty");
        driver.settle(1000); // the screen takes no second tap within a second
        back.findViewById(R.id.schedule_detail_send_back_job_btnFinish).performClick();
        driver.waitFor(back::isFinishing, 8000);

        Backend.Request sent = backend.last("UpdJobStatus");
        assertNotNull("the send-back is sent", sent);
        assertEquals("5005", sent.form.get("job_sn"));
        // Sending back goes out as UpdJobStatus with job_status P, and the local copy of job 5005
        // takes status P as well.
        assertEquals("P", sent.form.get("job_status"));
        assertEquals("The coils are still dirty", sent.form.get("reason"));
        assertTrue("the screen closes once the job is sent back", back.isFinishing());
        assertEquals("P", com.zallalio.servicejdc.app.utilities.AppUtility.baseDBHelper.getJobsInfo("5005").getJob_status_code());
    }

    /** Opens the screen of the jobs asked of the user, as the app does for a job request notification. */
    private Activity openJobAsks(Activity first) {
        // The intent is built by hand with FLAG_ACTIVITY_CLEAR_TOP and started through the driver
        // instead of from a notification.
        android.content.Intent intent = new android.content.Intent(first, com.zallalio.servicejdc.app.schedule.ScheduleJobAskInfo.class);
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Activity asks = driver.open(intent);
        // GetJobAskToInfoByUserTask is the request the screen is expected to make for the asked
        // jobs; the wait makes its list readable.
        driver.waitFor(() -> backend.last("GetJobAskToInfoByUserTask") != null, 8000);
        driver.settle(500);
        return asks;
    }

    private View askRow(Activity asks, String content) {
        android.widget.ListView lv = asks.findViewById(R.id.schedule_job_ask_info_lvData);
        // A null adapter fails here, unlike rows, which returns an empty list.
        assertNotNull("the requests are listed", lv.getAdapter());
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (AppDriverTexts.of(row).contains(content)) return row;
        }
        // Returning null instead of throwing lets tests assert that a request has left the list.
        return null;
    }

    @Test
    public void aJobAskedOfTheUserIsTakenAndLeavesTheRequests() {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        Activity asks = openJobAsks(first);
        // The count line is compared with stand_by_task_count_remind formatted with 1, so it must
        // equal one visible text exactly.
        assertTrue(AppDriver.visibleTexts(asks).toString(),
                AppDriver.visibleTexts(asks).contains(asks.getString(R.string.stand_by_task_count_remind, "1")));
        View row = askRow(asks, "Inspect the cold room alarm");
        assertNotNull("the asked job is listed", row);

        // The agree button sits inside a row built by getView. performClick runs its click
        // listener even though the row is not attached to the list.
        row.findViewById(R.id.schedule_job_ask_info_item_btn_agree).performClick();
        driver.waitFor(() -> backend.last("UpdJobAskToReplyTask") != null, 8000);
        driver.settle(1500);

        // Agreeing sends reply_status Y for job 5006. Then the server's message shows as a toast,
        // the row leaves and the count drops to 0.
        Backend.Request reply = backend.last("UpdJobAskToReplyTask");
        assertEquals("5006", reply.form.get("job_sn"));
        assertEquals("Y", reply.form.get("reply_status"));
        assertEquals("You took job J-0047", toast());
        assertNull("the answered request leaves the list", askRow(asks, "Inspect the cold room alarm"));
        assertTrue(AppDriver.visibleTexts(asks).contains(asks.getString(R.string.stand_by_task_count_remind, "0")));
    }

    @Test
    public void decliningAJobNeedsAReplyAndSendsIt() {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        Activity asks = openJobAsks(first);
        // Reject opens a reply dialog; finishing it empty must show only reply_empty_remind.
        askRow(asks, "Inspect the cold room alarm").findViewById(R.id.schedule_job_ask_info_item_btn_reject).performClick();
        android.app.Dialog dialog = driver.dialogWith(R.id.fragment_dialog_send_jobmsg_btn_finish, 3000);
        dialog.findViewById(R.id.fragment_dialog_send_jobmsg_btn_finish).performClick();
        driver.settle(300);
        assertEquals(asks.getString(R.string.reply_empty_remind), toast());
        assertNull("nothing is sent without a reply", backend.last("UpdJobAskToReplyTask"));

        ((android.widget.EditText) dialog.findViewById(R.id.fragment_dialog_send_jobmsg_edtContent)).setText("I am on leave that day");
        // With a reply typed, the same dialog sends reply_status N with the reply as reply_memo,
        // and then closes.
        dialog.findViewById(R.id.fragment_dialog_send_jobmsg_btn_finish).performClick();
        driver.waitFor(() -> backend.last("UpdJobAskToReplyTask") != null, 8000);
        driver.settle(1000);

        Backend.Request reply = backend.last("UpdJobAskToReplyTask");
        assertEquals("N", reply.form.get("reply_status"));
        assertEquals("I am on leave that day", reply.form.get("reply_memo"));
        assertTrue("the dialog closes", !dialog.isShowing());
        assertNull(askRow(asks, "Inspect the cold room alarm"));
    }

    /** The texts of the advanced query's result rows. */
    private static List<String> queryRows(Activity query) {
        android.widget.ListView lv = query.findViewById(R.id.schedule_advanced_query_sub_category_lvData);
        List<String> texts = new java.util.ArrayList<>();
        if (lv.getAdapter() == null) return texts;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Null rows from the adapter are skipped here, unlike in rows and listTexts.
            if (row != null) texts.addAll(AppDriverTexts.of(row));
        }
        return texts;
    }

    @Test
    public void theAdvancedQueryFindsTheJobsOfAStatusBetweenDatesAndOfACustomer() {
        schedule_list list = openJobs("alice", "alice123");
        list.findViewById(R.id.calendarm_btnSchSearch).performClick();
        Activity query = driver.followUntil(com.zallalio.servicejdc.app.schedule.ScheduleAdvancedQuery.class, 1);
        assertNotNull("the advanced query opens", query);
        driver.settle(500);

        // The head bar's right image opens the query window with its date and status fields.
        query.findViewById(R.id.include_head_bar_ivRight).performClick();
        driver.settle(500);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // tomorrow is the current time plus 86400000 ms, one day in milliseconds, formatted with
        // the same pattern.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        // A start after the end (tomorrow, then today) must be refused with
        // schedule_Detail_cust_Query_date_error.
        type(query, R.id.schedule_advanced_query_window_edtDateStart, tomorrow);
        type(query, R.id.schedule_advanced_query_window_edtDateEnd, today);
        query.findViewById(R.id.schedule_advanced_query_window_btnQuery).performClick();
        driver.settle(300);
        assertEquals(query.getString(R.string.schedule_Detail_cust_Query_date_error), toast());

        type(query, R.id.schedule_advanced_query_window_edtDateStart, today);
        type(query, R.id.schedule_advanced_query_window_edtDateEnd, tomorrow);
        // The status field opens a list dialog. Statuses A and P are ticked one after the other,
        // then the choice is confirmed with the dialog's finish button.
        query.findViewById(R.id.schedule_advanced_query_window_edtQuery_status).performClick();
        driver.settle(300);
        clickDialogRow(query.getString(R.string.schedule_manage_list_status_A));
        clickDialogRow(query.getString(R.string.schedule_manage_list_status_P));
        driver.dialogWith(R.id.fragment_dialog_list_btn_finish, 3000).findViewById(R.id.fragment_dialog_list_btn_finish).performClick();
        driver.settle(300);
        query.findViewById(R.id.schedule_advanced_query_window_btnQuery).performClick();
        driver.settle(1500);

        // With statuses A and P over today and tomorrow, the three open jobs are expected and the
        // finished one is not.
        List<String> rows = queryRows(query);
        assertTrue(rows.toString(), rows.contains("Repair the walk-in freezer compressor"));
        assertTrue(rows.toString(), rows.contains("Yearly check of the X-ray cooling unit"));
        assertTrue(rows.toString(), rows.contains("Replace the freezer door seal"));
        assertTrue("a finished job is not found", !rows.contains("Clean the condenser coils"));

        androidx.appcompat.widget.SearchView search = query.findViewById(R.id.schedule_advanced_query_SearchView);
        // setQuery with false changes the text without submitting it. The results are still
        // expected to narrow to the one customer's job after a settle.
        search.setQuery("Sunrise", false);
        driver.settle(1000);
        rows = queryRows(query);
        assertTrue(rows.toString(), rows.contains("Yearly check of the X-ray cooling unit"));
        assertTrue("another customer's job is not found", !rows.contains("Repair the walk-in freezer compressor"));
        assertTrue("another customer's job is not found", !rows.contains("Replace the freezer door seal"));
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the object's runtime class, not its superclasses. A
            // missing field or denied access is rethrown as IllegalStateException.
            java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The manager's page follows a link of the app's own kind (the server's page is not drawn here). */
    private void followPageLink(Activity page, String link) {
        com.zallalio.servicejdc.app.widget.RefreshableWebView web = page.findViewById(R.id.web_of_common_page_webview);
        // The WebViewClient set on the inner WebView is read through Robolectric's shadow. Calling
        // shouldOverrideUrlLoading directly acts as the page following the link.
        android.webkit.WebViewClient client = org.robolectric.Shadows.shadowOf(web.getWebView()).getWebViewClient();
        assertNotNull("the page handles its links", client);
        // true means the app handles the link itself instead of letting the WebView load it.
        assertTrue("the app takes the link", client.shouldOverrideUrlLoading(web.getWebView(), link));
    }

    /** The device has a WebView (the manager's and the customer's pages are web pages). */
    private static void deviceHasWebView() {
        // The device is made to report the WebView feature and a current WebView package, so
        // screens built on a WebView can be opened under Robolectric.
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_WEBVIEW, true);
        android.content.pm.PackageInfo webViewPackage = new android.content.pm.PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        org.robolectric.shadows.ShadowWebView.setCurrentWebViewPackage(webViewPackage);
    }

    /** As bob (a manager): the job query page, its job list page, then a job of another user in detail. */
    private Activity openManagedJob(String jobSn) throws Exception {
        // This must come before the manager screens open, since they are web pages.
        deviceHasWebView();
        schedule_list list = openJobs("bob", "bob123");
        list.findViewById(R.id.btn_manage).performClick();
        Activity query = driver.followUntil(com.zallalio.servicejdc.app.schedule.ScheduleManage.class, 1);
        assertNotNull("the manager's job query opens", query);
        driver.settle(300);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // The query page's URL and parameters are private fields read by reflection. sParams is
        // URL-decoded before its date_start entry is compared with today.
        assertTrue((String) field(query, "html_URL"), ((String) field(query, "html_URL")).endsWith("/APPAPI/Job/ManagerJobQuery.aspx"));
        assertTrue("the query asks for today", java.net.URLDecoder.decode((String) field(query, "sParams"), "UTF-8").contains("\"date_start\",\"value\":\"" + today + "\""));

        // The QueryParams link carries a URL-encoded JSON array with the user filter 1001.
        // Encoding with UTF-8 keeps the quotes and brackets intact inside the link.
        followPageLink(query, "servicejdc://QueryParams/" + java.net.URLEncoder.encode("[{\"id\":\"user\",\"value\":\"1001\"}]", "UTF-8"));
        // The link starts the job list activity; nextStarted takes its intent and driver.open
        // starts it.
        Activity jobs = driver.open(driver.nextStarted(3000));
        driver.settle(300);
        assertTrue(((String) field(jobs, "html_URL")).endsWith("/APPAPI/Job/ManagerJobList.aspx"));
        assertEquals(jobs.getString(R.string.schedule_manager_task_list), ((TextView) jobs.findViewById(R.id.include_head_bar_tvHeadTitle)).getText().toString());

        // ShowJobDetail with the job serial starts schedule_manage_detail, which is expected to
        // request GetJobDetailForManager.
        followPageLink(jobs, "servicejdc://ShowJobDetail/" + jobSn);
        Activity detail = driver.open(driver.nextStarted(3000));
        assertTrue(detail instanceof com.zallalio.servicejdc.app.schedule.schedule_manage_detail);
        driver.waitFor(() -> backend.last("GetJobDetailForManager") != null, 8000);
        driver.settle(1500);
        return detail;
    }

    @Test
    public void aLinkToAnotherSiteOnTheManagersJobQueryOpensOutsideTheApp() {
        deviceHasWebView();
        schedule_list list = openJobs("bob", "bob123");
        list.findViewById(R.id.btn_manage).performClick();
        Activity query = driver.followUntil(com.zallalio.servicejdc.app.schedule.ScheduleManage.class, 1);
        driver.settle(300);
        android.webkit.WebView web = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) query.findViewById(R.id.web_of_common_page_webview)).getWebView();
        android.webkit.WebViewClient client = org.robolectric.Shadows.shadowOf(web).getWebViewClient();
        // One check covers two cases. The page's own URL is not overridden, so it stays in the
        // WebView, while another site's link is overridden and handed to an outside activity.
        assertTrue("the user's token stays with the server", !client.shouldOverrideUrlLoading(web, (String) field(query, "html_URL"))
                && client.shouldOverrideUrlLoading(web, "https://other.example/x"));
        // The started intent's data string is the exact link.
        assertEquals("https://other.example/x", driver.nextStarted(3000).getDataString());
    }

    @Test
    public void aManagerOpensAnotherUsersJobFromTheJobQuery() throws Exception {
        Activity detail = openManagedJob("5002");
        assertEquals("5002", backend.last("GetJobDetailForManager").form.get("job_sn"));
        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Yearly check of the X-ray cooling unit"));
        assertTrue(texts.toString(), texts.contains("Sunrise Clinic"));
    }

    /** Taps the row of the assignee picker that shows the name. */
    private static void pickUser(Activity picker, String name) {
        android.widget.ListView lv = picker.findViewById(R.id.schedule_jobadd_assign_user_lvListData);
        // all gathers every row's texts up to the match, so a failure message lists what the
        // picker showed.
        List<String> all = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            all.addAll(AppDriverTexts.of(row));
            // Rows are searched in adapter order, and the first match is clicked.
            if (AppDriverTexts.of(row).contains(name)) {
                lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("the picker has no " + name + ": " + all);
    }

    /** As bob with the rights to change assignees: the job's assignees, then the picker, where alice gives way to bob. */
    private Activity reassignToBob(String jobSn) throws Exception {
        // Transferring, adding and removing assignees are all granted before login.
        allow("bob", "job_user_transfer");
        allow("bob", "job_user_add");
        allow("bob", "job_user_del");
        Activity detail = openManagedJob(jobSn);
        chooseMore(detail, R.string.upd_assign_person);
        // GetJobAssignChangeListTask is waited for before the screen is taken, so its assignees
        // are loaded when it is checked.
        driver.waitFor(() -> backend.last("GetJobAssignChangeListTask") != null, 8000);
        Activity change = driver.followUntil(com.zallalio.servicejdc.app.schedule.ScheduleJobAssignChange.class, 1);
        assertNotNull("the assignees screen opens", change);
        driver.settle(500);
        // The current assignee shows here with a role label in brackets, while the picker below
        // lists users by name and user id.
        assertTrue(AppDriver.visibleTexts(change).toString(), AppDriver.visibleTexts(change).contains("Alice Chen (Service)"));

        changeAssignees(change, "Alice Chen (alice)", "Bob Lin (bob)"); // alice: the current assignee, picked already

        // Send is tapped once. The UpdJobAssign request is waited for, but whether the screen
        // finishes is left to the caller, because a clash keeps it open.
        change.findViewById(R.id.schedule_job_assign_change_btnSend).performClick();
        driver.waitFor(() -> backend.last("UpdJobAssign") != null, 8000);
        driver.settle(500);
        return change;
    }

    /** From the assignees screen, the picker, where the users named are tapped (picked or unpicked). */
    private void changeAssignees(Activity change, String... users) {
        // The head bar's right button opens the picker. The same button on the picker confirms,
        // and back then returns to the assignees screen.
        change.findViewById(R.id.include_head_bar_rlRight).performClick();
        Activity picker = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user.class, 1);
        assertNotNull("the assignee picker opens", picker);
        driver.settle(500);
        // Each tap toggles a user: one already picked is unpicked, and one not picked is picked.
        for (String user : users) pickUser(picker, user);
        picker.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        driver.back();
        driver.settle(1000);
    }

    private static List<String> assignedOf(Backend backend, String jobSn) {
        List<String> sns = new java.util.ArrayList<>();
        // Every job with a matching serial adds its assigned serials, so an unknown serial gives
        // an empty list.
        for (com.google.gson.JsonElement j : backend.data().getAsJsonArray("sche_jobs")) {
            if (j.getAsJsonObject().get("job_sn").getAsString().equals(jobSn)) {
                for (com.google.gson.JsonElement sn : j.getAsJsonObject().getAsJsonArray("assigned")) sns.add(sn.getAsString());
            }
        }
        return sns;
    }

    @Test
    public void aManagerReassignsAJobToAnotherUser() throws Exception {
        // For job 5001 the first send is expected to be accepted, with no clash.
        Activity change = reassignToBob("5001");
        driver.waitFor(change::isFinishing, 5000);

        Backend.Request sent = backend.last("UpdJobAssign");
        assertEquals("5001", sent.form.get("job_sn"));
        // chk_conflict Y asks for a clash check on this first send.
        assertEquals("Y", sent.form.get("chk_conflict"));
        com.google.gson.JsonArray to = com.google.gson.JsonParser.parseString(sent.form.get("assign_to")).getAsJsonArray();
        // The new assignee list has one entry, user_sn 1002 of the bob account, because the alice
        // account was unpicked.
        assertEquals(to.toString(), 1, to.size());
        assertEquals("1002", to.get(0).getAsJsonObject().get("user_sn").getAsString());
        assertTrue("the screen closes once the job is reassigned", change.isFinishing());
        assertEquals(change.getString(R.string.success_msg_updJobAssign), toast());
        assertEquals(java.util.Collections.singletonList("1002"), assignedOf(backend, "5001"));
    }

    @Test
    public void aReassignmentThatClashesIsSentAgainOnlyWhenTheManagerAccepts() throws Exception {
        // For job 5002 the same change clashes with another job at that time, so the server
        // answers with a message instead of saving.
        Activity change = reassignToBob("5002");
        assertEquals("Bob Lin has job J-0048 at that time", driver.dialogMessage(3000));
        assertTrue("the screen stays open", !change.isFinishing());
        assertEquals("the job keeps its assignee", java.util.Collections.singletonList("1001"), assignedOf(backend, "5002"));

        android.app.AlertDialog dialog = (android.app.AlertDialog) driver.latestDialog(1000);
        // The positive button, labelled schedule_Detail_add_assigned_btn_conflict, accepts the
        // clash and sends again.
        assertEquals(change.getString(R.string.schedule_Detail_add_assigned_btn_conflict), dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.waitFor(change::isFinishing, 8000);
        // The second send carries chk_conflict N, and the backend then stores the new assignee
        // despite the clash.
        assertEquals("N", backend.last("UpdJobAssign").form.get("chk_conflict"));
        assertEquals(java.util.Collections.singletonList("1002"), assignedOf(backend, "5002"));
    }

    /** The row of the assignees screen whose name starts with the text. */
    private static View assigneeRow(Activity change, String name) {
        android.widget.ListView lv = change.findViewById(R.id.schedule_job_assign_change_lvListData);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // startsWith lets a caller give the name alone while the row shows more after it. The
            // first row that starts with it is returned.
            if (((TextView) row.findViewById(R.id.schedule_job_assign_list_item_tvUserName)).getText().toString().startsWith(name)) return row;
        }
        throw new AssertionError("no assignee " + name);
    }

    @Test
    public void anAssigneeUnfoldedBeforeAnEarlierOneIsRemovedFoldsAgain() throws Exception {
        allow("bob", "job_user_transfer");
        allow("bob", "job_user_add");
        allow("bob", "job_user_del");
        Activity detail = openManagedJob("5001");
        chooseMore(detail, R.string.upd_assign_person);
        Activity change = driver.followUntil(com.zallalio.servicejdc.app.schedule.ScheduleJobAssignChange.class, 1);
        assertNotNull("the assignees screen opens", change);
        driver.settle(500);
        // bob is added first and unfolded; its close checkbox shows once the row is unfolded.
        changeAssignees(change, "Bob Lin (bob)");
        assigneeRow(change, "Bob Lin").findViewById(R.id.schedule_job_assign_list_item_clGroup).performClick();
        assertEquals(View.VISIBLE, assigneeRow(change, "Bob Lin").findViewById(R.id.schedule_job_assign_list_item_cbClose).getVisibility());
        // Removing alice, the earlier row, moves bob's row up one position.
        changeAssignees(change, "Alice Chen (alice)");

        // The next tap on bob's group is expected to fold it, which happens only if bob still
        // counts as unfolded after the row above it has gone.
        assigneeRow(change, "Bob Lin").findViewById(R.id.schedule_job_assign_list_item_clGroup).performClick();
        assertEquals(View.GONE, assigneeRow(change, "Bob Lin").findViewById(R.id.schedule_job_assign_list_item_cbClose).getVisibility());
    }

    /** The job contents of the sort screen, top to bottom. */
    private static List<String> sortOrder(Activity sort) {
        android.widget.ListView lv = sort.findViewById(R.id.schedule_sort_list_lvListData);
        List<String> contents = new java.util.ArrayList<>();
        if (lv.getAdapter() == null) return contents;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Only the content text of each row is read, in adapter order, which is the order
            // shown from top to bottom.
            TextView content = lv.getAdapter().getView(i, null, lv).findViewById(R.id.schedule_list_item_tvJobContent);
            contents.add(content.getText().toString());
        }
        return contents;
    }

    /** Lets the screen draw a frame (lays out what changed). */
    private static void frame() {
        // idleFor moves the main looper's clock on by 50 ms and runs whatever falls due in that
        // time, such as posted layout work.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    /** Drags a row of the sort screen by its handle onto another row, as a finger does. */
    private void drag(Activity sort, int from, int to) {
        drag(sort, from, to, android.view.MotionEvent.ACTION_UP);
    }

    /** As drag(Activity, int, int), the gesture ending in the given action (the system may cancel it). */
    private void drag(Activity sort, int from, int to, int lastAction) {
        frame();
        android.widget.ListView lv = sort.findViewById(R.id.schedule_sort_list_lvListData);
        // getChildAt works on the children on screen, so positions are shifted by the first
        // visible position; a row that is off screen gives null.
        View row = lv.getChildAt(from - lv.getFirstVisiblePosition());
        View target = lv.getChildAt(to - lv.getFirstVisiblePosition());
        assertNotNull("the row is shown", row);
        View handle = row.findViewById(R.id.schedule_list_item_ivMoveList);
        int[] handleAt = new int[2];
        int[] listAt = new int[2];
        handle.getLocationInWindow(handleAt);
        lv.getLocationInWindow(listAt);
        // x is the handle's centre in the list's coordinates plus one pixel. For a handle at
        // window x 340 and 40 wide, in a list at window x 0: x = 340 - 0 + 20 + 1 = 361.
        float x = handleAt[0] - listAt[0] + handle.getWidth() / 2f + 1;
        // y and toY are the vertical centres of the dragged and target rows, measured from their
        // tops within the list.
        float y = row.getTop() + row.getHeight() / 2f;
        float toY = target.getTop() + target.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Every event shares downTime t, and each later one has a later eventTime, so the list
        // sees one continuous gesture.
        lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        driver.settle(100);
        for (int step = 1; step <= 5; step++) {
            // The move is split into five even steps. With y = 300 and toY = 60, the points are
            // 252, 204, 156, 108 and 60.
            float at = y + (toY - y) * step / 5f;
            lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 50, android.view.MotionEvent.ACTION_MOVE, x, at, 0));
            frame();
        }
        // The finger rests on the target row before it lifts.
        lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 350, android.view.MotionEvent.ACTION_MOVE, x, toY, 0));
        frame();
        // The last event is ACTION_UP for a drop, or ACTION_CANCEL when the system ends the
        // gesture, at the centre of the target row.
        lv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400, lastAction, x, toY, 0));
        driver.settle(300);
    }

    private Activity openSort(schedule_list list) {
        list.findViewById(R.id.btn_sort).performClick();
        Activity sort = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_sort_list.class, 1);
        assertNotNull("the sort screen opens", sort);
        // The settle of a second lets the rows load before they are read.
        driver.settle(1000);
        return sort;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h900dp") // a phone tall enough to show the day's jobs at once
    public void aJobDraggedToTheTopOfTheSortListStaysThere() {
        schedule_list list = openJobs("alice", "alice123");
        Activity sort = openSort(list);
        List<String> before = sortOrder(sort);
        // The sort screen is expected to list the user's three jobs for today.
        assertEquals(before.toString(), 3, before.size());

        // The edit button switches the screen to edit mode, shown by its label turning into
        // schedule_sort_list_finish.
        sort.findViewById(R.id.schedule_sort_list_rlEdit).performClick();
        driver.settle(300);
        assertEquals(sort.getString(R.string.schedule_sort_list_finish), ((TextView) sort.findViewById(R.id.schedule_sort_list_tvEdit)).getText().toString());
        drag(sort, 2, 0);
        // Dragging the third row onto the first gives the order third, first, second.
        assertEquals("the dragged job shows on top", java.util.Arrays.asList(before.get(2), before.get(0), before.get(1)), sortOrder(sort));
        driver.settle(1000);
        // Tapping edit again ends the mode; then the screen's back button and driver.back leave
        // it.
        sort.findViewById(R.id.schedule_sort_list_rlEdit).performClick();
        driver.settle(500);
        sort.findViewById(R.id.schedule_sort_list_rlBack).performClick();
        driver.back();

        // Reopening the sort screen reads the order back from the app, so an equal order means the
        // move was kept.
        Activity again = openSort(list);
        List<String> after = sortOrder(again);
        assertEquals(java.util.Arrays.asList(before.get(2), before.get(0), before.get(1)), after);
    }

    private static List<String> listTexts(Activity screen, int listId) {
        android.widget.ListView lv = screen.findViewById(listId);
        List<String> texts = new java.util.ArrayList<>();
        // This is null-safe on both the list and its adapter, so a screen that never built the
        // list gives an empty result.
        if (lv == null || lv.getAdapter() == null) return texts;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) texts.addAll(AppDriverTexts.of(lv.getAdapter().getView(i, null, lv)));
        return texts;
    }

    @Test
    public void aJobsDetailLeadsToItsRelatedJobsAndItsAttachments() {
        schedule_list list = openJobs("alice", "alice123");
        Activity detail = openDetail(list, "Repair the walk-in freezer compressor");
        // Job 5001 has two attachments in the local database, and the detail is expected to show
        // the multi-attachment entry for them.
        assertEquals(2, com.zallalio.servicejdc.app.utilities.AppUtility.baseDBHelper.getJobsInfo("5001").getJob_attach().size());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.schedule_detail_llFileAttachMulti).getVisibility());

        // The job-id icon opens the related jobs screen, which requests tc_GetJobRenewRelation
        // with the job's serial.
        detail.findViewById(R.id.schedule_detail_ivJobId).performClick();
        Activity related = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_JobRenewRelation.class, 1);
        assertNotNull("the related jobs open", related);
        driver.waitFor(() -> backend.last("tc_GetJobRenewRelation") != null, 8000);
        driver.settle(1000);
        assertEquals("5001", backend.last("tc_GetJobRenewRelation").form.get("job_sn"));
        List<String> jobs = listTexts(related, R.id.schedule_detail_jobrenewrelation_lvData);
        assertTrue(jobs.toString(), jobs.contains("Replace the freezer door seal"));
        // Both the screen's left head button and driver.back run to leave the related jobs. The
        // settle of more than a second then lets the detail take the next tap.
        related.findViewById(R.id.include_head_bar_rlLeft).performClick();
        driver.back();
        driver.settle(1100);

        detail.findViewById(R.id.schedule_detail_llFileAttachMulti).performClick();
        Activity files = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_attach_file_list.class, 1);
        assertNotNull("the attachments open", files);
        driver.settle(500);
        List<String> names = listTexts(files, R.id.schedule_detail_attach_file_list_lvData);
        assertTrue(names.toString(), names.contains("freezer-manual.pdf"));
        assertTrue(names.toString(), names.contains("compressor-nameplate.jpg"));
    }

    @Test
    public void changedJobDetailsAreSentAndShowOnTheJob() {
        allow("alice", "job_modify_content");
        allow("alice", "job_modify_dttm");
        schedule_list list = openJobs("alice", "alice123");
        Activity detail = openDetail(list, "Repair the walk-in freezer compressor");
        chooseMore(detail, R.string.change_job_info);
        Activity change = driver.followUntil(com.zallalio.servicejdc.app.schedule.ScheduleJobChange.class, 1);
        assertNotNull("the change screen opens", change);
        driver.settle(300);
        // Only the content and time permissions are granted, so the tags field is expected to be
        // disabled.
        assertTrue("the tags need their own permission", !change.findViewById(R.id.schedule_job_change_edtTags).isEnabled());
        type(change, R.id.schedule_job_change_edtContent, "Repair the compressor and check its relay");
        // The end is typed in full, with seconds, as today at 12:30:00, the same form the local
        // database returns below.
        type(change, R.id.schedule_job_change_edtDttmEnd, dayFromToday(0) + " 12:30:00");
        change.findViewById(R.id.schedule_job_change_btnFinish).performClick();
        driver.waitFor(change::isFinishing, 8000);

        assertTrue("the screen closes once the job is changed", change.isFinishing());
        com.google.gson.JsonArray sent = com.google.gson.JsonParser.parseString(backend.last("UpdJobContent").form.get("data")).getAsJsonArray();
        // Two fields were changed, and the data array sent is expected to hold two entries.
        assertEquals(sent.toString(), 2, sent.size());
        driver.back();
        // After back, the detail is expected to reload and show the new content.
        driver.waitFor(() -> AppDriver.visibleTexts(detail).contains("Repair the compressor and check its relay"), 8000);
        assertTrue(AppDriver.visibleTexts(detail).toString(), AppDriver.visibleTexts(detail).contains("Repair the compressor and check its relay"));
        assertEquals(dayFromToday(0) + " 12:30:00", com.zallalio.servicejdc.app.utilities.AppUtility.baseDBHelper.getJobsInfo("5001").getJob_dttm_end());
    }

    @Test
    public void copyingAJobOpensTheAddPageFilledFromIt() {
        allow("alice", "job_copy");
        allowAddingJobs("alice");
        schedule_list list = openJobs("alice", "alice123");
        Activity detail = openDetail(list, "Yearly check of the X-ray cooling unit");
        chooseMore(detail, R.string.copy_task);
        Activity add = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_jobadd.class, 1);
        assertNotNull("the add page opens", add);
        driver.settle(300);
        // The copy is fetched with tc_GetJobTemplate and template_id -2. The add page is then
        // filled with the copied job's customer, content and location.
        assertEquals("-2", backend.last("tc_GetJobTemplate").form.get("template_id"));
        assertEquals("C007", ((TextView) add.findViewById(R.id.schedule_jobadd_edtCustCode)).getText().toString());
        assertEquals("Yearly check of the X-ray cooling unit", ((TextView) add.findViewById(R.id.schedule_jobadd_edtContent)).getText().toString());
        assertEquals("22 Sunrise Avenue", ((TextView) add.findViewById(R.id.schedule_jobadd_edtLocation)).getText().toString());
        type(add, R.id.schedule_jobadd_edtContent, "Yearly check of the X-ray unit's chiller");
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        driver.waitFor(add::isFinishing, 8000);
        com.google.gson.JsonArray jobs = backend.data().getAsJsonArray("sche_jobs");
        // The new job is read as the last element of sche_jobs.
        com.google.gson.JsonObject kept = jobs.get(jobs.size() - 1).getAsJsonObject();
        assertEquals("Yearly check of the X-ray unit's chiller", kept.get("job_content").getAsString());
        // A copy must not carry renew_of, which the renewal test's job is expected to have.
        assertTrue("a copy renews no job: " + kept, !kept.has("renew_of"));
    }

    @Test
    public void aRenewedJobShowsTheJobItRenewsAmongItsRelatedJobs() {
        allow("alice", "job_renew");
        allowAddingJobs("alice");
        schedule_list list = openJobs("alice", "alice123");
        Activity detail = openDetail(list, "Clean the condenser coils");
        // Renewing also opens the add page; only the content is changed before finishing.
        chooseMore(detail, R.string.schedule_detail_job_renew);
        Activity add = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_jobadd.class, 1);
        assertNotNull("the add page opens", add);
        driver.settle(300);
        type(add, R.id.schedule_jobadd_edtContent, "Clean the condenser coils and the fan blades");
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        driver.waitFor(add::isFinishing, 8000);
        // Back, then the detail's left head button, then back again return to the list, whose
        // reload should show the renewal.
        driver.back();
        detail.findViewById(R.id.include_head_bar_rlLeft).performClick();
        driver.back();
        driver.waitFor(() -> rows(list).contains("Clean the condenser coils and the fan blades"), 8000);

        Activity renewal = openDetail(list, "Clean the condenser coils and the fan blades");
        assertEquals("the related jobs' icon shows", View.VISIBLE, renewal.findViewById(R.id.schedule_detail_ivJobId).getVisibility());
        renewal.findViewById(R.id.schedule_detail_ivJobId).performClick();
        Activity related = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_JobRenewRelation.class, 1);
        // The renewal's related jobs are expected to include the job it renews.
        driver.waitFor(() -> listTexts(related, R.id.schedule_detail_jobrenewrelation_lvData).contains("Clean the condenser coils"), 8000);
        List<String> jobs = listTexts(related, R.id.schedule_detail_jobrenewrelation_lvData);
        assertTrue(jobs.toString(), jobs.contains("Clean the condenser coils"));
    }

    @Test
    public void aJobForACustomerOfTheCustomerListShowsTheCustomersNumbersAndData() {
        allowAddingJobs("alice");
        schedule_list list = openJobs("alice", "alice123");
        Activity add = openJobAdd(list);
        // C002 is a customer from the customer list, so the new job is expected to take that
        // customer's phone numbers and data.
        type(add, R.id.schedule_jobadd_edtCustCode, "C002");
        type(add, R.id.schedule_jobadd_edtContent, "Fix the dental chair's lamp");
        type(add, R.id.schedule_jobadd_edtDateStart, dayFromToday(0));
        type(add, R.id.schedule_jobadd_edtDateEnd, dayFromToday(0));
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        driver.waitFor(add::isFinishing, 8000);
        driver.back();
        driver.waitFor(() -> rows(list).contains("Fix the dental chair's lamp"), 8000);
        Activity detail = openDetail(list, "Fix the dental chair's lamp");

        assertEquals(View.VISIBLE, detail.findViewById(R.id.schedule_detail_ivCustPhone).getVisibility());
        detail.findViewById(R.id.schedule_detail_ivCustPhone).performClick();
        driver.settle(300);
        // Choosing a number asks for confirmation with dlg_Tel_SureCall followed by the number in
        // brackets.
        clickDialogRow("0911000002");
        assertEquals(detail.getString(R.string.dlg_Tel_SureCall) + " (0911000002)", driver.dialogMessage(3000));
        driver.settle(1000); // the detail takes no tap within a second of the last one
        List<String> texts = AppDriver.visibleTexts(openCustomer(detail));
        // Two of the customer's own values are expected among the customer screen's visible texts.
        assertTrue(texts.toString(), texts.contains("B-200") && texts.contains("Medical"));
    }

    @Test
    public void aJobsAttachmentIsDownloadedWhenTapped() {
        schedule_list list = openJobs("alice", "alice123");
        Activity detail = openDetail(list, "Repair the walk-in freezer compressor");
        detail.findViewById(R.id.schedule_detail_llFileAttachMulti).performClick();
        Activity files = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_attach_file_list.class, 1);
        assertNotNull("the attachments open", files);
        driver.settle(500);
        android.widget.ListView lv = files.findViewById(R.id.schedule_detail_attach_file_list_lvData);
        // row keeps the last matching index; it stays -1 only if no row matches.
        int row = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (AppDriverTexts.of(lv.getAdapter().getView(i, null, lv)).contains("freezer-manual.pdf")) row = i;
        }
        // performItemClick on a freshly built row runs the list's item listener for that position.
        lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, lv.getAdapter().getItemId(row));
        driver.waitFor(() -> backend.last("JobFile") != null, 8000);
        // The download is given up to 8000 to finish before the saved file is checked.
        driver.settleUntilLoaded(8000);

        assertEquals("F901", backend.last("JobFile").form.get("file_id"));
        // getAttachFilePath builds the local path from the screen, the file id F901 and the file
        // name; the downloaded file is expected at that path.
        java.io.File saved = new java.io.File(com.zallalio.servicejdc.app.utilities.ImageFileUtility.getAttachFilePath(files, "F901", "freezer-manual.pdf"));
        assertTrue("the file is kept: " + saved, saved.isFile());
        // The missing-file message must not be the last toast.
        assertTrue(!files.getString(R.string.err_msg_FileAttachNotExist).equals(toast()));
    }

    @Test
    public void theJobListLoadsTheMapAreasAndTellsTaiwanFromChina() {
        schedule_list list = openJobs("alice", "alice123");
        // Every dialog shown so far is checked, and no AlertDialog may carry the KML load failure
        // message.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog) {
                assertTrue(!list.getString(R.string.map_msg_err_load_kml_fail).equals(
                        String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage())));
            }
        }
        // RegionBoundary is built on the list screen. Each sample point is expected to lie inside
        // one region and outside the other.
        com.zallalio.servicejdc.app.widget.RegionBoundary regions = new com.zallalio.servicejdc.app.widget.RegionBoundary(list);
        com.zallalio.servicejdc.app.widget.RegionBoundary.GeoPoint2 taipei = regions.new GeoPoint2(121.52, 25.04, "");
        com.zallalio.servicejdc.app.widget.RegionBoundary.GeoPoint2 shanghai = regions.new GeoPoint2(121.47, 31.23, "");
        assertTrue(regions.isInRoc(taipei) && !regions.isInChina(taipei));
        assertTrue(regions.isInChina(shanghai) && !regions.isInRoc(shanghai));
    }

    private com.google.gson.JsonObject sentJob() {
        // Reads the last AddJob request's data field as a JSON object; a NullPointerException
        // follows if no AddJob was sent.
        return com.google.gson.JsonParser.parseString(backend.last("AddJob").form.get("data")).getAsJsonObject();
    }

    @Test
    public void anAddedJobGoesToTheAssigneePicked() {
        allowAddingJobs("alice");
        schedule_list list = openJobs("alice", "alice123");
        Activity add = openJobAdd(list);
        type(add, R.id.schedule_jobadd_edtCustCode, "C001");
        type(add, R.id.schedule_jobadd_edtContent, "Defrost the display freezer");
        // The assignee field opens the same picker used on the assignees screen, and its head
        // bar's right button confirms the choice.
        add.findViewById(R.id.schedule_jobadd_tvAssign).performClick();
        Activity picker = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user.class, 1);
        assertNotNull("the assignee picker opens", picker);
        driver.settle(500);
        pickUser(picker, "Bob Lin (bob)");
        picker.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        driver.back();
        // The field then shows the picked user's name.
        assertTrue(AppDriver.visibleTexts(add).toString(), ((TextView) add.findViewById(R.id.schedule_jobadd_tvAssign)).getText().toString().contains("Bob Lin"));
        driver.settle(1000); // the screen takes no second tap within a second
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        driver.waitFor(add::isFinishing, 8000);

        assertEquals("1002", sentJob().getAsJsonArray("assign_to").get(0).getAsJsonObject().get("user_sn").getAsString());
        // The added job's serial is taken as sche_next_job_sn minus one: with a counter of 5010,
        // the job checked is 5009.
        assertEquals(java.util.Collections.singletonList("1002"), assignedOf(backend, backend.data().get("sche_next_job_sn").getAsInt() - 1 + ""));
    }

    @Test
    public void aPatrolJobIsAddedOnTheRoutePickedWithItsPoints() {
        allowAddingJobs("alice");
        allow("alice", "job_add_patrol_inspection");
        schedule_list list = openJobs("alice", "alice123");
        // The drawer's addPi entry opens the add screen for a patrol job, which needs
        // job_add_patrol_inspection.
        Activity add = openJobAdd(list, com.zallalio.servicejdc.app.schedule.schedule_list.DrawerItem.addPi);
        type(add, R.id.schedule_jobadd_edtCustCode, "C002");
        type(add, R.id.schedule_jobadd_edtContent, "Check the fridges");
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        driver.settle(300);
        // Without a route, the message names only the route title, with no AppConfig.strDOT after
        // it.
        assertEquals(add.getString(R.string.schedule_note_msg_field_nodata, add.getString(R.string.schedule_job_pi_route_title)), toast());

        driver.settle(1000); // the screen takes no second tap within a second
        // The route field requests tc_GetPiRouteList and shows the routes in a list dialog.
        add.findViewById(R.id.schedule_jobadd_tvPiRoute).performClick();
        driver.waitFor(() -> backend.last("tc_GetPiRouteList") != null, 8000);
        clickDialogRow("Clinic fridges round");
        driver.settle(1000);
        add.findViewById(R.id.schedule_jobadd_btnFinish).performClick();
        driver.waitFor(add::isFinishing, 8000);

        // The chosen route is sent by its serial, R32.
        assertEquals("R32", sentJob().get("job_pi_route_sn").getAsString());
        driver.back();
        // After back, driver.current is read as the list screen now in front.
        schedule_list shown = (schedule_list) driver.current;
        driver.waitFor(() -> rows(shown).contains("Check the fridges"), 8000);
        clickRow(shown, "Check the fridges");
        Activity detail = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail.class, 1);
        driver.settle(1000);
        // The detail shows the route name with reported and total points, 0 of 2 for a new job.
        assertEquals("Clinic fridges round[0/2]", ((TextView) detail.findViewById(R.id.schedule_detail_tvPiRoute)).getText().toString());
    }

    @Test
    public void aTemplatePickedFromTheListFillsTheNewJob() throws Exception {
        deviceHasWebView();
        allowAddingJobs("alice");
        schedule_list list = openJobs("alice", "alice123");
        Activity add = openJobAdd(list);
        type(add, R.id.schedule_jobadd_edtCustCode, "C001");
        // The template button opens the web template list.
        add.findViewById(R.id.schedule_jobadd_btnTemplate).performClick();
        Activity templates = driver.followUntil(com.zallalio.servicejdc.app.jobtemplate.WebOfTemplateList.class, 1);
        assertNotNull("the template list opens", templates);
        driver.settle(300);
        // SelectTemplate carries the chosen template as URL-encoded JSON. The list is expected to
        // close and the app to request tc_GetJobTemplate for T1.
        followPageLink(templates, "servicejdc://SelectTemplate/" + java.net.URLEncoder.encode(
                "{\"template_id\":\"T1\",\"template_name\":\"Freezer service\",\"template_dt\":\"2026-01-05 09:00:00\"}", "UTF-8"));
        driver.waitFor(templates::isFinishing, 8000);
        assertEquals("T1", backend.last("tc_GetJobTemplate").form.get("template_id"));
        // After back, the positive button of the dialog that follows confirms filling the job from
        // the template.
        driver.back();
        ((android.app.AlertDialog) driver.latestDialog(3000)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(300);

        // The customer code typed before stays, while the content comes from the template.
        assertEquals("C001", ((TextView) add.findViewById(R.id.schedule_jobadd_edtCustCode)).getText().toString());
        assertEquals("Service the freezer: coils, seals and thermostat", ((TextView) add.findViewById(R.id.schedule_jobadd_edtContent)).getText().toString());
        // The tags item, marked read-only by the template, is expected to be disabled.
        assertTrue("a read-only item cannot be edited", !add.findViewById(R.id.schedule_jobadd_edtTags).isEnabled());
    }

    private static String dayFromToday(int days) {
        // days * 86400000L is computed as a long, so large day counts do not overflow int, and
        // negative days give past dates.
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + days * 86400000L));
    }

    /**
     * Taps the day of the list's calendar that is the given number of days from today; when the
     * month shown does not hold it (today at a month's edge), swipes to the next or previous month first.
     */
    private void pickDay(schedule_list list, int days) {
        android.widget.GridView grid = list.findViewById(R.id.calendarm_gridview);
        String date = dayFromToday(days);
        // Two tries: first the month shown, then the month after one swipe, so a date two months
        // away is not reached.
        for (int attempt = 0; attempt < 2; attempt++) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Object day = grid.getAdapter().getItem(i);
                // Only CalendarDayInfo items are compared, by a date string in the same yyyy-MM-dd
                // pattern; other grid items are skipped.
                if (day instanceof com.zallalio.servicejdc.app.widget.calendar.CalendarDayInfo
                        && date.equals(((com.zallalio.servicejdc.app.widget.calendar.CalendarDayInfo) day).getDate())) {
                    View cell = grid.getAdapter().getView(i, null, grid);
                    grid.performItemClick(cell, i, grid.getAdapter().getItemId(i));
                    driver.settle(1000);
                    return;
                }
            }
            // A quick horizontal swipe: to the left for the next month, to the right for the previous one.
            float from = days > 0 ? 300 : 100;
            float to = days > 0 ? 100 : 300;
            long t = android.os.SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, from, 50, 0));
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, (from + to) / 2, 50, 0));
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, to, 50, 0));
            driver.settle(300);
        }
        throw new AssertionError("the calendar shows no " + date);
    }

    @Test
    public void anotherDayPickedOnTheCalendarShowsThatDaysJobs() {
        schedule_list list = openJobs("alice", "alice123");

        // The test checks tomorrow, then yesterday, then the today button, each against a job that
        // only that day should show.
        pickDay(list, 1);
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.contains("Replace the freezer door seal"));
        assertTrue("today's job is not in tomorrow's list", !rows.contains("Repair the walk-in freezer compressor"));

        pickDay(list, -1);
        rows = rows(list);
        assertTrue(rows.toString(), rows.contains("Patrol the cold storage rooms"));
        assertTrue(!rows.contains("Replace the freezer door seal"));

        list.findViewById(R.id.btn_today).performClick();
        driver.settle(1000);
        rows = rows(list);
        assertTrue("the today button shows today's jobs again: " + rows, rows.contains("Repair the walk-in freezer compressor"));
        assertTrue(!rows.contains("Patrol the cold storage rooms"));
    }

    /** The entries of the detail's "more" menu (the head bar's right button). */
    private List<String> moreEntries(Activity detail) {
        detail.findViewById(R.id.include_head_bar_rlRight).performClick();
        // The menu is read from the latest dialog and dismissed afterwards, so the next step
        // starts with no menu open.
        android.app.Dialog dialog = driver.latestDialog(3000);
        android.widget.ListView lv = findList(dialog.getWindow().getDecorView());
        List<String> entries = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) entries.addAll(AppDriverTexts.of(lv.getAdapter().getView(i, null, lv)));
        dialog.dismiss();
        driver.settle(100);
        return entries;
    }

    @Test
    public void aCancelledJobOffersNeitherCancellingNorReassigningNorReporting() {
        allow("alice", "job_cancel");
        allow("alice", "job_user_transfer");
        schedule_list list = openJobs("alice", "alice123");
        // The cancelled job is on the next day, so the calendar moves there first.
        pickDay(list, 1);
        Activity detail = openDetail(list, "Move the dental chair");
        List<String> entries = moreEntries(detail);

        // Even with job_cancel and job_user_transfer granted, the cancelled job's menu lacks
        // cancelling and reassigning, and its report and finish rows are hidden.
        assertTrue(entries.toString(), !entries.contains(detail.getString(R.string.schedule_Detail_cancel_job_title)));
        assertTrue(entries.toString(), !entries.contains(detail.getString(R.string.upd_assign_person)));
        assertEquals(View.GONE, detail.findViewById(R.id.schedule_detail_rlTaskReport).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.schedule_detail_rlTaskFinish).getVisibility());

        // The other job on the same day is open and must offer both entries, so their absence
        // above comes from the job's status and not from the permissions.
        driver.back();
        Activity open = openDetail(list, "Replace the freezer door seal");
        entries = moreEntries(open);
        assertTrue("an open job offers both: " + entries, entries.contains(open.getString(R.string.schedule_Detail_cancel_job_title))
                && entries.contains(open.getString(R.string.upd_assign_person)));
    }

    @Test
    public void aCancelThatTheServerRefusesShowsItsMessageAndLeavesTheJob() {
        allow("alice", "job_cancel");
        schedule_list list = openJobs("alice", "alice123");
        // The change is made after the detail has loaded: only the backend's first job, taken as
        // 5001, gets status F, so the app's copy still holds the old status.
        Activity detail = openDetail(list, "Repair the walk-in freezer compressor");
        // Meanwhile the job is finished on the server (by another assignee).
        backend.data().getAsJsonArray("sche_jobs").get(0).getAsJsonObject().addProperty("job_status_code", "F");

        chooseMore(detail, R.string.schedule_Detail_cancel_job_title);
        android.app.Dialog reasonDialog = driver.dialogWith(R.id.fragment_dialog_cancel_job_edtCancelContent, 3000);
        ((android.widget.EditText) reasonDialog.findViewById(R.id.fragment_dialog_cancel_job_edtCancelContent)).setText("No longer needed");
        reasonDialog.findViewById(R.id.fragment_dialog_cancel_job_btn_finish).performClick();
        driver.waitFor(() -> backend.last("CancelJob") != null, 8000);

        // The server's refusal text shows in a dialog, the local status stays A, and the detail
        // stays open.
        assertEquals("A finished job cannot be cancelled", driver.dialogMessage(5000));
        assertEquals("A", com.zallalio.servicejdc.app.utilities.AppUtility.baseDBHelper.getJobsInfo("5001").getJob_status_code());
        assertTrue(!detail.isFinishing());
    }

    @Test
    public void aJobListSyncThatTheServerRefusesShowsItsMessageAndKeepsTheJobs() {
        schedule_list list = openJobs("alice", "alice123");
        // The syncs made so far are counted, so the later wait can tell a new sync from the
        // earlier ones.
        int syncs = 0;
        for (Backend.Request r : backend.received()) if (r.api.equals("JobsInfoTask")) syncs++;
        // Closing the session of the token used in the last sync makes the next sync fail because
        // the login has expired.
        backend.closeSession(backend.last("JobsInfoTask").form.get("token"));

        com.google.android.material.navigation.NavigationView nav = list.findViewById(R.id.schedule_list_main_nav_view);
        nav.getMenu().performIdentifierAction(schedule_list.DrawerItem.refresh.getIndex(), 0);
        // syncs changes in the loop, so it is not effectively final and cannot be used in the
        // lambda; before is a final copy.
        final int before = syncs;
        // Waits until one more JobsInfoTask request than before has been recorded.
        driver.waitFor(() -> {
            int n = 0;
            for (Backend.Request r : backend.received()) if (r.api.equals("JobsInfoTask")) n++;
            return n > before;
        }, 8000);
        driver.settle(1500);

        // The server's message shows as a toast, and the jobs loaded earlier stay in the list.
        assertEquals("The login has expired", toast());
        List<String> rows = rows(list);
        assertTrue("the jobs stay listed: " + rows, rows.contains("Repair the walk-in freezer compressor"));
    }

    /** From the job's detail, the customer's screen (its info icon). */
    private Activity openCustomer(Activity detail) {
        detail.findViewById(R.id.schedule_detail_ivCustInfo).performClick();
        Activity customer = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_CustInfo.class, 1);
        assertNotNull("the customer's screen opens", customer);
        driver.settle(1000);
        return customer;
    }

    /** The job contents the stand-in keeps for the customer's history (the customers' records). */
    private List<String> historyOf(String custCode, String contentPart) {
        List<String> contents = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement e : backend.data().getAsJsonArray("sche_jobs")) {
            com.google.gson.JsonObject j = e.getAsJsonObject();
            // contentPart is compared with the lower-cased content, so it must be lower case
            // itself. An empty part matches every job of the customer.
            if (j.get("cust_code").getAsString().equals(custCode)
                    && j.get("job_content").getAsString().toLowerCase().contains(contentPart)) contents.add(j.get("job_content").getAsString());
        }
        return contents;
    }

    @Test
    public void aJobsCustomerShowsItsDataAndItsOtherJobs() {
        deviceHasWebView();
        schedule_list list = openJobs("alice", "alice123");
        Activity detail = openDetail(list, "Repair the walk-in freezer compressor");
        Activity customer = openCustomer(detail);

        List<String> texts = AppDriver.visibleTexts(customer);
        assertTrue(texts.toString(), texts.contains("HF-100"));
        assertTrue(texts.toString(), texts.contains("Deliveries at the back gate only"));

        // The customer's full record and contacts are the server's page, posted for the customer's code.
        customer.findViewById(R.id.schedule_detail_info_base_tvBtnViewDetail).performClick();
        driver.settle(500);
        // The full record's URL and its posted parameters are private fields read by reflection.
        // The overlay root becomes visible and is then closed.
        assertTrue((String) field(customer, "sURL_CustDetail"), ((String) field(customer, "sURL_CustDetail")).endsWith("/APPAPI/Cust/showCustDetail.aspx"));
        assertTrue((String) field(customer, "sParams"), ((String) field(customer, "sParams")).contains("cust_code=C006"));
        assertEquals(View.VISIBLE, customer.findViewById(R.id.web_of_common_body_rlRoot).getVisibility());
        customer.findViewById(R.id.web_of_common_body_ibClose).performClick();
        // A settle of more than a second lets the screen take the next tap.
        driver.settle(1100);

        customer.findViewById(R.id.schedule_detail_info_btnHistory).performClick();
        driver.waitFor(() -> backend.last("QryJobsListByCust") != null, 8000);
        driver.settle(1000);
        // QryJobsListByCust is sent with qry_cust_code C006, the customer of job 5001.
        assertEquals("C006", backend.last("QryJobsListByCust").form.get("qry_cust_code"));
        List<String> history = listTexts(customer, R.id.schedule_detail_info_history_lvData);
        // The expected history is every job of C006 in the backend's data.
        List<String> expected = historyOf("C006", "");
        assertTrue("the customer has jobs in the stand-in", !expected.isEmpty());
        for (String content : expected) assertTrue(history.toString(), history.contains(content));

        String only = expected.get(0);
        // The first four characters of the first content are typed as a filter. For a content of
        // Clean the coils, that is Clea, which historyOf matches as clea.
        type(customer, R.id.schedule_detail_info_history_edtQuery_jobContent, only.substring(0, 4));
        customer.findViewById(R.id.schedule_detail_info_history_btnQuery).performClick();
        // The wait is for the request carrying that filter, since an earlier QryJobsListByCust
        // request also exists.
        driver.waitFor(() -> only.substring(0, 4).equals(backend.last("QryJobsListByCust").form.get("qry_job_content")), 8000);
        driver.settle(1000);
        history = listTexts(customer, R.id.schedule_detail_info_history_lvData);
        for (String content : expected) {
            // For each of the customer's jobs, being listed must equal matching the filter:
            // matching jobs show and the others do not.
            assertEquals(history.toString(), historyOf("C006", only.substring(0, 4).toLowerCase()).contains(content), history.contains(content));
        }
    }

    /** From job 5001's detail, its related jobs, then the related job 5003 (the door seal) tapped; runs before the tap. */
    private Activity openRelatedJob(Runnable beforeTap) {
        schedule_list list = openJobs("alice", "alice123");
        Activity detail = openDetail(list, "Repair the walk-in freezer compressor");
        detail.findViewById(R.id.schedule_detail_ivJobId).performClick();
        Activity related = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_JobRenewRelation.class, 1);
        driver.waitFor(() -> backend.last("tc_GetJobRenewRelation") != null, 8000);
        driver.settle(1000);
        android.widget.ListView lv = related.findViewById(R.id.schedule_detail_jobrenewrelation_lvData);
        View row = null;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            // The last matching row is kept. It is found before beforeTap runs, so it is built
            // from the list as first loaded.
            if (AppDriverTexts.of(r).contains("Replace the freezer door seal")) row = r;
        }
        assertNotNull("the related job is listed", row);
        // beforeTap runs between finding the row and tapping it, so a test can change the server's
        // data after the list has loaded.
        beforeTap.run();
        row.findViewById(R.id.schedule_detail_jobrenewrelation_item_llListItem).performClick();
        // The related job opens in schedule_detail_CustInfo_detail, which requests GetJobDetail.
        Activity job = driver.followUntil(com.zallalio.servicejdc.app.schedule.schedule_detail_CustInfo_detail.class, 1);
        assertNotNull("the related job opens", job);
        driver.waitFor(() -> backend.last("GetJobDetail") != null, 8000);
        driver.settle(1500);
        return job;
    }

    @Test
    public void aRelatedJobRemovedOnTheServerShowsItsMessageAndCloses() {
        Activity job = openRelatedJob(() -> backend.data().getAsJsonArray("sche_jobs").remove(2)); // 5003, removed meanwhile

        // The server's message shows in a dialog, and its positive button is expected to close the
        // screen.
        assertEquals("The job does not exist", driver.dialogMessage(3000));
        ((android.app.AlertDialog) driver.latestDialog(1000)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(300);
        assertTrue("the screen closes", job.isFinishing());
    }

    @Test
    public void aRelatedJobOpensReadOnlyAndItsLocationOpensTheMap() {
        Activity job = openRelatedJob(() -> { });

        assertEquals("5003", backend.last("GetJobDetail").form.get("job_sn"));
        List<String> texts = AppDriver.visibleTexts(job);
        assertTrue(texts.toString(), texts.contains("Replace the freezer door seal"));
        assertTrue(texts.toString(), texts.contains("Harbor Foods"));
        assertEquals("no reporting from here", View.GONE, job.findViewById(R.id.schedule_detail_rlTaskReport).getVisibility());

        // The location icon starts a map activity. Its BUNDLE_LOCATION string is parsed back with
        // ItemMap.convStringToItem and compared as strings, so 121.5170 keeps its trailing zero.
        job.findViewById(R.id.schedule_detail_ivLocation).performClick();
        android.content.Intent map = driver.nextStarted(3000);
        assertNotNull("the map opens", map);
        com.zallalio.servicejdc.app.info.item.ItemMap shown = com.zallalio.servicejdc.app.info.item.ItemMap.convStringToItem(map.getStringExtra("BUNDLE_LOCATION"));
        assertEquals("25.0478", shown.getLat());
        assertEquals("121.5170", shown.getLng());
        assertEquals("10 Harbor Street", shown.getTitle());
    }

    private List<String> pointTexts(Activity status) {
        return listTexts(status, R.id.schedule_pi_loc_status_lvData);
    }

    @Test
    public void aPatrolJobsPointsAreReportedInTheRoutesOrder() {
        schedule_list list = openJobs("alice", "alice123");
        pickDay(list, -1);
        Activity detail = openDetail(list, "Patrol the cold storage rooms");
        // The route text shows 1 of 3 points reported.
        assertEquals("Cold storage round[1/3]", ((TextView) detail.findViewById(R.id.schedule_detail_tvPiRoute)).getText().toString());

        detail.findViewById(R.id.schedule_detail_ivPiRoute).performClick();
        Activity status = driver.followUntil(com.zallalio.servicejdc.app.schedule.SchedulePiLocStatus.class, 1);
        assertNotNull("the route's points open", status);
        driver.settle(500);
        assertEquals("Cold storage round", ((TextView) status.findViewById(R.id.include_head_bar_tvHeadTitle)).getText().toString());
        List<String> points = pointTexts(status);
        assertTrue(points.toString(), points.contains("Room 1 compressor"));
        assertTrue(points.toString(), points.contains("Read the pressure gauge"));
        // The reported point shows who reported it and when: yesterday at 08:40:00.
        assertTrue(points.toString(), points.contains("Alice Chen " + dayFromToday(-1) + " 08:40:00"));

        android.widget.ListView lv = status.findViewById(R.id.schedule_pi_loc_status_lvData);
        // Row 1 is the first unreported point, so its button offers
        // schedule_note_type_JobPI_status_report and the row does not show pi_status_report.
        TextView reportButton = lv.getAdapter().getView(1, null, lv).findViewById(R.id.schedule_pi_loc_status_item_btnStatusReport);
        assertEquals("an unreported point's button", status.getString(R.string.schedule_note_type_JobPI_status_report), reportButton.getText().toString());
        assertTrue(!AppDriverTexts.of(lv.getAdapter().getView(1, null, lv)).contains(status.getString(R.string.pi_status_report)));
        // Row 2 comes after an unreported point, so its report is refused with a message naming
        // the point that must be checked first.
        lv.getAdapter().getView(2, null, lv).findViewById(R.id.schedule_pi_loc_status_item_btnStatusReport).performClick();
        assertEquals(status.getString(R.string.schedule_Detail_errmsg_pi_loc_pre_point_not_check, "Room 3 alarm panel"), driver.dialogMessage(3000));
        ((android.app.AlertDialog) driver.latestDialog(1000)).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        // Answering with the negative button starts no activity.
        assertNull("no report is started out of order", org.robolectric.Shadows.shadowOf(status).peekNextStartedActivity());

        // Row 1 is next in the route's order, so it starts schedule_note with job 5008 and the
        // point's list serial, R31-2.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.schedule_pi_loc_status_item_btnStatusReport).performClick();
        android.content.Intent report = driver.nextStarted(3000);
        assertNotNull("the next point is reported", report);
        assertEquals(com.zallalio.servicejdc.app.schedule.schedule_note.class.getName(), report.getComponent().getClassName());
        assertEquals("5008", report.getStringExtra("BUNDLE_JobSn"));
        assertEquals("R31-2", com.zallalio.servicejdc.app.info.item_schedule.ItemJobPiLoc.convStringToItem(report.getStringExtra("BUNDLE_PILOC"), "", "").getJob_pi_list_sn());
    }

    @Test
    public void theCustomersPhoneChosenFromTheJobIsDialledAfterTheUserConfirms() {
        schedule_list list = openJobs("alice", "alice123");
        Activity detail = openDetail(list, "Yearly check of the X-ray cooling unit");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.schedule_detail_ivCustPhone).getVisibility());

        detail.findViewById(R.id.schedule_detail_ivCustPhone).performClick();
        driver.settle(300);
        clickDialogRow("0933000202");
        String ask = driver.dialogMessage(3000);
        assertEquals(detail.getString(R.string.dlg_Tel_SureCall) + " (0933000202)", ask);
        driver.settle(1000); // the dialog takes no tap within a second of the last one
        ((android.app.AlertDialog) driver.latestDialog(1000)).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // The positive answer starts ACTION_DIAL with a tel URI, which opens the dialler without
        // placing the call.
        android.content.Intent dial = driver.nextStarted(3000);
        assertNotNull("the dialler opens", dial);
        assertEquals(android.content.Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0933000202", dial.getDataString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h900dp") // as aJobDraggedToTheTopOfTheSortListStaysThere
    public void aDragTheSystemCancelsKeepsTheOrderItShowsAndLeavesNoFloatingRow() {
        schedule_list list = openJobs("alice", "alice123");
        Activity sort = openSort(list);
        List<String> before = sortOrder(sort);
        sort.findViewById(R.id.schedule_sort_list_rlEdit).performClick();
        driver.settle(300);
        // The window manager's views are counted before the drag, so a row left floating as an
        // extra window would show in the count.
        org.robolectric.shadows.ShadowWindowManagerImpl windowManager = org.robolectric.shadow.api.Shadow.extract(sort.getWindowManager());
        int windows = windowManager.getViews().size();
        // The gesture ends with ACTION_CANCEL instead of ACTION_UP.
        drag(sort, 2, 0, android.view.MotionEvent.ACTION_CANCEL);
        List<String> shown = sortOrder(sort);
        // After the cancel, the count must be back where it was.
        assertEquals("the dragged row no longer floats", windows, windowManager.getViews().size());
        driver.settle(1000);
        sort.findViewById(R.id.schedule_sort_list_rlEdit).performClick();
        driver.settle(500);
        sort.findViewById(R.id.schedule_sort_list_rlBack).performClick();
        driver.back();

        // The order shown after the cancel is third, first, second, the same as a completed drop,
        // and reopening the screen must show that same order.
        assertEquals(java.util.Arrays.asList(before.get(2), before.get(0), before.get(1)), shown);
        assertEquals("the order kept is the one shown", shown, sortOrder(openSort(list)));
    }
}
