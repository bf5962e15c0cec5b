/*
 * Runs the message screens end to end under Robolectric against a local Backend that records
 * requests and holds the server data as JSON. Each test starts a new Backend and AppDriver, logs
 * in as alice to reach the message list, then works the screens by tapping views, list rows and
 * dialog rows. It checks what the screens show and what the Backend received or stored. Helpers
 * read rows through the list adapter, follow the intent a screen starts into the next Activity,
 * and fill survey answers through their dialogs. The backend and driver fields are the only shared
 * state, and stop closes the backend after every test.
 */
package com.zallalio.servicejdc.app.message;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.schedule.schedule_detail;
import com.zallalio.servicejdc.app.widget.RefreshableView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The message jobs (the bottom bar's mesg node), from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * Answers the app's requests during one test; data() is the server state that tests read and
     * change, and last(name) returns the latest recorded request of that task, or null.
     */
    private Backend backend;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        // The backend is started before the driver exists and before any login, so the first
        // requests already reach it.
        backend = Backend.start();
        driver = new AppDriver();
        // The device has a WebView (the message and PDF screens show their content in one).
        android.content.pm.PackageInfo webView = new android.content.pm.PackageInfo();
        // Robolectric's WebView shadow reports this package as the current provider and the
        // package manager reports the WebView feature, so a screen that looks for a WebView finds
        // one.
        webView.packageName = "com.google.android.webview";
        org.robolectric.shadows.ShadowWebView.setCurrentWebViewPackage(webView);
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_WEBVIEW, true);
    }

    @After
    public void stop() {
        // Closing here lets the next test's start create a new backend with fresh data.
        backend.close();
    }

    //region helpers
    /** Logs in as alice; the first node's screen is the message list. */
    private message_list openList() {
        // The first Activity after login is returned; the tests rely on it being the message list.
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        assertTrue("the first node is the message list", first instanceof message_list);
        // The 1500 ms settle lets the list's first loads run, so tests can check the sent
        // MessageListTask and JobNotifyListTask and read filled rows.
        driver.settle(1500);
        return (message_list) first;
    }

    /** One row of the message list as the user sees it. */
    private static final class Row {
        final String title;
        final String subtitle;
        /**
         * Unread is read from whether the unread marker view is VISIBLE, not from data, so it
         * reflects what the user sees.
         */
        final boolean unread;

        Row(String title, String subtitle, boolean unread) {
            this.title = title;
            this.subtitle = subtitle;
            this.unread = unread;
        }

        @Override
        public String toString() {
            // Used in assertion messages and to compare whole lists as text; an unread row gives
            // "* New job assigned / Job J-0042 was assigned to you.".
            return (unread ? "* " : "  ") + title + " / " + subtitle;
        }
    }

    /** The rows of the list, top to bottom (each row drawn by the list's adapter). */
    private static List<Row> rows(Activity list) {
        ListView lv = list.findViewById(R.id.message_list_lvListData);
        ListAdapter adapter = lv.getAdapter();
        List<Row> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row on every call, so reading
            // does not depend on which rows the ListView has laid out.
            View row = adapter.getView(i, null, lv);
            rows.add(new Row(((TextView) row.findViewById(R.id.message_list_cardview_tvTitle)).getText().toString(),
                    ((TextView) row.findViewById(R.id.message_list_cardview_tvSubTitle)).getText().toString(),
                    row.findViewById(R.id.message_list_cardview_svUnRead).getVisibility() == View.VISIBLE));
        }
        return rows;
    }

    /**
     * Returns the first row whose subtitle equals the text exactly, or null, which the tests
     * assert to show a message is absent.
     */
    private static Row row(List<Row> rows, String subtitle) {
        for (Row r : rows) if (r.subtitle.equals(subtitle)) return r;
        return null;
    }

    /** Taps the row whose subtitle is the given text. */
    private static void tapRow(Activity list, String subtitle) {
        ListView lv = list.findViewById(R.id.message_list_lvListData);
        List<Row> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).subtitle.equals(subtitle)) {
                // performItemClick takes a ListView position, which counts header views before the
                // rows; with one header, adapter index 0 becomes position 1.
                int position = i + lv.getHeaderViewsCount();
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), position, lv.getItemIdAtPosition(position));
                return;
            }
        }
        // Failing lists the current rows, so a wrong subtitle shows what was there.
        throw new AssertionError("no row " + subtitle + " in " + rows);
    }

    /** Opens the screen the current screen starts next. */
    private Activity openNext(Class<? extends Activity> expected) {
        // Waits up to 5000 ms for an intent started by the current screen; null fails the next
        // assert.
        Intent next = driver.nextStarted(5000);
        assertNotNull(expected.getSimpleName() + " is started", next);
        // The full class name is compared, so a screen with the same simple name in another
        // package would fail.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity screen = driver.open(next);
        driver.settle(500);
        return screen;
    }

    private message_detail openMessage(message_list list, String subject) {
        // The list shows a message's subject as the row subtitle, so the subject finds its row.
        tapRow(list, subject);
        return (message_detail) openNext(message_detail.class);
    }

    /**
     * Returns the backend's own JSON object, not a copy, so reads after a request see what the
     * backend stored.
     */
    private JsonObject seededMessage(String msgId) {
        for (JsonElement e : backend.data().getAsJsonArray("message_messages")) {
            if (e.getAsJsonObject().get("msg_id").getAsString().equals(msgId)) return e.getAsJsonObject();
        }
        throw new AssertionError("no message " + msgId);
    }

    /** Taps a row of a list dialog (the list with the given id in the latest dialog). */
    private void tapDialogRow(int listId, String text) {
        // Waits up to 3000 ms for the most recent dialog.
        Dialog dialog = driver.latestDialog(3000);
        assertNotNull("a list dialog shows", dialog);
        ListView lv = dialog.findViewById(listId);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            // Matches against the joined text of all TextViews in the row, so a part of any one
            // text, such as a job id, is enough.
            if (textsOf(row).toString().contains(text)) {
                // Dialog rows are clicked at their adapter index, with no header offset as in
                // tapRow.
                lv.performItemClick(row, i, lv.getItemIdAtPosition(i));
                driver.settle(300);
                return;
            }
        }
        throw new AssertionError("no row " + text + " in the dialog");
    }

    /**
     * Depth first, parent before children; Buttons and EditTexts count too, as they are TextViews.
     */
    private static List<String> textsOf(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(textsOf(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The answer field of a survey question (by its row, from the top). */
    private static EditText answerField(Activity survey, int question) {
        ListView lv = survey.findViewById(R.id.message_detail_survey_lvListData);
        // The question number is the adapter index, from 0 at the top.
        View row = lv.getAdapter().getView(question, null, lv);
        return row.findViewById(R.id.message_detail_survey_item_edtValue);
    }

    /** Types a text answer in the survey's text dialog. */
    private void answerText(Activity survey, int question, String answer) {
        // The screen takes one tap a second on its fields: tap again until the text dialog shows.
        Dialog dialog = null;
        // Up to five taps, each waiting 1100 ms for the text dialog; if none shows, dialog stays
        // null and the test fails on the next line.
        for (int i = 0; i < 5 && dialog == null; i++) {
            answerField(survey, question).performClick();
            dialog = driver.dialogWith(R.id.fragment_dialog_list_edt_text, 1100);
        }
        ((EditText) dialog.findViewById(R.id.fragment_dialog_list_edt_text)).setText(answer);
        // The finish button commits the typed text to the question.
        dialog.findViewById(R.id.fragment_dialog_list_btn_finish).performClick();
        driver.settle(300);
    }

    private void answerChoice(Activity survey, int question, String option) {
        // The wait comes before the tap, so a choice right after another field tap is not dropped
        // by the guard.
        driver.settle(1100); // past the screen's one-second tap guard on its fields
        answerField(survey, question).performClick();
        // The option is matched by its text among the dialog's rows.
        tapDialogRow(R.id.fragment_dialog_list_lv_data, option);
    }
    //endregion

    @Test
    public void theListShowsTheUsersMessagesNewestFirstWithTheUnreadMarkedAndRefreshReloadsIt() {
        // The test expects row 0 to be the job notification and the messages below it, newest
        // first.
        message_list list = openList();
        // The head bar names the screen as its node does.
        assertEquals(list.getString(R.string.msg_Title), ((android.widget.TextView) list.findViewById(R.id.include_head_bar_tvHeadTitle)).getText().toString());

        Backend.Request sent = backend.last("MessageListTask");
        assertNotNull("the list was asked for", sent);
        // An empty syn_dttm on the first load asks for all messages, not only changes since a
        // time.
        assertEquals("", sent.form.get("syn_dttm"));
        assertNotNull(backend.last("JobNotifyListTask"));
        List<Row> rows = rows(list);
        List<String> order = new ArrayList<>();
        for (Row r : rows) order.add(r.subtitle);
        // Message M102 is alice's read one; the other seeded message belongs to another user and
        // must not appear.
        assertEquals(List.of("Job J-0042 was assigned to you.", "Customer visit feedback",
                "New spare-parts price list", "Quarterly safety briefing"), order);
        assertTrue(rows.get(0).unread);
        assertEquals("New job assigned", rows.get(0).title);
        assertTrue(row(rows, "Customer visit feedback").unread);
        assertFalse("read on the server", row(rows, "New spare-parts price list").unread);
        assertTrue(row(rows, "Quarterly safety briefing").unread);
        assertNull("another user's message is not listed", row(rows, "Management meeting minutes"));

        // A new message arrives on the server; pulling the list down reloads it.
        JsonObject added = seededMessage("M101").deepCopy();
        added.addProperty("msg_id", "M105");
        added.addProperty("msg_subject", "Holiday schedule");
        added.addProperty("publish_dttm", "2026-12-11 08:00:00");
        backend.data().getAsJsonArray("message_messages").add(added);
        // The request count before the pull proves the pull sent new requests.
        int before = backend.received().size();
        pullDown(list);

        assertTrue("the list was asked for again", backend.received().size() > before);
        assertEquals("a pull reloads everything", "", backend.last("MessageListTask").form.get("syn_dttm"));
        rows = rows(list);
        assertNotNull("the new message is listed", row(rows, "Holiday schedule"));
        assertTrue(row(rows, "Holiday schedule").unread);
        // The new message is expected at index 1, just under the job notification and above the
        // older messages.
        assertEquals("Holiday schedule", rows.get(1).subtitle);
    }

    /** The user pulls the list down: the list's pull-to-refresh view calls its listener. */
    private void pullDown(message_list list) {
        // Pull-to-refresh is driven by calling the view's private refreshListener through
        // reflection, not by simulating a touch drag.
        RefreshableView view = list.findViewById(R.id.message_list_refreshableView);
        try {
            java.lang.reflect.Field f = RefreshableView.class.getDeclaredField("refreshListener");
            f.setAccessible(true);
            ((RefreshableView.OnRefreshListener) f.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test as IllegalStateException.
            throw new IllegalStateException(e);
        }
        // 2500 ms lets the reloads finish before rows are read again.
        driver.settle(2500);
    }

    @Test
    public void openingAMessageShowsItAndMarksItReadOnTheServer() {
        message_list list = openList();
        // This subject is message M101, as the read request below shows.
        message_detail detail = openMessage(list, "Quarterly safety briefing");

        List<String> texts = AppDriver.visibleTexts(detail);
        assertTrue(texts.toString(), texts.contains("Quarterly safety briefing"));
        assertTrue(texts.toString(), texts.contains("Notice"));
        // The read mark is sent after the screen opens, so the request is checked only after a
        // further settle.
        driver.settle(1000);
        Backend.Request read = backend.last("MessageIsReadTask");
        assertNotNull("the read mark was sent", read);
        assertEquals("M101", read.form.get("msg_id"));
        // 1001 is alice's user id in the backend data; it must be added to M101's read_by array.
        assertTrue("the server keeps alice's read mark", seededMessage("M101").getAsJsonArray("read_by").toString().contains("1001"));

        // The close button and a back press return to the list, which must show the row read
        // without a pull.
        detail.findViewById(R.id.message_detail_imgBtn_close).performClick();
        driver.back();
        driver.settle(500);
        assertFalse("the list shows it read", row(rows(list), "Quarterly safety briefing").unread);
    }

    @Test
    public void answeringASurveySendsTheAnswers() {
        message_list list = openList();
        message_detail detail = openMessage(list, "Customer visit feedback");
        // The report button is the way into a survey; the test expects it only to be visible on
        // this survey message.
        View report = detail.findViewById(R.id.message_detail_btnReport);
        assertEquals("a survey message offers its survey", View.VISIBLE, report.getVisibility());
        report.performClick();
        Activity survey = openNext(message_detail_survey.class);
        assertTrue(AppDriver.visibleTexts(survey).contains("Customer visit feedback"));

        // Question 0 takes typed text and question 1 a choice from a list dialog; question 2 is
        // left empty.
        answerText(survey, 0, "7");
        answerChoice(survey, 1, "As planned");
        View send = survey.findViewById(R.id.message_detail_survey_btnSend);
        assertTrue("all required answers given", send.isEnabled());
        // With questions 0 and 1 answered the expected value is 100%, which fits a percentage over
        // the two required questions.
        assertEquals("100%", ((TextView) survey.findViewById(R.id.message_detail_survey_tvPercentage)).getText().toString());
        send.performClick();

        assertEquals(survey.getString(R.string.dlg_msgUpload_success), driver.dialogMessage(8000));
        Backend.Request sent = backend.last("MsgSurveyAnswerTask");
        assertNotNull(sent);
        // The answers go as a JSON string in the form's data field, so it is parsed before msg_id
        // is read.
        JsonObject data = com.google.gson.JsonParser.parseString(sent.form.get("data")).getAsJsonObject();
        assertEquals("M103", data.get("msg_id").getAsString());
        // The backend keeps answers under the user id, each as an s_id and options pair: Q1 for
        // question 0, Q2 for question 1.
        String kept = seededMessage("M103").getAsJsonObject("answers").getAsJsonArray("1001").toString();
        assertTrue(kept, kept.contains("\"s_id\":\"Q1\",\"options\":\"7\""));
        assertTrue(kept, kept.contains("\"s_id\":\"Q2\",\"options\":\"As planned\""));
    }

    @Test
    public void aSurveyWhoseLoginExpiredAndCannotBeRenewedShowsTheErrorAndClosesTheProgress() {
        message_list list = openList();
        message_detail detail = openMessage(list, "Customer visit feedback");
        detail.findViewById(R.id.message_detail_btnReport).performClick();
        Activity survey = openNext(message_detail_survey.class);
        answerText(survey, 0, "7");
        answerChoice(survey, 1, "As planned");

        // The server answers that the login expired, and the device loses its network before the
        // re-login.
        JsonObject expired = Backend.fail("T01", "The login has expired");
        expired.addProperty("status", "-2");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) survey.getApplicationContext()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The handler replaces the answer for this task: it drops the active network, then returns
        // the expired reply, so renewing the login finds no network.
        backend.register("MsgSurveyAnswerTask", (b, form) -> {
            org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
            return expired;
        });
        survey.findViewById(R.id.message_detail_survey_btnSend).performClick();

        // The expected result is the no-network message, within 8000 ms.
        assertEquals(survey.getString(R.string.http_netNotConnect), driver.dialogMessage(8000));
        // Every dialog shown so far is checked, so any progress dialog still showing fails.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("the progress dialog is closed", d instanceof android.app.ProgressDialog && d.isShowing());
        }
        assertFalse("the survey stays open", survey.isFinishing());
    }

    @Test
    public void aSurveyWithARequiredAnswerLeftEmptyCannotBeSentAndLeavingAsksFirst() {
        message_list list = openList();
        message_detail detail = openMessage(list, "Customer visit feedback");
        detail.findViewById(R.id.message_detail_btnReport).performClick();
        Activity survey = openNext(message_detail_survey.class);

        // Questions 0 and 2 are answered, leaving required question 1 empty.
        answerText(survey, 0, "7");
        answerText(survey, 2, "Nothing more");

        assertFalse("send waits for the required answer", survey.findViewById(R.id.message_detail_survey_btnSend).isEnabled());
        // 50% fits one of the two required questions answered; the optional answer to question 2
        // does not count.
        assertEquals("50%", ((TextView) survey.findViewById(R.id.message_detail_survey_tvPercentage)).getText().toString());
        // The empty required field shows the required hint as its hint.
        assertEquals(survey.getString(R.string.msg_Detail_survey_item_hint1), answerField(survey, 1).getHint().toString());

        // Closing with unsent answers asks for confirmation instead of finishing the screen.
        survey.findViewById(R.id.message_detail_survey_imgBtn_close).performClick();
        assertEquals(survey.getString(R.string.message_detail_survey_mdg_not_send_sure_exit), driver.dialogMessage(3000));
        assertFalse(survey.isFinishing());
        assertNull("nothing was sent", backend.last("MsgSurveyAnswerTask"));
    }

    @Test
    public void aMessageWithAPdfOpensTheStandInsFileInThePdfViewer() throws Exception {
        message_list list = openList();
        message_detail detail = openMessage(list, "New spare-parts price list");
        // The single-attachment area must show the PDF's file name.
        ViewGroup attached = detail.findViewById(R.id.message_detail_llFileAttachSingle);
        assertTrue(textsOf(attached).toString(), textsOf(attached).toString().contains("price_list_2027.pdf"));

        // The attachment is opened by clicking its first clickable view, whatever its layout.
        clickFirstClickable(attached);
        Activity viewer = openNext(WebPDFViewer.class);
        // The viewer gets the file id as an intent extra.
        assertEquals("F9001", viewer.getIntent().getStringExtra(WebPDFViewer.BUNDLEP_P_FILE_ID));
        driver.settle(500);
        // The viewer's private html_URL and sParams fields are read through reflection to check
        // which page it loads and with which parameters.
        String url = (String) field(viewer, "html_URL");
        String params = (String) field(viewer, "sParams");
        assertTrue(url, url.endsWith("/APPAPI/Pub/pdfviewer.aspx"));
        assertTrue(params, params.contains("file_id=F9001"));
    }

    /**
     * Depth first, the view itself before its children; stops at the first view that is clickable
     * and has a click listener, and returns whether one was clicked.
     */
    private static boolean clickFirstClickable(View view) {
        if (view.isClickable() && view.hasOnClickListeners()) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickFirstClickable(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only in the runtime class, so a field declared in a superclass is
        // not found.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void aJobNotificationOpensTheJobItNames() {
        message_list list = openList();
        // The job list is loaded with the message list, so the job the notification names is
        // known.
        assertNotNull("the jobs were loaded", backend.last("JobsInfoTask"));
        JsonObject job = null;
        // Finds job 5001 in the backend's sche_jobs; if several match, the last one is kept.
        for (JsonElement e : backend.data().getAsJsonArray("sche_jobs")) {
            if (e.getAsJsonObject().get("job_sn").getAsString().equals("5001")) job = e.getAsJsonObject();
        }
        assertNotNull("the notification names a job the stand-in keeps", job);

        // Tapping the notification marks it read at once and shows a dialog listing its jobs.
        tapRow(list, "Job J-0042 was assigned to you.");
        driver.settle(300);
        assertFalse("the notification shows read", rows(list).get(0).unread);
        // The job row is chosen by its job_id text.
        tapDialogRow(R.id.new_fragment_dialog_list_lv_data, job.get("job_id").getAsString());
        Activity opened = openNext(schedule_detail.class);

        // The job detail gets the job's serial number, not its job_id, as its extra.
        assertEquals("5001", opened.getIntent().getStringExtra("BUNDLE_JOBSN"));
        String texts = AppDriver.visibleTexts(opened).toString();
        assertTrue(texts, texts.contains(job.get("job_id").getAsString()));
        assertTrue(texts, texts.contains(job.get("cust_name").getAsString()));
    }

    @Test
    public void withTheStandInDownARefreshKeepsTheListAndShowsTheListsOwnMessage() {
        message_list list = openList();
        List<Row> before = rows(list);
        // Alice's three messages plus the job notification.
        assertEquals(4, before.size());

        // With the backend unreachable, every request of the refresh fails.
        backend.setReachable(false);
        pullDown(list);

        // Rows are compared as text, so titles, subtitles and unread marks must all be unchanged.
        assertEquals("the messages kept on the device stay listed", before.toString(), rows(list).toString());
        // Only the latest toast is read.
        String toast = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        assertNotNull("the list says the refresh failed", toast);
        // One toast for the refresh's loads (messages, job notifications, jobs): the last one's error.
        assertTrue(toast, toast.startsWith(list.getString(R.string.err_MsgList_default))
                || toast.startsWith(list.getString(R.string.err_JobNotifyList_default))
                || toast.startsWith(list.getString(R.string.err_JobsInfo_default)));
    }

    @Test
    public void aSurveyWhoseSendFailsShowsTheScreensErrorAndKeepsTheAnswersForTheNextSend() {
        message_list list = openList();
        message_detail detail = openMessage(list, "Customer visit feedback");
        detail.findViewById(R.id.message_detail_btnReport).performClick();
        Activity survey = openNext(message_detail_survey.class);
        answerText(survey, 0, "7");
        answerChoice(survey, 1, "As planned");

        backend.setReachable(false);
        survey.findViewById(R.id.message_detail_survey_btnSend).performClick();
        String error = driver.dialogMessage(8000);
        assertNotNull("the send failure is shown", error);
        // The message starts with the survey's own default error; more text may follow.
        assertTrue(error, error.startsWith(survey.getString(R.string.err_MsgSurveyAnswer_default)));
        assertFalse("the survey stays open", survey.isFinishing());
        // Either no answers object or no entry for user 1001 counts as nothing stored.
        assertFalse("the stand-in keeps no answer", seededMessage("M103").has("answers")
                && seededMessage("M103").getAsJsonObject("answers").has("1001"));
        // The error dialog is dismissed before the second send.
        driver.latestDialog(1000).dismiss();

        backend.setReachable(true);
        // The answers are not typed again; the second send succeeds only if the screen kept them.
        survey.findViewById(R.id.message_detail_survey_btnSend).performClick();
        assertEquals(survey.getString(R.string.dlg_msgUpload_success), driver.dialogMessage(8000));
        String kept = seededMessage("M103").getAsJsonObject("answers").getAsJsonArray("1001").toString();
        assertTrue(kept, kept.contains("\"s_id\":\"Q2\",\"options\":\"As planned\""));
    }

    @Test
    public void aSearchNarrowedFurtherStaysWithinTheDrawersFavourites() {
        message_list list = openList();
        ListView lv = list.findViewById(R.id.message_list_lvListData);
        // The user stars one Notice and filters the list to the starred ones.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (((TextView) row.findViewById(R.id.message_list_cardview_tvSubTitle)).getText().toString().equals("Quarterly safety briefing")) {
                row.findViewById(R.id.message_list_cardview_imgBtnFav).performClick();
            }
        }
        ((com.google.android.material.navigation.NavigationView) list.findViewById(R.id.message_list_main_nav_view))
                .getMenu().performIdentifierAction(message_list.MsgDrawerItem.filter_my_favorite.getIndex(), 0);
        // 2500 ms lets the favourite filter apply before searching.
        driver.settle(2500);
        // Typing on in the search narrows it, still among the starred ones.
        androidx.appcompat.widget.SearchView search = list.findViewById(R.id.message_list_search_view);
        // The query is typed in two steps without submitting, each followed by a settle, so the
        // second search runs on an already narrowed list.
        search.setQuery("notic", false);
        driver.settle(500);
        search.setQuery("notice", false);
        driver.settle(500);

        List<Row> rows = rows(list);
        // The starred Notice stays listed; the unstarred price list must not come back.
        assertNotNull(rows.toString(), row(rows, "Quarterly safety briefing"));
        assertNull("not a favourite: " + rows, row(rows, "New spare-parts price list"));
    }
}
