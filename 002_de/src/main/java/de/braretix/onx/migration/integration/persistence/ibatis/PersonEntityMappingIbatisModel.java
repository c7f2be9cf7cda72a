/*
 * Carries one pair of an external id and an EntityId, the row type returned by the membership and
 * subscription lookups over several external ids.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityId;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonEntityMappingIbatisModel implements Serializable {
  private static final long serialVersionUID = 1L;

  private String _externalId;

  private EntityId _entityId;

  /**
   * Leaves both fields null until the setters fill them; the public constructor sets both at once.
   */
  @Deprecated
  protected PersonEntityMappingIbatisModel() {
  }

  public PersonEntityMappingIbatisModel(final String externalId, final EntityId entityId) {
    _externalId = externalId;
    _entityId = entityId;
  }

  @Nonnull
  public String getExternalId() {
    return _externalId;
  }

  public void setExternalId(final String externalIdId) {
    _externalId = externalIdId;
  }

  @Nonnull
  public EntityId getEntityId() {
    return _entityId;
  }

  public void setEntityId(final EntityId entityId) {
    _entityId = entityId;
  }

  @Override
  public String toString() {
    // Lists both fields under the names externalId and entityId.
    return MoreObjects.toStringHelper(this).add("externalId", _externalId).add("entityId", _entityId).toString();
  }
}
