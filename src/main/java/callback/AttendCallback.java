/*
 * One no-argument signal that a screen's set-up step has finished its work.
 */
package callback;

/**
 * Told by a screen's own set-up step that it has finished, so the screen can go on with the work
 * that waited for it (schedule_detail starts the NFC scan once initializeNFC is done).
 */
public interface AttendCallback {
    void onComplete();
}
