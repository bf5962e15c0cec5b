/*
 * Robolectric tests of the app's send-later queue for forms, job reports and job forms. Each test
 * logs in through AppDriver, fills something in and makes the Backend unreachable so the send
 * fails and the item is kept locally. It then makes the Backend reachable again and resends,
 * either by starting a timer round or from a wait list. Helpers walk view trees to find bottom-bar
 * items, list rows and photo fields by text, tag or item key. The camera is simulated by answering
 * its result with a generated JPEG. Assertions read what the Backend received and in what order,
 * what it stored, and the local database through AppUtility.baseDBHelper. Tests wait for the
 * shared static flag AppBaseActivity.isJobSend to be false before starting or judging a round.
 */
package com.zallalio.servicejdc.app.db;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.AppMain;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.app.AppBaseActivity;
import com.zallalio.servicejdc.app.info.item.ItemAppWaitSend;
import com.zallalio.servicejdc.app.report.report_dynamicpage;
import com.zallalio.servicejdc.app.report.report_list;
import com.zallalio.servicejdc.app.schedule.schedule_detail;
import com.zallalio.servicejdc.app.schedule.schedule_list;
import com.zallalio.servicejdc.app.schedule.schedule_note;
import com.zallalio.servicejdc.app.schedule.schedule_note_dynamicpage;
import com.zallalio.servicejdc.app.schedule.schedule_note_page_preview;
import com.zallalio.servicejdc.app.setting.SettingFormOptionalWaitSendList;
import com.zallalio.servicejdc.app.setting.setting_list;
import com.zallalio.servicejdc.app.setting.setting_wait_send_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The queue of what waits to be sent: written while the stand-in is down, sent from the settings' wait list. */
@RunWith(RobolectricTestRunner.class)
public class WaitSendTest {
    /**
     * Started before each test and closed after it; the tests switch its reachability to make
     * sends fail or succeed, and read its request log and data.
     */
    private Backend backend;
    /**
     * Drives the app: logs in, follows started activities, waits on conditions and reads dialogs.
     */
    private AppDriver driver;

