package com.zallalio.servicejdc.app.atd;

/**
 * Declares no members.
 */
public abstract class AtdListBase {
}
