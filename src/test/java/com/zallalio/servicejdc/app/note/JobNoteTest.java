/*
 * Drives the app's job screens end to end under Robolectric against an in-process backend, then
 * checks both what the backend received and what the device database kept. Every test logs in
 * through AppDriver and walks to a job's detail the way a user does: bottom bar, job list,
 * calendar day, job row. From there it works one feature: the job report and its queued or
 * attached files, the job's immediate, finished, public-link and flow forms, a stock query, a
 * manager's photo message, trace image downloads, or the product survey. Helpers such as permit
 * and seedSurvey edit the backend's data before login, so the app downloads the changed values.
 * Most waits poll backend.last(api) until a request arrives. Many steps pause just over a second
 * before a tap, because the screens take only one tap a second.
 */
package com.zallalio.servicejdc.app.note;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.schedule.schedule_detail;
import com.zallalio.servicejdc.app.schedule.schedule_list;
import com.zallalio.servicejdc.app.schedule.schedule_detail_flow_list;
import com.zallalio.servicejdc.app.schedule.schedule_detail_form_list;
import com.zallalio.servicejdc.app.schedule.schedule_dynamicpage_assign;
import com.zallalio.servicejdc.app.schedule.schedule_dynamicpage_flow;
import com.zallalio.servicejdc.app.schedule.schedule_detail_form_list_immediate;
import com.zallalio.servicejdc.app.schedule.schedule_detail_form_publink_list;
import com.zallalio.servicejdc.app.schedule.schedule_detail_form_publink_setting;
import com.zallalio.servicejdc.app.schedule.schedule_note;
import com.zallalio.servicejdc.app.schedule.schedule_note_dynamicpage;
import com.zallalio.servicejdc.app.schedule.schedule_note_dynamicpage_preview;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A job's notes, forms and flow, from a job's detail against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JobNoteTest {
    /**
     * Started fresh for each test, so requests received and data edits never carry from one test
     * to the next. Tests read its traffic through last(api) and received(), and edit data() before
     * logging in.
     */
    private Backend backend;
    /**
     * Follows the app's screens for the tests: logs in, follows started activities, waits on
     * conditions, settles the main looper, and reads dialogs and their messages.
     */
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        // The backend starts before the driver and before any login, so the first requests the app
        // makes already have somewhere to go.
        backend = Backend.start();
        driver = new AppDriver();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The device takes its date, time and time zone from the network, as the app asks.
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 1);
    }

    @After
    public void stop() {
        // Runs after every test, failed ones included, so the next test's Backend.start() begins
        // with nothing open.
        backend.close();
    }

    /**
     * Depth-first search, in child order, for the bottom bar button whose label matches. The
     * button and its label are siblings under one parent, so the label is looked up through the
     * button's parent. Returns the first match, or null when no button has that label; callers
     * assert on that null.
     */
    private static View findBarButton(View view, String label) {
        // Only a view with the button's id can match. The label TextView itself is never returned,
        // so performClick always lands on the clickable button.
        if (view.getId() == R.id.include_menu_dynamic_bar_item_btnFunc && view.getParent() instanceof ViewGroup) {
            TextView tv = ((ViewGroup) view.getParent()).findViewById(R.id.include_menu_dynamic_bar_item_tvFunc);
            // A parent without the label view, or a label with other text, is no match, and the
            // search goes on into this view's children. contentEquals compares the CharSequence as
            // shown, spans included, without a toString.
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

    /** Logs in and opens job 5001 from the Jobs node, as openJob(String, Consumer) does. */
    private schedule_detail openJob() throws Exception {
        return openJob("5001");
    }

    /** As openJob(String, Consumer), the job with the serial given. */
    private schedule_detail openJob(String wanted) throws Exception {
        // A null onFirst means nothing is done on the first node's screen before Jobs is opened.
        return openJob(wanted, null);
    }

    /**
     * Logs in, does first what the user does on the first node's screen, opens the Jobs node from
     * the bottom bar (its list downloads the jobs), picks the job's day on the list's calendar
     * when it is not today, and taps the job's row: the job's detail opens.
     */
    private schedule_detail openJob(String wanted, java.util.function.Consumer<Activity> onFirst) throws Exception {
        // Logs in as the DEMO company's first user, the same user whose permission entries
        // permit() edits. logIn hands back the first node's screen.
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        // Runs before the Jobs node opens. A forms sync done here is therefore already in the
        // local database when the job's detail reads its forms.
        if (onFirst != null) onFirst.accept(first);
        // The label comes from the app's own string resource, so the search matches whatever
        // locale the test runs under.
        View jobs = findBarButton(first.getWindow().getDecorView(), first.getString(R.string.menu_Schedule));
        assertNotNull("the bottom bar has Jobs", jobs);
        jobs.performClick();
        // followUntil hands back the job list screen, or null when it does not come up; the assert
        // below turns that null into a clear failure.
        schedule_list list = driver.followUntil(schedule_list.class, 1);
        assertNotNull("the job list opens", list);
        // Rows come from the JobsInfoTask download, so the steps below wait up to 8000 ms for that
        // request before reading the day or the rows.
        driver.waitFor(() -> backend.last("JobsInfoTask") != null, 8000);
        // The first ten characters of job_dttm_start are taken as the yyyy-MM-dd day. A start of
        // the form yyyy-MM-dd HH:mm:ss gives its date part.
        String day = job(wanted).get("job_dttm_start").getAsString().substring(0, 10);
        // Today is formatted in the device's default time zone. Only a job on another day needs
        // the calendar tap, because the list shows today's jobs first.
        if (!day.equals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()))) pickDay(list, day);
        // Rows are matched on the job's content text, because that is what a row shows; the serial
        // is checked only once the detail opens.
        String content = job(wanted).get("job_content").getAsString();
        android.widget.ListView lv = list.findViewById(R.id.schedule_list_lvListData);
        // jobRow builds each row from the adapter, so this wait ends as soon as the adapter holds
        // the job, whether or not the row was laid out.
        driver.waitFor(() -> jobRow(lv, content) != null, 8000);
        View row = jobRow(lv, content);
        assertNotNull("the list shows " + content, row);
        // The tap goes to the row's item layout with performClick, not through the ListView's item
        // click.
        row.findViewById(R.id.schedule_list_item_llListItemData).performClick();
        schedule_detail detail = driver.followUntil(schedule_detail.class, 1);
        assertNotNull("the job's detail opens", detail);
        // The detail's BUNDLE_JOBSN extra proves the row tapped belonged to the wanted job, even
        // if another job shared its content text.
        assertEquals(wanted, detail.getIntent().getStringExtra("BUNDLE_JOBSN"));
        // Gives the detail 800 ms to finish its own loading before callers start tapping its
        // buttons.
        driver.settle(800);
        return detail;
    }

    /** The row of the job list that shows the text (the list's rows need not be laid out). */
    private static View jobRow(android.widget.ListView lv, String text) {
        // The adapter is null-checked on every pass, so a list without an adapter yields null
        // instead of throwing. Each getView gets a null convertView, so every row is inflated
        // afresh and the list needs no layout.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (AppDriver.hasText(row, text)) return row;
        }
        return null;
    }

    /** Taps the day on the job list's calendar; swipes to the next month first when it does not show it. */
    private void pickDay(schedule_list list, String date) {
        // The job list's month calendar. Its adapter items are days, which are tapped below.
        android.widget.GridView grid = list.findViewById(R.id.calendarm_gridview);
        // Two passes: first the month shown, then the next month after one swipe. A day two months
        // ahead, or in an earlier month, ends in the AssertionError below.
        for (int attempt = 0; attempt < 2; attempt++) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Object day = grid.getAdapter().getItem(i);
                // Only CalendarDayInfo items are days; any other item in the grid is skipped. The
                // date is compared as the yyyy-MM-dd string the caller passes.
                if (day instanceof com.zallalio.servicejdc.app.widget.calendar.CalendarDayInfo
                        && date.equals(((com.zallalio.servicejdc.app.widget.calendar.CalendarDayInfo) day).getDate())) {
                    // The view is built fresh from the adapter, and the item id comes from the
                    // adapter. The grid's item click listener gets the same position and id a real
                    // tap would give it.
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, grid.getAdapter().getItemId(i));
                    // Lets the list react to the day change before openJob waits for its rows.
                    driver.settle(300);
                    return;
                }
            }
            // A quick swipe to the left: the next month.
            long t = android.os.SystemClock.uptimeMillis();
            // Down at x 300, move to x 200 after 10 ms, up at x 100 after 20 ms, all at y 50: 200
            // px leftward in 20 ms, fast enough to count as a fling.
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 300, 50, 0));
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 200, 50, 0));
            grid.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 100, 50, 0));
            // Lets the calendar redraw the new month before the next pass reads its adapter.
            driver.settle(300);
        }
        // Reached only when neither the shown month nor the next one holds the date.
        throw new AssertionError("the calendar shows no " + date);
    }

    /** The user's permission as the login hands it (seeded for alice before she logs in). */
    private void permit(String key, String value) {
        // Edits the first company's first user's permission object in the backend's data. Only
        // logins made after the call see it, so every test calls permit before openJob.
        // addProperty replaces a key that is already there.
        backend.data().getAsJsonArray("companies").get(0).getAsJsonObject().getAsJsonArray("users").get(0)
                .getAsJsonObject().getAsJsonObject("permission").addProperty(key, value);
    }

    /**
     * The forms the user may fill are synced as the Forms node does it (its side menu's refresh);
     * then back on the first node's screen.
     */
    private void syncForms(Activity first, String formId) {
        // The Forms node's button, found by its menu_Report label the same way the Jobs button is
        // found.
        View item = findBarButton(first.getWindow().getDecorView(), first.getString(R.string.menu_Report));
        assertNotNull("the bottom bar has the form node", item);
        item.performClick();
        com.zallalio.servicejdc.app.report.report_list list = driver.followUntil(com.zallalio.servicejdc.app.report.report_list.class, 1);
        assertNotNull("the form node opens", list);
        // The head bar's right button opens the form list's side menu, which holds the refresh
        // item.
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        com.google.android.material.navigation.NavigationView nav = list.findViewById(R.id.report_list_main_nav_view);
        // Fires the refresh item by menu id: DrawerItem.refresh's index doubles as the item's
        // identifier.
        nav.getMenu().performIdentifierAction(com.zallalio.servicejdc.app.report.report_list.DrawerItem.refresh.getIndex(), 0);
        // The GetForms request alone does not mean the forms were stored. The wait also needs the
        // form's name, non-empty, in the local database, and checks it for null before testing for
        // empty.
        driver.waitFor(() -> backend.last("GetForms") != null && AppUtility.baseDBHelper.getFormName(formId) != null
                && !AppUtility.baseDBHelper.getFormName(formId).isEmpty(), 8000);
        // Finishes the form list and goes back, so the caller is on the first node's screen again
        // when openJob looks for the Jobs button there.
        list.finish();
        driver.back();
    }

    /** A job of the stand-in's data. */
    private com.google.gson.JsonObject job(String jobSn) {
        // Linear search of sche_jobs by job_sn. The object returned is the live one in the
        // backend's data, so addProperty on it changes what the backend serves from then on.
        for (com.google.gson.JsonElement j : backend.data().getAsJsonArray("sche_jobs")) {
            if (j.getAsJsonObject().get("job_sn").getAsString().equals(jobSn)) return j.getAsJsonObject();
        }
        // Fails the test rather than returning null, so a wrong serial shows up at once.
        throw new AssertionError("no job " + jobSn);
    }

    /** Taps the row of a list that shows the text. */
    private static void tapRow(android.widget.ListView lv, String text) {
        // Only laid-out children are searched, unlike jobRow, so a row scrolled out of view is not
        // found. A row matches only when one of its texts equals the whole given text.
        for (int i = 0; i < lv.getChildCount(); i++) {
            java.util.List<String> texts = new java.util.ArrayList<>();
            AppDriver.collectTexts(lv.getChildAt(i), texts);
            if (texts.contains(text)) {
                // Turns the child index into the adapter position. The two differ once the list
                // scrolls, and the click listener needs the adapter position and its item id.
                int position = lv.getPositionForView(lv.getChildAt(i));
                lv.performItemClick(lv.getChildAt(i), position, lv.getItemIdAtPosition(position));
                return;
            }
        }
        // The failure lists every visible row text, which shows what the list held instead.
        throw new AssertionError("no row shows " + text + ": " + rowTexts(lv));
    }

    /**
     * Texts of all laid-out rows, flattened into one list in row order. Some tests compare it
     * whole, as with the two survey plans, so order and count both matter.
     */
    private static java.util.List<String> rowTexts(android.widget.ListView lv) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) AppDriver.collectTexts(lv.getChildAt(i), texts);
        return texts;
    }

    /** The value sent for an item, from the data of the last SendFormResult. */
    private String sentValue(String itemId) {
        // The data form field of the last SendFormResult is parsed as a JSON array of item
        // entries. The call throws when no SendFormResult has arrived, so callers wait for one
        // first.
        com.google.gson.JsonArray data = com.google.gson.JsonParser.parseString(backend.last("SendFormResult").form.get("data")).getAsJsonArray();
        for (com.google.gson.JsonElement e : data) {
            // The first entry with a matching item_id wins. A missing or JSON-null item_value, and
            // a missing item, both give null, so a null result cannot tell those cases apart.
            if (e.getAsJsonObject().get("item_id").getAsString().equals(itemId)) {
                com.google.gson.JsonElement value = e.getAsJsonObject().get("item_value");
                return value == null || value.isJsonNull() ? null : value.getAsString();
            }
        }
        return null;
    }

    /** Waits until a screen finishes (as after a send). */
    private void waitFinished(Activity screen, long millis) {
        // Polls against a wall-clock deadline, settling 100 ms at a time. On timeout it returns
        // without failing, and the caller's assert reports it.
        long end = System.currentTimeMillis() + millis;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) driver.settle(100);
    }

    @Test
    public void aJobNoteIsWrittenAndWaitsInTheQueueToBeSent() throws Exception {
        schedule_detail detail = openJob();
        String jobSn = detail.getIntent().getStringExtra("BUNDLE_JOBSN");
        // The task report button opens the note screen, in its job report form.
        detail.findViewById(R.id.schedule_detail_btnTaskReport).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        assertNotNull("the job report opens", note);
        assertTrue(AppDriver.visibleTexts(note).contains("Job report"));

        ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("Compressor replaced, running quietly");
        // The backend is unreachable before the send, so the note cannot go out and has to be kept
        // in the local queue.
        backend.setReachable(false);
        note.findViewById(R.id.schedule_note_btnSend).performClick();
        // The note screen finishes on its own once the note is kept; this waits up to 5000 ms for
        // that.
        waitFinished(note, 5000);

        assertTrue("the report closes once it is kept", note.isFinishing());
        // The result code the note screen sets when it closes after a send; the later tests expect
        // the same 102.
        assertEquals(102, shadowOf(note).getResultCode());
        // Reads the unsent note for this job's serial from the device database.
        com.zallalio.servicejdc.app.info.item.ItemTraceNote queued = AppUtility.baseDBHelper.getUnsentTraceNote(jobSn);
        assertNotNull("the note waits in the queue", queued);
        assertEquals("Compressor replaced, running quietly", queued.getNote_content());
        // An app_is_send of N marks the note as still waiting to go out.
        assertEquals("N", queued.getApp_is_send());
        // Back on the job's detail, the job itself is listed among the jobs that have unsent
        // notes.
        driver.back();
        assertTrue("the job is listed as waiting to be sent",
                AppUtility.baseDBHelper.getUnsentTraceJobs().stream().anyMatch(j -> jobSn.equals(j.getJob_sn())));
    }

    /** On the note, the user picks "Attach file" and the file picker hands back the file. */
    private void attachFile(schedule_note note, java.io.File file) {
        driver.settle(1100); // (the screen takes one tap a second)
        // The add-image button opens a list dialog of attach actions.
        note.findViewById(R.id.schedule_note_ivAddImg).performClick();
        // dialogWith waits up to 3000 ms for a dialog holding that list. The attach-file entry is
        // picked by its string resource.
        tapRow((android.widget.ListView) driver.dialogWith(R.id.fragment_dialog_list_lv_data, 3000).findViewById(R.id.fragment_dialog_list_lv_data),
                note.getString(R.string.schedule_note_photo_action_attachfile));
        driver.settle(200);
        // The started-for-result queue still holds earlier starts. Entries are skipped until one
        // carries request code 7002, the picker's start the test expects.
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(note).getNextStartedActivityForResult();
        while (picker != null && picker.requestCode != 7002) picker = shadowOf(note).getNextStartedActivityForResult();
        // Null here means the queue ran out without a 7002 start.
        assertNotNull("the file picker opens", picker);
        // Answers the picker with RESULT_OK and a file Uri for the file, as a picker hands back
        // its choice.
        shadowOf(note).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    }

    @Test
    public void aFileAttachedToAJobNoteShowsAndGoesOutWithTheNoteOnSend() throws Exception {
        schedule_detail detail = openJob("5002");
        detail.findViewById(R.id.schedule_detail_btnTaskReport).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        assertNotNull("the job report opens", note);
        // The file goes in the app's cache directory. Its name is what the note should show and
        // what the report should carry.
        java.io.File manual = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "chiller-wiring.pdf");
        // The same bytes are later compared with the upload, byte for byte.
        byte[] bytes = "%PDF-1.4 chiller wiring diagram".getBytes("UTF-8");
        java.nio.file.Files.write(manual.toPath(), bytes);
        attachFile(note, manual);
        // The file's name appearing on the note is the sign that the attach finished.
        driver.waitFor(() -> AppDriver.visibleTexts(note).contains("chiller-wiring.pdf"), 5000);
        assertTrue(AppDriver.visibleTexts(note).toString(), AppDriver.visibleTexts(note).contains("chiller-wiring.pdf"));
        // Waits for the note's loading to end before typing, so the text is not entered while the
        // screen is still busy.
        driver.settleUntilLoaded(3000);

        ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("Wiring checked against the diagram");
        driver.settle(1100);
        note.findViewById(R.id.schedule_note_btnSend).performClick();
        waitFinished(note, 5000);
        // The same result code as for a queued note, here with the backend reachable.
        assertEquals(102, shadowOf(note).getResultCode());
        driver.back();
        // The note goes out at once, its file first.
        driver.waitFor(() -> backend.last("SentJobReportTask") != null, 10000);
        // The file uploads before the report goes out, so the last UploadAttachment is this
        // file's.
        Backend.Request upload = backend.last("UploadAttachment");
        assertNotNull("the file was uploaded", upload);
        // backend.file reads the named file part of the upload's form. It must equal exactly the
        // bytes written to disk.
        org.junit.Assert.assertArrayEquals(bytes, backend.file(upload.form, "file"));
        // The report's data form field is one JSON object holding the note's fields.
        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(backend.last("SentJobReportTask").form.get("data")).getAsJsonObject();
        assertEquals("Wiring checked against the diagram", sent.get("note_content").getAsString());
        // The first attachment2 entry describes the uploaded file.
        com.google.gson.JsonObject file = sent.getAsJsonArray("attachment2").get(0).getAsJsonObject();
        assertEquals("chiller-wiring.pdf", file.get("file_name").getAsString());
        com.google.gson.JsonArray kept = backend.data().getAsJsonArray("note_files");
        // The report must point at the file_id the backend gave the last file it kept, which ties
        // the note to this upload.
        assertEquals(kept.get(kept.size() - 1).getAsJsonObject().get("file_id").getAsString(), file.get("file_id").getAsString());
    }

    @Test
    public void aSentJobNoteShowsTheTimeItWasWrittenAfterTheJobsRefresh() throws Exception {
        // Keeps the device's zone, so the finally below can restore it and later tests see their
        // usual default.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC")); // a device at GMT+0
        try {
            schedule_detail detail = openJob("5002");
            detail.findViewById(R.id.schedule_detail_btnTaskReport).performClick();
            schedule_note note = driver.followUntil(schedule_note.class, 1);
            assertNotNull("the job report opens", note);
            ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("Cooling unit checked, no leaks");
            driver.settle(1100);
            note.findViewById(R.id.schedule_note_btnSend).performClick();
            waitFinished(note, 5000);
            driver.back();
            driver.waitFor(() -> backend.last("SentJobReportTask") != null, 10000);
            driver.settle(1000);
            // create_dttm is the write time the app sent with the report; what the job shows after
            // the refresh is compared with it.
            String written = com.google.gson.JsonParser.parseString(backend.last("SentJobReportTask").form.get("data")).getAsJsonObject().get("create_dttm").getAsString();

            // The jobs refresh (the job list's menu), and the job opened again.
            detail.findViewById(R.id.include_head_bar_rlLeft).performClick();
            // back returns the screen that is now in front, here the job list.
            schedule_list list = (schedule_list) driver.back();
            // JobsInfoTask was already received when the job first opened, so last() would match
            // at once. Only requests received after this index count as the refresh.
            int syncs = backend.received().size();
            ((com.google.android.material.navigation.NavigationView) list.findViewById(R.id.schedule_list_main_nav_view)).getMenu()
                    .performIdentifierAction(schedule_list.DrawerItem.refresh.getIndex(), 0);
            // Waits until one of the requests after the index is a JobsInfoTask.
            driver.waitFor(() -> backend.received().subList(syncs, backend.received().size()).stream().anyMatch(r -> r.api.equals("JobsInfoTask")), 8000);
            // Gives the list time to rebuild from the refreshed jobs before its row is looked up.
            driver.settle(1500);
            // jobRow returns null when the job is missing, and the chained call then throws.
            jobRow(list.findViewById(R.id.schedule_list_lvListData), "Yearly check of the X-ray cooling unit")
                    .findViewById(R.id.schedule_list_item_llListItemData).performClick();
            schedule_detail again = driver.followUntil(schedule_detail.class, 1);
            driver.settle(800);
            // The detail's notes container, one child per note. Each child holds its own
            // create-time TextView.
            android.view.ViewGroup notes = again.findViewById(R.id.schedule_detail_llTaskNote);
            String shown = null;
            // When several notes show the same text, the last one's time is kept.
            for (int i = 0; i < notes.getChildCount(); i++) {
                if (AppDriver.hasText(notes.getChildAt(i), "Cooling unit checked, no leaks"))
                    shown = ((TextView) notes.getChildAt(i).findViewById(R.id.schedule_detail_note_item_tvCreateDttm)).getText().toString();
            }
            assertNotNull("the note shows on the job", shown);
            // The shown time may be longer, but it must begin with exactly what was sent. With the
            // zone at UTC, any hour shift between sending and showing breaks the prefix.
            assertTrue(shown + " for " + written, shown.startsWith(written));
        } finally {
            // Restored even when the test fails, since the default zone is shared by the whole
            // JVM.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theVideoRecorderOpensFromAJobNote() throws Exception {
        // Set to Y before login, so the attach list offers a video upload entry.
        permit("job_report_allow_upload_video", "Y");
        schedule_detail detail = openJob("5002");
        detail.findViewById(R.id.schedule_detail_btnTaskReport).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        assertNotNull("the job report opens", note);
        driver.settle(1100); // (the screen takes one tap a second)
        // The add-image button opens the same attach list a job report uses.
        note.findViewById(R.id.schedule_note_ivAddImg).performClick();
        // The video entry is picked by its string resource.
        tapRow((android.widget.ListView) driver.dialogWith(R.id.fragment_dialog_list_lv_data, 3000).findViewById(R.id.fragment_dialog_list_lv_data),
                note.getString(R.string.video_upload));
        com.zallalio.servicejdc.app.widget.video.VideoCapture recorder =
                driver.followUntil(com.zallalio.servicejdc.app.widget.video.VideoCapture.class, 1);
        assertNotNull("the video recorder opens", recorder);
        // The recorder's own title string on screen shows its layout came up, not only its
        // activity.
        assertTrue(AppDriver.visibleTexts(recorder).toString(), AppDriver.visibleTexts(recorder).contains(recorder.getString(R.string.video_capture_title)));
    }

    @Test
    public void aJobsImmediateFormIsFilledPreviewedAndSentOnceItsRequiredFieldIsFilled() throws Exception {
        // The job's specified forms are sent on their own, apart from closing the job.
        permit("job_TaskClosedWithSpecifiedForm", "N");
        // syncForms runs on the first screen, so SVC01's name is already in the local database
        // when the job's detail builds its form rows.
        schedule_detail detail = openJob("5002", first -> syncForms(first, "SVC01"));
        // The assign-form row opens the job's immediate form list.
        detail.findViewById(R.id.schedule_detail_rlAssignForm).performClick();
        schedule_detail_form_list_immediate list = driver.followUntil(schedule_detail_form_list_immediate.class, 1);
        assertNotNull("the job's forms open", list);
        android.widget.ListView rows = list.findViewById(R.id.schedule_detail_flow_lvData);
        // The rows fill from GetFormDataListByJob, so the wait needs both that request and at
        // least one laid-out row.
        driver.waitFor(() -> backend.last("GetFormDataListByJob") != null && rows.getChildCount() > 0, 5000);
        // The form list is asked for by this job's serial.
        assertEquals("5002", backend.last("GetFormDataListByJob").form.get("job_sn"));
        tapRow(rows, "Service visit report");
        // The return of followUntil goes unused. driver.current is checked instead, and the assert
        // message prints what is in front.
        driver.followUntil(schedule_note_dynamicpage.class, 1);
        assertTrue(String.valueOf(driver.current), driver.current instanceof schedule_note_dynamicpage);
        schedule_note_dynamicpage page = (schedule_note_dynamicpage) driver.current;
        // The page tags each item's view with its item id, so finding I1 means the form's items
        // were built.
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag("I1") != null, 8000);
        assertEquals("SVC01", backend.last("GetOneForm").form.get("form_id"));

        // The customer is required: sending without it shows the form's message and sends nothing.
        ((EditText) page.getWindow().getDecorView().findViewWithTag("I2")).setText("3");
        // Send is tapped with only I2 filled, while the required I1 is still empty.
        page.findViewById(R.id.schedule_note_dynamicpage_btnImmediateSend).performClick();
        // dialogMessage waits up to 3000 ms for a dialog and returns its message.
        assertEquals(page.getString(R.string.dynamicpage_msg_form_not_finish), driver.dialogMessage(3000));
        // Nothing went out: the required check stops the send before any request is made.
        assertEquals(null, backend.last("SendFormResult"));
        // Dismissed so that later dialog lookups cannot find this one.
        driver.latestDialog(1000).dismiss();

        ((EditText) page.getWindow().getDecorView().findViewWithTag("I1")).setText("Harbor Cafe");
        driver.settle(1100); // (the page takes one tap a second)
        // The preview opens from the page with the values typed so far.
        page.findViewById(R.id.schedule_note_dynamicpage_btnPreview).performClick();
        schedule_note_dynamicpage_preview preview = driver.followUntil(schedule_note_dynamicpage_preview.class, 1);
        assertNotNull("the preview opens", preview);
        // The preview shows the value just typed into I1.
        assertTrue(AppDriver.visibleTexts(preview).toString(), AppDriver.visibleTexts(preview).contains("Harbor Cafe"));
        // Closing the preview and going back returns to the same page instance, with its typed
        // values in place.
        preview.findViewById(R.id.include_head_bar_rlLeft).performClick();
        driver.settle(300);
        driver.back();

        // Over a second since the last tap on the page, so the send tap is taken.
        driver.settle(1100);
        page.findViewById(R.id.schedule_note_dynamicpage_btnImmediateSend).performClick();
        driver.waitFor(() -> backend.last("SendFormResult") != null, 8000);
        Backend.Request sent = backend.last("SendFormResult");
        assertNotNull("the form was sent", sent);
        // form_id and job_sn go out as plain form fields. The item values sit in the data array
        // that sentValue reads.
        assertEquals("SVC01", sent.form.get("form_id"));
        assertEquals("5002", sent.form.get("job_sn"));
        assertEquals("Harbor Cafe", sentValue("I1"));
        // I2 keeps the value typed before the failed send, so nothing was cleared between the two
        // attempts.
        assertEquals("3", sentValue("I2"));
    }

    @Test
    public void aFinishedJobsFormListShowsTheFormSentForItAndOpensItsContent() throws Exception {
        // Job 5002 is finished; alice sent its service visit report.
        job("5002").addProperty("job_status_code", "F");
        // One reply, R3001, for form SVC01 on job 5002, holding a single item I1.
        com.google.gson.JsonObject sentForm = com.google.gson.JsonParser.parseString("{\"reply_id\":\"R3001\",\"form_id\":\"SVC01\","
                + "\"user_id\":\"alice\",\"reply_code\":\"job-5002-1\",\"reply_dttm\":\"2024-06-03 15:20:00\",\"job_sn\":\"5002\","
                + "\"data\":[{\"item_type\":\"3\",\"item_id\":\"I1\",\"item_filed_id\":\"customer\",\"item_value\":\"Sunrise Clinic\",\"row_sn\":0,\"item_source\":\"\"}]}").getAsJsonObject();
        // Added to form_replies before login, so the job's form list can return it.
        backend.data().getAsJsonArray("form_replies").add(sentForm);
        schedule_detail detail = openJob("5002");
        // The form query button opens the list of forms already sent for the job.
        detail.findViewById(R.id.schedule_detail_btnFormQuery).performClick();
        schedule_detail_form_list list = driver.followUntil(schedule_detail_form_list.class, 1);
        assertNotNull("the job's form list opens", list);
        android.widget.ListView rows = list.findViewById(R.id.schedule_detail_form_list_lvData);
        driver.waitFor(() -> backend.last("GetFormDataListByJob") != null && rows.getChildCount() > 0, 5000);
        // This list asks with form_type 1.
        assertEquals("1", backend.last("GetFormDataListByJob").form.get("form_type"));
        assertTrue(rowTexts(rows).toString(), rowTexts(rows).contains("Service visit report"));

        // Tapping a sent form opens it as a preview, fetched by its reply id.
        tapRow(rows, "Service visit report");
        schedule_note_dynamicpage_preview preview = driver.followUntil(schedule_note_dynamicpage_preview.class, 1);
        assertNotNull("the sent form opens", preview);
        // The preview asked for the reply added above.
        assertEquals("R3001", backend.last("GetFormDataByReplyID").form.get("reply_id"));
        driver.settle(500);
        // The item's saved value shows in the preview.
        assertTrue(AppDriver.visibleTexts(preview).toString(), AppDriver.visibleTexts(preview).contains("Sunrise Clinic"));
    }

    @Test
    public void aPublicLinkIsMadeForAJobsFormFromItsPublicLinkList() throws Exception {
        schedule_detail detail = openJob("5002");
        // The public link row opens the job's public link form list.
        detail.findViewById(R.id.schedule_detail_rlPublinkForm).performClick();
        schedule_detail_form_publink_list list = driver.followUntil(schedule_detail_form_publink_list.class, 1);
        assertNotNull("the job's public link forms open", list);
        android.widget.ListView rows = list.findViewById(R.id.schedule_detail_form_publink_list_lvListData);
        // This request is looked up by its path, as the backend records it.
        driver.waitFor(() -> backend.last("/APPAPI/Form/get_JobFormPublinkList.ashx") != null && rows.getChildCount() > 0, 5000);
        assertTrue(rowTexts(rows).toString(), rowTexts(rows).contains("Service visit report"));

        // The form has no link yet: its setting opens for the user, due tomorrow.
        tapRow(rows, "Service visit report");
        // The setting screen opens because the form has no link yet.
        schedule_detail_form_publink_setting setting = driver.followUntil(schedule_detail_form_publink_setting.class, 1);
        assertNotNull("the link's setting opens", setting);
        // The user field is expected to hold the display name the backend gives the logged-in
        // user.
        assertEquals("Alice Chen", ((EditText) setting.findViewById(R.id.schedule_detail_form_publink_setting_edtUser)).getText().toString());
        // Saves with the prefilled values, unchanged.
        setting.findViewById(R.id.schedule_detail_form_publink_setting_btnSave).performClick();
        driver.waitFor(() -> backend.last("/APPAPI/Form/upd_JobFormPublicLinkDetail.ashx") != null, 5000);

        Backend.Request saved = backend.last("/APPAPI/Form/upd_JobFormPublicLinkDetail.ashx");
        assertNotNull("the link was saved", saved);
        // The save goes out with action_type 1 and this job's serial.
        assertEquals("1", saved.form.get("action_type"));
        assertEquals("5002", saved.form.get("job_sn"));
        // The data is checked as text, so the user_sn must appear exactly as a quoted string.
        assertTrue(saved.form.get("data"), saved.form.get("data").contains("\"user_sn\":\"1001\""));
        // After the save another screen starts; nextStarted waits up to 3000 ms for its intent.
        android.content.Intent qr = driver.nextStarted(3000);
        assertNotNull("the new link is shown", qr);
        // BUNDLE_LINK_PUBDATA carries the link as JSON. Its publink_url must be the address the
        // backend built for this job and form.
        com.google.gson.JsonObject link = com.google.gson.JsonParser.parseString(qr.getStringExtra("BUNDLE_LINK_PUBDATA")).getAsJsonObject();
        assertEquals("https://forms.demo.example/p/PL5002-SVC01", link.get("publink_url").getAsString());
    }

    @Test
    public void aJobsFlowFormIsSentOnToItsNextStepWithTheChosenHandler() throws Exception {
        // The job's flow form (seed-note.json) is one alice may fill: the forms sync brings it.
        schedule_detail detail = openJob("5002", first -> syncForms(first, "SITEFIX"));
        // The flow form row opens the job's required flow forms.
        detail.findViewById(R.id.schedule_detail_rlFlowForm).performClick();
        schedule_detail_flow_list flows = driver.followUntil(schedule_detail_flow_list.class, 1);
        assertNotNull("the job's flow forms open", flows);
        android.widget.ListView rows = flows.findViewById(R.id.schedule_detail_flow_lvData);
        // The list fills from GetJobRequiredFlowFormList, so both that request and a laid-out row
        // are awaited.
        driver.waitFor(() -> backend.last("GetJobRequiredFlowFormList") != null && rows.getChildCount() > 0, 5000);
        tapRow(rows, "Site repair request");
        schedule_dynamicpage_flow page = driver.followUntil(schedule_dynamicpage_flow.class, 1);
        assertNotNull("the flow form opens", page);
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag("I1") != null, 8000);
        // The flow form's definition was asked for by SITEFIX.
        assertEquals("SITEFIX", backend.last("GetFlowForm").form.get("form_id"));

        ((EditText) page.getWindow().getDecorView().findViewWithTag("I1")).setText("Gate motor burnt out");
        ((EditText) page.getWindow().getDecorView().findViewWithTag("I2")).setText("1200");
        // Send does not go out yet. It opens the screen where the next step's handler is chosen.
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        // The flow's next step takes the handler the sender chooses.
        schedule_dynamicpage_assign assign = driver.followUntil(schedule_dynamicpage_assign.class, 1);
        assertNotNull("the handlers are asked for", assign);
        // The next step's node is shown by its name.
        assertTrue(AppDriver.visibleTexts(assign).toString(), AppDriver.visibleTexts(assign).contains("Site manager"));
        // Without a handler chosen nothing is sent: the screen says so.
        assign.findViewById(R.id.report_dynamicpage_assign_btnFinish).performClick();
        // Lets the toast post before its text is read.
        driver.settle(200);
        assertEquals(assign.getString(R.string.sign_detail_submit_msg_node_assign_none), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No AddDoc arrived, so nothing was sent.
        assertEquals(null, backend.last("AddDoc"));
        // The handler field of the node shown.
        EditText handler = assign.findViewById(R.id.report_dynamicpage_assign_item_edtNodeAssign);
        handler.performClick();
        // Tapping the field fetches the candidate handlers with GetBPMUserList, then shows them in
        // a list dialog.
        driver.waitFor(() -> backend.last("GetBPMUserList") != null, 5000);
        // The candidate is picked by its shown name.
        tapRow((android.widget.ListView) driver.dialogWith(R.id.fragment_dialog_list_lv_data, 5000).findViewById(R.id.fragment_dialog_list_lv_data), "Bob Lin");
        assertEquals("Bob Lin", handler.getText().toString());
        // With a handler chosen, finish sends the flow form.
        assign.findViewById(R.id.report_dynamicpage_assign_btnFinish).performClick();
        driver.waitFor(() -> backend.last("AddDoc") != null, 8000);

        Backend.Request sent = backend.last("AddDoc");
        assertNotNull("the flow form was sent", sent);
        assertEquals("SITEFIX", sent.form.get("form_id"));
        assertEquals("5002", sent.form.get("job_sn"));
        assertTrue(sent.form.get("data"), sent.form.get("data").contains("Gate motor burnt out"));
        // The agent id may be serialized as a string or as a number, so either form of 1002
        // passes.
        assertTrue(sent.form.get("assign_data"), sent.form.get("assign_data").contains("\"bpm_agent_id\":\"1002\"")
                || sent.form.get("assign_data").contains("\"bpm_agent_id\":1002"));
        // The last sign doc in the backend's data is the one this AddDoc created.
        com.google.gson.JsonObject doc = backend.data().getAsJsonArray("sign_docs").get(backend.data().getAsJsonArray("sign_docs").size() - 1).getAsJsonObject();
        assertEquals("5002", doc.get("job_sn").getAsString());
        // The backend kept the chosen agent's id under the node key the test expects.
        assertEquals("1002", doc.getAsJsonObject("assign").get("742").getAsString());
    }

    @Test
    public void aJobsCustomerStockIsQueriedByProductName() throws Exception {
        // The company's customized rule offers the stock query on a job's more menu.
        permit("customized_rule", "custom_vedan");
        schedule_detail detail = openJob("5002");
        // The head bar's right button opens the job's more menu as a list dialog.
        detail.findViewById(R.id.include_head_bar_rlRight).performClick();
        android.app.Dialog more = driver.dialogWith(R.id.fragment_dialog_list_lv_data, 3000);
        assertNotNull("the more menu shows", more);
        // The stock query entry is tapped by its string resource.
        tapRow((android.widget.ListView) more.findViewById(R.id.fragment_dialog_list_lv_data), detail.getString(R.string.stock_query));
        com.zallalio.servicejdc.app.schedule.custfeat.WeichuanStockQry stock =
                driver.followUntil(com.zallalio.servicejdc.app.schedule.custfeat.WeichuanStockQry.class, 1);
        assertNotNull("the stock query opens", stock);

        // It searches by barcode first; the user switches to the product name.
        android.widget.Button criteria = stock.findViewById(R.id.btnSearchCriteria);
        // The criteria button starts on barcode; one tap turns it to product name.
        assertEquals(stock.getString(R.string.sc_barcode), criteria.getText().toString());
        criteria.performClick();
        assertEquals(stock.getString(R.string.sc_name), criteria.getText().toString());
        android.widget.ListView rows = stock.findViewById(R.id.weichuan_stock_qry_lvListData);
        ((androidx.appcompat.widget.SearchView) stock.findViewById(R.id.weichuan_stock_qry_actSearch)).setQuery("gauze", false);
        // The search button sends the query with the criteria chosen.
        stock.findViewById(R.id.weichuan_stock_qry_iBtnSearch).performClick();
        driver.waitFor(() -> backend.last("/APPAPI/CT/vedan/get_InventoryList.ashx") != null && rows.getChildCount() > 0, 5000);
        Backend.Request asked = backend.last("/APPAPI/CT/vedan/get_InventoryList.ashx");
        // The request carries customer code C007 and the typed text as item_name, which shows the
        // switch to name took effect.
        assertEquals("C007", asked.form.get("cust_code"));
        assertEquals("gauze", asked.form.get("item_name"));
        java.util.List<String> shown = rowTexts(rows);
        assertTrue(shown.toString(), shown.contains("Sterile gauze 10cm") && shown.contains("36"));
        // Exactly one row, holding both the product's name and its quantity.
        assertEquals(shown.toString(), 1, rows.getChildCount());
    }

    @Test
    public void aManagersJobMessageWithAPhotoReachesTheStandInWithThePhoto() throws Exception {
        // Bob (a manager) opens job 5002 as his job list opens it, and writes the job a message.
        Activity first = driver.logIn("DEMO", "bob", "bob123");
        // The manager's detail is opened straight from an intent, with the job's serial and the
        // Manager function set code, skipping the job list.
        Intent intent = new Intent(first, com.zallalio.servicejdc.app.schedule.schedule_manage_detail.class);
        intent.putExtra("BUNDLE_JOBSN", "5002");
        intent.putExtra("BUNDLE_FUN_SET", com.zallalio.servicejdc.app.schedule.schedule_manage_detail.emFunSet.Manager.getCode());
        // driver.open starts the intent and hands back the screen.
        Activity detail = driver.open(intent);
        // The detail loads through GetJobDetailForManager; its buttons are used only after that
        // request.
        driver.waitFor(() -> backend.last("GetJobDetailForManager") != null, 8000);
        driver.settle(800);
        // The message button opens the note screen for a job message.
        detail.findViewById(R.id.schedule_detail_btnMessage).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        assertNotNull("the job message opens", note);
        // A message without text is not sent: the screen says so.
        note.findViewById(R.id.schedule_note_btnSend).performClick();
        // Lets the toast post before its text is read.
        driver.settle(300);
        assertEquals(note.getString(R.string.schedule_manage_msg_send_jobmsg_empty), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // No SendJobMsgByManager arrived, so an empty message sends nothing.
        assertEquals(null, backend.last("SendJobMsgByManager"));
        ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("The drive belt is worn, photo attached");

        // A photo taken with the camera (the device's storage is mounted).
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        driver.settle(1100); // (the screen takes one tap a second)
        // The attach list offers the camera entry once storage reads as mounted.
        note.findViewById(R.id.schedule_note_ivAddImg).performClick();
        tapRow((android.widget.ListView) driver.dialogWith(R.id.fragment_dialog_list_lv_data, 3000).findViewById(R.id.fragment_dialog_list_lv_data),
                note.getString(R.string.schedule_note_photo_action_camera));
        driver.settle(200);
        // (the screens' earlier starts come first in the list of started screens)
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(note).getNextStartedActivityForResult();
        // Ends at null when no queued start is an image capture.
        while (camera != null && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(note).getNextStartedActivityForResult();
        }
        assertNotNull("the camera opens", camera);
        // The request code the test expects for the camera start.
        assertEquals(3023, camera.requestCode);
        // The Uri the app asked the camera to write the photo to.
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 64 by 48 bitmap filled with one colour, compressed at quality 90, gives a real JPEG
        // byte stream.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.rgb(120, 80, 40));
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The content resolver now serves those bytes for the output Uri, as if the camera had
        // written them there.
        shadowOf(note.getContentResolver()).registerInputStream(output, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // RESULT_OK with null data, so the app must read the photo from its own output Uri.
        shadowOf(note).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Gives the note time to read and show the photo before the send.
        driver.settle(1500);

        note.findViewById(R.id.schedule_note_btnSend).performClick();
        // The message goes out after the photo, so the photo's upload is already in when this
        // request arrives.
        driver.waitFor(() -> backend.last("SendJobMsgByManager") != null, 8000);

        Backend.Request photo = backend.last("SentJobReportAttTask");
        assertNotNull("the photo was uploaded", photo);
        byte[] bytes = backend.file(photo.form, "file");
        assertNotNull("the photo's bytes arrived", bytes);
        // A JPEG begins with the bytes FF D8. Masking with 0xff turns the signed Java bytes into 0
        // to 255 for the comparison.
        assertTrue("a JPEG", bytes.length > 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8);
        Backend.Request message = backend.last("SendJobMsgByManager");
        assertNotNull("the message was sent", message);
        assertEquals("5002", message.form.get("job_sn"));
        assertEquals("The drive belt is worn, photo attached", message.form.get("job_msg"));
        // att_img must contain NF1001, the id the test expects for the uploaded photo.
        assertTrue(message.form.get("att_img"), message.form.get("att_img").contains("NF1001"));
        // The note closes on its own once the message is sent.
        driver.waitFor(note::isFinishing, 3000);
        assertTrue("the message closes once sent", note.isFinishing());
        // The backend appended the message to the job's trace, so its last entry is a JobMsg.
        com.google.gson.JsonArray trace = job("5002").getAsJsonArray("trace");
        assertEquals("JobMsg", trace.get(trace.size() - 1).getAsJsonObject().get("note_type_code").getAsString());
    }

    /** Job 5001's trace images, from its detail's batch download button. */
    private Activity openTraceImages() throws Exception {
        schedule_detail detail = openJob("5001");
        // The batch download button opens the job's trace image screen.
        detail.findViewById(R.id.schedule_detail_btn_batch_download_image).performClick();
        Activity screen = driver.followUntil(com.zallalio.servicejdc.app.schedule.traceimg.TraceImageBatchDownloadActivity.class, 1);
        assertNotNull("the trace image download opens", screen);
        return screen;
    }

    @Test
    public void theJobsTraceImagesAreDownloadedFromItsDetail() throws Exception {
        Activity screen = openTraceImages();
        // Built with the same action type name and job serial the screen uses, so its small and
        // big photo paths are the folders where the screen stores this job's images.
        com.zallalio.servicejdc.app.utilities.ImageFileUtility store = new com.zallalio.servicejdc.app.utilities.ImageFileUtility(
                screen, com.zallalio.servicejdc.app.config.AppConfig.ImgActionType.img_schedule.name(), "5001");
        String[] photos = {"NP5001A", "NP5001B"};
        // Thumbnails land in the small path. The second id appearing there is taken to mean the
        // list loaded.
        driver.waitFor(() -> new java.io.File(store.getSmallPhotoPath(), photos[1]).exists(), 5000);
        // Select all, then download, fetches every full-size photo into the big path.
        screen.findViewById(R.id.activity_trace_image_batch_download_cb_select_all).performClick();
        screen.findViewById(R.id.activity_trace_image_batch_download_btn_download).performClick();
        driver.waitFor(() -> new java.io.File(store.getBigPhotoPath(), photos[0]).exists()
                && new java.io.File(store.getBigPhotoPath(), photos[1]).exists(), 5000);

        // Each stored file must equal the backend's base64-decoded bytes for that id.
        for (String id : photos) {
            byte[] kept = null;
            // The last matching entry's bytes are used.
            for (com.google.gson.JsonElement f : backend.data().getAsJsonArray("note_photos")) {
                if (f.getAsJsonObject().get("file_id").getAsString().equals(id))
                    kept = java.util.Base64.getDecoder().decode(f.getAsJsonObject().get("bytes").getAsString());
            }
            assertNotNull("the stand-in keeps " + id, kept);
            java.io.File saved = new java.io.File(store.getBigPhotoPath(), id);
            assertTrue(id + " is stored with the job's photos", saved.exists());
            org.junit.Assert.assertArrayEquals(kept, java.nio.file.Files.readAllBytes(saved.toPath()));
        }
        // The full photos are asked for one by one, by file_id, through NoteFile.
        assertTrue("the photos were asked by file id", backend.received().stream()
                .anyMatch(r -> r.api.equals("NoteFile") && "NP5001B".equals(r.form.get("file_id"))));
    }

    @Test
    public void aTraceImageWhoseDownloadFailsIsAskedOnceWhenOpenedBig() throws Exception {
        Activity screen = openTraceImages();
        com.zallalio.servicejdc.app.utilities.ImageFileUtility store = new com.zallalio.servicejdc.app.utilities.ImageFileUtility(
                screen, com.zallalio.servicejdc.app.config.AppConfig.ImgActionType.img_schedule.name(), "5001");
        driver.waitFor(() -> new java.io.File(store.getSmallPhotoPath(), "NP5001B").exists(), 5000);
        driver.settle(500);
        // Measured and laid out at 1080 by 1920 so the RecyclerView creates its view holders.
        // Without a layout, findViewHolderForAdapterPosition finds none.
        androidx.recyclerview.widget.RecyclerView grid = screen.findViewById(R.id.activity_trace_image_batch_download_rv_trace_images);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        // The adapter's filtered list gives the position of each photo as shown.
        java.util.List<com.zallalio.servicejdc.app.info.item_schedule.TraceImageWrapper> shown =
                ((com.zallalio.servicejdc.app.schedule.traceimg.TraceImageDownloadAdapter) grid.getAdapter()).getFilteredData();
        int photo = 0;
        while (!shown.get(photo).getFileID().equals("NP5001B")) photo++;
        // From here every request fails, so opening the photo big cannot download it.
        backend.setReachable(false);
        // NoteFile requests for NP5001B counted so far, the thumbnail's included.
        long before = backend.received().stream().filter(r -> r.api.equals("NoteFile") && "NP5001B".equals(r.form.get("file_id"))).count();
        // Tapping the photo's queue frame opens it big, which asks for it again.
        grid.findViewHolderForAdapterPosition(photo).itemView.findViewById(R.id.item_trace_image_download_frmQueueFrame).performClick();
        // Each round settles and also moves the main looper's clock 100 ms, so delayed posts run.
        // Twenty rounds give any repeated request room to appear.
        for (int i = 0; i < 20; i++) { // (the dialog hears of the end of a download 80 ms after it)
            driver.settle(100);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }

        // Exactly one more request: a repeat would add more, and no attempt would add none.
        assertEquals("the failed photo is asked once", before + 1, backend.received().stream()
                .filter(r -> r.api.equals("NoteFile") && "NP5001B".equals(r.form.get("file_id"))).count());
    }

    /**
     * The shelf product survey of job 5003 (seed-note.json: note_survey_forms, the survey the
     * server keeps for the job in note_survey_replies, the job's form in note_survey_jobs), under
     * the customized rule that gives the survey its own screen.
     */
    private void seedSurvey() {
        // The customized rule gives the survey its own screen when the job's form is opened.
        permit("customized_rule", "custom_vedan");
        // Copies are added, so the source arrays stay unchanged and later edits to the copies do
        // not reach them.
        for (com.google.gson.JsonElement f : backend.data().getAsJsonArray("note_survey_forms")) {
            backend.data().getAsJsonArray("form_forms").add(f.deepCopy());
        }
        for (com.google.gson.JsonElement r : backend.data().getAsJsonArray("note_survey_replies")) {
            backend.data().getAsJsonArray("form_replies").add(r.deepCopy());
        }
        // note_survey_jobs maps job serials to properties. Each property is copied onto that job,
        // replacing one of the same name; an unknown serial fails in job().
        for (java.util.Map.Entry<String, com.google.gson.JsonElement> e : backend.data().getAsJsonObject("note_survey_jobs").entrySet()) {
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> m : e.getValue().getAsJsonObject().entrySet()) {
                job(e.getKey()).add(m.getKey(), m.getValue().deepCopy());
            }
        }
    }

    /** Opens job 5003's product survey from its detail, as the user taps the job's form. */
    private com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey openSurvey() throws Exception {
        // Seeded before openJob, since the login and the job download carry the seeded data.
        seedSurvey();
        schedule_detail detail = openJob("5003");
        // The assign-form row opens the survey screen under the customized rule.
        detail.findViewById(R.id.schedule_detail_rlAssignForm).performClick();
        com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey survey =
                driver.followUntil(com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey.class, 1);
        assertNotNull("the product survey opens", survey);
        // (the form shows its name once its definition and its offline database are in)
        driver.waitFor(() -> AppDriver.visibleTexts(survey).contains("Shelf product survey"), 8000);
        // Waits for the loading to end, so callers do not tap while the form is still busy.
        driver.settleUntilLoaded(5000);
        return survey;
    }

    /** Loads the survey the server keeps for the job, as the user confirms "Load form data". */
    private android.widget.ListView loadServerSurvey(com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey survey) {
        // The button that loads the survey the server keeps for the job.
        View fetch = survey.findViewById(R.id.schedule_form_product_survey_btnGetServerFormData);
        // Visible here because a server survey exists for the job; a new survey hides it.
        assertEquals("the job's survey on the server can be loaded", View.VISIBLE, fetch.getVisibility());
        driver.settle(1100); // (the screen takes one tap a second)
        fetch.performClick();
        // The confirm dialog's positive button accepts the load.
        android.app.AlertDialog confirm = (android.app.AlertDialog) driver.latestDialog(3000);
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        driver.waitFor(() -> backend.last("GetFormDataByReplyID") != null, 5000);
        driver.settleUntilLoaded(5000);
        // R3101 and z_ProductSurvey come from the survey replies seedSurvey copied in.
        assertEquals("R3101", backend.last("GetFormDataByReplyID").form.get("reply_id"));
        assertEquals("z_ProductSurvey", backend.last("GetFormDataByReplyID").form.get("form_id"));
        android.widget.ListView rows = survey.findViewById(R.id.schedule_form_product_survey_lvData);
        // The product rows fill once the loaded survey is shown.
        driver.waitFor(() -> rows.getChildCount() > 0, 3000);
        return rows;
    }

    /** Opens the product of the list's row that shows the name, as the user taps it. */
    private com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey_detail openProduct(android.widget.ListView rows, String name) {
        // Only laid-out rows are searched. The tap goes to the row's item layout, not through the
        // ListView's item click.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (AppDriver.hasText(rows.getChildAt(i), name)) {
                rows.getChildAt(i).findViewById(R.id.schedule_form_product_survey_item_clListItem).performClick();
                com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey_detail detail =
                        driver.followUntil(com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey_detail.class, 1);
                assertNotNull("the product opens", detail);
                return detail;
            }
        }
        throw new AssertionError("no row shows " + name + ": " + rowTexts(rows));
    }

    /** The value kept on the device for an item of the job's survey (row 0: the header). */
    private static String keptValue(String itemId, int row) {
        // Reads the survey saved on the device for job 5003. It throws when nothing was saved, so
        // callers read it only after a save.
        com.zallalio.servicejdc.app.info.item.ItemJobForm kept = AppUtility.baseDBHelper.getJobForm("5003", "z_ProductSurvey");
        // Values are keyed by item id and row_sn; the first match wins, and null means the item
        // was not kept for that row.
        for (com.zallalio.servicejdc.app.info.item.ItemJobFormValue v : kept.getApp_value()) {
            if (v.getItem_id().equals(itemId) && v.getRow_sn() == row) return v.getItem_value();
        }
        return null;
    }

    @Test
    public void aJobsProductSurveyTakesTheServersProductsAndKeepsTheCheckedProduct() throws Exception {
        com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey survey = openSurvey();
        assertEquals("z_ProductSurvey", backend.last("GetOneForm").form.get("form_id"));
        // The form's offline database (seed-note.json: note_extend_dbs) was downloaded for it.
        assertEquals("z_survey_plan", backend.last("GetExtendSQLite").form.get("extend_id"));
        // The form's name on screen shows the definition and its offline database are both in.
        assertTrue(AppDriver.visibleTexts(survey).toString(), AppDriver.visibleTexts(survey).contains("Shelf product survey"));
        android.widget.ListView rows = loadServerSurvey(survey);
        java.util.List<String> shown = AppDriver.visibleTexts(survey);
        // Three products, of which one is already counted and two are not.
        assertTrue(shown.toString(), shown.contains("Harbor Foods") && shown.contains("All (3)")
                && shown.contains("Counted (1)") && shown.contains("Not counted (2)"));

        // The survey is picked among the store's surveys, which the form's offline database holds.
        EditText surveyId = survey.findViewById(R.id.schedule_form_product_survey_edtSurveyId);
        // Tapping the survey field lists the store's surveys from the form's offline database.
        surveyId.performClick();
        android.app.Dialog pick = driver.dialogWith(R.id.fragment_dialog_list_lv_data, 3000);
        android.widget.ListView plans = pick.findViewById(R.id.fragment_dialog_list_lv_data);
        // Exactly two plans, in this order.
        assertEquals(java.util.Arrays.asList("SV-0601 Frozen shelf check", "SV-0602 Summer promo display"), rowTexts(plans));
        tapRow(plans, "SV-0601 Frozen shelf check");
        // The dialog's finish button writes the chosen plan into the field.
        pick.findViewById(R.id.fragment_dialog_list_btn_finish).performClick();
        assertEquals("SV-0601 Frozen shelf check", surveyId.getText().toString());

        // The products not yet counted; the user opens the ice cream and notes its price.
        survey.findViewById(R.id.schedule_form_product_survey_btnNotCounted).performClick();
        // Lets the list filter to products not yet counted.
        driver.settle(300);
        // The counted product is filtered out of this view.
        assertTrue(rowTexts(rows).toString(), !rowTexts(rows).contains("Frozen dumplings 1kg"));
        com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey_detail product = openProduct(rows, "Ice cream bar 6-pack");
        // GTIN and price 99 come from the loaded server survey.
        assertEquals("4710000000118", ((EditText) product.findViewById(R.id.schedule_form_product_survey_detail_edtGtin)).getText().toString());
        assertEquals("99", ((EditText) product.findViewById(R.id.schedule_form_product_survey_detail_edtPrice)).getText().toString());
        // The product starts off the shelf.
        assertEquals(product.getString(R.string.schedule_form_product_survey_off),
                ((TextView) product.findViewById(R.id.schedule_form_product_survey_detail_tvOn_shelf)).getText().toString());
        ((EditText) product.findViewById(R.id.schedule_form_product_survey_detail_edtPrice)).setText("105");
        ((EditText) product.findViewById(R.id.schedule_form_product_survey_detail_edtMemo)).setText("Freezer door label missing");
        // Sure closes the product and hands its values back to the survey.
        product.findViewById(R.id.schedule_form_product_survey_detail_btnSure).performClick();
        assertTrue("the product closes", product.isFinishing());
        // Back to the survey, whose row now shows the edited values.
        driver.back();
        driver.settle(300);
        assertTrue(rowTexts(rows).toString(), rowTexts(rows).contains("105") && rowTexts(rows).contains("Freezer door label missing"));

        // Saved with the job: the survey waits on the device with the job's other values.
        driver.settle(1100);
        // The head bar's right button saves the survey with the job.
        survey.findViewById(R.id.include_head_bar_rlRight).performClick();
        waitFinished(survey, 3000);
        assertTrue("the survey closes once saved", survey.isFinishing());
        // The result code the survey sets when it closes after saving.
        assertEquals(107, shadowOf(survey).getResultCode());
        // Row 2 is the edited product, which keeps 105 and its memo. Row 1 keeps its loaded price
        // 129. Row 0, the header, keeps the store and the chosen plan.
        assertEquals("105", keptValue("PT4", 2));
        assertEquals("Freezer door label missing", keptValue("PT6", 2));
        assertEquals("Ice cream bar 6-pack", keptValue("PT1", 2));
        assertEquals("129", keptValue("PT4", 1));
        assertEquals("Harbor Foods", keptValue("PS1", 0));
        assertEquals("SV-0601 Frozen shelf check", keptValue("PS7", 0));
    }

    @Test
    public void aSurveyedPriceOverTheFormsLimitIsNotSavedAndTheScreenSaysWhy() throws Exception {
        com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey survey = openSurvey();
        android.widget.ListView rows = loadServerSurvey(survey);
        // The already counted product, so its status reads on the shelf.
        com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey_detail product = openProduct(rows, "Frozen dumplings 1kg");
        assertEquals(product.getString(R.string.schedule_form_product_survey_on),
                ((TextView) product.findViewById(R.id.schedule_form_product_survey_detail_tvOn_shelf)).getText().toString());
        // The form takes prices from 0 to 10000 (seed-note.json); the user types one too many zeros.
        ((EditText) product.findViewById(R.id.schedule_form_product_survey_detail_edtPrice)).setText("12900");
        // Sure takes the price; the range check runs only when the survey is saved.
        product.findViewById(R.id.schedule_form_product_survey_detail_btnSure).performClick();
        driver.back();
        driver.settle(1100);
        // The save is tapped over a second after the last tap, so it is taken.
        survey.findViewById(R.id.include_head_bar_rlRight).performClick();
        // The message names the row in brackets and the item's label, then the range text
        // formatted with 10000 as maximum and 0 as minimum.
        assertEquals("(1) Price: " + survey.getString(R.string.dynamicpage_msg_num_MaxNum_MinNum, "10000", "0"), driver.dialogMessage(3000));
        assertTrue("the survey stays open", !survey.isFinishing());
        // Not even the loaded 129 is kept for row 1, so the failed check saved nothing at all.
        assertEquals("nothing is saved", null, keptValue("PT4", 1));
    }

    /** The scanner the screen opened hands back the code it read (as qrcode_scan does: 110, BUNDLE_QRCODE). */
    private void scan(Activity screen, String code) {
        // The scan icon starts the scanner.
        screen.findViewById(R.id.schedule_form_product_survey_detail_ivScan).performClick();
        Intent scanner = driver.nextStarted(3000);
        assertNotNull("the scanner opens", scanner);
        // The started intent targets qrcode_scan.
        assertEquals(com.zallalio.servicejdc.app.qrcode_scan.class.getName(), scanner.getComponent().getClassName());
        // receiveResult delivers the code to the screen as the scanner's result for that intent.
        shadowOf(screen).receiveResult(scanner, 110, new Intent().putExtra("BUNDLE_QRCODE", code));
        // Lets the screen compare the code and update the status before the caller reads it.
        driver.settle(200);
    }

    @Test
    public void aProductIsMarkedOnTheShelfOnlyByScanningItsOwnBarcode() throws Exception {
        com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey survey = openSurvey();
        android.widget.ListView rows = loadServerSurvey(survey);
        // The user looks the fish balls up among the products not counted yet.
        survey.findViewById(R.id.schedule_form_product_survey_btnNotCounted).performClick();
        ((androidx.appcompat.widget.SearchView) survey.findViewById(R.id.schedule_form_product_survey_svSearch)).setQuery("fish", false);
        // Lets the search filter the list.
        driver.settle(300);
        // Only the fish balls remain, showing name and price 75.
        assertEquals(java.util.Arrays.asList("Fish balls 500g", "75"), rowTexts(rows));
        com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey_detail product = openProduct(rows, "Fish balls 500g");
        TextView status = product.findViewById(R.id.schedule_form_product_survey_detail_tvOn_shelf);
        // The product starts off the shelf, with its scan icon showing.
        assertEquals(product.getString(R.string.schedule_form_product_survey_off), status.getText().toString());

        // Another product's barcode does not count: the screen says so and the product stays off the shelf.
        scan(product, "4710000000118");
        // A code that is not this product's is refused with a toast, and the status does not
        // change.
        assertEquals(product.getString(R.string.qrcode_data_comparison_failed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(product.getString(R.string.schedule_form_product_survey_off), status.getText().toString());
        driver.settle(1100); // (the screen takes one tap a second)
        // The product's own barcode marks it on the shelf.
        scan(product, "4710000000125");
        assertEquals(product.getString(R.string.schedule_form_product_survey_on), status.getText().toString());
        // The scan icon hides once the product is on the shelf.
        assertEquals(View.GONE, product.findViewById(R.id.schedule_form_product_survey_detail_ivScan).getVisibility());
        driver.settle(1100);
        // Sure hands the change back to the survey.
        product.findViewById(R.id.schedule_form_product_survey_detail_btnSure).performClick();
        driver.back();
        driver.settle(300);
        java.util.List<String> shown = AppDriver.visibleTexts(survey);
        // One product moved from not counted to counted: 1 and 2 became 2 and 1.
        assertTrue(shown.toString(), shown.contains("Counted (2)") && shown.contains("Not counted (1)"));

        driver.settle(1100);
        survey.findViewById(R.id.include_head_bar_rlRight).performClick();
        waitFinished(survey, 3000);
        // Row 3 holds the fish balls, now kept as on the shelf. The header keeps the counts 2 and
        // 1.
        assertEquals("Y", keptValue("PT5", 3));
        assertEquals("2", keptValue("PS5", 0));
        assertEquals("1", keptValue("PS6", 0));
    }

    @Test
    public void aNewSurveyFromAJobsFormListIsNotSentWithoutItsStore() throws Exception {
        // Seeded before login, but here the survey opens as a new form from the job's optional
        // form list.
        seedSurvey();
        // Job 5001 has no server survey. The sync puts z_ProductSurvey's name in the local
        // database first.
        schedule_detail detail = openJob("5001", first -> syncForms(first, "z_ProductSurvey"));
        // The optional form row opens the report list for the job.
        detail.findViewById(R.id.schedule_detail_rlOptionalForm).performClick();
        com.zallalio.servicejdc.app.report.report_list forms = driver.followUntil(com.zallalio.servicejdc.app.report.report_list.class, 1);
        assertNotNull("the job's forms open", forms);
        android.widget.ListView list = forms.findViewById(R.id.report_list_lvListData);
        // Waits for the survey's row to show before tapping it.
        driver.waitFor(() -> rowTexts(list).contains("Shelf product survey"), 5000);
        tapRow(list, "Shelf product survey");
        com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey survey =
                driver.followUntil(com.zallalio.servicejdc.app.schedule.ctform.schedule_form_product_survey.class, 1);
        assertNotNull("a new survey opens", survey);
        driver.waitFor(() -> AppDriver.visibleTexts(survey).contains("Shelf product survey"), 8000);
        // Waits for the loading to end before the send.
        driver.settleUntilLoaded(5000);
        View send = survey.findViewById(R.id.schedule_form_product_survey_btnSend);
        // A new survey can be sent directly, and has no server data to load.
        assertEquals(View.VISIBLE, send.getVisibility());
        assertEquals(View.GONE, survey.findViewById(R.id.schedule_form_product_survey_btnGetServerFormData).getVisibility());

        // The store (required) is not known for a new survey: the screen says the form is not finished.
        driver.settle(1100); // (the screen takes one tap a second)
        // The store is required and unknown for a new survey, so the send stops at the check.
        send.performClick();
        String notFinished = survey.getString(R.string.dynamicpage_msg_form_not_finish);
        // (the check runs off the screen's thread; the job's detail may still show a dialog of its own)
        driver.waitFor(() -> notFinished.equals(driver.dialogMessage(50)), 3000);
        // Asked with a short 50 ms wait, now that the message is known to be showing.
        assertEquals(notFinished, driver.dialogMessage(50));
        driver.settle(500);
        assertTrue("the survey stays open", !survey.isFinishing());
        // No SendFormResult arrived, so nothing was sent.
        assertEquals("nothing is sent", null, backend.last("SendFormResult"));
    }
}
