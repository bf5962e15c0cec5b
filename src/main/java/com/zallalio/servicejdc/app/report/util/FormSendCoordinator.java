/*
 * Stops the same form submission from being sent twice at once. It keeps pipe-joined keys of sends
 * that have started but not finished, and one lock on a single shared instance guards them all.
 * Online sends call tryAcquireOnline before sending and releaseOnline afterwards, or drop keys in
 * bulk by carrier or all at once. Background resends run in rounds: tryStartBgRound opens a round
 * with empty sets, each item calls tryAcquireBg and then onBgFinish, and finishBgRound closes the
 * round. A background key that fails stays blocked until its round ends, so one round sends it at
 * most twice.
 */
package com.zallalio.servicejdc.app.report.util;

import com.zallalio.servicejdc.app.utilities.AppUtility;
import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * 表單送出協調器（Coordinator）
 */
public class FormSendCoordinator {

    private static final String TAG = "FormSendCoordinator";
    /**
     * The single shared instance; with the private constructor, every caller works on these same
     * sets, so a key held by one thread blocks all others.
     */
    public static final FormSendCoordinator SHARED = new FormSendCoordinator();

    /**
     * Monitor for every read and write of the flag, the round id and the three sets below, because
     * plain HashSets are not thread-safe on their own.
     */
    private final Object lock = new Object();

    // 背景補傳：同輪只能掃一次
    private boolean bgRoundRunning = false;
    /**
     * Holds the id of the open round, or empty when none is open; it is only written to logs and
     * never compared.
     */
    private String bgRoundId = "";

    // 背景補傳：本輪 in-flight key（已送出但尚未 success/fail 決策）
    private final Set<String> bgInFlight = new HashSet<>();

    // 背景補傳：本輪 blocked key（失敗後封鎖，避免同輪重複補傳）
    private final Set<String> bgBlockedThisRound = new HashSet<>();

    // 線上送出 key（單錘搥）
    private final Set<String> onlineInFlight = new HashSet<>();

    private FormSendCoordinator() { }

    // region ===== Utils =====

    private static String convNullString(String src) {
        // Turns null into empty text, so a null argument and an empty one build the same key, and
        // key fields never hold the text "null".
        return (src == null) ? "" : src;
    }

    /**
     * Matches a stored online key against one carrier on segments 1 to 6, so keys that differ only
     * in sendType or p7 all match. For example "A|J|1|F|2|R|x|y" matches jobAssign "J", jobSn "1",
     * formId "F", formSn "2", replyCode "R", p6 "x".
     */
    private boolean isSameOnlineCarrier(String key,
                                        String jobAssign, String jobSn, String formId,
                                        String formSn, String replyCode,
                                        String p6) {
        // key 規格：sendType|jobAssign|jobSn|formId|formSn|replyCode|p6|p7（sendType 與 p7 不比對）
        String[] seg = convNullString(key).split("\\|", -1);
        // The -1 limit keeps trailing empty segments, so "A|J|1|F|2|R||" still splits into 8
        // parts. A field that itself contains "|" gives more than 8 parts, and that key never
        // matches here.
        if (seg.length != 8) return false;

        return convNullString(jobAssign).equals(seg[1])
                && convNullString(jobSn).equals(seg[2])
                && convNullString(formId).equals(seg[3])
                && convNullString(formSn).equals(seg[4])
                && convNullString(replyCode).equals(seg[5])
                && convNullString(p6).equals(seg[6]);
    }

    /**
     * Joins the eight fields with "|", so buildKey(null, "J", "1", "F", "2", "R", null, null)
     * gives "|J|1|F|2|R||". The sets compare whole strings, so acquire and release must pass
     * identical values.
     */
    public String buildKey(String sendType, String jobAssign, String jobSn, String formId,
                           String formSn, String replyCode, String p6, String p7) {
        return String.format(Locale.US, "%s|%s|%s|%s|%s|%s|%s|%s",
                convNullString(sendType),
                convNullString(jobAssign),
                convNullString(jobSn),
                convNullString(formId),
                convNullString(formSn),
                convNullString(replyCode),
                convNullString(p6),
                convNullString(p7));
    }

    // endregion

    // region ===== Round =====

