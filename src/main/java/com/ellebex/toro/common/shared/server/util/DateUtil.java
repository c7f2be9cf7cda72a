/*
 * Adapts the platform's TimeZone to Joda's DateTimeZone by passing each offset and name query for
 * an instant to the platform zone. Zone ids are "Platform/" followed by the zone's name.
 */
package com.ellebex.toro.common.shared.server.util;

import de.braretix.onx.common.shared.model.TimeZone;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.joda.time.DateTimeZone;

/**
 * Date helpers of the server.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * @return a Joda zone whose offsets are the ones the platform's time zone gives for each instant, null for null
	 */
	@CheckForNull
	public static DateTimeZone toDateTimeZone(@Nullable final TimeZone timeZone) {
		return timeZone != null ? new PlatformDateTimeZone(timeZone) : null;
	}

	private static final class PlatformDateTimeZone extends DateTimeZone {

		private static final long serialVersionUID = 1L;
		private final TimeZone _timeZone;

		PlatformDateTimeZone(final TimeZone timeZone) {
			super("Platform/" + timeZone.name());
			_timeZone = timeZone;
		}

		@Override
		public String getNameKey(final long instant) {
			return _timeZone.getGMTString(new Date(instant));
		}

		@Override
		public int getOffset(final long instant) {
			return (int) _timeZone.getTimeZoneOffsetInMillis(new Date(instant));
		}

		@Override
		public int getStandardOffset(final long instant) {
			// Converts the winter GMT offset from hours to milliseconds; e.g. 1.0 gives 3600000
			// and 5.5 gives 19800000.
			return (int) Math.round(_timeZone.getGmtOffsetWinter() * 3600000d);
		}

		@Override
		public boolean isFixed() {
			// A zone counts as fixed only when its winter and summer offsets are equal.
			return _timeZone.getGmtOffsetWinter() == _timeZone.getGmtOffsetSommer();
		}

		@Override
		public long nextTransition(final long instant) {
			// Returning the instant itself tells Joda there is no known transition.
			return instant;
		}

		@Override
		public long previousTransition(final long instant) {
			return instant;
		}

		@Override
		public boolean equals(final Object obj) {
			// Two zones are equal only when they wrap the very same TimeZone object.
			return obj instanceof PlatformDateTimeZone && ((PlatformDateTimeZone) obj)._timeZone == _timeZone;
		}

		@Override
		public int hashCode() {
			return _timeZone.hashCode();
		}
	}
}
