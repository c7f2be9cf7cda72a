package com.ellebex.toro.account.shared.model.settings;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.common.shared.i18n.DateFormatter;

import java.util.Calendar;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The part of a person's birthday that its visibility lets others see: day and month, and the year
 * only if the whole birthday is visible.
 */
public final class Birthday {

	private final Date _date;
	private final int _day;
	private final int _month;
	private final Integer _year;

	private Birthday(@Nonnull final Date date, final boolean withYear) {
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		_date = new Date(date.getTime());
		_day = calendar.get(Calendar.DAY_OF_MONTH);
		_month = calendar.get(Calendar.MONTH) + 1;
		_year = withYear ? calendar.get(Calendar.YEAR) : null;
	}

	/**
	 * @return the visible birthday, null if there is none or its visibility is NONE (or not set)
	 */
	@CheckForNull
	public static Birthday create(@Nullable final DateWithoutTimezone date,
			@Nullable final BirthdayVisibility visibility) {
		if (date == null || visibility == null || visibility == BirthdayVisibility.NONE) {
			return null;
		}
		return new Birthday(date, visibility == BirthdayVisibility.FULL);
	}

	public int getDay() {
		return _day;
	}

	/**
	 * @return the month, 1 for January
	 */
	public int getMonth() {
		return _month;
	}

	@CheckForNull
	public Integer getYear() {
		return _year;
	}

	@Nonnull
	public String format(@Nonnull final DateFormatter formatter) {
		return _year != null ? formatter.formatDate(_date) : formatter.formatDateNoYear(_date);
	}
}
