/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.zallalio.servicejdc.app.schedule.ctform;

public abstract class ScheduleCtFormBase {
}
