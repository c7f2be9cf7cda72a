/*
 * Buffers server events in memory, in insertion order, and later posts the whole list to a
 * JCEventBus in one call; getEvents and size report on the buffer.
 */
package de.braretix.onx.common.business.events.util;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CollectingServerEventCollector implements ServerEventCollector {
    private final ArrayList<ServerEvent> _eventList = new ArrayList<ServerEvent>();

    @Override
    public void add(final ServerEvent event) {
        _eventList.add(event);
    }

    public void fireEvents(final JCEventBus eventBus) {
        // The list is not cleared afterwards, so a second call posts the same events again.
        eventBus.post(_eventList);
    }

    @Nonnull
    public List<ServerEvent> getEvents() {
        // A read-only view of the live list, so events added later still show up through it.
        return Collections.unmodifiableList(_eventList);
    }

    public int size() {
        return _eventList.size();
    }
}
