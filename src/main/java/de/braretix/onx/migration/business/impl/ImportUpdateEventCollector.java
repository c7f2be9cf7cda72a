/*
 * Collects server events in insertion order and hands them out as an immutable snapshot; callers
 * can test for emptiness and clear the collection between uses.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.business.events.util.ServerEventCollector;

import java.util.List;

import javax.annotation.Nonnull;

public class ImportUpdateEventCollector implements ServerEventCollector {
	private final List<ServerEvent> _serverEvents = Lists.newLinkedList();

	public void addServerEvents(@Nonnull final Iterable<? extends ServerEvent> events) {
		// Null entries in the batch are dropped before adding.
		Iterables.addAll(_serverEvents, Iterables.filter(events, Predicates.notNull()));
	}

	@Override
	public void add(final ServerEvent event) {
		_serverEvents.add(event);
	}

	public void clear() {
		_serverEvents.clear();
	}

	@Nonnull
	public ImmutableList<ServerEvent> getServerEvents() {
		// Returns a copy, so later adds or a clear do not change a list already handed out.
		return ImmutableList.copyOf(_serverEvents);
	}

	public boolean isEmpty() {
		return _serverEvents.isEmpty();
	}
}
