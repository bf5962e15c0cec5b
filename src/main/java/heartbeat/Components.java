/*
 * Supplies a component definition whose value is an empty anonymous HeartBeatMarker, registered
 * under the HeartBeatMarker class.
 */
package heartbeat;

import component.ComponentDefinition;

public abstract class Components {
    public static ComponentDefinition getComponent() {
        return ComponentDefinition.ofValue(new HeartBeatMarker() {
        }, HeartBeatMarker.class);
    }
}
