/*
 * Represents the right to read one profile and converts it to the permission client's read role,
 * keyed by the profile id's string form. One factory takes a profile id and the other converts a
 * person id first. Equality requires the exact class and an equal id.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.permission.client.model.Role;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A role which is required to be allowed to read another
 * user's profile.
 */
@ParametersAreNonnullByDefault
public class ProfileReadRole
    implements
      PermissionRole {
  private final ProfileId _id;

  ProfileReadRole(ProfileId id) {
    _id = id;
  }

  @Nonnull
  public static ProfileReadRole of(ProfileId id) {
    return new ProfileReadRole(id);
  }

  @Nonnull
  public static ProfileReadRole of(PersonId id) {
    // Both factories end up holding a ProfileId, so a role built from a person id equals one built
    // from the matching profile id.
    return new ProfileReadRole(id.asProfileId());
  }

  @Override
  public Role
      asPermissionRole() {
    return Role.read(_id.asString());
  }

  public ProfileId getProfileId() {
    return _id;
  }


  @Override
  public String toString() {
    return _id.asString();
  }

  @Override
  public final int hashCode() {
    // The class name is mixed into the hash so it agrees with equals, which also requires the
    // exact class.
    return getClass().getName().hashCode() ^ _id.hashCode();
  }

  @Override
  public final boolean equals(Object obj) {
    // Uses getClass rather than instanceof, so an instance of a subclass never equals a
    // ProfileReadRole with the same id. Both methods are final, so subclasses cannot break this
    // contract.
    return this == obj
        || obj != null
            && this.getClass().equals(obj.getClass())
            && Objects.equals(this._id, ((ProfileReadRole) obj)._id);
  }
}
