package com.zallalio.servicejdc.app.report;

import app.dialog.AddressCallback;

/**
 * Receives the address a location service resolved. It is AddressCallback under the name the
 * report screens use, so it is handed to MDSLocationService.setAddressCallback.
 */
public interface OnAddressListener extends AddressCallback {
}
