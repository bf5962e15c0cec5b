/*
 * An empty abstract class that declares no fields, constructors or methods.
 */
package com.zallalio.servicejdc.app.schedule;

public abstract class ScheduleBase {
}
