/*
 * Lets tests drive the app screen by screen under Robolectric. The constructor resets the static
 * state AppBaseActivity keeps across activities. open and back then keep two stacks in step, the
 * activities and their controllers, with current always the top one. Nearly every step ends in
 * settle, which idles the main looper in a real-time loop so that work posted from background
 * threads gets delivered. nextStarted, followUntil and the dialog helpers build on settle to wait
 * for the next screen or dialog; tests call launch or logIn first, then follow or inspect whatever
 * becomes current.
 */
package com.zallalio.servicejdc.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would see it under Robolectric: starts an activity, lets the main looper
 * and the app's background tasks run, and follows the activity the current screen starts.
 */
public class AppDriver {
    /**
     * The top of screens, set by open and back; null once back pops the last screen.
     */
    public Activity current;

    /**
     * Each driver starts as a new process of the app: the screens' process-wide flags are reset.
     * The user has allowed the permissions the app asks for. The device has a WebView.
     */
    public AppDriver() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(android.content.pm.PackageManager.FEATURE_WEBVIEW, true);
        android.content.pm.PackageInfo webViewPackage = new android.content.pm.PackageInfo();
        webViewPackage.packageName = "com.google.android.webview";
        org.robolectric.shadows.ShadowWebView.setCurrentWebViewPackage(webViewPackage);
        // Granted up front, so permission checks pass. A request a screen still makes is answered
        // in nextStarted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.POST_NOTIFICATIONS, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_MEDIA_IMAGES, android.Manifest.permission.READ_MEDIA_VIDEO);
        // Static fields of AppBaseActivity, each paired with the value it gets at a fresh start. A
        // name that no longer exists throws NoSuchFieldException, which the constructor turns into
        // an IllegalStateException.
        Object[][] processState = {
                {"isJobSend", false}, {"isJobLoad", false}, {"timer_process", null}, {"isRunReLogin", false},
                {"isLoginSucc", false}, {"isGoLogin", false}, {"isCheckVersion", false}, {"sCanAttachFile", ""},
                {"isPwRemindShown", false}, {"isRunResume", true}, {"globalJobSend", ""},
                {"timeBaseline", null}, {"lastTimeCheckResult", null}};
        try {
            // The last process's timers end with it; one only dropped would run its rounds into this one.
            if (com.zallalio.servicejdc.app.app.AppBaseActivity.timer_process != null) com.zallalio.servicejdc.app.app.AppBaseActivity.timer_process.stop();
            // The form sender's timer is a private static field reached by reflection; it is
            // stopped before being dropped.
            java.lang.reflect.Field formTimer = com.zallalio.servicejdc.app.report.util.SentFormData.class.getDeclaredField("timer_process");
            formTimer.setAccessible(true);
            if (formTimer.get(null) != null) ((com.zallalio.servicejdc.app.utilities.RepeatingTimer) formTimer.get(null)).stop();
            formTimer.set(null, null);
            for (Object[] field : processState) {
                java.lang.reflect.Field f = com.zallalio.servicejdc.app.app.AppBaseActivity.class.getDeclaredField((String) field[0]);
                f.setAccessible(true);
                f.set(null, field[1]);
            }
            // These static collections are emptied in place, so entries left by an earlier driver
            // are gone while each field keeps the same object.
            for (String collection : new String[]{"lstLoadingDialog", "setLoadServerData"}) {
                java.lang.reflect.Field f = com.zallalio.servicejdc.app.app.AppBaseActivity.class.getDeclaredField(collection);
                f.setAccessible(true);
                ((java.util.Collection<?>) f.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher activity of the manifest. */
    public Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return open(launcher);
    }

    /** The screens opened so far, the current one last. */
    private final java.util.ArrayDeque<Activity> screens = new java.util.ArrayDeque<>();
    /**
     * Pushed and popped together with screens, so both tops always belong to the same activity.
     */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> controllers = new java.util.ArrayDeque<>();

    /** Creates, starts and resumes the activity an intent names. */
    public Activity open(Intent intent) {
        try {
            // An explicit component is used as it is. An implicit intent is resolved against the
            // package manager, and one that no activity answers throws.
            android.content.ComponentName component = intent.getComponent() != null ? intent.getComponent()
                    : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            if (component == null) throw new IllegalStateException("no screen of the app handles " + intent);
            // Class.forName fails for an activity outside the test's class path; the failure
            // surfaces as an IllegalStateException.
            Class<? extends Activity> cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> under = controllers.peek();
            // As Android does, the covered screen pauses first; a screen that is already finishing
            // is left as it is.
            if (under != null && !under.get().isFinishing()) under.pause();
            // setup runs create, start, post-create and resume, and makes the window visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            current = controller.get();
            screens.push(current);
            controllers.push(controller);
            // Lets what the new screen posts while starting up run before the caller looks at it.
            settle(200);
            return current;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * When the current screen has finished, goes back to the screen under it, handing it the
     * result the finished screen set (as Android does for a screen started for a result); the
     * finished screen is then destroyed.
     */
    public Activity back() {
        // The stack must not be empty, because pop throws on an empty deque.
        Activity finished = screens.pop();
        ActivityController<? extends Activity> finishedController = controllers.pop();
        finishedController.pause();
        Activity under = screens.peek();
        if (under != null) {
            // Consumes the intent the screen under recorded when it started the finished one, so
            // nextStarted does not see it again. Without one, the finished screen's own intent is
            // used.
            Intent started = shadowOf(under).getNextStartedActivity();
            org.robolectric.shadows.ShadowActivity shadow = shadowOf(finished);
            if (started == null) started = finished.getIntent();
            // As Android does: the result first, then the screen under comes back to the front.
            shadowOf(under).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
            // After the pop, this is the controller of the screen under.
            controllers.peek().resume();
        }
        // As Android does: the finished screen stops and is destroyed once the one under shows.
        finishedController.stop().destroy();
        current = under;
        settle(300);
        return current;
    }

    /**
     * Logs in as a user would from the start: the welcome pages, the first node's screen, the
     * login screen; then back on the first node's screen with the login's result. Returns it.
     */
    public Activity logIn(String company, String user, String password) {
        launch();
        bastogne_login login = followUntil(bastogne_login.class, 4);
        if (login == null) throw new AssertionError("the login screen did not open");
        ((android.widget.EditText) login.findViewById(R.id.bastogne_login_edtCompID)).setText(company);
        ((android.widget.EditText) login.findViewById(R.id.bastogne_login_edtUID)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.bastogne_login_edtUPW)).setText(password);
        login.findViewById(R.id.bastogne_login_btnLogin).performClick();
        // Polls in 100 ms steps for up to 15 s; the login counts as done once its screen is
        // finishing.
        long end = System.currentTimeMillis() + 15000;
        while (!login.isFinishing() && System.currentTimeMillis() < end) settle(100);
        if (!login.isFinishing()) throw new AssertionError("the login did not finish");
        // Pops the login screen and hands its result to the screen under, which is returned.
        return back();
    }

    /** Runs the main looper and waits for background work for up to the given time. */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs at least once, even for 0 ms. The 20 ms sleeps let background threads post their
        // results, and the final idle delivers what they posted during the last sleep. Time is
        // measured on the wall clock, not Robolectric's clock.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to the given time for the app to start another activity, and returns its intent. */
    public Intent nextStarted(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // Starts made from the current activity are checked first, then those made through the
            // application context.
            Intent next = current != null ? shadowOf(current).getNextStartedActivity() : null;
            if (next == null) next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A permission request is not a screen: it is granted, and the loop looks again at
            // once.
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                allowRequestedPermissions();
                continue;
            }
            // The deadline is checked only after a look, so even 0 ms gives one poll; at the
            // deadline null is returned.
            if (next != null || System.currentTimeMillis() > end) return next;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait with null and keeps the interrupt flag set.
                return null;
            }
        }
    }

