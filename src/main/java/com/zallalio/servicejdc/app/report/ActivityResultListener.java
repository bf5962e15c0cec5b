package com.zallalio.servicejdc.app.report;

import app.dialog.LocationCallback2;

/**
 * The location results a form screen receives (coordinates, place, address, failure). It is
 * LocationCallback2 under the name the report screens use.
 */
public interface ActivityResultListener extends LocationCallback2 {
}
