/*
 * Drives the app's shift-management screens under Robolectric as a logged-in manager, and checks
 * both what the screens show and which requests reach the in-process Backend and how its JSON data
 * changes. Each test goes through openManageNode to one screen: the schedule list, released-shift
 * maintenance or the pre-schedule. It then acts by finding visible views by their text and
 * clicking the nearest clickable ancestor. After each action the AppDriver is left to settle for
 * some milliseconds so queued requests and UI posts finish before the assertions run. Setup pins
 * the default time zone to UTC and teardown restores it, and expected dates are built from the
 * current year or month rather than written as fixed values.
 */
package com.zallalio.servicejdc.app.shift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.R;
import com.zallalio.servicejdc.app.atd.atd_add_page;
import com.zallalio.servicejdc.app.atd.shiftcreate.ShiftCreateActivity;
import com.zallalio.servicejdc.app.atd.shiftsche.atd_manage_shift;
import com.zallalio.servicejdc.app.atd.shiftsche.atd_manage_shift_maintain;
import com.zallalio.servicejdc.app.atd.shiftsche.activity.ShiftScheActivity;
import com.zallalio.servicejdc.app.atd.shiftsche.atd_manage_shift_schedule_detail_stat;
import com.zallalio.servicejdc.app.atd.shiftmaintain.ShiftMaintainActivity;
import com.zallalio.servicejdc.app.atd.shiftmaintain.atd_manage_maintsche_filter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The managers' shift jobs (the atd2 node's manage sub-nodes), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShiftTest {
    /**
     * Started anew in start before each test and closed in stop after it; tests read its request
     * log through last(path) and its data through data().
     */
    private Backend backend;
    private AppDriver driver;
    /**
     * The default time zone found before the test, kept so stop can put it back.
     */
    private TimeZone zone;

    @Before
    public void start() throws Exception {
        // Saved before the override so the UTC setting does not leak into test classes that run
        // afterwards.
        zone = TimeZone.getDefault();
        // year(), month() and nextMonthDay use the default zone, so pinning it makes the test's
        // date strings and the app's dates agree.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        backend = Backend.start();
        driver = new AppDriver();
    }

    @After
    public void stop() {
        // Closed first, then the zone is restored, mirroring the order of start.
        backend.close();
        TimeZone.setDefault(zone);
    }

    //region helpers
    private static View findText(View view, String text) {
        // The check is on this view's own flag, so a GONE or INVISIBLE group also hides its whole
        // subtree from the search.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against the CharSequence, so styled (spanned) text still matches;
        // the match must be exact, and the first one found depth-first wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The visible text view whose text holds a part. */
    private static View findContaining(View view, String part) {
        // Same walk as findText, but a substring of the text's string form is enough, so a
        // two-line entry matches on its first line.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findContaining(((ViewGroup) view).getChildAt(i), part);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing a text that begins with a part (the entries add their location on a second line). */
    private static void tapStarting(Activity screen, String part) {
        // The first match in depth-first order is used, so when several entries share the part,
        // the one earliest in the layout is tapped.
        View view = findContaining(screen.getWindow().getDecorView(), part);
        // On failure the message lists every visible text, flattened to one line each, to show
        // what the screen held instead.
        assertNotNull("\"" + part + "\" is shown: " + shown(screen), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // The matched TextView is often not clickable itself; the loop above climbs to the first
        // clickable ancestor, or stops at the root if none is found.
        view.performClick();
    }

    /**
     * Exact-match counterpart of tapStarting; for example "Day" picks the class row and not an
     * entry such as "Day (09:00-18:00)".
     */
    private static void tapText(Activity screen, String text) {
        View view = findText(screen.getWindow().getDecorView(), text);
        assertNotNull("\"" + text + "\" is shown: " + AppDriver.visibleTexts(screen), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // Same climb to a clickable ancestor as in tapStarting.
        view.performClick();
    }

    private Activity openNext() {
        // Waits up to 5000 ms for the next started intent, and the loop below skips intents
        // without a component, waiting up to 2000 ms more for each one.
        Intent next = driver.nextStarted(5000);
        while (next != null && next.getComponent() == null) next = driver.nextStarted(2000);
        assertNotNull("a screen is started", next);
        // The driver turns the intent into a running activity, which is returned so the caller can
        // cast it to the expected screen class.
        return driver.open(next);
    }

    /** Bob's attendance node, then the tile of one of its manage sub-nodes. */
    private Activity openManageNode(int title) {
        // Each test starts from a fresh login with the seeded credentials, so no screen state
        // carries over between tests.
        Activity first = driver.logIn("DEMO", "bob", "bob123");
        // The node page is opened directly with fixed extras instead of being reached by
        // navigating from the login screen.
        Intent intent = new Intent(first, atd_add_page.class);
        intent.putExtra("BUNDLE_REQUEST_CODE", 110);
        intent.putExtra("BUNDLE_NODE_CODE", "mesg|atd2");
        intent.putExtra("BUNDLE_NODE_FUNC_CODE", "atd2");
        Activity page = driver.open(intent);
        // Lets the page build its tiles before the tile text is searched for.
        driver.settle(1000);
        // The title is a string resource; resolving it through the page gives exactly the text the
        // tile shows.
        tapText(page, page.getString(title));
        Activity screen = openNext();
        // A longer settle, because the opened screen loads its data from the backend before it has
        // anything to show.
        driver.settle(1500);
        return screen;
    }
    //endregion

    /** The texts of a list's rows, one string a row. */
    private static List<String> rows(ListView list) {
        // Each row view comes from the adapter with a null convertView, so rows off screen are
        // inflated too and counted.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row becomes the List.toString of its texts, for example "[Day, 09:00]", so callers
            // match pieces of it with contains.
            rows.add(texts(list.getAdapter().getView(i, null, list)).toString());
        }
        return rows;
    }

    /**
     * Collects non-empty texts depth-first; views that are not VISIBLE contribute nothing and
     * neither do their children.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Taps the row of a list that shows a text. */
    private static void tapRow(ListView list, String text) {
        // The rows are rebuilt from the adapter, and the first row whose joined text contains the
        // text is clicked.
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                // performItemClick fires the list's item-click listener with a freshly built row
                // view, the position and the adapter's id, as a real tap would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Failing lists every row so the mismatch can be seen.
        throw new AssertionError("no row shows \"" + text + "\": " + rows);
    }

    /** Picks the entry showing a text in the list dialog on top. */
    private void pickInDialog(String text) {
        // Waits up to 3000 ms for the latest dialog, which must use the list layout holding
        // fragment_dialog_list_lv_data.
        Dialog dialog = driver.latestDialog(3000);
        assertNotNull("a list dialog is shown", dialog);
        tapRow((ListView) dialog.findViewById(R.id.fragment_dialog_list_lv_data), text);
        // Short settle so the pick's effect on the calling screen is applied before the test reads
        // it.
        driver.settle(500);
    }

    /** The schedule as the backend keeps it. */
    private JsonObject schedule(String sn) {
        // A linear search over the backend's shift_schedules by schedule_sn; tests also change the
        // returned object to alter what the backend serves next.
        for (JsonElement e : backend.data().getAsJsonArray("shift_schedules")) {
            if (e.getAsJsonObject().get("schedule_sn").getAsString().equals(sn)) return e.getAsJsonObject();
        }
        throw new AssertionError("no schedule " + sn);
    }

    /**
     * The year in the default zone, which start has set to UTC.
     */
    private static String year() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }
    //endregion

    //region the schedules of a group (atd2_manage_shift)
    @Test
    public void managerAddsAPreSchedulePeriodForAGroup() {
        atd_manage_shift list = (atd_manage_shift) openManageNode(R.string.atd2_manage_shift_title);
        // The list is requested for the current year.
        assertEquals(year(), backend.last("/APPAPI/atd/get_ZallaVoList.ashx").form.get("year"));
        // Seeded: January (not released) of the service group, on the first tab.
        ListView before = list.findViewById(R.id.atd_manage_shift_smlvListData);
        // The first tab holds the seeded January schedule, shown as its start and end dates.
        assertTrue(rows(before).toString(), rows(before).toString().contains(year() + "-01-01 ~ " + year() + "-01-31"));

        // The add button starts the maintain screen, which openNext picks up.
        list.findViewById(R.id.atd_manage_shift_ivAdd).performClick();
        atd_manage_shift_maintain add = (atd_manage_shift_maintain) openNext();
        driver.settle(800);
        add.findViewById(R.id.atd_manage_shift_maintain_edtGroup).performClick();
        driver.settle(300);
        // The group is chosen by name from the dialog, and the form then fills in the dates that
        // follow.
        pickInDialog("Field service shifts");
        // The next period of the group follows its last schedule (February).
        EditText start = add.findViewById(R.id.atd_manage_shift_maintain_edtDateStart);
        EditText end = add.findViewById(R.id.atd_manage_shift_maintain_edtDateEnd);
        // With the group's last schedule in February, the next period runs from March 1 to March
        // 31, the last day of that month.
        assertEquals(year() + "-03-01", start.getText().toString());
        assertEquals(year() + "-03-31", end.getText().toString());
        ((CompoundButton) add.findViewById(R.id.atd_manage_shift_maintain_swPreschedule)).setChecked(true);
        ((EditText) add.findViewById(R.id.atd_manage_shift_maintain_edtPreDateStart)).setText(year() + "-02-10");
        ((EditText) add.findViewById(R.id.atd_manage_shift_maintain_edtPreDateEnd)).setText(year() + "-02-20");
        // Before saving, the pre-schedule switch was turned on and given a window from the 10th to
        // the 20th of February, ahead of the period itself.
        add.findViewById(R.id.atd_manage_shift_maintain_btnSave).performClick();
        driver.settle(1000);

        // last returns the latest request to that path, with its form fields as a map.
        Map<String, String> sent = backend.last("/APPAPI/atd/add_ZallaVoPeriod.ashx").form;
        // 301 is the group that was picked by its name.
        assertEquals("301", sent.get("group_sn"));
        assertEquals("Y", sent.get("is_preschedule"));
        assertEquals(year() + "-02-10", sent.get("preschedule_date_st"));
        // A successful save finishes the add screen; going back to the list makes it show the new
        // period.
        assertTrue(add.isFinishing());
        driver.back();
        driver.settle(800);
        ListView rows = list.findViewById(R.id.atd_manage_shift_smlvListData);
        // The new March period is now one of the list's rows.
        assertTrue(rows(rows).toString(), rows(rows).toString().contains(year() + "-03-01"));
    }

    @Test
    public void aPeriodOverlappingTheGroupsScheduleIsRefused() {
        atd_manage_shift list = (atd_manage_shift) openManageNode(R.string.atd2_manage_shift_title);
        list.findViewById(R.id.atd_manage_shift_ivAdd).performClick();
        atd_manage_shift_maintain add = (atd_manage_shift_maintain) openNext();
        driver.settle(800);
        add.findViewById(R.id.atd_manage_shift_maintain_edtGroup).performClick();
        driver.settle(300);
        pickInDialog("Field service shifts");
        ((EditText) add.findViewById(R.id.atd_manage_shift_maintain_edtDateStart)).setText(year() + "-01-20");
        ((EditText) add.findViewById(R.id.atd_manage_shift_maintain_edtDateEnd)).setText(year() + "-02-10");
        // The period was set to the 20th of January through the 10th of February, which overlaps
        // the seeded January schedule from the 1st to the 31st.
        add.findViewById(R.id.atd_manage_shift_maintain_btnSave).performClick();

        // Waits up to 3000 ms for an alert; its message names the first schedule the period
        // overlaps.
        String message = driver.dialogMessage(3000);
        assertEquals("The period overlaps the schedule " + year() + "-01-01 ~ " + year() + "-01-31 of Field service shifts", message);
        // A refused save leaves the add screen open.
        assertTrue(!add.isFinishing());
    }

    /** The first day of the next month, with a day added. */
    private static String nextMonthDay(int day) {
        // Starting from today, the day is set to 1 before adding a month, so the step never starts
        // from a day the next month lacks.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.DAY_OF_MONTH, 1);
        // For example, on March 31 this gives March 1, then April 1, then April 3 for day 3; in
        // December, add rolls over into January of the next year.
        next.add(Calendar.MONTH, 1);
        next.set(Calendar.DAY_OF_MONTH, day);
        // Locale.ENGLISH keeps the digits ASCII, so the string matches the date texts the screen
        // shows.
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(next.getTime());
    }

    @Test
    public void aPreScheduledShiftOverlappingTheNightBeforeIsRefused() {
        // Bob's open pre-schedule (next month, the repair group) holds his wish for the Night of the 2nd.
        ShiftCreateActivity screen = (ShiftCreateActivity) openManageNode(R.string.atd2_manage_pre_scheduled_title);
        // The pre-schedule detail request is expected to carry all_holiday as "Y".
        assertEquals("Y", backend.last("GetAtdPreScheduleDetailTask").form.get("all_holiday"));
        assertTrue(shown(screen).toString(), shown(screen).contains("Night (22:00-07:00)"));
        // The head bar's right button switches the screen to edit mode before any day is tapped.
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(500);

        // Adding Early (05:00-14:00) on the 3rd: it starts before the Night ends.
        View date = findText(screen.getWindow().getDecorView(), nextMonthDay(3));
        // The date text sits in a cell whose second child (index 1) is the view that opens the
        // class sheet for that day.
        assertNotNull(shown(screen).toString(), date);
        ((ViewGroup) date.getParent()).getChildAt(1).performClick();
        // Lets the class bottom sheet open before its list is used.
        driver.settle(500);
        androidx.recyclerview.widget.RecyclerView classes = screen.findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_rcListWokShift);
        // A RecyclerView lays out only the rows near the visible area, so the list is scrolled to
        // its end to bring the "Early" row into the view tree.
        classes.scrollToPosition(classes.getAdapter().getItemCount() - 1);
        driver.settle(300);
        tapText(screen, "Early");
        // The add button of the create sheet checks the chosen class against the neighbouring days
        // before accepting it.
        screen.findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_btnAddUpd).performClick();

        String message = driver.dialogMessage(2000);
        assertNotNull(shown(screen).toString(), message);
        // The message begins with the shift_intersect_cannot_add string and then names the
        // clashing class.
        assertTrue(message, message.startsWith(screen.getString(R.string.shift_intersect_cannot_add)));
        assertTrue(message, message.contains("Night"));
        // Nothing was added: sending finds no change.
        driver.settle(300);
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(500);
        // Sending with no change shows the no_update_needed toast instead of making a request.
        assertEquals(screen.getString(R.string.no_update_needed), ShadowToast.getTextOfLatestToast());
        // No save request reached the backend at all.
        assertNull(backend.last("UpdAtdPreScheduleDetailTask"));
    }
    //endregion

    /** Bob opens a schedule of the list (shown by its period). */
    private ShiftScheActivity openSchedule(String period) {
        // February periods are listed on the released tab, so that tab is chosen first; other
        // periods are on the default tab.
        atd_manage_shift list = (atd_manage_shift) openManageNode(R.string.atd2_manage_shift_title);
        if (period.startsWith(year() + "-02")) {
            list.findViewById(R.id.atd_manage_shift_btnReleased).performClick();
            driver.settle(300);
        }
        // The row is matched by the period's start date within its text.
        tapRow(list.findViewById(R.id.atd_manage_shift_smlvListData), period);
        ShiftScheActivity screen = (ShiftScheActivity) openNext();
        // Lets the schedule screen load its days before it is returned.
        driver.settle(1500);
        return screen;
    }

    /** The screen's visible texts, each on one line. */
    private static List<String> shown(Activity screen) {
        // Newlines become spaces, so a two-line entry such as a class with its location below
        // reads as one string.
        List<String> texts = new ArrayList<>();
        for (String text : AppDriver.visibleTexts(screen)) texts.add(text.replace('\n', ' '));
        return texts;
    }

    private static boolean shows(Activity screen, String text) {
        // Exact match only; a text that merely contains the given one does not count.
        return findText(screen.getWindow().getDecorView(), text) != null;
    }

    //region a schedule (ShiftScheActivity)
    @Test
    public void managerReleasesAScheduleAndCancelsTheRelease() {
        ShiftScheActivity screen = openSchedule(year() + "-01-01");
        // An unreleased schedule offers the publish action.
        assertTrue(shows(screen, screen.getString(R.string.shift_lbl_publish)));

        tapText(screen, screen.getString(R.string.shift_lbl_publish));
        driver.settle(1500);
        // The release request names schedule 501, and the backend then stores its status as "Y".
        assertEquals("501", backend.last("tc_ReleaseZallaVo").form.get("schedule_sn"));
        assertEquals("Y", schedule("501").get("status").getAsString());
        // The schedule is read again and now offers only cancelling the release.
        assertTrue(AppDriver.visibleTexts(screen).toString(), shows(screen, screen.getString(R.string.shift_lbl_cancel_publish)));
        assertTrue(!shows(screen, screen.getString(R.string.shift_lbl_publish)));

        tapText(screen, screen.getString(R.string.shift_lbl_cancel_publish));
        driver.settle(1500);
        // Cancelling names the same schedule and sets its status back to "N", so publish is
        // offered again.
        assertEquals("501", backend.last("tc_CancelReleaseZallaVo").form.get("schedule_sn"));
        assertEquals("N", schedule("501").get("status").getAsString());
        assertTrue(shows(screen, screen.getString(R.string.shift_lbl_publish)));
    }
    //endregion

    @Test
    public void managerViewsAScheduleByWeekAndMonthChoosesStaffAndSeesItsStatistics() {
        ShiftScheActivity screen = openSchedule(year() + "-01-01");
        // The week view: the second week of the period holds the seeded days of both users.
        screen.findViewById(R.id.activity_shift_maintain_btn_next).performClick();
        driver.settle(800);
        List<String> week = shown(screen);
        // The week's range is shown as its start and end dates joined by "~".
        assertTrue(week.toString(), week.contains(year() + "-01-04~" + year() + "-01-10"));
        assertTrue(week.toString(), week.containsAll(Arrays.asList("Day (09:00-18:00) Demo HQ", "Evening (14:00-23:00) Demo HQ",
                "Rest day", "Night (22:00-07:00) Demo HQ")));

        // Choosing staff: Carol is taken out of the week view.
        TextView info = (TextView) findContaining(screen.getWindow().getDecorView(), "Staff: ");
        // The "Staff: " text carries a ClickableSpan, and calling onClick on the first span opens
        // the staff chooser; the text must be a Spanned for the cast to work.
        ClickableSpan[] link = ((Spanned) info.getText()).getSpans(0, info.getText().length(), ClickableSpan.class);
        link[0].onClick(info);
        driver.settle(500);
        // Tapping a selected member takes her out of the choice.
        tapText(screen, "Carol Wu");
        // The activity's head-bar button is clicked, and then the one in any fragment view that
        // has its own, so the choice is confirmed wherever that button lives.
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(R.id.include_head_bar_rlRight) != null) {
                f.getView().findViewById(R.id.include_head_bar_rlRight).performClick();
            }
        }
        driver.settle(800);
        week = shown(screen);
        assertTrue(week.toString(), week.contains("Day (09:00-18:00) Demo HQ"));
        // The Night entries belong to the member taken out, so they are no longer shown.
        assertTrue(week.toString(), !week.contains("Night (22:00-07:00) Demo HQ"));

        // The month view shows one user's days.
        screen.findViewById(R.id.activity_shift_maintain_btnModeSwitch).performClick();
        driver.settle(300);
        pickInDialog(screen.getString(R.string.atd_manage_maintsche_mode_month));
        List<String> month = shown(screen);
        // The month view labels the single user it shows as name followed by the login in
        // parentheses.
        assertTrue(month.toString(), month.contains("Alice Chen(alice)"));
        assertTrue(month.toString(), month.containsAll(Arrays.asList("Day (09:00-18:00) Demo HQ", "Evening (14:00-23:00) Demo HQ", "Rest day")));

        // The statistics: each class's count a day.
        screen.findViewById(R.id.activity_shift_create_btnInfo).performClick();
        Activity stat = openNext();
        driver.settle(1000);
        List<String> counts = shown(stat);
        assertTrue(counts.toString(), stat instanceof atd_manage_shift_schedule_detail_stat);
        // The seven texts after the "Day" label are that class's counts, one for each day of the
        // week, and only the fifth is expected to be 1.
        int day = counts.indexOf("Day");
        assertEquals(counts.toString(), Arrays.asList("0", "0", "0", "0", "1", "0", "0"), counts.subList(day + 1, day + 8));
    }

    @Test
    public void inTheMonthViewStaffAreSearchedBeforeOneIsPicked() {
        ShiftScheActivity screen = openSchedule(year() + "-01-01");
        screen.findViewById(R.id.activity_shift_maintain_btnModeSwitch).performClick();
        driver.settle(300);
        pickInDialog(screen.getString(R.string.atd_manage_maintsche_mode_month));
        // In the month view the staff link sits in the query message text, not in a "Staff: "
        // label.
        TextView info = screen.findViewById(R.id.activity_shift_create_tvQryMsg);
        ((Spanned) info.getText()).getSpans(0, info.getText().length(), ClickableSpan.class)[0].onClick(info);
        driver.settle(500);

        // Typing a search keeps the staff list open; only a pick closes it.
        ((EditText) screen.findViewById(R.id.user_select_edtFilter)).setText("Car");
        driver.settle(500);
        assertTrue("the staff list stays: " + shown(screen), shows(screen, "Carol Wu"));
        tapText(screen, "Carol Wu");
        driver.settle(800);
        // Once the chooser is closed, its filter field is no longer in the activity's view tree,
        // so findViewById returns null.
        assertNull("the pick closes the list", screen.findViewById(R.id.user_select_edtFilter));
    }

    //region maintaining the released shifts (atd2_manage_maintsche)
    /** Bob queries this month's released shifts and goes to the week holding the 8th to the 14th, in edit mode. */
    private ShiftMaintainActivity openMaintenanceWeek() {
        // The query covers the current month, so the first request starts on its first day.
        ShiftMaintainActivity screen = (ShiftMaintainActivity) openManageNode(R.string.atd2_manage_maintsche_title);
        screen.findViewById(R.id.activity_shift_maintain_query_window_btnQuery).performClick();
        driver.settle(1500);
        assertEquals(month() + "-01", backend.last("GetAttendanceScheduleListTask").form.get("start_date"));
        // One step forward goes to the second week, and the head-bar button then turns on edit
        // mode.
        screen.findViewById(R.id.activity_shift_maintain_btn_next).performClick();
        driver.settle(500);
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(500);
        return screen;
    }

    /** The views showing texts that begin with a part, in the order of the screen. */
    private static List<View> allStarting(View view, String part, List<View> found) {
        // Unlike findContaining, every match is kept, in depth-first order, so callers can pick
        // entries by their position on screen.
        if (view.getVisibility() != View.VISIBLE) return found;
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(part)) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) allStarting(((ViewGroup) view).getChildAt(i), part, found);
        }
        return found;
    }

    private static String month() {
        // Year and month in the default zone, which is UTC during the tests.
        return new java.text.SimpleDateFormat("yyyy-MM", java.util.Locale.ENGLISH).format(new java.util.Date());
    }

    /** The seeded day of a user in the released schedule. */
    private JsonObject releasedDay(String userSn, String date) {
        // Searches the detail of released schedule 504 by user_sn and work_date, and returns null
        // if that user has no day on that date.
        for (JsonElement e : schedule("504").getAsJsonArray("detail")) {
            JsonObject day = e.getAsJsonObject();
            if (day.get("user_sn").getAsString().equals(userSn) && day.get("work_date").getAsString().equals(date)) return day;
        }
        return null;
    }

    @Test
    public void managerPicksAShiftGroupMemberAndQueriesHerShifts() {
        ShiftMaintainActivity screen = (ShiftMaintainActivity) openManageNode(R.string.atd2_manage_maintsche_title);
        // Tapping the employee field starts a picker screen, whose user list is requested with
        // type "3".
        screen.findViewById(R.id.activity_shift_maintain_query_window_edtQueryEmp).performClick();
        Activity picker = openNext();
        assertEquals("3", backend.last("GetUserTask").form.get("type"));
        tapRow((ListView) picker.findViewById(R.id.schedule_jobadd_assign_user_lvListData), "Carol Wu (carol)");
        // The picker's head-bar button confirms the row, and going back returns to the query
        // screen with the name filled in.
        picker.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.back();
        assertEquals("Carol Wu", ((EditText) screen.findViewById(R.id.activity_shift_maintain_query_window_edtQueryEmp)).getText().toString());

        screen.findViewById(R.id.activity_shift_maintain_query_window_btnQuery).performClick();
        driver.settle(1500);
        // The query now carries the picked member's user_sn, 1003.
        assertEquals("1003", backend.last("GetAttendanceScheduleListTask").form.get("user_sn"));
    }

    @Test
    public void managerChangesAShiftOfAReleasedSchedule() {
        ShiftMaintainActivity screen = openMaintenanceWeek();
        // Alice's day on the 10th: Day becomes Evening.
        tapStarting(screen, "Day (09:00-18:00)");
        driver.settle(1000);
        assertNotNull(backend.last("GetAtdEmpOneScheduleInfosTask"));
        assertEquals(month() + "-10", backend.last("GetAtdEmpOneScheduleInfosTask").form.get("work_date"));
        tapText(screen, "Evening");
        screen.findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnAddUpd).performClick();
        driver.settle(500);
        // The changed day shows at once, before anything is sent.
        assertTrue(shown(screen).toString(), shown(screen).contains("Evening (14:00-23:00) Demo HQ"));

        // The head-bar button sends the edits of the week.
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(1500);
        String sent = backend.last("UpdAttendanceScheduleListTask").form.get("data");
        // The sent data is a JSON string; class 12 is the Evening chosen for the 10th.
        assertTrue(sent, sent.contains("\"class_sn\":12") && sent.contains("\"work_date\":\"" + month() + "-10\""));
        assertEquals("12", releasedDay("1001", month() + "-10").get("class_sn").getAsString());
        // The 11th keeps class 11, so only the changed day was altered in the backend.
        assertEquals("11", releasedDay("1001", month() + "-11").get("class_sn").getAsString());
    }

    @Test
    public void aShiftOverlappingTheNightBeforeIsRefused() {
        ShiftMaintainActivity screen = openMaintenanceWeek();
        // Carol works the Night of the 10th (to 07:00 on the 11th); her 11th becomes Early (05:00-14:00).
        List<View> days = allStarting(screen.getWindow().getDecorView(), "Day (09:00-18:00)", new ArrayList<>());
        // The entries appear in screen order, and the last "Day" entry is user 1003's day on the
        // 11th.
        View carols11th = days.get(days.size() - 1);
        while (!carols11th.isClickable()) carols11th = (View) carols11th.getParent();
        // The clickable ancestor was found by the loop above, which climbs until a view accepts
        // clicks.
        carols11th.performClick();
        driver.settle(1000);
        // The details are requested for user 1003, which confirms that the right entry was tapped.
        assertEquals("1003", backend.last("GetAtdEmpOneScheduleInfosTask").form.get("emp_user_sn"));
        androidx.recyclerview.widget.RecyclerView classes = screen.findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_rcListWokShift);
        // Scrolled to the end so the "Early" row is laid out before it is searched for.
        classes.scrollToPosition(classes.getAdapter().getItemCount() - 1);
        driver.settle(300);
        tapText(screen, "Early");
        screen.findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnAddUpd).performClick();

        String message = driver.dialogMessage(2000);
        assertNotNull(message);
        assertTrue(message, message.startsWith(screen.getString(R.string.shift_intersect_cannot_add)));
        assertTrue(message, message.contains("Night (22:00-07:00)"));
        driver.settle(300);
        // The refused class is never shown, and nothing is sent to the backend.
        assertTrue(!shown(screen).contains("Early (05:00-14:00) Demo HQ"));
        assertNull(backend.last("UpdAttendanceScheduleListTask"));
    }

    @Test
    public void managerFiltersTheClassesOfferedForAShift() {
        ShiftMaintainActivity screen = openMaintenanceWeek();
        tapStarting(screen, "Day (09:00-18:00)");
        driver.settle(1000);
        // All the company's classes, then only the ones chosen in the filter.
        screen.findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_sw_all_class).performClick();
        driver.settle(1000);
        assertEquals("class", backend.last("GetAttendanceParamListTask").form.get("param_type"));
        // "(4/4)" counts the classes offered against all of them.
        assertTrue(shown(screen).toString(), shown(screen).containsAll(Arrays.asList("(4/4)", "Day", "Evening", "Night")));

        screen.findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnFilter).performClick();
        Activity filter = openNext();
        driver.settle(500);
        assertTrue(filter instanceof atd_manage_maintsche_filter);
        // Tapping the Night row marks it in the filter, and the head-bar button confirms the
        // choice and finishes the filter screen.
        tapRow((ListView) filter.findViewById(R.id.atd_manage_maintsche_filter_lvListData), "Night");
        filter.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        assertTrue(filter.isFinishing());
        // Back returns to the sheet, which now offers only the chosen class.
        driver.back();
        driver.settle(800);

        List<String> sheet = shown(screen);
        // One class offered out of four, shown as "(1/4)".
        assertTrue(sheet.toString(), sheet.contains("(1/4)") && sheet.contains("Night"));
        assertTrue(sheet.toString(), !sheet.contains("Day") && !sheet.contains("Evening"));
    }

    //endregion

    //region editing a schedule's days (ShiftScheActivity), the rule check and smart scheduling
    /** Bob opens January's schedule at its second week (the 4th to the 10th), in edit mode. */
    private ShiftScheActivity editJanuarySecondWeek() {
        ShiftScheActivity screen = openSchedule(year() + "-01-01");
        screen.findViewById(R.id.activity_shift_maintain_btn_next).performClick();
        driver.settle(800);
        // In edit mode the head-bar button's label reads as send rather than edit.
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(500);
        return screen;
    }

    /** The seeded day of a user in January's schedule. */
    private JsonObject januaryDay(String userSn, String date) {
        // Same search as releasedDay, over the detail of January's schedule 501.
        for (JsonElement e : schedule("501").getAsJsonArray("detail")) {
            JsonObject day = e.getAsJsonObject();
            if (day.get("user_sn").getAsString().equals(userSn) && day.get("work_date").getAsString().equals(date)) return day;
        }
        return null;
    }

    @Test
    public void managerChangesADayOfAScheduleAndSendsIt() {
        ShiftScheActivity screen = editJanuarySecondWeek();
        // Alice's Day of the 5th becomes Evening, at Demo HQ.
        tapStarting(screen, "Day (09:00-18:00)");
        driver.settle(500);
        tapText(screen, "Evening");
        // The location is chosen as well, and it is later sent as loc_sn.
        tapText(screen, "Demo HQ");
        screen.findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnAddUpd).performClick();
        driver.settle(500);
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        // A longer settle, because sending makes two requests in a row: the rule check, then the
        // update.
        driver.settle(2000);

        // The rules are checked first (they hold), then the days are sent.
        String checked = backend.last("tc_ChkZallaVoDetailByRule").form.get("data");
        assertTrue(checked, checked.contains("\"work_date\":\"" + year() + "-01-05\""));
        String sent = backend.last("tc_UpdZallaVoDetail").form.get("data");
        assertNotNull(sent);
        assertEquals(screen.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        assertEquals("12", januaryDay("1001", year() + "-01-05").get("class_sn").getAsString());
        // Days that were not changed keep their values, such as the 7th as a day off and user
        // 1003's 5th.
        assertEquals("Y", januaryDay("1001", year() + "-01-07").get("is_offday").getAsString());
        assertEquals("13", januaryDay("1003", year() + "-01-05").get("class_sn").getAsString());
        // The schedule is read again: out of edit mode, Alice's 5th shows the Evening.
        assertEquals(screen.getString(R.string.schedule_sort_list_edit), ((TextView) screen.findViewById(R.id.include_head_bar_tvRight)).getText().toString());
        assertEquals(sent, "1", januaryDay("1001", year() + "-01-05").get("loc_sn").getAsString());
        List<String> week = shown(screen);
        // The user's row label ends with an hours total, and the three texts after it are that
        // user's first days of the week.
        int alice = week.indexOf("Alice Chen 16.00");
        assertEquals(week.toString(), Arrays.asList("Evening (14:00-23:00) Demo HQ", "Evening (14:00-23:00) Demo HQ", "Rest day"),
                week.subList(alice + 1, alice + 4));
    }

    @Test
    public void aChangeToAScheduleDeletedMeanwhileShowsTheServersRefusal() {
        ShiftScheActivity screen = editJanuarySecondWeek();
        tapStarting(screen, "Day (09:00-18:00)");
        driver.settle(500);
        tapText(screen, "Evening");
        tapText(screen, "Demo HQ");
        screen.findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnAddUpd).performClick();
        driver.settle(500);
        // Another manager deletes the schedule before Bob sends.
        backend.data().getAsJsonArray("shift_schedules").remove(schedule("501"));
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();

        // The server's refusal is shown as an alert, even though the update request was made.
        assertEquals("The schedule does not exist", driver.dialogMessage(3000));
        assertNotNull(backend.last("tc_UpdZallaVoDetail"));
        // Still editing: the change is kept on the screen.
        assertEquals(screen.getString(R.string.send), ((TextView) screen.findViewById(R.id.include_head_bar_tvRight)).getText().toString());
    }

    @Test
    public void aScheduleBreakingARuleIsShownAndNotSent() {
        ShiftScheActivity screen = editJanuarySecondWeek();
        // Alice works the 5th and the 6th; a Day on the 4th makes three working days in a row.
        View day5 = findContaining(screen.getWindow().getDecorView(), "Day (09:00-18:00)");
        assertNotNull(day5);
        // From the entry, two parents up is its day column, and that column's parent is the week
        // row.
        View column = (View) day5.getParent().getParent();
        ViewGroup week = (ViewGroup) column.getParent();
        // The column just before the 5th is the 4th; its child at index 1 is the cell that opens
        // the class sheet.
        ViewGroup column4 = (ViewGroup) week.getChildAt(week.indexOfChild(column) - 1);
        column4.getChildAt(1).performClick();
        driver.settle(500);
        // The exact text "Day" picks the class row, not an entry that shows the class with its
        // times.
        tapText(screen, "Day");
        screen.findViewById(R.id.work_shift_bottom_sheet_dialog_fragment_btnAddUpd).performClick();
        driver.settle(500);
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        // A long settle covers the rule check and the dialog that follows it.
        driver.settle(2000);

        assertNotNull(backend.last("tc_ChkZallaVoDetailByRule"));
        Dialog dialog = driver.latestDialog(3000);
        assertTrue(dialog != null && dialog.isShowing());
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(screen.getString(R.string.shift_update_error)));
        // The failures are listed one per row in the message dialog's list, and here there is a
        // single one.
        List<String> fails = rows((ListView) dialog.findViewById(R.id.fragment_dialog_atd_message_lvCustMeassage));
        assertEquals(1, fails.size());
        assertTrue(fails.toString(), fails.get(0).contains("Alice Chen")
                && fails.get(0).contains(year() + "-01-04-" + year() + "-01-06：At most 2 working days in a row"));
        assertNull(backend.last("tc_UpdZallaVoDetail"));
        // Because the rule failed, no update was sent and the 4th stays empty in the backend.
        assertNull(januaryDay("1001", year() + "-01-04"));
    }

    @Test
    public void smartSchedulingFillsTheEmptyDays() {
        ShiftScheActivity screen = openSchedule(year() + "-01-01");
        // Edit mode is turned on before smart scheduling is opened.
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(300);
        screen.findViewById(R.id.activity_shift_create_btn_smart_schedule).performClick();
        Activity page = openNext();
        driver.settle(800);
        // The settings page asks for a merge: the days already scheduled stay.
        android.webkit.WebView web = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) page.findViewById(R.id.web_of_common_page_webview)).getWebView();
        // The link the page would load uses the app's custom scheme, with the JSON settings
        // URL-encoded as UTF-8; is_cover "N" asks to keep the days already scheduled.
        String link = "servicejdc://AtdSmartSchedule/" + java.net.URLEncoder.encode("{\"group_sn\":\"301\",\"is_cover\":\"N\"}", java.nio.charset.StandardCharsets.UTF_8);
        // shouldOverrideUrlLoading returning true means the app handled the link itself instead of
        // loading it in the page.
        assertTrue(org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        driver.settle(1500);
        Map<String, String> asked = backend.last("tc_GenScheduleData").form;
        assertEquals("301", asked.get("group_sn"));
        assertEquals(year() + "-01-01", asked.get("schedule_date_st"));
        // With is_cover "N", scheduled_info lists the days already scheduled, such as the 5th, so
        // the generated days leave them alone.
        assertTrue(asked.get("scheduled_info"), asked.get("scheduled_info").contains(year() + "-01-05"));
        // On success the settings page finishes, and going back returns to the schedule.
        assertTrue(page.isFinishing());
        driver.back();
        driver.settle(1000);

        // The generated days stand in the schedule as edits (not sent yet); Alice's seeded days stay.
        screen.findViewById(R.id.activity_shift_maintain_btn_next).performClick();
        driver.settle(800);
        List<String> week = shown(screen);
        // The hours total has grown with the generated days, and the seven texts after the label
        // are that user's days of the second week.
        int alice = week.indexOf("Alice Chen 32.00");
        assertTrue(week.toString(), alice >= 0);
        // (at most 2 working days in a row, the rule the send is checked with)
        assertEquals(week.toString(), Arrays.asList("Rest day", "Day (09:00-18:00) Demo HQ", "Evening (14:00-23:00) Demo HQ", "Rest day",
                "Night (22:00-07:00) Demo HQ", "Day (09:00-18:00) Demo HQ", "Rest day"), week.subList(alice + 1, alice + 8));
        assertEquals(screen.getString(R.string.send), ((TextView) screen.findViewById(R.id.include_head_bar_tvRight)).getText().toString());
        // The generated days are only edits for now: nothing is sent, and the backend still holds
        // class 11 on the 5th.
        assertNull(backend.last("tc_UpdZallaVoDetail"));
        JsonObject alice5 = januaryDay("1001", year() + "-01-05");
        assertEquals("11", alice5.get("class_sn").getAsString());

        // The generated month holds the rules: it is sent.
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(2000);
        assertNotNull(backend.last("tc_UpdZallaVoDetail"));
        assertEquals(screen.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smartSchedulingRefusesAnotherGroupAndShowsTheServersRefusal() {
        ShiftScheActivity screen = openSchedule(year() + "-01-01");
        screen.findViewById(R.id.activity_shift_create_btn_smart_schedule).performClick();
        Activity page = openNext();
        driver.settle(800);
        android.webkit.WebView web = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) page.findViewById(R.id.web_of_common_page_webview)).getWebView();
        android.webkit.WebViewClient client = org.robolectric.Shadows.shadowOf(web).getWebViewClient();
        // The page was opened for the service group: another group's request is not sent.
        client.shouldOverrideUrlLoading(web, "servicejdc://AtdSmartSchedule/" + java.net.URLEncoder.encode("{\"group_sn\":\"303\",\"is_cover\":\"Y\"}", java.nio.charset.StandardCharsets.UTF_8));
        driver.settle(500);
        assertEquals(page.getString(R.string.err_msg_param_error), ShadowToast.getTextOfLatestToast());
        assertNull(backend.last("tc_GenScheduleData"));

        // The group stopped scheduling shifts meanwhile: the server's refusal is shown and the page stays.
        for (JsonElement e : backend.data().getAsJsonArray("shift_groups")) {
            if (e.getAsJsonObject().get("group_sn").getAsString().equals("301")) e.getAsJsonObject().addProperty("group_type", "1");
        }
        client.shouldOverrideUrlLoading(web, "servicejdc://AtdSmartSchedule/" + java.net.URLEncoder.encode("{\"group_sn\":\"301\",\"is_cover\":\"Y\"}", java.nio.charset.StandardCharsets.UTF_8));
        assertEquals("The group does not schedule shifts", driver.dialogMessage(3000));
        // With is_cover "Y", the request carries no scheduled_info, unlike the "N" case above.
        assertTrue(backend.last("tc_GenScheduleData").form.get("scheduled_info") == null);
        // A refused request leaves the settings page open.
        assertTrue(!page.isFinishing());
    }
    //endregion

    /** Bob's open pre-schedule in edit mode, with a Day wished for the 3rd (after the Night of the 2nd ends). */
    private ShiftCreateActivity wishADayOnTheThird() {
        ShiftCreateActivity screen = (ShiftCreateActivity) openManageNode(R.string.atd2_manage_pre_scheduled_title);
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(500);
        // Same cell layout as in the overlap test: the second child of the date's parent opens the
        // class sheet for the 3rd.
        View date = findText(screen.getWindow().getDecorView(), nextMonthDay(3));
        assertNotNull(shown(screen).toString(), date);
        ((ViewGroup) date.getParent()).getChildAt(1).performClick();
        driver.settle(500);
        // The exact text "Day" selects the class; the create sheet's add button then puts the wish
        // on the screen without sending it.
        tapText(screen, "Day");
        screen.findViewById(R.id.create_shift_bottom_sheet_dialog_fragment_btnAddUpd).performClick();
        driver.settle(500);
        return screen;
    }

    @Test
    public void aUserSavesPreScheduleWishes() {
        ShiftCreateActivity screen = wishADayOnTheThird();
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();
        driver.settle(2000);

        Map<String, String> sent = backend.last("UpdAtdPreScheduleDetailTask").form;
        // The saved data holds the 3rd with class 11, the Day.
        assertTrue(sent.get("data"), sent.get("data").contains("\"work_date\":\"" + nextMonthDay(3) + "\"") && sent.get("data").contains("\"class_sn\":11"));
        assertEquals(screen.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        // Builds a map from work date to class_sn; a later wish on the same date would replace an
        // earlier one.
        JsonObject wishes = new JsonObject();
        for (JsonElement e : schedule("505").getAsJsonArray("wishes")) {
            JsonObject wish = e.getAsJsonObject();
            wishes.add(wish.get("work_date").getAsString(), wish.get("class_sn"));
        }
        assertEquals(wishes.toString(), "11", wishes.get(nextMonthDay(3)).getAsString());
        // The seeded Night wish on the 2nd (class 13) is kept next to the new one.
        assertEquals(wishes.toString(), "13", wishes.get(nextMonthDay(2)).getAsString());
        // Read again, the screen shows both wishes.
        assertTrue(shown(screen).toString(), shown(screen).contains("Day (09:00-18:00)") && shown(screen).contains("Night (22:00-07:00)"));
    }

    @Test
    public void wishesOnAPreScheduleSavedMeanwhileAreRefused() {
        ShiftCreateActivity screen = wishADayOnTheThird();
        // Someone saves the pre-schedule after Bob read it.
        schedule("505").addProperty("modify_dttm", month() + "-01 12:00:00");
        screen.findViewById(R.id.include_head_bar_rlRight).performClick();

        assertEquals("The pre-schedule was changed since you read it", driver.dialogMessage(3000));
        assertNotNull(backend.last("UpdAtdPreScheduleDetailTask"));
        // The backend still holds only the single seeded wish.
        assertEquals(1, schedule("505").getAsJsonArray("wishes").size());
        // Bob's wish is still on the screen, not saved.
        assertEquals(screen.getString(R.string.send), ((TextView) screen.findViewById(R.id.include_head_bar_tvRight)).getText().toString());
        // The unsaved wish stays on the screen, which is still in edit mode.
        assertTrue(shown(screen).toString(), shown(screen).contains("Day (09:00-18:00)"));
    }

    @Test
    public void aPreScheduleShorterThanAWeekShowsItsWishes() {
        // Five days: the only week row ends at the end date, before its seventh day.
        schedule("505").addProperty("schedule_date_end", nextMonthDay(5));
        ShiftCreateActivity screen = (ShiftCreateActivity) openManageNode(R.string.atd2_manage_pre_scheduled_title);
        assertTrue(shown(screen).toString(), shown(screen).contains("Night (22:00-07:00)"));
    }

    @Test
    public void managerSeesTheReleasedShiftsOfADay() {
        ShiftMaintainActivity screen = (ShiftMaintainActivity) openManageNode(R.string.atd2_manage_maintsche_title);
        screen.findViewById(R.id.activity_shift_maintain_query_window_btnQuery).performClick();
        driver.settle(1500);
        screen.findViewById(R.id.activity_shift_maintain_btnModeSwitch).performClick();
        driver.settle(300);
        // Day mode starts on the first day of the month and lists every member.
        pickInDialog(screen.getString(R.string.atd_manage_maintsche_mode_day));
        driver.settle(800);
        assertTrue(shown(screen).toString(), shown(screen).containsAll(Arrays.asList(month() + "-01", "Alice Chen", "Carol Wu", "Bob Lin")));
        // The 10th: Alice works the Day, Carol the Night.
        for (int i = 0; i < 9; i++) {
            screen.findViewById(R.id.activity_shift_maintain_btn_next).performClick();
            driver.settle(550);
        }
        driver.settle(500);
        List<String> day = shown(screen);
        assertTrue(day.toString(), day.contains(month() + "-10") && day.containsAll(Arrays.asList("Day Demo HQ", "Night Demo HQ")));
        // The 12th: Alice's regular day off, nobody works.
        screen.findViewById(R.id.activity_shift_maintain_btn_next).performClick();
        driver.settle(550);
        screen.findViewById(R.id.activity_shift_maintain_btn_next).performClick();
        driver.settle(550);
        day = shown(screen);
        assertTrue(day.toString(), day.contains(month() + "-12") && day.contains("Regular day off"));
        // No class entries are shown for that day, only the day-off text.
        assertTrue(day.toString(), !day.contains("Day Demo HQ") && !day.contains("Night Demo HQ"));
    }
}
