/*
 * Declares an empty abstract base class with no fields, methods or constructors of its own.
 */
package com.zallalio.servicejdc.app.schedule;

public abstract class ScheduleBase2 {
}
