/*
 * Role tied to one person, with a text form of the prefix followed by the person's id, which parse
 * reads back. The profile-id constructor converts to a person id, so both constructors store a
 * single PersonId, which is also passed to the superclass. asPermissionRole converts the role into
 * the permission client's profile role for that id.
 */
package de.braretix.onx.authorization.business;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A role which is present if the current user has the appropriate profile.
 */
@ParametersAreNonnullByDefault
public class ProfileRole extends AbstractImmutableEqualsObject implements Role {
  /**
   * Adapter for Guava transforms that wraps each person id in a new ProfileRole.
   */
  public static final Function<PersonId, ProfileRole> FROM_PERSON_ID =
      new NullPermeableFunction<PersonId, ProfileRole>() {

    @Override
    protected ProfileRole applySafe(final @Nonnull PersonId input) {
      return new ProfileRole(input);
    }
  };

  private static final String PREFIX = "PROFILE,";

  private final PersonId _personId;

  public ProfileRole(final PersonId personId) {
    super(personId);
    this._personId = personId;
  }

  public ProfileRole(final ProfileId profileId) {
    this(profileId.asPersonId());
  }

  @Nonnull
  public static ProfileRole parse(final String s) {
    // Rejects null and any text without the exact, case-sensitive prefix, so "profile,42" and "
    // PROFILE,42" fail. The offending text appears in the message.
    if (s == null || !s.startsWith(PREFIX)) {
      throw new IllegalArgumentException(s + " is not a ProfileRole");
    }
    try {
      // Example: "PROFILE,42" drops the eight-character prefix and parses 42 into a PersonId.
      return new ProfileRole(new PersonId(Long.parseLong(s.substring(PREFIX.length()))));
    } catch (final NumberFormatException e) {
      // A non-numeric or out-of-range suffix such as "PROFILE,abc" is rethrown as the same
      // exception type as a bad prefix, so callers only need to catch one type.
      throw new IllegalArgumentException(e);
    }
  }

  @Override
  public NameAndParam getNameAndParam() {
    return new NameAndParam(this, null);
  }

  @Override
  public String getName() {
    return PREFIX + this._personId.getId();
  }

  @Override
  public ProfileRole create(final String param) {
    // The parameter is ignored; the role is fully determined by its person.
    return this;
  }

  public @Nonnull PersonId getPersonId() {
    return this._personId;
  }

  public @Nonnull de.braretix.permission.client.model.Role
      asPermissionRole() {
    return de.braretix.permission.client.model.Role.profileRole(_personId.getId());
  }
}
