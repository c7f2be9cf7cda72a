/*
 * Immutable API value for a birthday whose day, month and year may each be null.
 * FROM_BUSINESS_MODEL converts the account settings Birthday field by field, and equality, hashing
 * and toString all use the same three fields.
 */
package de.braretix.profile.api.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Birthday {

  /**
   * Guava Function built by NullPermeableFunction.wrap around a lambda that copies day, month and
   * year.
   */
  public static final Function<com.ellebex.toro.account.shared.model.settings.Birthday, Birthday> FROM_BUSINESS_MODEL =
      NullPermeableFunction.wrap(b -> new Birthday(b.getDay(), b.getMonth(), b.getYear()));

  private final Integer _day;
  private final Integer _month;
  private final Integer _year;

  public Birthday(
      @Nullable final Integer day,
      @Nullable final Integer month,
      @Nullable final Integer year) {

    _day = day;
    _month = month;
    _year = year;

  }

  @CheckForNull
  public Integer getDay() {
    return _day;
  }

  @CheckForNull
  public Integer getMonth() {
    return _month;
  }

  @CheckForNull
  public Integer getYear() {
    return _year;
  }

  @Override
  public boolean equals(final Object obj) {
    // After the identity and type checks, comparison is delegated to the Birthday overload below;
    // a subclass instance also passes the instanceof check.
    return this == obj
        || obj != null &&
            (obj instanceof Birthday && equals(Birthday.class.cast(obj)));

  }

  public boolean equals(final Birthday obj) {
    // Objects.equal treats two nulls as equal, so new Birthday(1, 5, null) equals another
    // Birthday(1, 5, null), and a birthday without a year still compares and hashes consistently.
    return Objects.equal(_day, obj._day) &&
        Objects.equal(_month, obj._month) &&
        Objects.equal(_year, obj._year);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_day, _month, _year);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(getClass())
        .add("day", _day)
        .add("month", _month)
        .add("year", _year)
        .toString();
  }

}
