package de.braretix.onx.notifications.business;

import de.braretix.onx.container.business.events.PersonRegisteredEvent;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates notifications based on different event handlers.
 *
 * <p>Each notification is then dispatched via a message queue.
 */
@ParametersAreNonnullByDefault
public interface NotificationDispatcher {

    /**
     * This method is called when a new {@link PersonRegisteredEvent} arives and is send to all registered {@link TenantManagerId}.
     *
     * @param event
     *     The event to react on.
     */
    void onPersonRegistered(PersonRegisteredEvent event);
}
