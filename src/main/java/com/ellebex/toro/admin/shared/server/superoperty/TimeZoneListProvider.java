package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.converter.ValueListProvider;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.TimeZone;

import java.util.List;

/**
 * Offers the names of the platform's time zones for the default time zone setting.
 */
public class TimeZoneListProvider implements ValueListProvider {

	@Override
	public List<String> getValues() {
		final ImmutableList.Builder<String> names = ImmutableList.builder();
		for (final TimeZone timeZone : TimeZone.values()) {
			names.add(timeZone.name());
		}
		return names.build();
	}
}
