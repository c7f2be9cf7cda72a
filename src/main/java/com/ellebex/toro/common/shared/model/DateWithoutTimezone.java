package com.ellebex.toro.common.shared.model;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A date (e.g. a birthday) that is meant as a calendar day, not as a point in time of one time zone.
 */
public class DateWithoutTimezone extends Date {

	private static final long serialVersionUID = 1L;

	public DateWithoutTimezone() {
		super();
	}

	public DateWithoutTimezone(final long time) {
		super(time);
	}

	public DateWithoutTimezone(@Nonnull final Date date) {
		super(date.getTime());
	}

	/**
	 * @return a copy of the date, null for null
	 */
	@CheckForNull
	public static DateWithoutTimezone clone(@Nullable final DateWithoutTimezone date) {
		return date != null ? new DateWithoutTimezone(date) : null;
	}
}
