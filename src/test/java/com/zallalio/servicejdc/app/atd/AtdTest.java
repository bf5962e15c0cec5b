/*
 * Robolectric tests that drive the app's two attendance flows, its record pages and its punch
 * reminders through AppDriver, against a Backend started afresh for each test. Each test may first
 * change the seeded data in backend.data(). It then logs in, places the device, and taps views
 * found by walking the view tree. Between steps it settles the main looper so the app's requests
 * reach the Backend. Results are checked in the requests the Backend recorded (last, received), in
 * the data it stored, and in toasts, dialogs, started intents and private fields read by
 * reflection. Changes to backend.data() must come before the screen that loads them opens.
 */
package com.zallalio.servicejdc.app.atd;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallalio.servicejdc.app.AppDriver;
import com.zallalio.servicejdc.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import stubs.backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The attendance jobs (atd1 from the more screen, atd2 from the bottom bar), against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AtdTest {
    /** The seeded location "Demo HQ" (range 200 m) and a place about 1.1 km north of it. */
    private static final double HQ_LAT = 25.033000, HQ_LNG = 121.565400;
    /**
     * About 1.1 km north of the head office: the latitude differs by 0.010 degrees, and at roughly
     * 111 km per degree that is about 1.11 km. This is well outside the seeded 200 m range, while
     * the longitude stays the same as the head office's.
     */
    private static final double FAR_LAT = 25.043000;

    /**
     * Started in start and closed in stop, so no recorded request or data change carries over from
     * one test to the next.
     */
    private Backend backend;
    /**
     * Logs in, follows the intents screens start, opens them as activities, and waits on the main
     * looper. Every helper below goes through it.
     */
    private AppDriver driver;
    /**
     * The JVM's default time zone from before the test, kept so stop can put it back for test
     * classes that run later.
     */
    private TimeZone zone;

    /**
     * Runs before each test. It saves the zone before replacing it, so stop can restore it even
     * though the default is global to the JVM.
     */
    @Before
    public void start() throws Exception {
        // Must be read before setDefault on the next line, or the saved value would already be
        // UTC.
        zone = TimeZone.getDefault();
        // The seeded group keeps UTC time; the device is set to the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Started before any screen is opened, since the login and every screen's requests go to
        // it.
        backend = Backend.start();
        driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        // Grants both location permissions up front, so the punch screens never stop to ask for
        // them. atd2WithoutAPositionSendsNoPunch still gets no position, because it never calls
        // placeDeviceAt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Switches on the device's automatic time setting in the global settings.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        // Switches on the device's automatic time zone setting as well.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1);
    }

    /**
     * Runs after each test, whether it passed or failed.
     */
    @After
    public void stop() {
        // Closes this test's Backend so the next test starts a new one with freshly seeded data.
        backend.close();
        // Puts back the zone saved in start, undoing the UTC default for the rest of the JVM.
        TimeZone.setDefault(zone);
    }

    //region helpers
    /** The visible text view showing a text, or null. */
    private static View findText(View view, String text) {
        // An invisible or gone view returns null before its children are looked at, so a whole
        // hidden subtree is skipped even if it holds the text.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the String with the CharSequence a TextView returns, spans
        // included, without turning the CharSequence into a String first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // Depth-first in child order: the first match found wins, so if two visible views show the
        // same text, the earlier one in the tree is returned.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        // Reached for a visible leaf that is not a matching TextView, or a group with no match
        // below it.
        return null;
    }

    /** Taps the item showing a text (the text itself or the nearest clickable view holding it). */
    private static void tapText(Activity screen, String text) {
        // Searches the whole window from the decor view. The overload below narrows the search to
        // one subtree.
        tapText(screen, screen.getWindow().getDecorView(), text);
    }

    /**
     * The matched view may be a plain label. The click is sent to the nearest clickable ancestor,
     * which is what a finger on that text would reach.
     */
    private static void tapText(Activity screen, View root, String text) {
        // Fails with the screen's visible texts in the message when the text is not shown, which
        // makes a wrong label easy to see.
        View view = findText(root, text);
        assertNotNull("\"" + text + "\" is shown: " + AppDriver.visibleTexts(screen), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        // If no ancestor is clickable, the loop stops at the top view whose parent is not a View,
        // and the click goes there.
        view.performClick();
    }

    /** Opens the screen the current one starts next. */
    private Activity openNext() {
        // Waits up to five seconds for the first intent the current screen starts. Later intents
        // get two seconds each.
        Intent next = driver.nextStarted(5000);
        // Intents the app hands to the system (no component of the app) are passed over.
        while (next != null && next.getComponent() == null) next = driver.nextStarted(2000);
        // Fails when no intent naming an app screen turned up in time, including when only system
        // intents were started.
        assertNotNull("a screen is started", next);
        // Turns the intent into a live activity that the caller can drive.
        return driver.open(next);
    }

    /**
     * Uses the seeded default user's login. Tests that need the manager pass the other account to
     * the overload.
     */
    private atd_add_page openAtd2() {
        return openAtd2("alice", "alice123");
    }

    /**
     * Logs in to the company code DEMO, taps the attendance item of the bottom bar, and returns
     * the atd2 screen. The screen is given 1.5 s to load its schedule.
     */
    private atd_add_page openAtd2(String user, String password) {
        // The login returns the first screen after logging in, whose bottom bar holds the
        // attendance item.
        Activity first = driver.logIn("DEMO", user, password);
        // The attendance item of the first node's bottom bar (the login's atd2 node).
        View item = findBarButton(first.getWindow().getDecorView(), first.getString(R.string.menu_atd));
        assertNotNull("the bottom bar has the attendance item: " + AppDriver.visibleTexts(first), item);
        // The click goes to the bar item's button, not to its label. The label is only what
        // findBarButton searches for.
        item.performClick();
        Activity screen = openNext();
        assertTrue(String.valueOf(screen), screen instanceof atd_add_page);
        // Lets the screen's schedule request reach the Backend and its list fill before the caller
        // reads it.
        driver.settle(1500);
        return (atd_add_page) screen;
    }

    /** The bottom-bar button next to the label with the given text. */
    private static View findBarButton(View view, String label) {
        // Only groups are searched. A label is recognised as a child of some group, by its id and
        // its text together.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // The cast to TextView relies on the label id being used only on TextViews.
                if (child.getId() == R.id.include_menu_dynamic_bar_item_tvFunc && label.contentEquals(((TextView) child).getText())) {
                    // Climbs from the label's own group toward the root. At each level
                    // findViewById searches that whole subtree, so the nearest ancestor holding
                    // any button with the id supplies it.
                    for (View v = group; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                        View button = v.findViewById(R.id.include_menu_dynamic_bar_item_btnFunc);
                        if (button != null) return button;
                    }
                }
                // A child that was not the label is searched too, so labels nested at any depth
                // are found.
                View found = findBarButton(child, label);
                if (found != null) return found;
            }
        }
        // Null when no label with that text exists. openAtd2 asserts on this, but openAtd1 clicks
        // the result directly.
        return null;
    }

    /** The row views of a list view. */
    private static View row(ListView list, int position) {
        // A ListView that was never laid out has no size. Measuring it at 480 px wide, and up to
        // 1600 px high, lets the adapter build rows against a sized parent.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 1600);
        // Passing null as the recycled view makes the adapter build a fresh row bound to the
        // item's data. This is not one of the ListView's laid-out children, but clicks on its
        // buttons still run the adapter's listeners.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Both punch APIs send the punch as JSON text in the form field named data. This parses it, so
     * single fields can be compared.
     */
    private static JsonObject sentPunch(Backend.Request request) {
        return JsonParser.parseString(request.form.get("data")).getAsJsonObject();
    }

    /** The first attendance screen (atd1), from the dashboard's attendance tile. */
    private com.zallalio.servicejdc.app.attend.attend_main openAtd1() {
        return openAtd1("alice", "alice123");
    }

    /**
     * The map setting is stored right after login, before the attendance screen opens, so the
     * screen reads it when it starts.
     */
    private com.zallalio.servicejdc.app.attend.attend_main openAtd1(String user, String password) {
        Activity first = driver.logIn("DEMO", user, password);
        // The host has no Google Play services: the user has chosen the osmdroid map in the settings.
        ((com.zallalio.servicejdc.app.AppMain) first.getApplication()).setParam(
                com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_map_location_save, "1", true, false);
        // More, then the dashboard's attendance tile.
        findBarButton(first.getWindow().getDecorView(), "More").performClick();
        // Follows the started screens until the dashboard opens. The 1 is passed as AppDriver
        // expects.
        Activity dashboard = driver.followUntil(com.zallalio.servicejdc.app.dashboard.dashboard_main.class, 1);
        assertNotNull("the dashboard opens", dashboard);
        // The dashboard's attendance tile is found by its localised label, so the tap does not
        // depend on the tile's position.
        tapText(dashboard, dashboard.getString(R.string.menu_Attend));
        Activity screen = openNext();
        assertTrue(String.valueOf(screen), screen instanceof com.zallalio.servicejdc.app.attend.attend_main);
        // Waits up to 15 s for the screen's loading to finish, so its group and schedule requests
        // are done before the caller looks.
        driver.settleUntilLoaded(15000);
        return (com.zallalio.servicejdc.app.attend.attend_main) screen;
    }

    /** On the first screen, taps the punch-in button of the day's schedule and opens the punch screen. */
    private com.zallalio.servicejdc.app.attend.attend_add punchInOnAtd1(double lat, double lng) {
        // The punch-in button of the day's only schedule row.
        return punchOnAtd1(lat, lng, R.id.attend_item_btnOnWork);
    }

    /** The same with the punch-in or punch-out button of the day's schedule. */
    private com.zallalio.servicejdc.app.attend.attend_add punchOnAtd1(double lat, double lng, int button) {
        // The screen opens before the device is placed, so the position is given only once the
        // schedule is shown.
        com.zallalio.servicejdc.app.attend.attend_main main = openAtd1();
        // The atd1 screen has asked the Backend for the attendance groups. The API name is matched
        // exactly as the Backend records it.
        assertNotNull(backend.last("GetAttendanceGrou"));
        AppDriver.placeDeviceAt(lat, lng);
        driver.settle(300);
        ListView list = main.findViewById(R.id.attend_list_lvListData);
        // The seeded data gives one schedule row for the day. Tests that add a group, such as the
        // branch test, build the list themselves.
        assertEquals(1, list.getAdapter().getCount());
        // The button id decides the direction: the punch-in or the punch-out button of the same
        // row.
        row(list, 0).findViewById(button).performClick();
        return punchScreenAfterTheWait(main);
    }

    /** After a punch button's tap, the user stops the wait for the address and the punch screen opens. */
    private com.zallalio.servicejdc.app.attend.attend_add punchScreenAfterTheWait(com.zallalio.servicejdc.app.attend.attend_main main) {
        // Gives the tap's work 300 ms, so the wait dialog for the position is showing before the
        // search below.
        driver.settle(300);
        // The address of the fix is looked up on the map provider's service, which this host cannot
        // reach: the user stops the wait and punches with the position alone.
        // (the punch's wait is the screen's loading dialog with the wait's text, which another
        // loading dialog may have come over)
        String waitText = main.getString(R.string.attend_msg_Locating_Waiting_Cancel);
        // Holds the last shown ProgressDialog whose message contains the wait text. Dialogs with
        // other messages are passed over.
        android.app.Dialog waiting = null;
        // The shown dialogs are searched, not just the latest one, because another loading dialog
        // may be on top of the punch's wait.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown instanceof android.app.ProgressDialog
                    && String.valueOf(shadowOf((android.app.ProgressDialog) shown).getMessage()).contains(waitText)) waiting = shown;
        }
        assertNotNull("the punch waits for the position", waiting);
        // Cancelling is the user's tap on the dialog's cancel. The screen goes on with the
        // position alone and starts the punch screen.
        waiting.cancel();
        // Waits up to eight seconds. On failure the message shows the latest toast, any dialog
        // message and the screen's texts, so the reason the punch screen did not open can be seen.
        Intent next = driver.nextStarted(8000);
        assertNotNull("the punch screen opens: " + ShadowToast.getTextOfLatestToast() + " / " + driver.dialogMessage(10)
                + " / " + AppDriver.visibleTexts(main), next);
        Activity add = driver.open(next);
        assertTrue(String.valueOf(add), add instanceof com.zallalio.servicejdc.app.attend.attend_add);
        // Lets the punch screen load the data it shows before the caller taps OK.
        driver.settle(500);
        return (com.zallalio.servicejdc.app.attend.attend_add) add;
    }
    //endregion

    //region atd2: punching from the bottom-bar attendance screen
    @Test
    public void atd2PunchesInAndOutAtTheUsersLocation() {
        // The device is placed at the head office before the screen opens, so the first fix
        // already falls inside the location's range.
        AppDriver.placeDeviceAt(HQ_LAT, HQ_LNG);
        atd_add_page page = openAtd2();

        // The atd2 screen loaded the day's schedule on opening.
        assertNotNull(backend.last("tc_atd_GetCurrentSchedule"));
        assertTrue(AppDriver.visibleTexts(page).contains("Punch in at Demo HQ"));
        ListView list = page.findViewById(R.id.atd_add_page_lvSchedule);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        // The row's class text joins the location and the shift, as seeded.
        assertEquals("Head office - Day shift", ((TextView) row.findViewById(R.id.atd_add_page_item_tvClass)).getText().toString());

        // The check-in button of a freshly built row. Its listener runs the punch as if tapped on
        // screen.
        row.findViewById(R.id.atd_add_page_item_btnCheckin).performClick();
        driver.settle(1500);

        Backend.Request punch = backend.last("tc_atd_SendPunchData");
        assertNotNull("the punch was sent", punch);
        // atd2 names the direction clock_in or clock_out. atd1 sends in instead, as
        // atd1PunchesInAtTheUsersLocation shows.
        assertEquals("clock_in", punch.form.get("type"));
        JsonObject data = sentPunch(punch);
        // Coordinates are sent as strings with six decimals, so the strings are compared exactly
        // rather than as numbers.
        assertEquals("25.033000", data.get("work_addr_lat").getAsString());
        assertEquals("121.565400", data.get("work_addr_lng").getAsString());
        assertEquals("Demo HQ", data.get("work_loc_name").getAsString());
        // The success toast is the last one shown, which proves no error toast followed the send.
        assertEquals(page.getString(R.string.attend_add_finish), ShadowToast.getTextOfLatestToast());

        // The schedule is loaded again and shows the check-in time; then the punch out.
        View reloaded = row(list, 0);
        // A row built again after the punch shows the reloaded schedule, not the data from before
        // the tap.
        String checkin = ((TextView) reloaded.findViewById(R.id.atd_add_page_item_tvCheckin)).getText().toString();
        // The shown time only has to start with the first ten characters of the work_dttm that was
        // sent, so the rest of the format is not tied down.
        assertTrue(checkin, checkin.startsWith(data.get("work_dttm").getAsString().substring(0, 10)));
        reloaded.findViewById(R.id.atd_add_page_item_btnCheckoff).performClick();
        driver.settle(1500);
        // The second punch on the same row goes out as clock_out, so the row now offers check-off.
        assertEquals("clock_out", backend.last("tc_atd_SendPunchData").form.get("type"));
        String checkoff = ((TextView) row(list, 0).findViewById(R.id.atd_add_page_item_tvCheckoff)).getText().toString();
        // Any text other than the no-checkout placeholder counts as a recorded check-off time.
        assertTrue(checkoff, !checkoff.equals(page.getString(R.string.attend_add_no_checkout)));
    }

    /**
     * With the manager's login, the function area under the schedule is filled with more buttons.
     * The punch button must still be fully visible on screen.
     */
    @Test
    public void atd2PunchButtonShowsWholeAboveTheManagersFunctions() {
        AppDriver.placeDeviceAt(HQ_LAT, HQ_LNG);
        atd_add_page page = openAtd2("bob", "bob123");
        ListView list = page.findViewById(R.id.atd_add_page_lvSchedule);
        // Here the list's real laid-out child is used, not row(), because visibility only holds
        // for a view that is on screen.
        assertTrue("the schedule's row is laid out", list.getChildCount() > 0);
        View button = list.getChildAt(0).findViewById(R.id.atd_add_page_item_btnCheckin);
        android.graphics.Rect shown = new android.graphics.Rect();
        // getGlobalVisibleRect returns true when any part of the button is visible, and puts that
        // part in shown.
        assertTrue("the punch button shows", button.getGlobalVisibleRect(shown));
        // A visible height equal to the button's own height means no part of it is clipped by what
        // lies below or around it.
        assertEquals("the whole button shows", button.getHeight(), shown.height());

        // The visible button is tapped, showing it is the working one and not just a drawn copy.
        button.performClick();
        driver.settle(1500);
        assertEquals("clock_in", backend.last("tc_atd_SendPunchData").form.get("type"));
    }

    /**
     * Opens the atd2 reminder settings from the head bar's right item and picks the second
     * check-in warning choice.
     */
    @Test
    public void atd2ReminderSettingsOpenFromTheHeadBar() {
        atd_add_page page = openAtd2();
        // The right-hand item of the head bar opens the settings screen.
        page.findViewById(R.id.include_head_bar_rlRight).performClick();
        Activity setting = openNext();
        assertTrue(String.valueOf(setting), setting instanceof atd_setting);
        // Tapping the check-in warning row opens a list dialog with the choices.
        setting.findViewById(R.id.attend_setting_llCheckinWarnTime).performClick();
        ListView choices = driver.latestDialog(3000).findViewById(R.id.fragment_dialog_list_lv_data);
        // Clicks position 1, which is the second choice, with id 1. The row passed is built by
        // row() from the dialog's own adapter.
        choices.performItemClick(row(choices, 1), 1, 1);
        driver.settle(1500);

        // Choosing a warning time makes the screen load the reminders from the Backend.
        assertNotNull("the reminders are loaded", backend.last("tc_atd_GetClockRemind"));
        // The chosen label is shown back on the settings row.
        assertEquals("5 minutes before", ((TextView) setting.findViewById(R.id.attend_setting_tvCheckinWarnTime)).getText().toString());
    }

    /**
     * No placeDeviceAt call is made here, so the screen has no position when check-in is tapped.
     */
    @Test
    public void atd2WithoutAPositionSendsNoPunch() {
        atd_add_page page = openAtd2();
        ListView list = page.findViewById(R.id.atd_add_page_lvSchedule);
        row(list, 0).findViewById(R.id.atd_add_page_item_btnCheckin).performClick();
        // Only 500 ms is given, enough for the toast. The assertion below checks that no send
        // happened at all.
        driver.settle(500);

        assertEquals(page.getString(R.string.atd_add_page_no_location), ShadowToast.getTextOfLatestToast());
        // Null proves the punch API was never called, not merely that it failed.
        assertNull(backend.last("tc_atd_SendPunchData"));
    }
    //endregion

    //region atd1: punching from the first attendance screen
    @Test
    public void atd1PunchesInAtTheUsersLocation() {
        // Punches in from inside the head office's range, then confirms on the punch screen.
        com.zallalio.servicejdc.app.attend.attend_add add = punchInOnAtd1(HQ_LAT, HQ_LNG);
        // The punch screen's OK sends the punch. Nothing is sent before this tap.
        add.findViewById(R.id.attend_add_btnOK).performClick();
        driver.settle(1500);

        Backend.Request punch = backend.last("SendAttendData");
        assertNotNull("the punch was sent: " + AppDriver.visibleTexts(add), punch);
        // atd1 names the direction in. atd2 uses clock_in for the same punch.
        assertEquals("in", punch.form.get("type"));
        JsonObject data = sentPunch(punch);
        assertEquals("Demo HQ", data.get("work_loc_name").getAsString());
        // Unlike atd2, the latitude is compared as a number, within 1e-6 degrees. That is about
        // 0.1 m, so any formatting of the number is accepted.
        assertEquals(HQ_LAT, data.get("work_addr_lat").getAsDouble(), 1e-6);
        // The punch is followed by a check call, which the Backend records as a separate request.
        assertNotNull("the punch was confirmed", backend.last("CheckAttendData"));
        assertEquals(add.getString(R.string.attend_add_finish), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Gives the user a second group whose only location is about 1.1 km north. Tapping the head
     * office's row must be judged against the head office's locations, not the branch's.
     */
    @Test
    public void atd1PunchIsCheckedAgainstTheTappedRowsGroupLocations() {
        // The user is in a second group too, at a branch far off: its row shows below the head office's.
        JsonObject branch = backend.data().getAsJsonArray("atd_groups").get(0).getAsJsonObject().deepCopy();
        branch.addProperty("group_id", 2);
        // site sits inside the copy, so changing it changes only the branch's location list.
        JsonObject site = branch.getAsJsonArray("group_loc").get(0).getAsJsonObject();
        site.addProperty("loc_id", 2);
        site.addProperty("loc_name", "Branch");
        site.addProperty("loc_lat", FAR_LAT);
        // The branch group is added before the screen opens, so the screen's group request returns
        // both groups.
        backend.data().getAsJsonArray("atd_groups").add(branch);
        com.zallalio.servicejdc.app.attend.attend_main main = openAtd1();
        // The device stands at the head office: inside the first group's range and about 1.1 km
        // from the branch.
        AppDriver.placeDeviceAt(HQ_LAT, HQ_LNG);
        driver.settle(300);
        ListView list = main.findViewById(R.id.attend_list_lvListData);
        // One row for each group the user belongs to.
        assertEquals(2, list.getAdapter().getCount());
        View headOffice = row(list, 0);
        // The second row is built as well, after the head office's row, and its result is not
        // used.
        row(list, 1);
        headOffice.findViewById(R.id.attend_item_btnOnWork).performClick();
        com.zallalio.servicejdc.app.attend.attend_add add = punchScreenAfterTheWait(main);
        add.findViewById(R.id.attend_add_btnOK).performClick();
        driver.settle(1500);

        // The location sent is the head office's. The toast shows the punch was taken as a normal
        // success.
        assertEquals("Demo HQ", sentPunch(backend.last("SendAttendData")).get("work_loc_name").getAsString());
        assertEquals(add.getString(R.string.attend_add_finish), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atd1PunchOutsideTheRangeIsRefusedWhereTheUserMayNot() {
        // The first user of the first seeded company. The permission flag below is set on that
        // user's record.
        JsonObject alice = backend.data().getAsJsonArray("companies").get(0).getAsJsonObject()
                .getAsJsonArray("users").get(0).getAsJsonObject();
        // With this flag set to Y, a punch outside the location's range is refused rather than
        // sent.
        alice.getAsJsonObject("permission").addProperty("attendance_loc_fail_cannot_checkin", "Y");
        // FAR_LAT with the head office's longitude puts the device about 1.1 km north, outside the
        // 200 m range.
        com.zallalio.servicejdc.app.attend.attend_add add = punchInOnAtd1(FAR_LAT, HQ_LNG);

        String message = driver.dialogMessage(2000);
        assertNotNull(message);
        // startsWith leaves room for text the screen may add after the refusal message.
        assertTrue(message, message.startsWith(add.getString(R.string.attend_add_loc_fail_cannot_checkin)));
        // Null proves the refusal stopped the punch before any request was made.
        assertNull(backend.last("SendAttendData"));
    }

    @Test
    public void atd1CheckoutOutsideTheRangeIsRefusedWhereTheUserMayNot() {
        JsonObject alice = backend.data().getAsJsonArray("companies").get(0).getAsJsonObject()
                .getAsJsonArray("users").get(0).getAsJsonObject();
        // Same as the punch-in case, but the flag covers check-out.
        alice.getAsJsonObject("permission").addProperty("attendance_loc_fail_cannot_checkout", "Y");
        // Alice punched in at 08:00 today.
        JsonObject work = JsonParser.parseString("{\"work_sn\": 4002, \"user_sn\": \"1001\", \"group_id\": 1, \"class_id\": 1,"
                + " \"checkin_time\": \"08:00\", \"checkout_time\": \"\"}").getAsJsonObject();
        // Today's date in the default zone, which start set to UTC. Locale.ENGLISH keeps the
        // digits in the yyyy-MM-dd pattern plain ASCII. The seeded work therefore falls on the day
        // the screen shows.
        work.addProperty("working_date", new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ENGLISH).format(new java.util.Date()));
        // Added before the screen opens, so the row offers the off-work button for this open work.
        backend.data().getAsJsonArray("atd_works").add(work);
        // The off-work button of the same row, pressed from about 1.1 km north.
        com.zallalio.servicejdc.app.attend.attend_add add = punchOnAtd1(FAR_LAT, HQ_LNG, R.id.attend_item_btnOffWork);

        String message = driver.dialogMessage(2000);
        assertNotNull(message);
        assertTrue(message, message.startsWith(add.getString(R.string.attend_add_loc_fail_cannot_checkout)));
        assertNull(backend.last("SendAttendData"));
    }

    @Test
    public void atd1PunchOutsideTheRangeIsSentAsAbnormalWhereTheUserMay() {
        // Without the permission flag, a punch from about 1.1 km north reaches the punch screen
        // and is sent.
        com.zallalio.servicejdc.app.attend.attend_add add = punchInOnAtd1(FAR_LAT, HQ_LNG);
        // The screen's clock ticks every half second (the looper's clock is moved on).
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        add.findViewById(R.id.attend_add_btnOK).performClick();
        driver.settle(1500);

        Backend.Request punch = backend.last("SendAttendData");
        assertNotNull("the punch was sent", punch);
        JsonObject data = sentPunch(punch);
        // Outside every location's range, no location name is sent.
        assertEquals("", data.get("work_loc_name").getAsString());
        // Marked as outside the location's range (L3 "3").
        assertTrue(data.toString(), data.get("abnormal_situation").toString().contains("\"code\":\"L3\",\"value\":\"3\""));
    }

    @Test
    public void atd1PhotoPunchWhereTheGroupAsksForOne() throws Exception {
        // The first class of the first seeded group, the day shift that the schedule row shows.
        JsonObject dayShift = backend.data().getAsJsonArray("atd_groups").get(0).getAsJsonObject()
                .getAsJsonArray("group_class").get(0).getAsJsonObject();
        // Set before the screen opens, so the punch screen reads the group's photo setting when it
        // loads.
        dayShift.addProperty("workin_photo", "3");
        com.zallalio.servicejdc.app.attend.attend_add add = punchInOnAtd1(HQ_LAT, HQ_LNG);

        // Without a photo the punch is refused by the screen.
        add.findViewById(R.id.attend_add_btnOK).performClick();
        // The refusal shows right after the tap, so no settle is needed before reading it.
        assertEquals(add.getString(R.string.attend_add_msg_photo), driver.dialogMessage(1000));
        // The message dialog is dismissed so it cannot hide the views tapped next.
        driver.latestDialog(1000).dismiss();
        assertNull(backend.last("SendAttendData"));

        // The user takes a photo with the camera.
        add.findViewById(R.id.attend_add_ivAddImg).performClick();
        driver.settle(200);
        // The camera intent is taken from the activity's started list instead of being opened, so
        // no camera screen runs. Its result is delivered by hand below.
        Intent camera = shadowOf(add).getNextStartedActivity();
        assertNotNull(camera);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the Uri where the camera must store the picture. The JPEG is registered
        // under that Uri, and the result intent carries no data.
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The camera app stores the picture in the media entry the app made for it.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A real JPEG of a 64 by 48 bitmap at quality 90, so any decoding or compressing the app
        // does succeeds.
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Reading the output Uri through the content resolver now returns these bytes.
        shadowOf(add.getContentResolver()).registerInputStream(output, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // RESULT_OK with null data, as a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        driver.settle(1500);

        add.findViewById(R.id.attend_add_btnOK).performClick();
        // Two seconds, since the punch, the photo upload and the check are all sent one after
        // another.
        driver.settle(2000);
        Backend.Request punch = backend.last("SendAttendData");
        assertNotNull("the punch was sent", punch);
        JsonObject data = sentPunch(punch);
        assertEquals(1, data.getAsJsonArray("photos").size());
        Backend.Request photo = backend.last("SendAttendPicData");
        assertNotNull("the photo was sent", photo);
        // The photo upload carries the same file_id that the punch lists in its photos, tying the
        // two requests together.
        assertEquals(data.getAsJsonArray("photos").get(0).getAsJsonObject().get("file_id").getAsString(), photo.form.get("file_id"));
        byte[] uploaded = backend.file(photo.form, "file");
        assertNotNull(uploaded);
        // The first two bytes must be 0xFF 0xD8, the JPEG start-of-image marker. Masking with 0xff
        // turns the signed bytes into 0 to 255 before comparing.
        assertTrue("a JPEG picture", uploaded.length > 2 && (uploaded[0] & 0xff) == 0xff && (uploaded[1] & 0xff) == 0xd8);
        // The check call follows the uploads.
        assertNotNull(backend.last("CheckAttendData"));
        assertEquals(add.getString(R.string.attend_add_finish), ShadowToast.getTextOfLatestToast());
    }
    //endregion


    //region the record lists and replying to an abnormal record
    /** The WebView of a list or detail screen. */
    private static android.webkit.WebView webViewOf(View view) {
        // Depth-first, first WebView found. Unlike findText, visibility is not checked.
        if (view instanceof android.webkit.WebView) return (android.webkit.WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = webViewOf(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        // Null when the screen has no WebView. Callers assert on this or use the view directly.
        return null;
    }

    /** The user taps a link of the page the server sent (an app action link). */
    private static void tapPageLink(Activity screen, String action, String param) throws Exception {
        // Looks for the first WebView anywhere under the screen's decor view.
        android.webkit.WebView web = webViewOf(screen.getWindow().getDecorView());
        assertNotNull(web);
        // The action becomes the link's host, and the parameter is URL-encoded into the path.
        // URLEncoder uses form encoding, so a space becomes + and JSON quotes and braces are
        // percent-encoded.
        String link = "servicejdc://" + action + "/" + java.net.URLEncoder.encode(param, "UTF-8");
        // Calls the WebViewClient directly, as the WebView would when the page's link is followed.
        // true means the app handled the link itself instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
    }

    @Test
    public void punchListOpensAPunchsDetail() throws Exception {
        // Opens the punch record page as the default user.
        Activity list = openRecordPage(com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rchk);
        assertTrue(String.valueOf(list), list instanceof atd_punchlist_view);

        // The page lists the user's punches; a punch's link opens its detail.
        tapPageLink(list, "PunchDetailAtd", "{\"work_sn\":\"4001\",\"user_sn\":\"1001\",\"class_sn\":\"1\",\"working_date\":\"2026-01-05\"}");
        // The intent is checked before the screen is opened, so its extras can be read as sent.
        Intent opened = driver.nextStarted(3000);
        assertNotNull(opened);
        assertEquals(atd_punch_detail.class.getName(), opened.getComponent().getClassName());
        assertEquals("Alice Chen", opened.getStringExtra("BUNDLE_UserName"));
        // getBooleanExtra with a default of true only returns false if the extra was put in and
        // set to false.
        assertTrue(!opened.getBooleanExtra("BUNDLE_DetailMulti", true));
        Activity detail = driver.open(opened);
        assertTrue(String.valueOf(detail), detail instanceof atd_punch_detail);
    }

    @Test
    public void abnormalRecordIsRepliedToFromTheAbnormalList() throws Exception {
        // Opens the abnormal record page as the default user.
        Activity list = openRecordPage(com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rabn);
        assertTrue(String.valueOf(list), list instanceof atd_abnormallist_view);

        // The page lists the late punch of work 4001; its link opens the punch's detail.
        tapPageLink(list, "PunchDetailAtd2", "{\"work_sn\":\"4001\",\"user_sn\":\"1001\",\"class_sn\":\"1\",\"working_date\":\"2026-01-05\"}");
        // Unlike the previous test, the detail is opened, because its own page link is tapped
        // next.
        Activity detail = openNext();
        assertTrue(String.valueOf(detail), detail instanceof atd_punch_detail);

        // The detail's reply link opens the reply screen.
        tapPageLink(detail, "PunchReplyData", "{\"work_sn\":\"4001\",\"type\":\"clock_in\"}");
        Activity reply = openNext();
        assertTrue(String.valueOf(reply), reply instanceof atd_punch_detail_sendmsg);
        // An empty reply is not sent.
        reply.findViewById(R.id.attend_schedule_detail_sendmsg_btnFinish).performClick();
        // 300 ms is enough for the toast. A reply with no text must not reach the Backend.
        driver.settle(300);
        assertEquals(reply.getString(R.string.schedule_note_msg_content_nodata), ShadowToast.getTextOfLatestToast());
        assertNull(backend.last("tc_atd_UpdAbnormalworkUser"));

        // The user types the reply (a tap within a second of the last one counts as a double tap).
        driver.settle(1100);
        ((android.widget.EditText) reply.findViewById(R.id.attend_schedule_detail_sendmsg_edtReason)).setText("The bus was late");
        reply.findViewById(R.id.attend_schedule_detail_sendmsg_btnFinish).performClick();
        driver.settle(1500);
        Backend.Request sent = backend.last("tc_atd_UpdAbnormalworkUser");
        assertNotNull("the reply was sent", sent);
        // The reply names the work it answers.
        assertEquals("4001", sent.form.get("work_sn"));
        JsonObject work = null;
        // Looks in the Backend's stored works for number 4001. If several matched, the last would
        // win. A missing work leaves work null, and the next line then fails with a
        // NullPointerException.
        for (com.google.gson.JsonElement w : backend.data().getAsJsonArray("atd_works")) {
            if (w.getAsJsonObject().get("work_sn").getAsInt() == 4001) work = w.getAsJsonObject();
        }
        assertEquals("The bus was late", work.getAsJsonArray("abnormal_replies").get(0).getAsJsonObject().get("desc").getAsString());
        // On success the reply screen closes itself.
        assertTrue("the reply screen closes", reply.isFinishing());
    }

    @Test
    public void atd2LatePunchByTheGroupsRuleBecomesAnAbnormalRecordTheUserExplains() throws Exception {
        // The day shift's rule (from 00:00) allows no lateness.
        backend.data().getAsJsonArray("atd_punch_rules").get(0).getAsJsonObject().getAsJsonArray("detail").get(0)
                .getAsJsonObject().addProperty("rule_attr_value", "0");
        AppDriver.placeDeviceAt(HQ_LAT, HQ_LNG);
        atd_add_page page = openAtd2();
        row(page.findViewById(R.id.atd_add_page_lvSchedule), 0).findViewById(R.id.atd_add_page_item_btnCheckin).performClick();
        driver.settle(1500);

        // The sent punch carries the Backend's abnormal record, and its work_sn and working_date
        // are used to build the links below.
        JsonObject punch = sentPunch(backend.last("tc_atd_SendPunchData"));
        // The first abnormal item of the punch is the lateness record.
        JsonObject late = punch.getAsJsonArray("abnormal_situation").get(0).getAsJsonObject();
        assertEquals("T1", late.get("code").getAsString());
        // The toast puts the number of minutes, as the Backend sent it, into its text, so the
        // expected string is built from that same value.
        assertEquals("Recorded as abnormal: late arrival (" + late.get("value").getAsString() + " min). Please explain it in your abnormal punches.",
                ShadowToast.getTextOfLatestToast());

        // The user explains it from the abnormal list.
        Activity list = driver.open(tapFunction(page, com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rabn));
        driver.settle(1000);
        String workSn = punch.get("work_sn").getAsString();
        // The link's JSON is put together from the sent punch. This assumes work_sn and
        // working_date hold no quote characters.
        tapPageLink(list, "PunchDetailAtd2", "{\"work_sn\":\"" + workSn + "\",\"user_sn\":\"1001\",\"class_sn\":\"1\",\"working_date\":\""
                + punch.get("working_date").getAsString() + "\"}");
        Activity detail = openNext();
        tapPageLink(detail, "PunchReplyData", "{\"work_sn\":\"" + workSn + "\",\"type\":\"clock_in\"}");
        Activity reply = openNext();
        // The same double-tap gap as in the other reply tests, measured from the last tap on the
        // page.
        driver.settle(1100);
        ((android.widget.EditText) reply.findViewById(R.id.attend_schedule_detail_sendmsg_edtReason)).setText("Flat tyre");
        reply.findViewById(R.id.attend_schedule_detail_sendmsg_btnFinish).performClick();
        driver.settle(1500);
        // The screen only closes once the Backend has accepted the reply. On failure the message
        // shows any dialog text.
        assertTrue("the explanation is taken: " + driver.dialogMessage(10), reply.isFinishing());
    }
    //endregion

    //region the attendance settings and the clock reminders
    @Test
    public void checkoutReminderSetInTheSettingsFiresAndNotifiesTheUser() {
        // The user allows the app's alarms and reminders.
        org.robolectric.shadows.ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AppDriver.placeDeviceAt(HQ_LAT, HQ_LNG);
        // Opens atd1 with the device at the head office.
        com.zallalio.servicejdc.app.attend.attend_main main = openAtd1();
        // No reminder is asked for while both reminders are off.
        assertNull(backend.last("GetClockRemind"));

        main.findViewById(R.id.include_head_bar_rlRight).performClick();
        Activity setting = openNext();
        assertTrue(String.valueOf(setting), setting instanceof com.zallalio.servicejdc.app.attend.attend_setting);
        // The check-out warning row, not the check-in one used in the atd2 test.
        setting.findViewById(R.id.attend_setting_llCheckoutWarnTime).performClick();
        ListView choices = driver.latestDialog(3000).findViewById(R.id.fragment_dialog_list_lv_data);
        // Position 1, the second choice, which the row then shows as 5 minutes.
        choices.performItemClick(row(choices, 1), 1, 1);
        driver.settle(1500);

        assertNotNull("the reminders are loaded", backend.last("GetClockRemind"));
        assertEquals("5 minutes", ((TextView) setting.findViewById(R.id.attend_setting_tvCheckoutWarnTime)).getText().toString());
        // The check-out reminder ("your shift is over"): 5 minutes after the day shift's 23:59 end.
        android.app.AlarmManager alarms = (android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm reminder = null;
        // Today's date in the default zone, which start set to UTC.
        java.util.Calendar due = java.util.Calendar.getInstance();
        due.set(java.util.Calendar.HOUR_OF_DAY, 23);
        due.set(java.util.Calendar.MINUTE, 59);
        // Calendar.add rolls the day over: 23:59 plus 5 minutes is 00:04 on the next day. Setting
        // the minute to 64 with set would not change the day the same way.
        due.add(java.util.Calendar.MINUTE, 5);
        // getInstance keeps the current seconds and milliseconds. They are zeroed after the add,
        // so the time matches an alarm set on a whole minute.
        due.set(java.util.Calendar.SECOND, 0);
        due.set(java.util.Calendar.MILLISECOND, 0);
        // Only an alarm due at exactly that millisecond counts. If several matched, the last one
        // in the list would be kept.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == due.getTimeInMillis()) reminder = alarm;
        }
        assertNotNull("a reminder at " + due.getTime(), reminder);

        // The alarm goes off: the user is notified.
        Intent fired = shadowOf(reminder.operation).getSavedIntent();
        // The receiver is called directly with the app context, as the system would call it when
        // the alarm goes off.
        new com.zallalio.servicejdc.app.AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
        android.app.NotificationManager notifications = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification, so the reminder is not posted twice.
        assertEquals(1, shadowOf(notifications).size());
        android.app.Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The notification's text is the check-out setting's string, which tells it apart from a
        // check-in reminder.
        assertEquals(setting.getString(R.string.attend_setting_checkout), String.valueOf(shown.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
    }
    //endregion

    //region atd2's functions and the record pages
    /** A field of a screen (its class or a superclass), read as the user cannot see it: the page it asks for. */
    private static Object field(Object owner, String name) throws Exception {
        // Walks from the object's own class up through its superclasses. The first class that
        // declares the name supplies the field, so a subclass field hides one of the same name
        // higher up.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                // Lets a private field be read. The value is returned as the field holds it,
                // without copying.
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // the next superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /** On atd2's page, taps a function button and returns the screen it starts. */
    private Intent tapFunction(atd_add_page page, com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode node) {
        // The search is limited to the page's function area, so a function label repeated
        // elsewhere on the page is not tapped. getSimpleName is passed to getString, so it returns
        // a string resource id.
        tapText(page, page.findViewById(R.id.atd_add_page_llFunction), page.getString(node.getSimpleName()));
        // The started intent is returned unopened, so callers can check it or open it.
        Intent next = driver.nextStarted(3000);
        assertNotNull(node + " opens a screen", next);
        return next;
    }

    /** Opens one of atd2's record pages as the user does, from its function button. */
    private Activity openRecordPage(com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode node) {
        // Always logs in as the default user. Tests that need the manager log in themselves and
        // then call tapFunction.
        atd_add_page page = openAtd2();
        Activity screen = driver.open(tapFunction(page, node));
        // A second for the record page to build its URL and load.
        driver.settle(1000);
        return screen;
    }

    private static String year() {
        // The current year in the default zone, which start set to UTC. The record pages put the
        // year into their request parameters.
        return String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
    }

    @Test
    public void atd2PageShowsItsFunctionsAndEachOpensItsScreen() {
        atd_add_page page = openAtd2();
        java.util.List<String> shown = new java.util.ArrayList<>();
        // The labels are collected in layout order, so the assertion checks order and count as
        // well as content.
        collectTexts(page.findViewById(R.id.atd_add_page_llFunction), shown);
        com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode[] nodes = {
                com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_tgl_annual_leave,
                com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_sign,
                com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rleave,
                com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rot,
                com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_sche,
                com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rchk,
                com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rabn,
                com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_stat};
        java.util.List<String> expected = new java.util.ArrayList<>();
        // The expected labels come from the same string resources the page uses, so the check does
        // not depend on the app's language.
        for (com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode node : nodes) expected.add(page.getString(node.getSimpleName()));
        // The salary and the managers' functions are off for alice.
        assertEquals(expected, shown);

        // Every function is tapped from the same page without opening its screen, so the page
        // stays in front for the next tap.
        for (com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode node : nodes) {
            Intent next = tapFunction(page, node);
            assertEquals(node.getAppClass().getName(), next.getComponent().getClassName());
            // Each screen is started with a node code made of the fixed prefix mesg|atd2| and the
            // function's code.
            assertEquals("mesg|atd2|" + node.getFunctionCode(), next.getStringExtra("BUNDLE_NODE_CODE"));
            if (node == com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_tgl_annual_leave) {
                // The annual leave function opens the general form screen, and this extra picks
                // the annual leave form in it.
                assertEquals(atd_form_view.NowActionStatus.AnnualLeaveForm, next.getSerializableExtra("BUNDLE_nowQueryAction"));
            }
        }
    }

    /** The texts of the function buttons under a view, in order. */
    private static void collectTexts(View view, java.util.List<String> texts) {
        // A hidden view prunes its whole subtree, so functions that are turned off and hidden are
        // not counted.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only views with the function label id are collected. The cast relies on that id being a
        // TextView.
        if (view.getId() == R.id.include_menu_dynamic_bar_item_extdata_tvFunc) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    @Test
    public void leaveListAsksForTheUsersLeaveAndItsAttachmentLinkOpensTheAttachmentForm() throws Exception {
        Activity list = openRecordPage(com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rleave);
        assertTrue(String.valueOf(list), list instanceof atd_leavelist_view);
        // queryUrl is a private field of the list screen. It ends with the leave record page's
        // path on the server.
        assertTrue((String) field(list, "queryUrl"), ((String) field(list, "queryUrl")).endsWith("/APPAPI/atd/LeaveRecord_SingleUser.aspx"));
        String params = (String) field(list, "urlParams");
        // The parameters carry user 1001, the current year followed by another parameter, and a
        // signature.
        assertTrue(params, params.contains("user_sn=1001&year=" + year() + "&") && params.contains("&sig="));

        // The page's link to add an attachment to leave L2001 opens that form page.
        tapPageLink(list, "AttUploadAtd", "L2001");
        Activity form = openNext();
        assertTrue(String.valueOf(form), form instanceof atd_form_view);
        driver.settle(500);
        // The form screen keeps its page address in formUrl and its parameters in urlParams. These
        // are read after a short settle.
        assertTrue((String) field(form, "formUrl"), ((String) field(form, "formUrl")).endsWith("/APPAPI/atd/LeaveAddedAttForm.aspx"));
        // The leave number appears among the parameters, with others on both sides.
        assertTrue((String) field(form, "urlParams"), ((String) field(form, "urlParams")).contains("&data_sn=L2001&"));
    }

    @Test
    public void leaveAttachmentFormIsAskedAgainWithTheNewTokenWhenTheLoginHasExpired() throws Exception {
        Activity list = openRecordPage(com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rleave);
        tapPageLink(list, "AttUploadAtd", "L2001");
        Activity form = openNext();
        driver.settle(500);
        // The number of logins so far, counted from every request the Backend has recorded.
        long logins = backend.received().stream().filter(r -> r.api.equals("LoginTask")).count();

        // The form page answers 403: the login has expired on the server.
        android.webkit.WebView web = webViewOf(form.getWindow().getDecorView());
        // The request below reports the form's own address, so the screen takes the error as its
        // page failing.
        final android.net.Uri formUrl = android.net.Uri.parse((String) field(form, "formUrl"));
        // A minimal request for the main frame with the POST method. It is handed straight to the
        // WebViewClient.
        android.webkit.WebResourceRequest request = new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return formUrl; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "POST"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // A 403 response with no headers and no body is how this screen learns the login has
        // expired.
        shadowOf(web).getWebViewClient().onReceivedHttpError(web, request,
                new android.webkit.WebResourceResponse("text/html", "utf-8", 403, "Forbidden", null, null));
        // Waits up to eight seconds for a new LoginTask request, proving the screen logged in
        // again.
        driver.waitFor(() -> backend.received().stream().filter(r -> r.api.equals("LoginTask")).count() > logins, 8000);
        // Lets the screen rebuild its parameters and ask for the form again.
        driver.settle(500);

        String token = ((com.zallalio.servicejdc.app.AppMain) RuntimeEnvironment.getApplication())
                .getParam(com.zallalio.servicejdc.app.utilities.AppUtility.ParamKey.setting_login_token_savep, true);
        // The new token comes directly before the leave number in the form's parameters.
        assertTrue("the form is asked again with the new token", ((String) field(form, "urlParams")).contains("token=" + token + "&data_sn=L2001&"));
    }

    @Test
    public void leaveQueryPanelsStaffFieldOpensThePickerWithTheCompanysUsers() {
        // The manager account, whose leave list has a query panel with a staff field.
        atd_add_page page = openAtd2("bob", "bob123");
        Activity list = driver.open(tapFunction(page, com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rleave));
        driver.settle(1000);
        // The manager opens the query panel and taps its staff field.
        list.findViewById(R.id.atd_leavelist_view_ivSearch).performClick();
        driver.settle(500);
        list.findViewById(R.id.atd_leavelist_view_edtQuery_Hr).performClick();
        Intent next = driver.nextStarted(5000);
        assertNotNull("the staff picker opens: " + ShadowToast.getTextOfLatestToast(), next);
        // The staff picker's users were fetched with type 2. The value is compared exactly as
        // sent.
        assertEquals("2", backend.last("GetUserTask").form.get("type"));
        Activity picker = driver.open(next);
        assertTrue(String.valueOf(picker), picker instanceof com.zallalio.servicejdc.app.schedule.schedule_jobadd_assign_user);
        // Waits up to three seconds for the picker's list to fill before reading the shown texts.
        driver.waitFor(() -> AppDriver.visibleTexts(picker).contains("Alice Chen (alice)"), 3000);
        java.util.List<String> shown = AppDriver.visibleTexts(picker);
        // Both seeded users of the company are listed in the picker.
        assertTrue(shown.toString(), shown.contains("Alice Chen (alice)") && shown.contains("Bob Lin (bob)"));
    }

    @Test
    public void overtimeScheduleAndStatisticsPagesAskForTheUsersOwnMonth() throws Exception {
        // Each entry holds the function node, the name of its URL field, the name of its
        // parameters field, and the path its URL must end with. The field names differ from screen
        // to screen.
        Object[][] pages = {
                {com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rot, "pageUrl", "urlParams", "/APPAPI/atd/OvertimeRecord_SingleUser.aspx"},
                {com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_sche, "url", "urlParams", "/APPAPI/atd/PunchSchedule_SingleUser2.aspx"},
                {com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_stat, "pageUrl", "postParams", "/APPAPI/atd/PunchStatistics_SingleUser.aspx"}};
        atd_add_page page = openAtd2();
        for (Object[] p : pages) {
            // The casts follow the entry layout: p[0] is the node, p[1] and p[2] are field names,
            // and p[3] is the path.
            Activity screen = driver.open(tapFunction(page, (com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode) p[0]));
            driver.settle(1000);
            String url = (String) field(screen, (String) p[1]);
            assertTrue(p[0] + ": " + url, url.endsWith((String) p[3]));
            String params = (String) field(screen, (String) p[2]);
            // Each page asks for user 1001's current year followed by a month parameter, and
            // carries a signature.
            assertTrue(p[0] + ": " + params, params.contains("user_sn=1001&year=" + year() + "&month=") && params.contains("&sig="));
            // The screen is finished and the driver steps back, so the atd2 page is in front for
            // the next function's tap.
            screen.finish();
            driver.back();
        }
    }

    @Test
    public void annualLeaveFormPageClosesWhenThePageReportsTheFormSent() throws Exception {
        // The annual leave function opens the form screen as the default user.
        Activity form = openRecordPage(com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_tgl_annual_leave);
        assertTrue(String.valueOf(form), form instanceof atd_form_view);
        assertTrue((String) field(form, "formUrl"), ((String) field(form, "formUrl")).endsWith("/APPAPI/atd/AnnualLeaveForm.aspx"));
        // The form's parameters carry a signature.
        assertTrue((String) field(form, "urlParams"), ((String) field(form, "urlParams")).contains("&sig="));

        // A link the page does not mean is refused; the sent form's status closes the page.
        tapPageLink(form, "ProcStatus", "{\"status\":\"-1\",\"code\":\"7\"}");
        assertEquals(form.getString(R.string.err_msg_param_error), ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isFinishing());
        // Status 0 closes the page.
        tapPageLink(form, "ProcStatus", "{\"status\":\"0\"}");
        assertTrue("the form page closes", form.isFinishing());
        // The result code the form screen sets for the screen that started it is compared exactly.
        assertEquals(108, shadowOf(form).getResultCode());
    }

    @Test
    public void punchListsSignFormLinkOpensThePendingFormAndItsSignedStatusClosesIt() throws Exception {
        // Opens the punch record page, whose link leads to a form waiting for a signature.
        Activity list = openRecordPage(com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rchk);
        assertTrue(String.valueOf(list), list instanceof atd_punchlist_view);
        // The page's link to the leave form waiting for a signature.
        tapPageLink(list, "ShowAtdSignForm", "{\"bpm_doc_id\":\"D9001\",\"form_id\":\"SysForm_AtdLvApply\",\"form_name\":\"Leave\"}");
        Activity form = openNext();
        assertTrue(String.valueOf(form), form instanceof atd_signing_form_view);
        driver.settle(1000);
        assertTrue((String) field(form, "formUrl"), ((String) field(form, "formUrl")).endsWith("/APPAPI/atd/Atd_MyPendingFormDetail.aspx"));
        // The document id appears among the parameters, with others on both sides.
        assertTrue((String) field(form, "urlParams"), ((String) field(form, "urlParams")).contains("&id=D9001&"));

        // The form's attachment link downloads the file (the leave's bus ticket) and offers to open it.
        tapPageLink(form, "LoadFile", "{\"file_id\":\"AF2001\",\"file_name\":\"bus-ticket.png\"}");
        // Waits up to five seconds for a dialog holding the list view with that id.
        android.app.Dialog actions = driver.dialogWith(R.id.fragment_dialog_list_lv_data, 5000);
        assertNotNull("the file's actions show: " + driver.dialogMessage(10), actions);
        assertEquals("AF2001", backend.last("GetAttachFile").form.get("file_id"));
        assertTrue(AppDriver.hasText(actions.getWindow().getDecorView(), form.getString(R.string.msg_AttachFileAction_Open)));
        // The actions dialog is dismissed, so it does not cover the page for the next link.
        actions.dismiss();

        // The page reports the form signed: the screen closes.
        tapPageLink(form, "ProcStatus", "{\"status\":\"0\",\"msg\":\"Signed\"}");
        assertEquals("Signed", ShadowToast.getTextOfLatestToast());
        assertTrue("the form closes", form.isFinishing());
        // The signing form sets 200 as its result code, which differs from the annual leave form's
        // code.
        assertEquals(200, shadowOf(form).getResultCode());
    }

    @Test
    public void managerSendsBackALatePunchFromTheAbnormalList() throws Exception {
        // The manager account. The audit link is only used from the manager's side.
        atd_add_page page = openAtd2("bob", "bob123");
        Activity list = driver.open(tapFunction(page, com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rabn));
        driver.settle(1000);
        assertTrue(String.valueOf(list), list instanceof atd_abnormallist_view);
        // Alice's late punch of work 4001; the detail's audit link opens the audit screen.
        tapPageLink(list, "PunchDetailAtd2", "{\"work_sn\":\"4001\",\"user_sn\":\"1001\",\"class_sn\":\"1\",\"working_date\":\"2026-01-05\"}");
        Activity detail = openNext();
        assertTrue(String.valueOf(detail), detail instanceof atd_punch_detail);
        // The audit link carries an empty comment, so the screen opens with no comment filled in.
        tapPageLink(detail, "PunchAuditData", "{\"work_sn\":\"4001\",\"type\":\"clock_in\",\"audit_comment\":\"\"}");
        Activity audit = openNext();
        assertTrue(String.valueOf(audit), audit instanceof atd_punch_detail_sendmsg);
        // Waits past one second so the tap below is not taken as a double tap on the new screen.
        driver.settle(1100);

        // The manager sends the punch back with a comment.
        ((android.widget.EditText) audit.findViewById(R.id.attend_schedule_detail_sendmsg_edtReason)).setText("Please add the bus ticket");
        // The cancel button sends the punch back. In the agree test, the finish button sends the
        // other answer.
        audit.findViewById(R.id.attend_schedule_detail_sendmsg_btnCancel).performClick();
        driver.settle(1500);
        Backend.Request sent = backend.last("tc_atd_UpdAbnormalwork");
        assertNotNull("the audit was sent", sent);
        assertEquals("4001", sent.form.get("work_sn"));
        // The audit names both the work and the direction of the punch it judges.
        assertEquals("clock_in", sent.form.get("type"));
        assertEquals(audit.getString(R.string.attend_schedule_detail_check_finish), ShadowToast.getTextOfLatestToast());
        assertTrue("the audit screen closes", audit.isFinishing());
        JsonObject work = null;
        // Finds work 4001 among the stored works. The last match wins, and none leaves work null.
        for (com.google.gson.JsonElement w : backend.data().getAsJsonArray("atd_works")) {
            if (w.getAsJsonObject().get("work_sn").getAsInt() == 4001) work = w.getAsJsonObject();
        }
        JsonObject kept = work.getAsJsonArray("abnormal_audits").get(0).getAsJsonObject();
        // The Backend stores the send-back as status 1, with the manager's comment.
        assertEquals("1", kept.get("status").getAsString());
        assertEquals("Please add the bus ticket", kept.get("comment").getAsString());
    }
    //endregion

    //region atd1: a note about an abnormal punch
    @Test
    public void atd1NoteAboutALatePunchIsSentFromItsDetail() throws Exception {
        AppDriver.placeDeviceAt(HQ_LAT, HQ_LNG);
        com.zallalio.servicejdc.app.attend.attend_main main = openAtd1();
        // The abnormal punches tab; the page's link opens the late punch of 2026-01-05.
        main.findViewById(R.id.include_attend_bar_btnHist).performClick();
        driver.settle(1000);
        // The web view sits inside the screen's refreshable wrapper and is reached through
        // getWebView.
        android.webkit.WebView list = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) main.findViewById(R.id.attend_schedule_webview)).getWebView();
        // atd1 links carry their values as path segments, here the work number and the date,
        // rather than as JSON.
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "servicejdc://PunchDetail/4001/2026-01-05"));
        Activity detail = openNext();
        assertTrue(String.valueOf(detail), detail instanceof com.zallalio.servicejdc.app.attend.attend_schedule_detail);
        driver.settle(1500);
        // The detail asked the Backend for the punch by work id, taken from the link's first
        // segment.
        assertEquals("4001", backend.last("GetPunchDetail").form.get("work_id"));
        // The title shows the link's second segment, here the date.
        assertEquals("2026-01-05", ((TextView) detail.findViewById(R.id.include_head_bar_tvHeadTitle)).getText().toString());

        // The detail page's reply link for the check-in opens the note screen.
        android.webkit.WebView page = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) detail.findViewById(R.id.attend_schedule_detail_webview)).getWebView();
        // The reply link for the check-in: the work number, then in for the direction.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "servicejdc://PunchReply/4001/in"));
        Activity note = openNext();
        assertTrue(String.valueOf(note), note instanceof com.zallalio.servicejdc.app.attend.attend_schedule_detail_sendmsg);
        driver.settle(500);
        ((android.widget.EditText) note.findViewById(R.id.attend_schedule_detail_sendmsg_edtReason)).setText("Stuck in traffic");
        note.findViewById(R.id.attend_schedule_detail_sendmsg_btnFinish).performClick();
        driver.settle(1500);

        // atd1 sends the note with the GetAbnormalworkUser API, while atd2 sends replies with
        // tc_atd_UpdAbnormalworkUser.
        Backend.Request sent = backend.last("GetAbnormalworkUser");
        assertNotNull("the note was sent", sent);
        assertEquals("4001", sent.form.get("work_id"));
        assertEquals("in", sent.form.get("type"));
        assertEquals(note.getString(R.string.attend_schedule_detail_reply_finish), ShadowToast.getTextOfLatestToast());
        assertTrue("the note screen closes", note.isFinishing());
        JsonObject work = null;
        for (com.google.gson.JsonElement w : backend.data().getAsJsonArray("atd_works")) {
            if (w.getAsJsonObject().get("work_sn").getAsInt() == 4001) work = w.getAsJsonObject();
        }
        // The Backend stored the note's text as the first reply of work 4001.
        assertEquals("Stuck in traffic", work.getAsJsonArray("abnormal_replies").get(0).getAsJsonObject().get("desc").getAsString());
    }
    /**
     * Sends a note with a camera photo, then reopens the punch's detail and checks that the
     * downloaded photo has the same bytes that were uploaded.
     */
    @Test
    public void atd1NotesPhotoIsShownWhenThePunchsDetailReopens() throws Exception {
        AppDriver.placeDeviceAt(HQ_LAT, HQ_LNG);
        com.zallalio.servicejdc.app.attend.attend_main main = openAtd1();
        main.findViewById(R.id.include_attend_bar_btnHist).performClick();
        driver.settle(1000);
        android.webkit.WebView list = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) main.findViewById(R.id.attend_schedule_webview)).getWebView();
        // Opens the detail of work 4001 from the history page, as the user would.
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "servicejdc://PunchDetail/4001/2026-01-05"));
        Activity detail = openNext();
        driver.settle(1500);
        android.webkit.WebView page = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) detail.findViewById(R.id.attend_schedule_detail_webview)).getWebView();
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "servicejdc://PunchReply/4001/in"));
        Activity note = openNext();
        driver.settle(500);

        // The user adds a photo taken with the camera to the note.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The gap after the screen's first tap, so the image tap is not taken as a double tap.
        driver.settle(1100);
        // (without the album permission the camera opens at once)
        note.findViewById(R.id.include_add_image_ivAddImg).performClick();
        driver.settle(200);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(note).getNextStartedActivityForResult();
        // Other started intents are skipped until the image capture one is reached. If none is
        // found, camera ends null.
        while (camera != null && !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction())) {
            camera = shadowOf(note).getNextStartedActivityForResult();
        }
        assertNotNull("the camera opens", camera);
        // The app's output Uri, where the JPEG bytes are registered as the camera's picture.
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(note.getContentResolver()).registerInputStream(output, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // RESULT_OK with no data, as a camera that wrote to the output Uri returns.
        shadowOf(note).receiveResult(camera.intent, Activity.RESULT_OK, null);
        driver.settle(1500);
        ((android.widget.EditText) note.findViewById(R.id.attend_schedule_detail_sendmsg_edtReason)).setText("The ticket of the late bus");
        note.findViewById(R.id.attend_schedule_detail_sendmsg_btnFinish).performClick();
        // Waits up to eight seconds for the note itself, which is sent after the photo.
        driver.waitFor(() -> backend.last("GetAbnormalworkUser") != null, 8000);
        // The photo was uploaded as its own request, and its file_id is checked in the note's
        // data.
        Backend.Request photo = backend.last("tc_atd_SentAbnormalReplyAtt");
        assertNotNull("the photo was sent: " + ShadowToast.getTextOfLatestToast(), photo);
        String fileId = photo.form.get("file_id");
        // The note's data names the uploaded photo's file id, linking the photo to the reply.
        assertTrue(backend.last("GetAbnormalworkUser").form.get("data"), backend.last("GetAbnormalworkUser").form.get("data").contains(fileId));
        // The note screen closes once both sends are done.
        driver.waitFor(note::isFinishing, 3000);

        // The detail opened again lists the photo, and its link shows it, downloaded from the server.
        detail.finish();
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "servicejdc://PunchDetail/4001/2026-01-05"));
        Activity again = openNext();
        driver.settle(1500);
        page = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) again.findViewById(R.id.attend_schedule_detail_webview)).getWebView();
        // The image link for the check-in photo: the file id, then in for the direction.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "servicejdc://LoadImage/" + fileId + "/in"));
        driver.waitFor(() -> backend.last("GetAttachFile") != null, 5000);
        assertEquals(fileId, backend.last("GetAttachFile").form.get("file_id"));
        // imageFilePath is filled once the download has been written to a file. An unset field
        // reads as an empty string through fieldOrEmpty.
        driver.waitFor(() -> !"".equals(fieldOrEmpty(again, "imageFilePath")), 5000);
        byte[] shown = java.nio.file.Files.readAllBytes(new java.io.File(fieldOrEmpty(again, "imageFilePath")).toPath());
        // The uploaded bytes and the shown file must be equal, byte for byte.
        assertTrue("the photo sent is the photo shown", java.util.Arrays.equals(backend.file(photo.form, "file"), shown));
    }

    /**
     * Reads a field like field does, but returns an empty string for null and rethrows any failure
     * as an IllegalStateException, so a wait's condition can call it directly.
     */
    private static String fieldOrEmpty(Object owner, String name) {
        try {
            Object value = field(owner, name);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void atd1ManagerAgreesToALatePunchFromItsDetail() throws Exception {
        // The device is placed at the head office before atd1 opens, as in the note tests.
        AppDriver.placeDeviceAt(HQ_LAT, HQ_LNG);
        // The manager account, which sees the other user's late punch and the audit link.
        com.zallalio.servicejdc.app.attend.attend_main main = openAtd1("bob", "bob123");
        main.findViewById(R.id.include_attend_bar_btnHist).performClick();
        driver.settle(1000);
        // Alice's late punch of 2026-01-05 on the abnormal punches page.
        android.webkit.WebView list = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) main.findViewById(R.id.attend_schedule_webview)).getWebView();
        // For the manager, the link's second segment is the user's name, percent-encoded. The
        // title below shows it decoded.
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "servicejdc://PunchDetail/4001/Alice%20Chen"));
        Activity detail = openNext();
        driver.settle(1500);
        assertEquals("Alice Chen", ((TextView) detail.findViewById(R.id.include_head_bar_tvHeadTitle)).getText().toString());

        android.webkit.WebView page = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) detail.findViewById(R.id.attend_schedule_detail_webview)).getWebView();
        // The audit link for the check-in punch of work 4001.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "servicejdc://PunchAudit/4001/in"));
        Activity audit = openNext();
        assertTrue(String.valueOf(audit), audit instanceof com.zallalio.servicejdc.app.attend.attend_schedule_detail_sendmsg);
        driver.settle(500);
        // Agreeing needs a comment.
        audit.findViewById(R.id.attend_schedule_detail_sendmsg_btnFinish).performClick();
        driver.settle(300);
        // An empty comment is refused with the same toast as an empty reply, and nothing is sent.
        assertEquals(audit.getString(R.string.schedule_note_msg_content_nodata), ShadowToast.getTextOfLatestToast());
        assertNull(backend.last("GetAbnormalwork"));
        // (a tap within a second of the last one counts as a double tap)
        driver.settle(1100);
        ((android.widget.EditText) audit.findViewById(R.id.attend_schedule_detail_sendmsg_edtReason)).setText("Traffic jam confirmed");
        audit.findViewById(R.id.attend_schedule_detail_sendmsg_btnFinish).performClick();
        driver.settle(1500);

        // atd1 sends the audit with the GetAbnormalwork API, while atd2 sends it with
        // tc_atd_UpdAbnormalwork.
        Backend.Request sent = backend.last("GetAbnormalwork");
        assertNotNull("the audit was sent", sent);
        assertEquals("4001", sent.form.get("work_id"));
        assertEquals("in", sent.form.get("type"));
        assertEquals(audit.getString(R.string.attend_schedule_detail_check_finish), ShadowToast.getTextOfLatestToast());
        assertTrue("the audit screen closes", audit.isFinishing());
        JsonObject work = null;
        for (com.google.gson.JsonElement w : backend.data().getAsJsonArray("atd_works")) {
            if (w.getAsJsonObject().get("work_sn").getAsInt() == 4001) work = w.getAsJsonObject();
        }
        JsonObject kept = work.getAsJsonArray("abnormal_audits").get(0).getAsJsonObject();
        // Agreeing is stored as status 2, with the manager's comment. Sending back in atd2 was
        // stored as status 1.
        assertEquals("2", kept.get("status").getAsString());
        assertEquals("Traffic jam confirmed", kept.get("comment").getAsString());
    }

    @Test
    public void atd1HistoryPagesLinkToAnotherHostOpensOutsideTheApp() throws Exception {
        // Opens atd1 as the default user and shows the history page.
        com.zallalio.servicejdc.app.attend.attend_main main = openAtd1();
        main.findViewById(R.id.include_attend_bar_btnHist).performClick();
        driver.settle(1000);
        android.webkit.WebView page = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) main.findViewById(R.id.attend_schedule_webview)).getWebView();
        // The page's agent holds the login token: a link to the server stays in the page, one to another host leaves the app.
        assertTrue(!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, System.getProperty("jdc.URL") + "APPAPI/atd/x.aspx"));
        // A link to any other host returns true, because the app sends it out of the page.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/x"));
        Intent browser = driver.nextStarted(1000);
        // The link leaves the app as a plain view intent carrying the same address.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/x", browser.getDataString());
    }

    @Test
    public void atd1SchedulePagesLinkToAnotherHostOpensOutsideTheApp() throws Exception {
        com.zallalio.servicejdc.app.attend.attend_main main = openAtd1();
        main.findViewById(R.id.include_attend_bar_btnSchedule).performClick();
        driver.settle(1000);
        android.webkit.WebView page = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) main.findViewById(R.id.attend_schedule_webview)).getWebView();
        assertTrue(!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, System.getProperty("jdc.URL") + "APPAPI/atd/x.aspx"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://other.example/x"));
        Intent browser = driver.nextStarted(1000);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/x", browser.getDataString());
    }

    @Test
    public void punchPhotoDownloadedAfterTheUserMovedToTheNextPhotoIsNotTakenForIt() throws Exception {
        Activity list = openRecordPage(com.zallalio.servicejdc.app.dymicnode.NodeUtility.emFunctionNode.atd2_rchk);
        tapPageLink(list, "PunchDetailAtd", "{\"work_sn\":\"4001\",\"user_sn\":\"1001\",\"class_sn\":\"1\",\"working_date\":\"2026-01-05\"}");
        Activity detail = openNext();
        driver.settle(500);
        // The punch's two photos: the first is on the server, the second (AF2002) is not.
        android.webkit.WebView web = webViewOf(detail.getWindow().getDecorView());
        // The link names the photo to show twice, then the encoded JSON list of all the punch's
        // photo ids.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "servicejdc://LoadImageAtd/AF2001/AF2001/" + java.net.URLEncoder.encode("[\"AF2001\",\"AF2002\"]", "UTF-8")));
        // The user moves to the second photo while the first still downloads.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.schedule_note_imageview_ivNext).performClick();
        // Waits for two downloads: the first photo's, and the second photo's attempt.
        driver.waitFor(() -> backend.received().stream().filter(r -> r.api.equals("GetAttachFile")).count() == 2, 8000);
        // Lets a late answer for the first photo arrive before the screen's state is read.
        driver.settle(1000);
        // currentAttachment is the detail screen's private record of the photo being shown.
        com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt shown = (com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt) field(detail, "currentAttachment");
        assertEquals("AF2002", shown.getFile_id());
        // The second photo is still marked N, because the first photo's finished download was not
        // taken as the second's.
        assertEquals("the second photo is not downloaded", "N", shown.getApp_is_download());
    }

    @Test
    public void atd1PunchPhotoDownloadedAfterTheUserMovedToTheNextPhotoIsNotTakenForIt() throws Exception {
        // The punch-in of work 4001 came with two photos: the first is on the server, the second (AF2002) is not.
        backend.data().getAsJsonArray("atd_punches").add(JsonParser.parseString(
                "{\"work_sn\": 4001, \"type\": \"clock_in\", \"photos\": [\"AF2001\", \"AF2002\"]}"));
        com.zallalio.servicejdc.app.attend.attend_main main = openAtd1();
        main.findViewById(R.id.include_attend_bar_btnHist).performClick();
        driver.settle(1000);
        android.webkit.WebView list = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) main.findViewById(R.id.attend_schedule_webview)).getWebView();
        assertTrue(shadowOf(list).getWebViewClient().shouldOverrideUrlLoading(list, "servicejdc://PunchDetail/4001/2026-01-05"));
        Activity detail = openNext();
        driver.settle(1500);
        android.webkit.WebView page = ((com.zallalio.servicejdc.app.widget.RefreshableWebView) detail.findViewById(R.id.attend_schedule_detail_webview)).getWebView();
        // The atd1 image link names one file and the direction. The other photos of the punch come
        // from the seeded punches.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "servicejdc://LoadImage/AF2001/in"));
        // The user moves to the second photo while the first still downloads.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.schedule_note_imageview_ivNext).performClick();
        driver.waitFor(() -> backend.received().stream().filter(r -> r.api.equals("GetAttachFile")).count() == 2, 8000);
        driver.settle(1000);
        // The atd1 detail screen keeps the shown photo in a field named currentAttach, not
        // currentAttachment.
        com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt shown = (com.zallalio.servicejdc.app.info.item.ItemTraceNoteAtt) field(detail, "currentAttach");
        assertEquals("AF2002", shown.getFile_id());
        // As in the atd2 case, the second photo stays marked as not downloaded.
        assertEquals("the second photo is not downloaded", "N", shown.getApp_is_download());
    }
    //endregion
}
