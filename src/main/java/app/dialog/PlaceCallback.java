/*
 * Callback with one method that hands an ItemPlace to its implementer.
 */
package app.dialog;

import com.zallalio.servicejdc.app.info.item.ItemPlace;

public interface PlaceCallback {

    public void onPlaceSelected(ItemPlace itemPlace);
}
