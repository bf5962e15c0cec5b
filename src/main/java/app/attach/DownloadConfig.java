/*
 * Immutable bundle of an enabled flag, an attachment map, an item map and a trigger type. The maps
 * are stored as the references passed in, not copied, so later changes by their owner still show
 * through.
 */
package app.attach;

import com.zallalio.servicejdc.app.info.common.DownFileTrigerType;

import java.util.Map;

public class DownloadConfig {
    public final boolean enabled;
    public final Map attachMap;
    public final Map itemMap;
    public final DownFileTrigerType triggerType;

    public DownloadConfig(boolean enabled, Map attachMap, Map itemMap, DownFileTrigerType triggerType) {
        this.enabled = enabled;
        this.attachMap = attachMap;
        this.itemMap = itemMap;
        this.triggerType = triggerType;
    }
}
