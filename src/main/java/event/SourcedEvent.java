/*
 * Pairs event data with the product info it came from, as a source-aware type.
 */
package event;

import eventmodel.EventData;
import eventmodel.ProductInfo;
import eventmodel.SourceAware;

public interface SourcedEvent extends SourceAware {
    EventData getEvent();

    ProductInfo getSource();
}
