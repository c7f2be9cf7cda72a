/*
 * A mutable badge bean that adds linked entities, a description, a version and the last public
 * version to the inherited entity info. The setters store the values directly, and toStringHelper
 * extends the parent's output with these fields.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;

public class EntityBadgeBean extends EntityInfoBean implements EntityBadgeSetters {

  private static final long serialVersionUID = 7549839091890456714L;

  /**
   * Starts as an empty list so getLinkedEntities returns a list even when the setter was never
   * called.
   */
  private ImmutableList<EntityInfo> _linkedEntities = ImmutableList.of();

  private String _description;

  private String _category;

  private EntityVersionClientModel _entityVersion;

  private EntityVersionClientModel _lastPublicVersion;

  @Override
  public ImmutableList<EntityInfo> getLinkedEntities() {
    return _linkedEntities;
  }

  @Override
  public void setLinkedEntities(final ImmutableList<EntityInfo> linkedEntities) {
    // The list is kept as passed; because it is immutable, later changes by the caller cannot
    // reach it.
    _linkedEntities = linkedEntities;
  }

  @Override
  public String getDescription() {
    return _description;
  }

  @Override
  public void setDescription(final String description) {
    _description = description;
  }

  @Override
  public void setVersion(final EntityVersionClientModel version) {
    _entityVersion = version;
  }

  @Override
  public EntityVersionClientModel getVersion() {
    return _entityVersion;
  }

  @Override
  public void setLastPublicVersion(final EntityVersionClientModel publicVersion) {
    _lastPublicVersion = publicVersion;
  }

  @Override
  public EntityVersionClientModel getLastPublicVersion() {
    return _lastPublicVersion;
  }

  @Override
  protected MoreObjects.ToStringHelper toStringHelper() {
    // Adds to the parent's helper instead of replacing it, so toString shows the inherited fields
    // followed by these.
    return super.toStringHelper().add("linkedEntities", _linkedEntities).add("description", _description)
        .add("category", _category).add("version", _entityVersion)
        .add("lastPublicVersion", _lastPublicVersion);
  }

}
