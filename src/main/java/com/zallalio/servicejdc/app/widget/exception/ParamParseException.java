/*
 * A runtime exception carrying only a message and, optionally, a cause.
 */
package com.zallalio.servicejdc.app.widget.exception;

public class ParamParseException extends RuntimeException {
	public ParamParseException(String msg) {
		super(msg);
	}
	
	public ParamParseException(String msg, Throwable throwable) {
		super(msg, throwable);
	}
}
