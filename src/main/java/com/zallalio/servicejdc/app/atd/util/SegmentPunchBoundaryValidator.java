package com.zallalio.servicejdc.app.atd.util;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Rules for validating segmented punch actions (Start / End) against the other segments of the same day.
 * <p>
 * A punch is considered valid if the result is {@link Violation#NONE}.
 */
public abstract class SegmentPunchBoundaryValidator {

    /**
     * Minimal descriptor of a segment.
     */
    public static final class PunchSegment {
        /**
         * Segments are matched by dayKey, sequence, label and target start/end, not by identity;
         * see isSameSegment.
         */
        private final int dayKey;
        private final int sequence;
        private final String label;     // 可為 null
        /** 目標段落時間，可為 null */
        private final Long targetStart;
        private final Long targetEnd;
        /** punch times if any; null means "none yet". */
        private final Long punchIn;
        private final Long punchOut;

        public PunchSegment(int dayKey, int sequence, String label,
                            Long targetStart, Long targetEnd,
                            Long punchIn, Long punchOut) {
            this.dayKey = dayKey;
            this.sequence = sequence;
            this.label = label;
            this.targetStart = targetStart;
            this.targetEnd = targetEnd;
            this.punchIn = punchIn;
            this.punchOut = punchOut;
        }

        static Long targetEndOf(PunchSegment segment) {
            return segment.targetEnd;
        }
    }

    /**
     * Validate a proposed Start punch.
     *
     * @param eventTime              proposed punch time
     * @param isWorkPunch             true if the start must fall inside the work time range
     * @param targetStartNum/EndNum   work time range
     * @param selectedSegment         current selected segment; null skips all checks
     * @param segments                all segments (checked for overlaps with other segments of the same day)
     */
    public static Violation validateSegmentStart(
            long eventTime,
            boolean isWorkPunch,
            Long targetStartNum,
            Long targetEndNum,
            PunchSegment selectedSegment,
            List<PunchSegment> segments) {

        // A null segment always passes, whatever the other arguments are.
        if (selectedSegment == null) {
            // no segment selected: nothing to check
            return Violation.NONE;
        }

        // start after the segment's target end
        if (PunchSegment.targetEndOf(selectedSegment) != null
                && eventTime > PunchSegment.targetEndOf(selectedSegment)) {
            return Violation.START_AFTER_TARGET_END;
        }

        // The work range is half-open: the start is allowed at targetStartNum but not at
        // targetEndNum. For a work punch, a missing bound always fails.
        if (isWorkPunch && (targetStartNum == null || targetEndNum == null
                || eventTime < targetStartNum || eventTime >= targetEndNum)) {
            return Violation.START_OUTSIDE_WORK_SEGMENT;
        }

        if (segments == null) return Violation.NONE;

        // check the other segments of the same day
        for (PunchSegment other : segments) {
            if (other == null) continue;
            if (other.dayKey != selectedSegment.dayKey) continue;
            if (isSameSegment(selectedSegment, other)) continue;
            // Any open segment on the same day blocks a new start, even if the new time is outside
            // it.
            if (other.punchIn != null && other.punchOut == null) {
                // another segment already has punchIn, but unfinished
                return Violation.START_WHILE_OTHER_SEGMENT_OPEN;
            }
            if (isWithinRange(other.punchIn, other.punchOut, eventTime)) {
                return Violation.START_INSIDE_OTHER_SEGMENT;
            }
        }

        return Violation.NONE;
    }

    /**
     * Validate a proposed End punch.
     *
     * @param eventTime       proposed punch time
     * @param selectedSegment current selected segment
     * @param segments        all segments; only those of the same day are checked
     */
    public static Violation validateSegmentEnd(
            long eventTime,
            PunchSegment selectedSegment,
            List<PunchSegment> segments) {

        if (selectedSegment == null) return Violation.NONE;

        if (selectedSegment.targetStart != null && eventTime < selectedSegment.targetStart) {
            return Violation.END_BEFORE_TARGET_START;
        }

        if (segments == null || segments.isEmpty()) return Violation.NONE;

        List<PunchSegment> dayGrp = new ArrayList<>();
        for (PunchSegment other : segments) {
            if (other == null) continue;
            if (other.dayKey != selectedSegment.dayKey) continue;
            dayGrp.add(other);
        }
        // Segments without a target start sort last, so they never link into a chain.
        dayGrp.sort(Comparator.comparing(s -> s.targetStart, Comparator.nullsLast(Long::compareTo)));

        int selectedIdx = indexOfSameSegment(selectedSegment, dayGrp);
        int groupStart = selectedIdx;
        int groupEnd = selectedIdx;

        if (selectedIdx >= 0) {
            // Expands to the chain of back-to-back segments, where one's target end equals the
            // next's target start. Example: 9-12 and 12-15 form one group.
            while (groupStart > 0
                    && linksToNext(dayGrp.get(groupStart - 1), dayGrp.get(groupStart))) {
                groupStart -= 1;
            }
            while (groupEnd + 1 < dayGrp.size()
                    && linksToNext(dayGrp.get(groupEnd), dayGrp.get(groupEnd + 1))) {
                groupEnd += 1;
            }
        }

        Long effectivePunchIn = selectedSegment.punchIn;
        int selectedPunchIdx = -1;
        // In a chain, the end may close a punch-in made on an earlier linked segment, so the
        // search walks back to the group start.
        if (effectivePunchIn == null && selectedIdx >= 0) {
            for (int i = selectedIdx; i >= groupStart; i--) {
                PunchSegment punchSeg = dayGrp.get(i);
                if (punchSeg.punchIn != null && punchSeg.punchOut == null) {
                    effectivePunchIn = punchSeg.punchIn;
                    selectedPunchIdx = i;
                    break;
                }
            }
        }
        if (effectivePunchIn == null) {
            return Violation.NONE;
        }

        for (int i = 0; i < dayGrp.size(); i++) {
            PunchSegment other = dayGrp.get(i);
            if (isSameSegment(selectedSegment, other)) continue;
            // Linked segments that have no punches do not block an end that runs through them.
            if (selectedIdx >= 0 && i >= groupStart && i <= groupEnd && !hasAnyBound(other)) {
                continue; // unpunched segment in the linked group
            }
            if (i == selectedPunchIdx) {
                continue; // skip that segment that provides effectivePunchIn
            }
            // Ends are rejected when another punch-in lies in [effectivePunchIn, eventTime); for
            // example, in 9 → 15, a punch-in at 12 blocks it.
            if (startsWithin(effectivePunchIn, other.punchIn, eventTime)) {
                return Violation.END_CROSSES_OTHER_SEGMENT;
            }
        }

        return Violation.NONE;
    }

    private static boolean linksToNext(PunchSegment current, PunchSegment next) {
        return PunchSegment.targetEndOf(current) != null && PunchSegment.targetEndOf(current).equals(next.targetStart);
    }

    private static boolean hasAnyBound(PunchSegment seg) {
        return seg.punchIn != null || seg.punchOut != null;
    }

    /**
     * Half-open range: the end time itself is outside.
     */
    private static boolean isWithinRange(Long start, Long end, long target) {
        return start != null && end != null && target >= start && target < end;
    }

    private static boolean startsWithin(long parentStart, Long childStart, long target) {
        return childStart != null && childStart >= parentStart && childStart < target;
    }

    private static boolean isSameSegment(PunchSegment a, PunchSegment b) {
        return a.dayKey == b.dayKey
                && a.sequence == b.sequence
                && nullSafeEquals(a.label, b.label)
                && nullSafeEquals(a.targetStart, b.targetStart)
                && nullSafeEquals(PunchSegment.targetEndOf(a), PunchSegment.targetEndOf(b));
    }

    private static boolean nullSafeEquals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static int indexOfSameSegment(PunchSegment seg, List<PunchSegment> list) {
        for (int i = 0; i < list.size(); i++) {
            if (isSameSegment(seg, list.get(i))) return i;
        }
        return -1;
    }

    public enum Violation {
        NONE,
        /** selectedSegment.targetEnd < punchStart */
        START_AFTER_TARGET_END,
        /** punchStart is outside the work time range */
        START_OUTSIDE_WORK_SEGMENT,
        /** another segment includes the punching time */
        START_INSIDE_OTHER_SEGMENT,
        /** another segment punchIn is unfinished */
        START_WHILE_OTHER_SEGMENT_OPEN,
        /** selectedSegment.targetStart > punchEnd */
        END_BEFORE_TARGET_START,
        /** another segment's punchIn lies between the effective punchIn and punchEnd */
        END_CROSSES_OTHER_SEGMENT
    }
}