    /**
     * On the welcome screen, taps the shown intro page (as a user pages through the first-run
     * pages) until the app starts another screen; returns that screen's intent, or null.
     */
    public Intent tapThroughWelcome() {
        // At most 10 taps; the loop also stops as soon as current is no longer the welcome screen.
        for (int page = 0; page < 10 && current instanceof bastogne_wellcome; page++) {
            // The first run's intro pages wait for taps; a single page may go on by itself.
            androidx.viewpager.widget.ViewPager intro = current.findViewById(R.id.bastogne_wellcome_vpViewpager);
            boolean isIntro = intro.getAdapter() != null && intro.getAdapter().getCount() > 1;
            // Only a first page that is not a multi-page intro gets 3 s to move on by itself. An
            // adapter with 1 page waits 3000 ms on page 0, while later pages and intros wait 100
            // ms before the tap.
            Intent next = nextStarted(page == 0 && !isIntro ? 3000 : 100);
            if (next != null) return next;
            androidx.viewpager.widget.ViewPager pager = current.findViewById(R.id.bastogne_wellcome_vpViewpager);
            View shown = pager.getChildAt(pager.getCurrentItem());
            // Uses the child at the current item's index, falling back to the first child when
            // that index has none; the page's first child takes the tap.
            ViewGroup pageView = (ViewGroup) (shown != null ? shown : pager.getChildAt(0));
            pageView.getChildAt(0).performClick();
            settle(100);
        }
        // After the taps, waits once more, for up to 3 s, for a screen to start.
        return nextStarted(3000);
    }

    /**
     * Follows the activities the app starts, screen by screen, until one of the given class opens;
     * returns it, or null when the app stops starting screens first.
     */
    public <T extends Activity> T followUntil(Class<T> target, int maxScreens) {
        // maxScreens bounds the number of screens opened, not the time: each step may wait 15 s,
        // or longer on the welcome pages.
        for (int i = 0; i < maxScreens && !target.isInstance(current); i++) {
            Intent next = current instanceof bastogne_wellcome ? tapThroughWelcome() : nextStarted(15000);
            if (next == null) return null;
            open(next);
        }
        // Also null when, after maxScreens steps, the last opened screen is of another class.
        return target.isInstance(current) ? target.cast(current) : null;
    }

