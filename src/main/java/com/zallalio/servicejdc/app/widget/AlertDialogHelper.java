/*
 * Shows dialogs on the UI thread of the activity held in context. Each show method wraps its
 * arguments and this helper in a Runnable and posts it with runOnUiThread. There are four
 * Runnables: a one-button alert, a two-button confirm, and two custom permission layouts. The
 * Runnables and their click listeners read the shared listener and context fields directly. They
 * set dialogShowing to true once a dialog is up, and most button listeners clear it again. With a
 * listener set, button presses are reported through DialogCallback; without one, a close button
 * may finish the activity itself.
 */
package com.zallalio.servicejdc.app.widget;

import android.app.Activity;
import android.content.Context;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

/**
 * Helper class for showing a dialog
 */
public class AlertDialogHelper {
    public static final String TAG = AlertDialogHelper.class.getSimpleName();
    /**
     * Read by the click listeners at click time rather than when the dialog is built, so a
     * listener set after showing is still the one called.
     */
    DialogCallback listener;
    /**
     * Must be an Activity: every show method casts it to post to the UI thread, and the close
     * listeners cast it to finish it.
     */
    Context context;
    /**
     * Set after any of the dialogs is shown. Only showPermissionMessageDialog checks it, so it can
     * refuse to open a second dialog.
     */
    public boolean dialogShowing = false;

    public enum MessageType {
        no_type, alert, info, email, map, dialer
    }

    public AlertDialogHelper(Context context) {

        this.context = context;
    }

    public void setDialogListener(DialogCallback list) {
        this.listener = list;
    }

    // Show a confirmation dialog with custom OK, Cancel
    public void showConfirmDialog(String title, String message,
                                  boolean closeActivity, MessageType type, String btnOk,
                                  String btnCancel) {

        ((Activity) context).runOnUiThread(
                new ConfirmRunnable(this, title, message, type, btnOk, btnCancel, closeActivity)
        );
    }

    /**
     * Passes an empty button text, which AlertRunnable replaces with the btnSure string.
     */
    public void showMessageDialog(String title, String message,
                                  boolean closeActivity, MessageType type) {

        showAlertDialog(title, message, closeActivity, type, "");
    }

    // Show a info dialog.
    public void showAlertDialog(String title, String message,
                                boolean closeActivity, MessageType type, String buttonText) {

        ((Activity) context).runOnUiThread(
                new AlertRunnable(this, title, message, type, buttonText, closeActivity)
        );
    }

    /**
     * isPermaDenied becomes the runnable's showCancel flag, which adds the settings hint and the
     * settings button. permissions is a delimited list that the runnable turns into message lines.
     */
    public void showPermissionMessageDialog(String title, String permissions, boolean closeActivity, boolean isPermaDenied) {
        TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showPermissionMessageDialog");
        // While any helper dialog is marked open, this call only traces and shows nothing.
        if (dialogShowing) {
            TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "showPermissionMessageDialog isDialogShowing");
        } else {
            ((Activity) context).runOnUiThread(
                    new PermissionMessageRunnable(this, permissions, title, isPermaDenied, closeActivity)
            );
        }
    }

    /**
     * Unlike the message variant, this skips the dialogShowing check and shows the title and
     * message exactly as given.
     */
    public void showPermissionDialog(String title, String message, boolean closeActivity, boolean isPermaDenied) {
        ((Activity) context).runOnUiThread(
                new PermissionRunnable(this, isPermaDenied, title, message, closeActivity)
        );
    }

    /**
     * DialogClose receives the closeActivity flag of the dialog that closed, so finishing is left
     * to the receiver. DialogConfrom is called only by the confirm dialog's positive button.
     */
    public interface DialogCallback {
        public void DialogClose(boolean closeActivity);

        public void DialogConfrom();
    }

    /**
     * This method and the next three are plain aliases of showMessageDialog, so all of them get
     * the default button text.
     */
    public void showAlert(String title, String message, boolean closeActivity, MessageType type) {
        showMessageDialog(title, message, closeActivity, type);
    }

    public void showAlertMessage(String title, String message, boolean closeActivity, MessageType type) {
        showMessageDialog(title, message, closeActivity, type);
    }

    public void showDialog(String title, String message, boolean closeActivity, MessageType type) {
        showMessageDialog(title, message, closeActivity, type);
    }

    public void showMessage(String title, String message, boolean closeActivity, MessageType type) {
        showMessageDialog(title, message, closeActivity, type);
    }

    /**
     * This method and the next one forward to showPermissionMessageDialog, so they share its
     * dialogShowing check.
     */
    public void showPermissionAlert(String title, String permissions, boolean closeActivity, boolean isPermaDenied) {
        showPermissionMessageDialog(title, permissions, closeActivity, isPermaDenied);
    }

    public void showPermissionDeniedDialog(String title, String permissions, boolean closeActivity, boolean isPermaDenied) {
        showPermissionMessageDialog(title, permissions, closeActivity, isPermaDenied);
    }

    public interface DialogListener extends DialogCallback {
    }
}
