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
import com.zallalio.servicejdc.app.info.InfoJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemAppWaitSend;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.schedule.schedule_detail;
import com.zallalio.servicejdc.app.schedule.schedule_note;
import com.zallalio.servicejdc.app.setting.setting_list;
import com.zallalio.servicejdc.app.setting.setting_wait_send_list;
import com.zallalio.servicejdc.app.utilities.AppUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The queue of what waits to be sent: written while the stand-in is down, sent from the settings' wait list. */
@RunWith(RobolectricTestRunner.class)
public class WaitSendTest {
    private Backend backend;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        driver = new AppDriver();
        // The device takes its date, time and time zone from the network, as the job report asks.
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 1);
    }

    @After
    public void stop() {
        backend.close();
    }

    /** The clickable view around the shown text (a bottom-bar item, a dashboard tile), or null. */
    private static View clickableWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View v = view;
            while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (v != null) return v;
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

    /** The bottom-bar item whose label is the given text, or null. */
    private static View findBarButton(View view, String label) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            View btn = group.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc);
            TextView tv = group.findViewById(R.id.include_menu_dynamic_bar_item_tvFunc);
            if (btn != null && tv != null && btn.getParent() == group && label.contentEquals(tv.getText())) return btn;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findBarButton(group.getChildAt(i), label);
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

    /** The jobs download as the job list does it (JobsInfoTask, saved as the list saves it); the first job's serial. */
    private String downloadJobs(AppMain app) throws Exception {
        String token = app.getParam(AppUtility.ParamKey.setting_login_token_savep, true);
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("jdc.APIURL") + "JobsInfoTask").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + URLEncoder.encode(token, "UTF-8") + "&upd_last_dttm=").getBytes("UTF-8"));
        InfoJobsInfo info = InfoJobsInfo.convStringToItem(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        AppUtility.baseDBHelper.saveJobsInfo(info.getJobs_info(), info.getJobs().toString());
        AppUtility.baseDBHelper.saveCustsInfo(info.getCusts_info());
        AppUtility.baseDBHelper.updateJobCustsData(info.getCusts_info());
        return ((ItemJobsInfo) info.getJobs_info().get(0)).getJob_sn();
    }

    private void waitUntil(java.util.function.BooleanSupplier done, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) driver.settle(100);
    }

    @Test
    public void aJobReportQueuedWhileTheStandInIsDownIsSentFromTheWaitListAfter() throws Exception {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        AppMain app = (AppMain) RuntimeEnvironment.getApplication();
        String jobSn = downloadJobs(app);
        // A job's detail as the job list opens it, then its report written while the stand-in is down.
        Intent intent = new Intent(first, schedule_detail.class);
        intent.putExtra("BUNDLE_JOBSN", jobSn);
        first.startActivityForResult(intent, 0);
        schedule_detail detail = driver.followUntil(schedule_detail.class, 1);
        driver.settle(800);
        detail.findViewById(R.id.schedule_detail_btnTaskReport).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        assertNotNull("the job report opens", note);
        ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("Valve replaced while offline");
        backend.setReachable(false);
        note.findViewById(R.id.schedule_note_btnSend).performClick();
        waitUntil(note::isFinishing, 5000);
        assertTrue("the report is kept to be sent", note.isFinishing());
        driver.back();
        detail.finish();
        driver.back();
        assertNull(backend.last("SentJobReportTask"));

        // The stand-in is back; the user opens the settings' wait list and sends what waits.
        backend.setReachable(true);
        View more = findBarButton(first.getWindow().getDecorView(), "More");
        assertNotNull("the bottom bar has More", more);
        more.performClick();
        Activity dashboard = driver.followUntil(com.zallalio.servicejdc.app.dashboard.dashboard_main.class, 1);
        tap(dashboard, "Settings");
        setting_list settings = driver.followUntil(setting_list.class, 1);
        assertNotNull("the settings open", settings);
        settings.findViewById(R.id.setting_list_llWaitSend).performClick();
        setting_wait_send_list waitList = driver.followUntil(setting_wait_send_list.class, 1);
        assertNotNull("the wait list opens", waitList);
        ListView rows = waitList.findViewById(R.id.setting_wait_send_list_lvData);
        TextView prompt = waitList.findViewById(R.id.setting_wait_send_list_tvPrompt);
        waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 3000);
        assertEquals("the job waits", 1, rows.getAdapter().getCount());
        assertEquals(app.getString(R.string.msg_setting_wait_send_waitsend), prompt.getText().toString());

        // Sent while the stand-in is down again: the job stays, marked with the error it got.
        backend.setReachable(false);
        waitList.findViewById(R.id.include_head_bar_rlRight).performClick();
        waitUntil(() -> backend.last("SentJobReportTask") != null && !AppBaseActivity.isJobSend, 8000);
        driver.settle(300);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(app.getString(ItemAppWaitSend.emWaitSendType.error.getName()),
                ((TextView) row.findViewById(R.id.setting_wait_send_list_item_tvProcStatus)).getText().toString());
        rows.performItemClick(row, 0, 0);
        String error = driver.dialogMessage(2000);
        assertTrue(error, error.contains(app.getString(R.string.err_SentJobReport_default)));
        ShadowDialog.getLatestDialog().dismiss();
        assertNotNull("the note still waits", AppUtility.baseDBHelper.getUnsentTraceNote(jobSn));

        backend.setReachable(true);
        int before = backend.received().size();
        waitList.findViewById(R.id.include_head_bar_rlRight).performClick();
        waitUntil(() -> backend.received().size() > before && rows.getAdapter() != null && rows.getAdapter().getCount() == 0, 8000);

        assertEquals(jobSn, backend.last("SentJobReportTask").form.get("job_sn"));
        String kept = "";
        for (com.google.gson.JsonElement job : backend.data().getAsJsonArray("sche_jobs")) {
            if (jobSn.equals(job.getAsJsonObject().get("job_sn").getAsString()) && job.getAsJsonObject().has("trace"))
                kept = job.getAsJsonObject().get("trace").toString();
        }
        assertTrue("the stand-in keeps the report once: " + kept, kept.contains("Valve replaced while offline")
                && kept.indexOf("Valve replaced") == kept.lastIndexOf("Valve replaced"));
        assertEquals("nothing waits any more", 0, rows.getAdapter().getCount());
        assertEquals(app.getString(R.string.msg_setting_wait_send_nodata), prompt.getText().toString());
        assertNull("the note is marked sent", AppUtility.baseDBHelper.getUnsentTraceNote(jobSn));
    }
}