    /** Waits until a dialog is showing and returns its message, or null. */
    public String dialogMessage(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle(50);
            // the newest message dialog that shows, past any loading dialog a background call opened
            List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
            // Checked newest first. ProgressDialog is an AlertDialog subclass, so it has to be
            // skipped before the AlertDialog check.
            for (int i = shown.size() - 1; i >= 0; i--) {
                android.app.Dialog dialog = shown.get(i);
                if (dialog instanceof android.app.ProgressDialog || !dialog.isShowing()) continue;
                if (dialog instanceof android.app.AlertDialog) {
                    CharSequence message = shadowOf((android.app.AlertDialog) dialog).getMessage();
                    // A dialog without a message gives an empty string, which keeps a shown dialog
                    // apart from no dialog (null).
                    return message == null ? "" : message.toString();
                }
                // AppCompat dialogs are not android.app.AlertDialog, so the message is read from
                // the view with the platform message id.
                if (dialog instanceof androidx.appcompat.app.AlertDialog) {
                    TextView text = dialog.findViewById(android.R.id.message);
                    return text == null ? "" : text.getText().toString();
                }
            }
        }
        // Null only after the whole wait found no shown message dialog; shown dialogs of other
        // types are passed over.
        return null;
    }

    /**
     * Waits until the newest dialog other than a loading dialog shows (a background call may open
     * a loading dialog after it); returns it, or null.
     */
    public android.app.Dialog latestDialog(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            settle(50);
            List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                // Only the newest non-loading dialog counts. If it is no longer showing, the
                // search stops, so an older dialog still open under it is not returned.
                if (shown.get(i) instanceof android.app.ProgressDialog) continue;
                if (shown.get(i).isShowing()) return shown.get(i);
                break;
            }
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Waits until the newest dialog shows and holds the view of the given id; returns it, or null. */
    public android.app.Dialog dialogWith(int viewId, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            android.app.Dialog dialog = latestDialog(50);
            // Each round waits about 50 ms for the newest dialog and checks that it holds the
            // view; a dialog without the view keeps the wait going.
            if (dialog != null && dialog.findViewById(viewId) != null) return dialog;
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** Runs the main looper until the condition holds, for up to the given time. */
    public void waitFor(java.util.function.BooleanSupplier condition, long millis) {
        // The condition is checked before each round. On time-out this returns with the condition
        // still false, so the caller must check again.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) settle(50);
    }

    /** Runs the main looper until no loading dialog shows, for up to the given time. */
    public void settleUntilLoaded(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Runs at least one round, then stops as soon as no loading dialog shows.
            settle(50);
        } while (System.currentTimeMillis() < end && loadingShows());
    }

    private static boolean loadingShows() {
        // Any showing ProgressDialog counts, not only the newest one.
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    /** The user allows the permissions the current screen asked for (the host's dialog). */
    private void allowRequestedPermissions() {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        // Nothing is done when the screen made no request.
        if (request == null) return;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every
        // permission reads as allowed.
        int[] results = new int[request.requestedPermissions.length];
        // Called directly on the activity, as the host would call it after the user answers.
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** The texts of the visible text views of a screen, top to bottom. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, since its children are never
        // visited.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            // Empty text falls back to the hint in brackets: an empty field with hint Name gives
            // [Name].
            if (text != null && text.length() > 0) texts.add(text.toString());
            else if (tv.getHint() != null && tv.getHint().length() > 0) texts.add("[" + tv.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, parent before children, in child order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Draws the screen into a PNG file. */
    public static void savePicture(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A screen not yet laid out has width 0; 480 by 800 is used then.
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result of creating the folder is not checked; a failure shows up as the
        // FileOutputStream error.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The device's position, as the host's location service reports it. */
    public static void placeDeviceAt(double lat, double lng) {
        android.location.LocationManager manager = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers are enabled, so code that asks either one finds location on.
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10f);
        location.setTime(System.currentTimeMillis());
        // The fix is stamped with the current time and 10 m accuracy, and is delivered as the GPS
        // provider's latest location.
        shadowOf(manager).simulateLocation(location);
    }

    /** Taps the row of the shown list dialog whose text is the given one. */
    public void chooseInListDialog(String text) {
        android.app.Dialog dialog = dialogWith(R.id.fragment_dialog_list_lv_data, 5000);
        if (dialog == null) throw new AssertionError("a list dialog shows");
        android.widget.ListView rows = dialog.findViewById(R.id.fragment_dialog_list_lv_data);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // A fresh row is built for each item with no recycled view, so items need not be on
            // screen; the first row holding the text is clicked.
            View row = rows.getAdapter().getView(i, null, rows);
            if (hasText(row, text)) {
                rows.performItemClick(row, i, rows.getAdapter().getItemId(i));
                // Lets the click's effect run before returning.
                settle(500);
                return;
            }
        }
        throw new AssertionError("the dialog offers " + text);
    }

    /** Adds the texts the visible text views of a view tree show (rows of a list need not be laid out). */
    public static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Unlike collect, hints are left out, so empty fields add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Whether the view or one under it is a text view showing the text. */
    public static boolean hasText(View view, String text) {
        // contentEquals needs the whole text to match, so Save does not match Save all; spans in
        // the text are ignored.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
