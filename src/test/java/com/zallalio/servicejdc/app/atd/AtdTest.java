package com.zallalio.servicejdc.app.atd;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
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
    private static final double FAR_LAT = 25.043000;

    private Backend backend;
    private AppDriver driver;
    private TimeZone zone;

    @Before
    public void start() throws Exception {
        zone = TimeZone.getDefault();
        // The seeded group keeps UTC time; the device is set to the same zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        backend = Backend.start();
        driver = new AppDriver();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    @After
    public void stop() {
        backend.close();
        TimeZone.setDefault(zone);
    }

    //region helpers
    /** The device's position, as the host's location service reports it. */
    private static void placeDeviceAt(double lat, double lng) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
    }

    /** The visible text view showing a text, or null. */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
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

    /** Taps the item showing a text (the text itself or the nearest clickable view holding it). */
    private static void tapText(Activity screen, String text) {
        tapText(screen, screen.getWindow().getDecorView(), text);
    }

    private static void tapText(Activity screen, View root, String text) {
        View view = findText(root, text);
        assertNotNull("\"" + text + "\" is shown: " + AppDriver.visibleTexts(screen), view);
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** Opens the screen the current one starts next. */
    private Activity openNext() {
        Intent next = driver.nextStarted(5000);
        // Intents the app hands to the system (no component of the app) are passed over.
        while (next != null && next.getComponent() == null) next = driver.nextStarted(2000);
        assertNotNull("a screen is started", next);
        return driver.open(next);
    }

    private atd_add_page openAtd2() {
        Activity first = driver.logIn("DEMO", "alice", "alice123");
        // The first node's bottom bar is built before the login and is not rebuilt after it (the
        // attendance item is missing there), so the intent its attendance item starts is opened.
        Intent intent = new Intent(first, atd_add_page.class);
        intent.putExtra("BUNDLE_REQUEST_CODE", 110);
        intent.putExtra("BUNDLE_NODE_CODE", "mesg|atd2");
        intent.putExtra("BUNDLE_NODE_FUNC_CODE", "atd2");
        Activity screen = driver.open(intent);
        assertTrue(String.valueOf(screen), screen instanceof atd_add_page);
        driver.settle(1500);
        return (atd_add_page) screen;
    }

    /** The row views of a list view. */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, 1600);
        return list.getAdapter().getView(position, null, list);
    }

    private static JsonObject sentPunch(Backend.Request request) {
        return JsonParser.parseString(request.form.get("data")).getAsJsonObject();
    }
    //endregion

    //region atd2: punching from the bottom-bar attendance screen
    @Test
    public void atd2PunchesInAndOutAtTheUsersLocation() {
        placeDeviceAt(HQ_LAT, HQ_LNG);
        atd_add_page page = openAtd2();

        assertNotNull(backend.last("tc_atd_GetCurrentSchedule"));
        assertTrue(AppDriver.visibleTexts(page).contains("Punch in at Demo HQ"));
        ListView list = page.findViewById(R.id.atd_add_page_lvSchedule);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("Head office - Day shift", ((TextView) row.findViewById(R.id.atd_add_page_item_tvClass)).getText().toString());

        row.findViewById(R.id.atd_add_page_item_btnCheckin).performClick();
        driver.settle(1500);

        Backend.Request punch = backend.last("tc_atd_SendPunchData");
        assertNotNull("the punch was sent", punch);
        assertEquals("clock_in", punch.form.get("type"));
        JsonObject data = sentPunch(punch);
        assertEquals("25.033000", data.get("work_addr_lat").getAsString());
        assertEquals("121.565400", data.get("work_addr_lng").getAsString());
        assertEquals("Demo HQ", data.get("work_loc_name").getAsString());
        assertEquals(page.getString(R.string.attend_add_finish), ShadowToast.getTextOfLatestToast());

        // The schedule is loaded again and shows the check-in time; then the punch out.
        View reloaded = row(list, 0);
        String checkin = ((TextView) reloaded.findViewById(R.id.atd_add_page_item_tvCheckin)).getText().toString();
        assertTrue(checkin, checkin.startsWith(data.get("work_dttm").getAsString().substring(0, 10)));
        reloaded.findViewById(R.id.atd_add_page_item_btnCheckoff).performClick();
        driver.settle(1500);
        assertEquals("clock_out", backend.last("tc_atd_SendPunchData").form.get("type"));
        String checkoff = ((TextView) row(list, 0).findViewById(R.id.atd_add_page_item_tvCheckoff)).getText().toString();
        assertTrue(checkoff, !checkoff.equals(page.getString(R.string.attend_add_no_checkout)));
    }

    @Test
    public void atd2WithoutAPositionSendsNoPunch() {
        atd_add_page page = openAtd2();
        ListView list = page.findViewById(R.id.atd_add_page_lvSchedule);
        row(list, 0).findViewById(R.id.atd_add_page_item_btnCheckin).performClick();
        driver.settle(500);

        assertEquals(page.getString(R.string.atd_add_page_no_location), ShadowToast.getTextOfLatestToast());
        assertNull(backend.last("tc_atd_SendPunchData"));
    }
    //endregion
}
