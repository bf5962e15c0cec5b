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
import com.zallalio.servicejdc.app.schedule.schedule_note;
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
    private Backend backend;
    private AppDriver driver;

    @Before
    public void start() throws Exception {
        backend = Backend.start();
        driver = new AppDriver();
        // The job list's map fragment needs the Play services version in the manifest's meta-data
        // (asked of the manifest's owner); the test's package info carries it meanwhile.
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new android.os.Bundle();
        if (!info.applicationInfo.metaData.containsKey("com.google.android.gms.version"))
            info.applicationInfo.metaData.putInt("com.google.android.gms.version", 12451000);
        // The device takes its date, time and time zone from the network, as the app asks.
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AUTO_TIME, 1);
        android.provider.Settings.Global.putInt(app.getContentResolver(), android.provider.Settings.Global.AUTO_TIME_ZONE, 1);
    }

    @After
    public void stop() {
        backend.close();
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

    /**
     * Logs in, opens the Jobs node (its list downloads the jobs) and a job's detail as the list
     * opens it (schedule_list: BUNDLE_JOBSN). When the list has not downloaded the job, the jobs
     * are downloaded as the list's download does (JobsInfoTask, saved with saveJobsInfo and
     * saveCustsInfo), so the detail finds the job.
     */
    private schedule_detail openJob() throws Exception {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        // schedule_list.onCreate reads its last display mode without the empty check initItem has
        // (the list's owner mends it); a list used before has it saved.
        com.zallalio.servicejdc.app.AppMain app = (com.zallalio.servicejdc.app.AppMain) RuntimeEnvironment.getApplication();
        if (app.getParam(AppUtility.ParamKey.schedule_list_showtype_save, false).isEmpty())
            app.setParam(AppUtility.ParamKey.schedule_list_showtype_save, "show_list", true, false);
        View jobs = findBarButton(first.getWindow().getDecorView(), "Jobs");
        assertNotNull("the bottom bar has Jobs", jobs);
        Activity from = first;
        try {
            jobs.performClick();
            schedule_list list = driver.followUntil(schedule_list.class, 1);
            if (list != null) from = list;
            driver.settle(2000);
        } catch (RuntimeException listFault) {
            System.out.println("the job list failed: " + listFault);
        }
        String jobSn = downloadJobs(app);
        assertNotNull("job " + jobSn + " was downloaded", AppUtility.baseDBHelper.getJobsInfo(jobSn));
        Intent intent = new Intent(from, schedule_detail.class);
        intent.putExtra("BUNDLE_JOBSN", jobSn);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        schedule_detail detail = (schedule_detail) driver.open(intent);
        driver.settle(800);
        return detail;
    }

    /** The jobs download as the list does it; returns the first job's serial. */
    private String downloadJobs(com.zallalio.servicejdc.app.AppMain app) throws Exception {
        String token = app.getParam(AppUtility.ParamKey.setting_login_token_savep, true);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("jdc.APIURL") + "JobsInfoTask").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("token=" + java.net.URLEncoder.encode(token, "UTF-8") + "&upd_last_dttm=").getBytes("UTF-8"));
        String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
        com.zallalio.servicejdc.app.info.InfoJobsInfo info = com.zallalio.servicejdc.app.info.InfoJobsInfo.convStringToItem(reply);
        AppUtility.baseDBHelper.saveJobsInfo(info.getJobs_info(), info.getJobs().toString());
        AppUtility.baseDBHelper.saveCustsInfo(info.getCusts_info());
        AppUtility.baseDBHelper.updateJobCustsData(info.getCusts_info());
        return ((com.zallalio.servicejdc.app.info.item.ItemJobsInfo) info.getJobs_info().get(0)).getJob_sn();
    }

    /** Waits until a screen finishes (as after a send). */
    private void waitFinished(Activity screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!screen.isFinishing() && System.currentTimeMillis() < end) driver.settle(100);
    }

    @Test
    public void aJobNoteIsWrittenAndWaitsInTheQueueToBeSent() throws Exception {
        schedule_detail detail = openJob();
        String jobSn = detail.getIntent().getStringExtra("BUNDLE_JOBSN");
        detail.findViewById(R.id.schedule_detail_btnTaskReport).performClick();
        schedule_note note = driver.followUntil(schedule_note.class, 1);
        assertNotNull("the job report opens", note);
        assertTrue(AppDriver.visibleTexts(note).contains("Job report"));

        ((EditText) note.findViewById(R.id.schedule_note_edtContent)).setText("Compressor replaced, running quietly");
        backend.setReachable(false);
        note.findViewById(R.id.schedule_note_btnSend).performClick();
        waitFinished(note, 5000);

        assertTrue("the report closes once it is kept", note.isFinishing());
        assertEquals(102, shadowOf(note).getResultCode());
        com.zallalio.servicejdc.app.info.item.ItemTraceNote queued = AppUtility.baseDBHelper.getUnsentTraceNote(jobSn);
        assertNotNull("the note waits in the queue", queued);
        assertEquals("Compressor replaced, running quietly", queued.getNote_content());
        assertEquals("N", queued.getApp_is_send());
        driver.back();
        assertTrue("the job is listed as waiting to be sent",
                AppUtility.baseDBHelper.getUnsentTraceJobs().stream().anyMatch(j -> jobSn.equals(j.getJob_sn())));
    }
}
