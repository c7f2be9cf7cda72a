package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.EntityVersionClientModel;

import java.util.List;

import javax.annotation.CheckForNull;

/**
 * Similar to an {@link EntityInfo} but related to a version (if given) and includes the linked entities.
 */
public interface EntityBadge extends EntityInfo {

  /**
   * @return The short description of the badge.
   */
  String getDescription();

  /**
   * @return The version client model or null, if none.
   */
  @CheckForNull
  EntityVersionClientModel getVersion();

  /**
   * @return The last public version client model or null, if none.
   */
  @CheckForNull
  EntityVersionClientModel getLastPublicVersion();

  /**
   * @return The linked entities contained in the version.
   */
  List<EntityInfo> getLinkedEntities();

}
