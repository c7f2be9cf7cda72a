package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.TimeZone;

import javax.annotation.CheckForNull;

/**
 * Reference data of an entity.
 */
public interface Appointment {

  /** Returns the getStartAt of the given appointment. */
  Function<Appointment, DateWithoutTimezone> GET_START_AT = new Function<Appointment, DateWithoutTimezone>() {

    // A null appointment maps to null instead of throwing, so the function can run over
    // collections holding nulls. The date itself may also be null.
    @Override
    public DateWithoutTimezone apply(final Appointment input) {
      return input != null ? input.getStartAt() : null;
    }

  };

  /** Returns the getEndAt of the given appointment. */
  Function<Appointment, DateWithoutTimezone> GET_END_AT = new Function<Appointment, DateWithoutTimezone>() {

    @Override
    public DateWithoutTimezone apply(final Appointment input) {
      return input != null ? input.getEndAt() : null;
    }

  };

  /** Returns the Date this entity takes place. */
  @CheckForNull
  DateWithoutTimezone getStartAt();

  /** Returns the Date this entity ends. */
  @CheckForNull
  DateWithoutTimezone getEndAt();

  /** Returns the time zone of this entity. */
  @CheckForNull
  TimeZone getTimeZone();

  /** Returns the location of this entity. */
  @CheckForNull
  String getLocation();

}