    /**
     * Runs before every test, so each test starts its own Backend and driver.
     */
    @Before
    public void start() throws Exception {
        backend = Backend.start();
        driver = new AppDriver();
        // The device takes its date, time and time zone from the network, as the job report asks.
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Written through the Robolectric application's content resolver, which is where the app
        // under test reads global settings from.
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 1);
    }

    @After
    public void stop() {
        backend.close();
    }

    /** The clickable view around the shown text (a bottom-bar item, a dashboard tile), or null. */
    private static View clickableWithText(View view, String text) {
        // An invisible or gone view ends the search for its whole subtree, so text inside a hidden
        // parent does not match.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so a label whose text is a styled CharSequence still
        // matches a plain String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            // Climbs from the matching label to the nearest clickable ancestor, since the label
            // may sit inside a clickable container; the climb stops at the root, where the parent
            // is no longer a View.
            View v = view;
            while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            // If no ancestor is clickable this match is dropped. A TextView is not a ViewGroup, so
            // null is returned and the caller goes on to the next sibling.
            if (v != null) return v;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first in child order: the first match found is returned and later ones are not
            // looked at.
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = clickableWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The bottom-bar item whose label is the given text, or null. */
    private static View findBarButton(View view, String label) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // findViewById searches the whole subtree, so an outer container also finds a button
            // and a label here, possibly from different bar items.
            View btn = group.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc);
            TextView tv = group.findViewById(R.id.include_menu_dynamic_bar_item_tvFunc);
            // Requiring the button's parent to be this group limits the match to the one bar item
            // that holds both the button and its label. Without it an outer container could pair
            // the first button with some other item's label.
            if (btn != null && tv != null && btn.getParent() == group && label.contentEquals(tv.getText())) return btn;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findBarButton(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * When the text is not found, the failure message lists the screen's visible texts.
     */
    private void tap(Activity screen, String text) {
        View v = clickableWithText(screen.getWindow().getDecorView(), text);
        assertNotNull("the screen shows " + text + ": " + AppDriver.visibleTexts(screen), v);
        v.performClick();
    }

    /**
     * Set by openJob; leaveJob and the last test use it later. It is null until openJob runs.
     */
    private schedule_list jobList;

    /**
     * The Jobs node from the first node's bottom bar (its list downloads the jobs), then the row of
     * the job with the content tapped: the job's detail, its serial in jobSn.
     */
    private schedule_detail openJob(Activity first, String content) {
        // The label comes from the app's string resources, so it matches whatever text the bar
        // shows for Jobs.
        View jobs = findBarButton(first.getWindow().getDecorView(), first.getString(R.string.menu_Schedule));
        assertNotNull("the bottom bar has Jobs", jobs);
        jobs.performClick();
        jobList = driver.followUntil(schedule_list.class, 1);
        assertNotNull("the job list opens", jobList);
        ListView lv = jobList.findViewById(R.id.schedule_list_lvListData);
        // The rows appear only after the job download, so this polls for up to 8000 ms.
        driver.waitFor(() -> jobRow(lv, content) != null, 8000);
        View row = jobRow(lv, content);
        assertNotNull("the job list shows " + content, row);
        // The row is a fresh getView result, not attached to the ListView, so the click reaches
        // the app only through a listener the adapter set on this inner layout.
        row.findViewById(R.id.schedule_list_item_llListItemData).performClick();
        schedule_detail detail = driver.followUntil(schedule_detail.class, 1);
        assertNotNull("the job's detail opens", detail);
        // Returns once the detail screen shows the job's content, which means its data is loaded.
        driver.waitFor(() -> AppDriver.visibleTexts(detail).contains(content), 5000);
        return detail;
    }

    private static View jobRow(ListView lv, String content) {
        // The adapter is checked on every pass; with no adapter yet the loop ends at once and null
        // is returned, so waitFor keeps polling.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (AppDriver.hasText(row, content)) return row;
        }
        return null;
    }

    /** A job of the stand-in's data. */
    private com.google.gson.JsonObject job(String jobSn) {
        // Looks up the job in the Backend's sche_jobs array by job_sn. Later tests change the
        // returned object and expect the Backend to serve the change.
        for (JsonElement j : backend.data().getAsJsonArray("sche_jobs")) {
            if (j.getAsJsonObject().get("job_sn").getAsString().equals(jobSn)) return j.getAsJsonObject();
        }
        // An unknown serial fails the test with the serial in the message, rather than returning
        // null.
        throw new AssertionError("no job " + jobSn);
    }

    /** Leaves the job's detail and the job list, back on the first node's screen. */
    private void leaveJob(schedule_detail detail) {
        // Each screen is finished and then driver.back is called: first the detail, then the job
        // list, so the first screen is current again.
        detail.finish();
        driver.back();
        jobList.finish();
        driver.back();
    }

    /** The texts of the rows the form list shows (every row of its adapter). */
    private static List<String> rowTexts(Activity list) {
        // Used for the plain form list and also after the wait button switches the same list to
        // waiting forms. It returns an empty list while the adapter is unset.
        ListView lv = list.findViewById(R.id.report_list_lvListData);
        List<String> texts = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            AppDriver.collectTexts(lv.getAdapter().getView(i, null, lv), texts);
        }
        return texts;
    }

    /** The form node from the first node's bottom bar. */
    private report_list openFormList(Activity first) {
        View item = findBarButton(first.getWindow().getDecorView(), first.getString(R.string.menu_Report));
        assertNotNull("the bottom bar has the form node", item);
        item.performClick();
        // Takes the next activity started within 3000 ms; the cast fails the test if something
        // other than the form list opened.
        return (report_list) driver.open(driver.nextStarted(3000));
    }

    /** The form list's forms refreshed from its side menu, then a new form of the one named opened. */
    private report_dynamicpage openNewForm(report_list list, String formName) {
        // The head bar's right button opens the side menu; the 200 ms settle lets it open before
        // the menu action runs.
        list.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        NavigationView nav = list.findViewById(R.id.report_list_main_nav_view);
        // performIdentifierAction runs the same handler as tapping the menu's refresh item, which
        // reloads the forms from the Backend.
        nav.getMenu().performIdentifierAction(report_list.DrawerItem.refresh.getIndex(), 0);
        driver.waitFor(() -> rowTexts(list).contains(formName), 8000);
        // I1 is the first item of the Service visit report form; tapForm waits for it to know the
        // form's fields are built.
        return tapForm(list, formName, "I1");
    }

    /** A new form of the one named, opened from the form list shown. */
    private report_dynamicpage tapForm(report_list list, String formName, String firstItemId) {
        ListView lv = list.findViewById(R.id.report_list_lvListData);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<>();
            View row = lv.getAdapter().getView(i, null, lv);
            AppDriver.collectTexts(row, texts);
            // performItemClick goes through the ListView's item-click listener with the row's
            // position and adapter id, as a real tap on the row would.
            if (texts.contains(formName)) lv.performItemClick(row, i, lv.getAdapter().getItemId(i));
        }
        Activity page = driver.open(driver.nextStarted(3000));
        assertTrue(page.getClass().getName(), page instanceof report_dynamicpage);
        // Waits until a view tagged with the first item id exists, which shows the page has built
        // its fields.
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag(firstItemId) != null, 8000);
        return (report_dynamicpage) page;
    }

    /** The image field (a photo) of the form's item. */
    private static View viewWithItemKey(View view, String itemId) {
        // Photo fields are matched through the tag_itemkey key tag, not the plain string tag that
        // findViewWithTag uses for the text fields.
        if (view instanceof android.widget.ImageView && itemId.equals(view.getTag(R.id.tag_itemkey))) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithItemKey(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A photo taken for the form's photo field: the camera writes a small JPEG where the form asked. */
    private void takePhoto(Activity page, String itemId) throws Exception {
        // The photo flow runs with external storage reported as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        android.widget.ImageView photo = (android.widget.ImageView) viewWithItemKey(page.getWindow().getDecorView(), itemId);
        // Walks up from the image to the ancestor whose tag_image_view_main tag points back at
        // this image; that ancestor is the view that takes the tap.
        View field = photo;
        while (field.getTag(R.id.tag_image_view_main) != photo) field = (View) field.getParent();
        driver.settle(600); // the field's tap guard
        field.performClick();
        // The camera intent the tap started; its EXTRA_OUTPUT uri is where the page will read the
        // photo from.
        Intent camera = driver.nextStarted(3000);
        // A 32 by 24 RGB image encoded with ImageIO. The JDK's JPEG writer takes no alpha channel,
        // which is why an RGB type is used.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(32, 24, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        // A supplier hands out a new stream on each open, so the page can read the photo file more
        // than once.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), () -> new java.io.ByteArrayInputStream(out.toByteArray()));
        // Delivers RESULT_OK for the camera request to the page; the data intent is empty because
        // the photo itself went to the EXTRA_OUTPUT uri.
        org.robolectric.Shadows.shadowOf(page).receiveResult(camera, Activity.RESULT_OK, new Intent());
        driver.waitFor(() -> photo.getDrawable() != null, 8000);
        assertNotNull("the photo shows on the form", photo.getDrawable());
    }

    /** Leaves the form page by its back button, confirming the page's question if it asks one. */
    private void leave(android.app.Activity page) {
        // Tries for up to 6000 ms and returns as soon as the page is finishing; otherwise it
        // returns when the time runs out, and the caller's assertion decides.
        long end = System.currentTimeMillis() + 6000;
        while (!page.isFinishing() && System.currentTimeMillis() < end) {
            android.app.Dialog confirm = ShadowDialog.getLatestDialog();
            // While a progress dialog shows, the page is busy, so the loop only waits and taps
            // nothing.
            if (confirm instanceof android.app.ProgressDialog && confirm.isShowing()) {
                driver.settle(200);
                continue;
            }
            // A showing alert is taken to be the page's leave question and is confirmed with its
            // positive button; otherwise the head bar's back button is tapped.
            if (confirm instanceof android.app.AlertDialog && confirm.isShowing()) {
                ((android.app.AlertDialog) confirm).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            } else {
                page.findViewById(R.id.include_head_bar_rlLeft).performClick();
            }
            // More than a second between taps, so the next tap is not dropped by the pages'
            // one-tap-a-second guard.
            driver.settle(1100);
        }
    }

    /** The value sent for an item, from the data of the last SendFormResult. */
    private String sentFormValue(String itemId) {
        // The last SendFormResult's data field is a JSON array of entries with item_id and
        // item_value. The value of the first entry with the id is returned, or null when none has
        // it.
        for (JsonElement e : JsonParser.parseString(backend.last("SendFormResult").form.get("data")).getAsJsonArray()) {
            if (e.getAsJsonObject().get("item_id").getAsString().equals(itemId)) return e.getAsJsonObject().get("item_value").getAsString();
        }
        return null;
    }

    /**
     * Form path: the send fails offline and the form waits in the list's wait view. A timer round
     * while still offline keeps it waiting. A round after the Backend is back uploads the photo,
     * then sends the form, and empties the wait view.
     */
    @Test
    public void aFormThatFailedToSendWaitsAndTheTimersRoundSendsItWithItsPhotoWhenTheStandInIsBack() throws Exception {
        report_list list = openFormList(driver.logIn("DEMO", "alice", "alice123"));
        report_dynamicpage page = openNewForm(list, "Service visit report");
        ((EditText) page.getWindow().getDecorView().findViewWithTag("I1")).setText("Harbor Cafe offline");
        ((EditText) page.getWindow().getDecorView().findViewWithTag("I2")).setText("4");
        takePhoto(page, "I5");
        // Unreachable before Send, so the send fails and the form is kept to be sent later.
        backend.setReachable(false);
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        assertNotNull("the failed send is told", driver.dialogMessage(8000));
        driver.latestDialog(1000).dismiss();
        leave(page);
        assertTrue("the form page is left", page.isFinishing());
        driver.back();
        // The wait button switches the same list to the waiting forms, which is what rowTexts
        // reads from here on.
        list.findViewById(R.id.report_list_btnWait).performClick();
        driver.waitFor(() -> rowTexts(list).contains("Service visit report"), 5000);
        assertTrue("the form waits: " + rowTexts(list), rowTexts(list).contains("Service visit report"));

        // The timer's round (as the wait lists' Resend starts it) while the stand-in is still down:
        // the form is tried once, the round ends and the form still waits.
        driver.waitFor(() -> !AppBaseActivity.isJobSend, 5000);
        // The request count before the round; any growth shows the round reached the Backend and
        // tried the form.
        int tried = backend.received().size();
        list.startTimer(true);
        driver.waitFor(() -> backend.received().size() > tried && !AppBaseActivity.isJobSend, 8000);
        assertFalse("the round ends", AppBaseActivity.isJobSend);
        assertTrue("the form still waits: " + rowTexts(list), rowTexts(list).contains("Service visit report"));

        // The stand-in is back; the next round sends the form.
        backend.setReachable(true);
        // Only requests after this count belong to the successful round, which the order check
        // below relies on.
        int before = backend.received().size();
        list.startTimer(true);
        // Done when the round reached the Backend, the round's flag is clear and the wait view has
        // no rows left.
        driver.waitFor(() -> backend.received().size() > before && !AppBaseActivity.isJobSend && rowTexts(list).isEmpty(), 8000);

        assertEquals("SVC01", backend.last("SendFormResult").form.get("form_id"));
        assertEquals("Harbor Cafe offline", sentFormValue("I1"));
        assertEquals("4", sentFormValue("I2"));
        Backend.Request upload = backend.last("SentFormDataAtt");
        // Looks only at this round's requests, so an upload from the failed round cannot satisfy
        // the order check.
        List<Backend.Request> round = backend.received().subList(before, backend.received().size());
        assertTrue("the photo's bytes were sent first: " + round.size(), backend.file(upload.form, "file").length > 0
                && round.indexOf(upload) >= 0 && round.indexOf(upload) < round.indexOf(backend.last("SendFormResult")));
        // The photo field's sent value is the fileid of its upload, which ties the form to the
        // uploaded bytes.
        assertEquals(upload.form.get("fileid"), sentFormValue("I5"));
        assertTrue("the stand-in keeps the form", backend.data().getAsJsonArray("form_replies").toString().contains("Harbor Cafe offline"));
        assertFalse("the form leaves the wait list: " + rowTexts(list), rowTexts(list).contains("Service visit report"));
    }

    /**
     * Job report path: the note is kept offline and the immediate try fails. Later a send from the
     * settings wait list fails again and marks the row with its error. The next send succeeds and
     * clears the list.
     */
    @Test
    public void aJobReportQueuedWhileTheStandInIsDownIsSentFromTheWaitListAfter() throws Exception {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        // A job's detail as the job list opens it, then its report written while the stand-in is down.
        schedule_detail detail = openJob(first, "Repair the walk-in freezer compressor");
        // The job serial the job list passed to the detail, used to query the local database and
        // the Backend.
        String jobSn = detail.getIntent().getStringExtra("BUNDLE_JOBSN");
        detail.findViewById(R.id.schedule_detail_btnTaskReport).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        assertNotNull("the job report opens", note);
        ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("Valve replaced while offline");
        backend.setReachable(false);
        note.findViewById(R.id.schedule_note_btnSend).performClick();
        // The note page finishes even though the Backend is down, because the report is stored
        // locally rather than lost.
        driver.waitFor(note::isFinishing, 5000);
        assertTrue("the report is kept to be sent", note.isFinishing());
        driver.back();
        leaveJob(detail);
        // Send tries the note at once (a round of the timer); the stand-in is down, so it waits.
        driver.waitFor(() -> backend.last("SentJobReportTask") != null && !AppBaseActivity.isJobSend, 8000);
        assertNotNull("the note was tried", backend.last("SentJobReportTask"));

        // The stand-in is back; the user opens the settings' wait list and sends what waits.
        backend.setReachable(true);
        View more = findBarButton(first.getWindow().getDecorView(), "More");
        assertNotNull("the bottom bar has More", more);
        more.performClick();
        Activity dashboard = driver.followUntil(com.zallalio.servicejdc.app.dashboard.dashboard_main.class, 1);
        tap(dashboard, "Settings");
        setting_list settings = driver.followUntil(setting_list.class, 1);
        assertNotNull("the settings open", settings);
        // The settings row that opens the job wait-send list.
        settings.findViewById(R.id.setting_list_llWaitSend).performClick();
        setting_wait_send_list waitList = driver.followUntil(setting_wait_send_list.class, 1);
        assertNotNull("the wait list opens", waitList);
        ListView rows = waitList.findViewById(R.id.setting_wait_send_list_lvData);
        TextView prompt = waitList.findViewById(R.id.setting_wait_send_list_tvPrompt);
        // The list fills from the local database, so the test waits up to 3000 ms for exactly one
        // row.
        driver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 3000);
        assertEquals("the job waits", 1, rows.getAdapter().getCount());
        assertEquals(app.getString(R.string.msg_setting_wait_send_waitsend), prompt.getText().toString());

        // Sent while the stand-in is down again: the job stays, marked with the error it got.
        backend.setReachable(false);
        int tried = backend.received().size();
        // The head bar's right button on this list sends what waits.
        waitList.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(() -> backend.received().size() > tried && !AppBaseActivity.isJobSend, 8000);
        // A short settle so the list redraws the row's status after the failed round.
        driver.settle(300);
        View row = rows.getAdapter().getView(0, null, rows);
        // The status column shows the resource name of the error wait-send type.
        assertEquals(app.getString(ItemAppWaitSend.emWaitSendType.error.getName()),
                ((TextView) row.findViewById(R.id.setting_wait_send_list_item_tvProcStatus)).getText().toString());
        // Tapping an errored row shows the error message in a dialog.
        rows.performItemClick(row, 0, 0);
        String error = driver.dialogMessage(2000);
        assertTrue(error, error.contains(app.getString(R.string.err_SentJobReport_default)));
        driver.latestDialog(1000).dismiss();
        // A non-null unsent note shows the failed send left the note queued in the local database.
        assertNotNull("the note still waits", AppUtility.baseDBHelper.getUnsentTraceNote(jobSn));

        backend.setReachable(true);
        int before = backend.received().size();
        waitList.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(() -> backend.received().size() > before && rows.getAdapter() != null && rows.getAdapter().getCount() == 0, 8000);

        assertEquals(jobSn, backend.last("SentJobReportTask").form.get("job_sn"));
        String kept = "";
        // Gathers the stored trace of the job with this serial from the Backend's data; kept stays
        // empty if none exists.
        for (com.google.gson.JsonElement job : backend.data().getAsJsonArray("sche_jobs")) {
            if (jobSn.equals(job.getAsJsonObject().get("job_sn").getAsString()) && job.getAsJsonObject().has("trace"))
                kept = job.getAsJsonObject().get("trace").toString();
        }
        // contains proves the text arrived; indexOf equal to lastIndexOf proves it is there once.
        // A note sent twice would give, for example, 5 and 40.
        assertTrue("the stand-in keeps the report once: " + kept, kept.contains("Valve replaced while offline")
                && kept.indexOf("Valve replaced") == kept.lastIndexOf("Valve replaced"));
        assertEquals("nothing waits any more", 0, rows.getAdapter().getCount());
        assertEquals(app.getString(R.string.msg_setting_wait_send_nodata), prompt.getText().toString());
        assertNull("the note is marked sent", AppUtility.baseDBHelper.getUnsentTraceNote(jobSn));
    }

    /**
     * A login calling setTimerJob while a round waits for the note's reply must not send the note
     * a second time.
     */
    @Test
    public void aLoginWhileTheRoundWaitsForTheNotesReplyDoesNotSendTheNoteAgain() throws Exception {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        schedule_detail detail = openJob(first, "Repair the walk-in freezer compressor");
        String jobSn = detail.getIntent().getStringExtra("BUNDLE_JOBSN");
        detail.findViewById(R.id.schedule_detail_btnTaskReport).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("Belt replaced during a login");
        backend.setReachable(false);
        note.findViewById(R.id.schedule_note_btnSend).performClick();
        driver.waitFor(note::isFinishing, 5000);
        driver.back();
        driver.waitFor(() -> backend.last("SentJobReportTask") != null && !AppBaseActivity.isJobSend, 8000);

        // The stand-in is back; the timer's round sends the note, and before its reply is handled
        // (the main looper waits) a login starts the timer again.
        backend.setReachable(true);
        // Requests before this count are from the failed try; sent counts only SentJobReportTask
        // requests after it.
        int before = backend.received().size();
        java.util.function.LongSupplier sent = () -> backend.received().subList(before, backend.received().size()).stream()
                .filter(r -> r.api.equals("SentJobReportTask")).count();
        ((AppBaseActivity) first).startTimer(true);
        // Polls with Thread.sleep, which does not run the main looper, so the reply to the note
        // stays unhandled while setTimerJob runs below.
        for (long end = System.currentTimeMillis() + 8000; sent.getAsLong() == 0 && System.currentTimeMillis() < end; ) Thread.sleep(20);
        // Exactly one note request has reached the Backend before the login's setTimerJob call.
        assertEquals("the round sent the note", 1, sent.getAsLong());
        ((AppBaseActivity) first).setTimerJob(true);
        driver.waitFor(() -> !AppBaseActivity.isJobSend && AppUtility.baseDBHelper.getUnsentTraceNote(jobSn) == null, 8000);
        // An extra second for any duplicate send to show up before the count is checked.
        driver.settle(1000);

        assertNull("the note is marked sent", AppUtility.baseDBHelper.getUnsentTraceNote(jobSn));
        assertEquals("the note went once", 1, sent.getAsLong());
    }

    /**
     * Job report with a photo: the photo is taken through the note page's camera action while
     * offline. Once the Backend is back, the round uploads the photo first and then sends the
     * report naming the uploaded file id.
     */
    @Test
    public void aJobReportWithAPhotoQueuedWhileTheStandInIsDownIsSentWithItsPhotoInTheTimersRound() throws Exception {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        schedule_detail detail = openJob(first, "Repair the walk-in freezer compressor");
        String jobSn = detail.getIntent().getStringExtra("BUNDLE_JOBSN");
        detail.findViewById(R.id.schedule_detail_btnTaskReport).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("Gasket photographed while offline");
        // A photo taken with the camera, as the note page takes it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        driver.settle(1100); // (the screen takes one tap a second)
        note.findViewById(R.id.schedule_note_ivAddImg).performClick();
        // The photo action chooser is a dialog holding a list; its rows are read as laid-out
        // children, not through the adapter.
        ListView actions = driver.latestDialog(3000).findViewById(R.id.fragment_dialog_list_lv_data);
        for (int i = 0; i < actions.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            AppDriver.collectTexts(actions.getChildAt(i), texts);
            // Clicks the row whose texts include the camera action's label, with position and id
            // both i.
            if (texts.contains(note.getString(R.string.schedule_note_photo_action_camera))) actions.performItemClick(actions.getChildAt(i), i, i);
        }
        driver.settle(200);
        // getNextStartedActivityForResult removes each entry it returns, so the loop skips started
        // intents until it reaches an image capture, or null.
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(note).getNextStartedActivityForResult();
        while (camera != null && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = org.robolectric.Shadows.shadowOf(note).getNextStartedActivityForResult();
        }
        assertNotNull("the camera opens", camera);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 64 by 48 bitmap compressed as JPEG at quality 90 stands as the camera's photo file.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        org.robolectric.Shadows.shadowOf(note.getContentResolver()).registerInputStream(
                camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // RESULT_OK with null data: the page reads the photo from the EXTRA_OUTPUT uri, not from
        // the result intent.
        org.robolectric.Shadows.shadowOf(note).receiveResult(camera.intent, Activity.RESULT_OK, null);
        driver.settle(1500);
        backend.setReachable(false);
        note.findViewById(R.id.schedule_note_btnSend).performClick();
        driver.waitFor(note::isFinishing, 5000);
        assertTrue("the report is kept to be sent", note.isFinishing());
        driver.back();
        leaveJob(detail);
        // One job has an unsent trace in the local database, which is what the round must send.
        assertEquals("the job waits", 1, AppUtility.baseDBHelper.getUnsentTraceJobs().size());

        // The stand-in is back: the timer's round uploads the photo, then sends the report naming it.
        backend.setReachable(true);
        // Waits for any running round to end, so the round started below is a new one whose
        // requests all follow before.
        driver.waitFor(() -> !AppBaseActivity.isJobSend, 5000);
        int before = backend.received().size();
        ((AppBaseActivity) first).startTimer(true);
        driver.waitFor(() -> backend.last("SentJobReportTask") != null && !AppBaseActivity.isJobSend, 8000);

        Backend.Request upload = backend.last("SentJobReportAttTask");
        assertNotNull("the photo was uploaded", upload);
        byte[] bytes = backend.file(upload.form, "file");
        // A JPEG starts with bytes FF D8. Masking with 0xff turns the signed bytes into 255 and
        // 216 so they compare with 0xFF and 0xD8.
        assertTrue("the photo's bytes arrived", bytes != null && bytes.length > 2 && (bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8);
        Backend.Request report = backend.last("SentJobReportTask");
        List<Backend.Request> round = backend.received().subList(before, backend.received().size());
        assertTrue("the photo goes first", round.indexOf(upload) >= 0 && round.indexOf(upload) < round.indexOf(report));
        com.google.gson.JsonArray files = backend.data().getAsJsonArray("note_files");
        // The last entry of the Backend's note_files is the file the upload created.
        String fileId = files.get(files.size() - 1).getAsJsonObject().get("file_id").getAsString();
        assertEquals(jobSn, report.form.get("job_sn"));
        // The report's data must carry the note text and the uploaded file's id.
        assertTrue(report.form.get("data"), report.form.get("data").contains("Gasket photographed while offline")
                && report.form.get("data").contains(fileId));
        assertTrue("nothing waits any more", AppUtility.baseDBHelper.getUnsentTraceJobs().isEmpty());
    }

    /**
     * Job form path: the job's optional Site inspection form fails to send offline. It is then
     * listed in the settings' waiting forms, and Resend from that list's side menu sends it with
     * its job serial.
     */
    @Test
    public void aJobFormThatFailedToSendIsListedInTheSettingsAndResentWhenTheStandInIsBack() throws Exception {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        // The forms the user may fill, synced from the form node's side menu.
        report_list forms = openFormList(first);
        // The forms are synced from the form list's side menu first, so the job's optional forms
        // have their definitions locally.
        forms.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        ((NavigationView) forms.findViewById(R.id.report_list_main_nav_view)).getMenu().performIdentifierAction(report_list.DrawerItem.refresh.getIndex(), 0);
        // Waits until the local database holds a non-empty name for JOB01, which shows the sync
        // stored that form.
        driver.waitFor(() -> AppUtility.baseDBHelper.getFormName("JOB01") != null && !AppUtility.baseDBHelper.getFormName("JOB01").isEmpty(), 8000);
        forms.finish();
        driver.back();

        // A job's detail, its other forms, the site inspection filled and sent while the stand-in is down.
        schedule_detail detail = openJob(first, "Repair the walk-in freezer compressor");
        String jobSn = detail.getIntent().getStringExtra("BUNDLE_JOBSN");
        // The other-forms entry on the detail is visible only when the job has optional forms.
        assertEquals("the job shows its other forms", View.VISIBLE, detail.findViewById(R.id.schedule_detail_rlOptionalForm).getVisibility());
        detail.findViewById(R.id.schedule_detail_rlOptionalForm).performClick();
        report_list jobForms = driver.followUntil(report_list.class, 1);
        assertNotNull("the job's forms open", jobForms);
        driver.waitFor(() -> rowTexts(jobForms).contains("Site inspection"), 5000);
        // J1 is the first item of the Site inspection form.
        report_dynamicpage page = tapForm(jobForms, "Site inspection", "J1");
        ((EditText) page.getWindow().getDecorView().findViewWithTag("J1")).setText("Roof drain blocked");
        backend.setReachable(false);
        page.findViewById(R.id.report_dynamicpage_btnSend).performClick();
        assertNotNull("the failed send is told", driver.dialogMessage(8000));
        driver.latestDialog(1000).dismiss();
        leave(page);
        assertTrue("the form page is left", page.isFinishing());
        driver.back();
        jobForms.finish();
        driver.back();
        leaveJob(detail);
        // Waits for any round to end before opening settings, so the list's contents are not taken
        // mid-round.
        driver.waitFor(() -> !AppBaseActivity.isJobSend, 5000);

        // The settings' waiting forms list it.
        View more = findBarButton(first.getWindow().getDecorView(), "More");
        more.performClick();
        Activity dashboard = driver.followUntil(com.zallalio.servicejdc.app.dashboard.dashboard_main.class, 1);
        tap(dashboard, "Settings");
        setting_list settings = driver.followUntil(setting_list.class, 1);
        // The settings row that opens the waiting job forms.
        settings.findViewById(R.id.setting_list_llFormOptionalWaitSend).performClick();
        SettingFormOptionalWaitSendList waiting = driver.followUntil(SettingFormOptionalWaitSendList.class, 1);
        assertNotNull("the waiting forms open", waiting);
        ListView rows = waiting.findViewById(R.id.setting_form_optional_wait_send_list_lvData);
        TextView prompt = waiting.findViewById(R.id.setting_form_optional_wait_send_list_tvPrompt);
        // Waits up to 3000 ms for the single waiting form to be listed.
        driver.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 3000);
        assertEquals("the job form waits", 1, rows.getAdapter().getCount());
        List<String> shown = new ArrayList<>();
        AppDriver.collectTexts(rows.getAdapter().getView(0, null, rows), shown);
        assertTrue(shown.toString(), shown.contains("Site inspection"));
        assertEquals(app.getString(R.string.msg_setting_wait_send_waitsend), prompt.getText().toString());

        // The stand-in is back: Resend (the side menu) sends it in the timer's round.
        backend.setReachable(true);
        // Opens the side menu; Resend is then run through performIdentifierAction after a short
        // settle.
        waiting.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        ((NavigationView) waiting.findViewById(R.id.setting_form_optional_wait_send_list_main_nav_view)).getMenu()
                .performIdentifierAction(SettingFormOptionalWaitSendList.DrawerItem.resend.getIndex(), 0);
        // The loading dialog must show straight after Resend and be closed once the round ends.
        assertTrue("the upload dialog shows", waiting.isShowLoading());
        driver.waitFor(() -> backend.last("SendFormResult") != null && !AppBaseActivity.isJobSend
                && rows.getAdapter() != null && rows.getAdapter().getCount() == 0, 8000);
        // A short settle so the list's prompt and loading state catch up after the round.
        driver.settle(300);

        assertEquals(jobSn, backend.last("SendFormResult").form.get("job_sn"));
        assertEquals("JOB01", backend.last("SendFormResult").form.get("form_id"));
        assertEquals("Roof drain blocked", sentFormValue("J1"));
        assertFalse("the upload dialog closes", waiting.isShowLoading());
        assertEquals("nothing waits any more", 0, rows.getAdapter().getCount());
        assertEquals(app.getString(R.string.msg_setting_wait_send_nodata), prompt.getText().toString());
    }

    /**
     * Finishing a job with its job form: the form is saved from the preview, then the finish note
     * is written. The round sends the form with the job serial before the note.
     */
    @Test
    public void aJobFinishedWithItsFormSendsTheFormWithTheJobAndThenTheFinishNote() throws Exception {
        // The job is closed with the service visit report (its job form).
        job("5001").add("job_forms", JsonParser.parseString("[\"SVC01\"]"));
        // job_forms is added to the job before login, so the job the app downloads names SVC01 as
        // its form.
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        report_list forms = openFormList(first);
        forms.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(200);
        ((NavigationView) forms.findViewById(R.id.report_list_main_nav_view)).getMenu().performIdentifierAction(report_list.DrawerItem.refresh.getIndex(), 0);
        // The forms are synced so the job's form definition exists locally before the finish flow
        // needs it.
        driver.waitFor(() -> rowTexts(forms).contains("Service visit report"), 8000);
        forms.finish();
        driver.back();

        // Finish: the job's form is filled in and saved, then the finish note is written.
        schedule_detail detail = openJob(first, "Repair the walk-in freezer compressor");
        // Finish opens a preview of the job's form.
        detail.findViewById(R.id.schedule_detail_btnTaskFinish).performClick();
        schedule_note_page_preview preview = driver.followUntil(schedule_note_page_preview.class, 1);
        assertNotNull("the job's form shows", preview);
        driver.settleUntilLoaded(5000);
        // The head bar's right button on the preview opens the form for editing.
        preview.findViewById(R.id.include_head_bar_rlRight).performClick();
        schedule_note_dynamicpage page = driver.followUntil(schedule_note_dynamicpage.class, 1);
        assertNotNull("the job's form opens", page);
        driver.waitFor(() -> page.getWindow().getDecorView().findViewWithTag("I1") != null, 8000);
        ((EditText) page.getWindow().getDecorView().findViewWithTag("I1")).setText("Harbor Foods at the close");
        driver.settle(1100); // (the page takes one tap a second)
        // The head bar's right button on the form page saves it and finishes the page.
        page.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.waitFor(page::isFinishing, 5000);
        assertTrue("the form is saved", page.isFinishing());
        driver.back();
        driver.settleUntilLoaded(5000);
        // Next on the preview opens the finish note.
        preview.findViewById(R.id.schedule_note_page_preview_btnNext).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        assertNotNull("the finish note opens", note);
        ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("Compressor replaced, job closed");
        driver.waitFor(() -> !AppBaseActivity.isJobSend, 5000);
        // Requests before this count come from earlier steps; the order check below uses only
        // later ones.
        int before = backend.received().size();
        note.findViewById(R.id.schedule_note_btnSend).performClick();
        driver.waitFor(note::isFinishing, 5000);
        assertTrue("the note is kept to be sent", note.isFinishing());

        // The round sends the form with its job, then the note.
        driver.waitFor(() -> !AppBaseActivity.isJobSend, 5000);
        // Send may already have run a round that sent the note; a round is started by hand only
        // when it has not.
        if (backend.last("SentJobReportTask") == null) ((AppBaseActivity) first).startTimer(true);
        driver.waitFor(() -> backend.last("SentJobReportTask") != null && !AppBaseActivity.isJobSend, 8000);
        Backend.Request form = backend.last("SendFormResult");
        assertNotNull("the job's form was sent", form);
        assertEquals("5001", form.form.get("job_sn"));
        assertEquals("SVC01", form.form.get("form_id"));
        assertEquals("Harbor Foods at the close", sentFormValue("I1"));
        List<Backend.Request> round = backend.received().subList(before, backend.received().size());
        // Within this round the form request comes before the note request.
        assertTrue("the form goes before the note", round.indexOf(form) < round.indexOf(backend.last("SentJobReportTask")));
        // The Backend records the job's status code as F after the round.
        assertEquals("F", job("5001").get("job_status_code").getAsString());
        // The local database keeps no waiting job form for this job after the round.
        assertEquals("no job form waits", 0, AppUtility.baseDBHelper.countWaitingJobForms("5001"));
    }

    /**
     * After a job report is sent, a refresh of the job list downloads the job's new content from
     * the Backend.
     */
    @Test
    public void theJobsDownloadAfterASentJobReportBringsTheServersChanges() throws Exception {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        schedule_detail detail = openJob(first, "Repair the walk-in freezer compressor");
        detail.findViewById(R.id.schedule_detail_btnTaskReport).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("Compressor oil topped up");
        note.findViewById(R.id.schedule_note_btnSend).performClick();
        driver.waitFor(note::isFinishing, 5000);
        driver.back();
        driver.waitFor(() -> !AppBaseActivity.isJobSend, 5000);
        // Starts a round by hand only if the Send's own round did not already send the report.
        if (backend.last("SentJobReportTask") == null) detail.startTimer(true);
        driver.waitFor(() -> backend.last("SentJobReportTask") != null && !AppBaseActivity.isJobSend, 8000);
        assertNotNull("the report was sent", backend.last("SentJobReportTask"));
        detail.finish();
        driver.back();

        // The job changes on the server; the list's next download brings it.
        job("5001").addProperty("job_content", "Repair the compressor and the fan");
        // The update stamp is set to the current time alongside the new content.
        job("5001").addProperty("upd_dttm", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        // The job list opened by openJob is still alive under the finished detail, so its refresh
        // can run here.
        ListView lv = jobList.findViewById(R.id.schedule_list_lvListData);
        ((NavigationView) jobList.findViewById(R.id.schedule_list_main_nav_view)).getMenu()
                .performIdentifierAction(schedule_list.DrawerItem.refresh.getIndex(), 0);
        // The row with the new content shows the download replaced the job's old text.
        driver.waitFor(() -> jobRow(lv, "Repair the compressor and the fan") != null, 8000);
        assertNotNull("the changed job is listed", jobRow(lv, "Repair the compressor and the fan"));
    }
}
