package com.zallalio.servicejdc.app.signing;

/**
 * Marks a signing screen that takes photos and picked media (camera, gallery, file picker); the
 * picked results come back to the screen's own onActivityResult. Declares no members.
 */
public interface PhotoSelectListener {
}
