package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * Serializable setup data for adding members. The no-arg constructor leaves hasContacts false.
 */
public class AddMemberSetupData implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Whether the user has contacts.
   */
  private boolean _hasContacts;

  /**
   * @deprecated Just for serialization
   */
  @Deprecated
  public AddMemberSetupData() {
    // just for serialization
  }

  /**
   * @param hasContacts Whether the user has contacts
   */
  public AddMemberSetupData(final boolean hasContacts) {
    _hasContacts = hasContacts;
  }

  public boolean hasContacts() {
    return _hasContacts;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("hasContacts", _hasContacts)
      .toString();
  }

}
