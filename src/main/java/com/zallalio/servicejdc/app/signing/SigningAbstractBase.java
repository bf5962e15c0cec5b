package com.zallalio.servicejdc.app.signing;

/**
 * Declares no members; subclasses inherit nothing from it.
 */
public abstract class SigningAbstractBase {
}
