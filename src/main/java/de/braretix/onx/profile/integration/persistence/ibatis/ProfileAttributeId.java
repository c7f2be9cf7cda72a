package de.braretix.onx.profile.integration.persistence.ibatis;

import de.braretix.onx.common.shared.model.LongId;

/**
 * Identifies one stored value of a profile attribute.
 */
public final class ProfileAttributeId extends LongId {

  private static final long serialVersionUID = 1L;

  public ProfileAttributeId(final long id) {
    super(id);
  }

  @Deprecated
  public ProfileAttributeId() {
  }
}