    public boolean tryStartBgRound(String roundId) {
        synchronized (lock) {
            // Only one round runs at a time; a second start is refused and logged with both ids,
            // and the running round's sets are left as they are.
            if (bgRoundRunning) {
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                        "[M-0003266][bg_round_start_skip] activeRound=" + bgRoundId + ",newRound=" + convNullString(roundId));
                return false;
            }

            bgRoundRunning = true;
            bgRoundId = convNullString(roundId);
            // Both sets are emptied so that keys blocked in an earlier round can be tried again in
            // this one.
            bgInFlight.clear();
            bgBlockedThisRound.clear();

            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][bg_round_start_ok] round=" + bgRoundId);
            return true;
        }
    }

    /**
     * Ends whatever round is running; the roundId argument is not compared with the stored id.
     * When no round is running, the call does nothing.
     */
    public void finishBgRound(String roundId) {
        synchronized (lock) {
            if (!bgRoundRunning) return;

            // Sizes are logged before the sets are cleared, so the log shows how many keys were
            // still in flight or blocked when the round closed.
            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][bg_round_finish] round=" + bgRoundId
                            + ",inFlight=" + bgInFlight.size()
                            + ",blocked=" + bgBlockedThisRound.size());

            bgRoundRunning = false;
            bgRoundId = "";
            bgInFlight.clear();
            bgBlockedThisRound.clear();
        }
    }

    // endregion

    // region ===== Online (單錘) =====

    public boolean tryAcquireOnline(String sendType,
                                    String jobAssign, String jobSn, String formId,
                                    String formSn, String replyCode,
                                    String p6, String p7,
                                    String logTag) {
        // The contains check and the add run under the same lock, so when two threads race on one
        // key only one of them gets true.
        synchronized (lock) {
            String key = buildKey(sendType, jobAssign, jobSn, formId, formSn, replyCode, p6, p7);
            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][" + logTag + "_try] key=" + key);

            if (onlineInFlight.contains(key)) {
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                        "[M-0003266][" + logTag + "_blocked] key=" + key);
                return false;
            }

            // The key stays here until releaseOnline or a clear method removes it; a caller that
            // got true and never releases keeps that send blocked.
            onlineInFlight.add(key);
            // The random token appears only in this log line and is not stored anywhere.
            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][" + logTag + "_exec] token=" + UUID.randomUUID().toString()
                            + ",key=" + key
                            + ",job_sn=" + convNullString(jobSn)
                            + ",form_id=" + convNullString(formId)
                            + ",form_sn=" + convNullString(formSn)
                            + ",reply_code=" + convNullString(replyCode));
            return true;
        }
    }

    /**
     * Rebuilds the key from the same eight values the matching tryAcquireOnline received; any
     * difference builds another key, and the original lock stays held.
     */
    public void releaseOnline(String message,
                              String sendType,
                              String jobAssign, String jobSn, String formId,
                              String formSn, String replyCode,
                              String p6, String p7,
                              String logTag) {
        synchronized (lock) {
            String key = buildKey(sendType, jobAssign, jobSn, formId, formSn, replyCode, p6, p7);
            // 無錯誤訊息即視為成功
            boolean isSuccess = AppUtility.isEmptyString(message);

            // Success is worked out only for the log lines; the key is removed whether or not the
            // message reports an error.
            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][" + logTag + "] status=" + isSuccess
                            + ",key=" + key
                            + ",job_assign=" + jobAssign
                            + ",job_sn=" + jobSn
                            + ",form_id=" + formId
                            + ",form_sn=" + formSn
                            + ",reply_code=" + replyCode
                            + ",err=" + message);

            // 線上不分 round：直接釋放 inFlight
            onlineInFlight.remove(key);

            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][" + logTag + "] key=" + key + ",success=" + isSuccess + ",reason=" + convNullString(message));
        }
    }

    /**
     * 清理該 carrier 的 online inFlight。
     */
    public void clearOnlineInFlightByCarrier(String jobAssign, String jobSn, String formId,
                                             String formSn, String replyCode,
                                             String p6, String message,
                                             String logTag) {
        synchronized (lock) {
            int removeCount = 0;
            // Removing through the iterator is what allows deletion while walking the set; calling
            // onlineInFlight.remove inside this loop would throw ConcurrentModificationException.
            for (Iterator<String> it = onlineInFlight.iterator(); it.hasNext(); ) {
                String key = it.next();
                if (isSameOnlineCarrier(key, jobAssign, jobSn, formId, formSn, replyCode, p6)) {
                    it.remove();
                    removeCount++;
                }
            }

            // Reports how many keys matched, which may be zero when no send for this carrier was
            // in flight.
            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][online_clear] caller=" + convNullString(logTag)
                            + ",reason=" + convNullString(message)
                            + ",scope=carrier"
                            + ",job_assign=" + convNullString(jobAssign)
                            + ",job_sn=" + convNullString(jobSn)
                            + ",form_id=" + convNullString(formId)
                            + ",cleared=" + removeCount);
        }
    }

    /**
     * 清空全部線上 in-flight 鎖。
     */
    public void clearOnlineInFlight(String message, String logTag) {
        synchronized (lock) {
            // The size is read before clearing so the log reports how many locks were dropped.
            int cleared = onlineInFlight.size();
            onlineInFlight.clear();

            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][online_clear] caller=" + convNullString(logTag)
                            + ",reason=" + convNullString(message)
                            + ",cleared=" + cleared);
        }
    }

    // endregion

    // region ===== Background (補傳) =====

    public boolean tryAcquireBg(String sendType,
                                String jobAssign, String jobSn, String formId,
                                String formSn, String replyCode,
                                String p6, String p7,
                                String logTag) {
        synchronized (lock) {
            String key = buildKey(sendType, jobAssign, jobSn, formId, formSn, replyCode, p6, p7);
            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][" + logTag + "_try] key=" + key);

            // A key already taken and not yet finished in this round is refused, so one item is
            // never resent by two workers at once.
            if (bgInFlight.contains(key)) {
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                        "[M-0003266][" + logTag + "_blocked] reason=inflight,key=" + key);
                return false;
            }

            if (bgBlockedThisRound.contains(key)) {
                // 失敗/無解 -> 同輪不再補傳，避免無限循環
                TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                        "[M-0003266][" + logTag + "_blocked] reason=blocked_this_round,key=" + key);
                return false;
            }

            // The key now stays in flight until onBgSuccess, onBgFailKeepBlocked, onBgFinish or
            // finishBgRound removes it.
            bgInFlight.add(key);

            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][" + logTag + "_ok] key=" + key);

            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][" + logTag + "_exec] key=" + key
                            + ",job_assign=" + jobAssign
                            + ",job_sn=" + jobSn
                            + ",form_id=" + formId
                            + ",form_sn=" + formSn
                            + ",reply_code=" + replyCode
                            + ",thread=" + Thread.currentThread().getId());
            return true;
        }
    }

    /**
     * Releases the key and also lifts any block on it, so it can be acquired again within the same
     * round.
     */
    public void onBgSuccess(String key) {
        synchronized (lock) {
            bgInFlight.remove(key);
            bgBlockedThisRound.remove(key);

            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][bg_release_success] key=" + key);
        }
    }

    /**
     * Moves the key from in-flight to blocked, so tryAcquireBg refuses it until tryStartBgRound or
     * finishBgRound empties the set.
     */
    public void onBgFailKeepBlocked(String key, String message) {
        synchronized (lock) {
            bgInFlight.remove(key);
            bgBlockedThisRound.add(key);

            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][bg_release_fail_keep] key=" + key + ",reason=" + convNullString(message));
        }
    }

    public void onBgFinish(String message, String sendType,
                           String jobAssign, String jobSn, String formId,
                           String formSn, String replyCode,
                           String traceSn, String fileId,
                           String logTag) {
        // The nested calls lock the same monitor again; Java monitors are reentrant, so this
        // thread does not deadlock on itself.
        synchronized (lock) {
            // traceSn and fileId fill the p6 and p7 places, so tryAcquireBg must have had those
            // same values there. If it was acquired with p6 "T1" and p7 "F9", finishing with
            // traceSn "T1" and fileId "F9" releases that key; other values miss it.
            String key = buildKey(sendType, jobAssign, jobSn, formId, formSn, replyCode, traceSn, fileId);
            // 無錯誤訊息即視為成功
            boolean isSuccess = AppUtility.isEmptyString(message);
            if (isSuccess) {
                onBgSuccess(key);
            } else {
                onBgFailKeepBlocked(key, message);
            }

            TraceUtility.traceData(TraceUtility.TraceType.info, TAG,
                    "[M-0003266][" + logTag + "] status=" + isSuccess
                            + ",key=" + key
                            + ",job_assign=" + jobAssign
                            + ",job_sn=" + jobSn
                            + ",form_id=" + formId
                            + ",form_sn=" + formSn
                            + ",replyCode=" + replyCode
                            + ",trace_sn=" + traceSn
                            + ",file_id=" + fileId
                            + ",err=" + message);
        }
    }

    // endregion
}
