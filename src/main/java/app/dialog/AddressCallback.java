/*
 * Callback with one method that hands a String to its implementer.
 */
package app.dialog;

public interface AddressCallback {

    public void sentAddressCallback(String setAddressInfo);
}
