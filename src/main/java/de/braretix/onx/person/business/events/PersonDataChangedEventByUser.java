package de.braretix.onx.person.business.events;

import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This event is meant to tell listeners that some user changed a person's data
 * in some way.
 */
@ParametersAreNonnullByDefault
public class PersonDataChangedEventByUser extends PersonDataChangedEvent {
  /**
   * Null when the person had no earlier data to compare against.
   */
  private final DBPerson _oldData;

  private final DBPerson _newData;

  /**
   * @param oldData
   *          User's old data, if non-null
   * @param newData
   *          User's new data
   */
  public PersonDataChangedEventByUser(@Nullable final DBPerson oldData, final DBPerson newData) {
    // The event's person id comes from the new data, so newData must never be null.
    super(newData.getId());
    _oldData = oldData;
    _newData = newData;
  }

  /**
   * Return the new person data.
   */
  @Nonnull
  public DBPerson getNewData() {
    return _newData;
  }

  /**
   * Return the old person data, or 'null' if there is none.
   */
  @CheckForNull
  public DBPerson getOldData() {
    return _oldData;
  }
}
