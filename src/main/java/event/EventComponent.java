/*
 * Gives access to a registry and a scheduler as one component.
 */
package event;

public interface EventComponent {

    Registry getRegistry();
    Scheduler getScheduler();
}
