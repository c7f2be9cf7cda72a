/*
 * Extends the SCIM input profile with server-side identity and state: profile id, UUID, tenant,
 * full name, blocked and deleted flags and an optional image URL. The seven inherited values go to
 * the superclass constructor and the rest are kept in final fields, so an instance does not change
 * after construction.
 */
package de.braretix.profile.migration.api.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ProfileForSCIM extends ProfileFromSCIM {

  private final ProfileId _id;

  private final UUID _uid;

  private final TenantId _tenantId;

  /**
   * Stored as passed; nothing here derives it from the first and last name.
   */
  private final String _fullName;

  /**
   * Kept apart from the inherited active flag; this class does not relate the two.
   */
  private final boolean _blocked;

  private final boolean _deleted;

  private final String _imageUrl;

  public ProfileForSCIM(
      @Nullable final String externalId,
      final ProfileId id,
      final UUID uid,
      final TenantId tenantId,
      final String firstName,
      final String lastName,
      final String fullName,
      final String honorificPrefix,
      final String honorificSuffix,
      final String email,
      final boolean active,
      final boolean blocked,
      final boolean deleted,
      @Nullable final String imageUrl) {
    super(externalId, firstName, lastName, honorificPrefix, honorificSuffix, email, active);
    _id = id;
    _uid = uid;
    _tenantId = tenantId;
    _fullName = fullName;
    _blocked = blocked;
    _deleted = deleted;
    _imageUrl = imageUrl;
  }

  @Nonnull
  public ProfileId getId() {
    return _id;
  }

  @Nonnull
  public UUID getUid() {
    return _uid;
  }

  @Nonnull
  public String getFullName() {
    return _fullName;
  }

  @Nonnull
  public TenantId getTenantId() {
    return _tenantId;
  }

  public boolean isBlocked() {
    return _blocked;
  }

  public boolean isDeleted() {
    return _deleted;
  }

  @CheckForNull
  public String getImageUrl() {
    return _imageUrl;
  }
}
