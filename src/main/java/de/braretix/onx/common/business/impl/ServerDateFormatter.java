/*
 * Formats dates and times on the server with Joda-Time, using patterns taken from the localized
 * BasicConstants. Four constant functions each select one pattern getter. A shared format method
 * turns the selected pattern into a formatter for the messages' locale and the given time zone.
 */
package de.braretix.onx.common.business.impl;

import com.google.common.base.Function;

import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class ServerDateFormatter implements DateFormatter
{
	/**
	 * Picks the date pattern; the three functions below do the same for time, date-time, and date
	 * without year.
	 */
	private static final NullPermeableFunction<BasicConstants, String> DATE_FORMAT =
			new NullPermeableFunction<BasicConstants, String>()
	{
		@Override
		protected String applySafe(final BasicConstants input) {
			return input.dateFormat();
		}
	};

	private static final NullPermeableFunction<BasicConstants, String> TIME_FORMAT =
			new NullPermeableFunction<BasicConstants, String>()
	{
		@Override
		protected String applySafe(final BasicConstants input) {
			return input.timeFormat();
		}
	};

	private static final NullPermeableFunction<BasicConstants, String> DATE_TIME_FORMAT =
			new NullPermeableFunction<BasicConstants, String>()
	{
		@Override
		protected String applySafe(final BasicConstants input) {
			return input.dateTimeFormat();
		}
	};

	private static final NullPermeableFunction<BasicConstants, String> DATE_NO_YEAR_FORMAT =
	        new NullPermeableFunction<BasicConstants, String>()
	{
	    @Override
	    protected String applySafe(final BasicConstants input) {
	        return input.dateFormatNoYear();
	    }
	};

	private final ServerLocalizedMessages _localizedMessages;
	private final Locale _locale;
	/**
	 * May be null; see format for how that is handled.
	 */
	private final DateTimeZone _timeZone;

	public ServerDateFormatter(@Nonnull final ServerLocalizedMessages localizedMessages, @Nullable final DateTimeZone timeZone) {

		_localizedMessages = localizedMessages;
		_timeZone = timeZone;
		// The locale string is used as the language code, so "de" gives a German Locale with no
		// country.
		_locale = new Locale(localizedMessages.getLocale());
	}

	@Override
	public String formatDate(final Date date) {
		return format(DATE_FORMAT, date);
	}

	@Nonnull
	private String format(@Nonnull final Function<BasicConstants, String> f, @Nonnull final Date date) {
		// The pattern is looked up again on every call, and no formatter is cached. When _timeZone
		// is null, Joda falls back to the default time zone.
		return DateTimeFormat.forPattern(f.apply(_localizedMessages.basicConstants()))
				.withLocale(_locale)
				.withZone(_timeZone)
				.print(new DateTime(date));
	}

	@Override
	public String formatTime(final Date date) {
		return format(TIME_FORMAT, date);
	}

	@Override
	public String formatDateTime(final Date date) {
		return format(DATE_TIME_FORMAT, date);
	}

    @Override
    public String formatDateNoYear(final Date date) {
        return format(DATE_NO_YEAR_FORMAT, date);
    }
}
