/*
 * Holds a person's birthday, its visibility setting and their time zone; any of the three may be
 * null.
 */
package de.braretix.onx.profile.model;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Defines the basic personal data of a person
 */
@ParametersAreNonnullByDefault
public class ProfilePersonalData {

  private final Date _birthday;
  private final BirthdayVisibility _birthdayVisibility;
  /**
   * Same type as the imported TimeZone used in the constructor, written out with its full package
   * name.
   */
  private final de.braretix.onx.common.shared.model.TimeZone _timezone;

  public ProfilePersonalData(@Nullable final Date birthday,
      @Nullable final BirthdayVisibility birthdayVisibility,
      @Nullable final TimeZone timezone) {
    // java.util.Date is mutable, so the incoming value goes through Dates.clone, the same call
    // getBirthday uses to hand out its documented copy.
    this._birthday = Dates.clone(birthday);
    this._birthdayVisibility = birthdayVisibility;
    this._timezone = timezone;
  }

  /**
   * @return a copy of the defined birthday
   */
  @CheckForNull
  public Date getBirthday() {
    return Dates.clone(this._birthday);
  }

  @CheckForNull
  public BirthdayVisibility getBirthdayVisibility() {
    return this._birthdayVisibility;
  }

  @CheckForNull
  public de.braretix.onx.common.shared.model.TimeZone getTimezone() {
    return this._timezone;
  }

  @Override
  public String toString() {
    // Reads the birthday field directly rather than going through getBirthday.
    return MoreObjects.toStringHelper(getClass())
        .add("birthday", _birthday)
        .add("birthdayVisibility", _birthdayVisibility)
        .add("timezone", _timezone)
        .toString();
  }

}
