/*
 * Represents a span from a start date to an optional end date, where a missing end means the
 * period is still open up to today. Periods sort by start and then by end, with an open end after
 * any closed one, and equals and hashCode follow that ordering. toMonthYearPeriodString and
 * fromMonthYearPeriodString convert to and from a month/year text form, which
 * FROM_MONTH_YEAR_PERIOD_STRING wraps as a Guava Function.
 */
package de.braretix.onx.profile.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Model representing an inclusive period. Optionally this period might be open
 * (to "today").
 */
@ParametersAreNonnullByDefault
public class ProfileAttributePeriod implements Comparable<ProfileAttributePeriod> {

  /**
   * Reverse parser from {@link #toMonthYearPeriodString()} with null-permeable
   * semantics. If parsing throws an {@link IllegalArgumentException}
   * <code>null</code> is returned
   */
  public static final Function<String, ProfileAttributePeriod> FROM_MONTH_YEAR_PERIOD_STRING = new NullPermeableFunction<String, ProfileAttributePeriod>() {

    @Override
    protected ProfileAttributePeriod applySafe(final String input) {
      // Malformed text gives null, not an exception. This includes a month such as 13, which
      // passes the pattern but which the DateTime constructor rejects with Joda's
      // IllegalFieldValueException, a subclass of IllegalArgumentException.
      try {
        return fromMonthYearPeriodString(input);
      } catch (IllegalArgumentException e) {
        return null;
      }
    }

  };

  /**
   * With matches() the whole text must be two month digits and four year digits, so "7/2010" and
   * "07/10" both fail.
   */
  private static final Pattern MONTH_YEAR_PATTERN = Pattern.compile("(\\d{2})/(\\d{4})");

  private final DateTime _from;
  private final DateTime _to;

  public ProfileAttributePeriod(final DateTime from, @Nullable final DateTime to) {
    this._from = from;
    this._to = to;
  }

  @Nonnull
  public DateTime getFrom() {
    return this._from;
  }

  @CheckForNull
  public DateTime getTo() {
    return this._to;
  }

  @Override
  public int hashCode() {
    // Hashes the instants as millis, which matches equals: it goes through compareTo, and
    // DateTime.compareTo compares only the instant, not the zone.
    return Objects.hashCode(this._from.getMillis(), this._to == null ? null : this._to.getMillis());
  }

  @Override
  public boolean equals(final Object obj) {
    return this == obj || obj instanceof ProfileAttributePeriod && compareTo((ProfileAttributePeriod) obj) == 0;
  }

  @Override
  public int compareTo(final ProfileAttributePeriod other) {
    int compareResult = this._from.compareTo(other._from);
    if (compareResult != 0) {
      return compareResult;
    }
    if (this._to == null || other._to == null) {
      // The start dates are equal here and at least one end is open. Both open gives 0, only this
      // one open gives 1 and only the other open gives -1.
      return this._to == null ? other._to == null ? 0 : 1 : -1;
    }
    return this._to.compareTo(other._to);
  }

  /**
   * Generates the string REST-representation of this object. MM suffixed by a
   * '/' and the year suffixed by a '-' (e.g. 07/2010-08/2010), optionally ending
   * with 'today' instead of a "to" date.
   * 
   * @return the representation of this period
   */
  @Nonnull
  public String toMonthYearPeriodString() {
    StringBuilder result = new StringBuilder();

    // Joda months run from 1 to 12, so a one-digit month gets a leading zero to keep the MM form
    // the parser demands. Years are not padded.
    if (this._from.getMonthOfYear() < 10) {
      result.append("0");
    }
    result.append(this._from.getMonthOfYear()).append("/").append(this._from.getYear()).append("-");
    if (this._to == null) {
      result.append("today");
    } else {
      if (this._to.getMonthOfYear() < 10) {
        result.append("0");
      }
      result.append(this._to.getMonthOfYear()).append("/").append(this._to.getYear());
    }

    return result.toString();
  }

  /**
   * Reverse operation of {@link #toMonthYearPeriodString()}.
   * 
   * @throws IllegalArgumentException
   *           if string is not formatted correctly.
   * @param monthYearPeriodString
   *          the string to be parsed
   */
  @Nonnull
  public static ProfileAttributePeriod fromMonthYearPeriodString(final String monthYearPeriodString)
      throws IllegalArgumentException {
    // A trailing '-' yields one element, because split drops trailing empty strings, and an extra
    // '-' yields three; both fail the length check.
    String[] dates = monthYearPeriodString.split("-");

    if (dates.length != 2) {
      throw new IllegalArgumentException("From- and to-date of a MONTH_YEAR_PERIOD have to be separated by '-'.");
    }

    DateTime from = parseMonthYear(dates[0]);
    DateTime to = null;

    String toDateString = dates[1];
    // The to part is trimmed and lower-cased before the check, so "Today" leaves the period open.
    // Any other to text goes to parseMonthYear untrimmed, where surrounding spaces fail the
    // pattern.
    if (toDateString != null && !toDateString.trim().toLowerCase().equals("today")) {
      to = parseMonthYear(toDateString);
    }

    return new ProfileAttributePeriod(from, to);
  }

  @Nonnull
  private static DateTime parseMonthYear(final String monthYearString) throws IllegalArgumentException {
    Matcher matcher = MONTH_YEAR_PATTERN.matcher(monthYearString);
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Failed to parse '" + monthYearString + "'. Expected following pattern: MM/yyyy");
    }
    // Gives midnight on the first of the month in the default zone. A period starting 15 July 2010
    // formats to "07/2010..." and parses back as 1 July 2010, which is not equal to the original.
    return new DateTime(Integer.parseInt(matcher.group(2)), Integer.parseInt(matcher.group(1)), 1, 0, 0);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(getClass()).add("from", this._from).add("to", this._to).toString();
  }

}
