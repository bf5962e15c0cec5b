/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.zallalio.servicejdc.app.widget.video;

public abstract class VideoBase {
}
