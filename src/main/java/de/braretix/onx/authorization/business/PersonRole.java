/*
 * Named role whose equality, hash and string form depend only on its name. Every public route to
 * an instance goes through BY_NAME, a ValueOfMap whose create hook is the only caller of the
 * private constructor. The lookup methods differ in how they treat null and whitespace, and
 * asPermissionRole converts the role into the permission client's static role.
 */
package de.braretix.onx.authorization.business;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.util.ValueOfMap;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class PersonRole implements Role, Serializable {

  public static final Function<String, PersonRole> FROM_NAME = new Function<String, PersonRole>() {

    @Override
    public PersonRole apply(final String input) {
      // Unlike valueOf, this does not trim and maps null to null, so " admin" and "admin" are
      // looked up as different keys.
      return input == null ? null : PersonRole.BY_NAME.get(input);
    }
  };

  private static final long serialVersionUID = 1L;

  /**
   * The create hook is the only place a PersonRole is constructed.
   */
  private static final ValueOfMap<String, PersonRole> BY_NAME = new ValueOfMap<String, PersonRole>() {

    @Override
    protected PersonRole create(final String key) {
      return new PersonRole(key);
    }
  };

  private final String _name;

  private PersonRole(final @Nonnull String name) {
    this._name = name;
  }

  @Override
  public String getName() {
    return this._name;
  }

  @Nonnull
  public static PersonRole valueOf(final @Nonnull String string) {
    // Trims before lookup, so "  reader " and "reader" give the same role. A null argument fails
    // at once with NullPointerException from checkNotNull.
    return BY_NAME.get(Preconditions.checkNotNull(string).trim());
  }

  @CheckForNull
  public static PersonRole getPersonRoleByName(final @Nullable String name) {
    // Null, empty and blank names all trim to nothing and return null without reaching the map.
    final String trimmed = Strings.nullToEmpty(name).trim();
    return trimmed.isEmpty() ? null : BY_NAME.get(trimmed);
  }

  @Override
  public boolean equals(final Object obj) {
    // Compares names only, so two separate instances with the same name are equal.
    return this == obj || obj != null && obj instanceof PersonRole && Objects.equal(((PersonRole) obj)._name, this._name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(this._name);
  }

  @Override
  public String toString() {
    return this._name;
  }

  @Override
  public NameAndParam getNameAndParam() {
    return new NameAndParam(this, null);
  }

  /**
   * Person roles take no parameter, so the argument is ignored and this same instance is returned.
   */
  @Override
  public PersonRole create(final String param) {
    return this;
  }

  // make sure that we don't create multiple objects for the same name
  @Nonnull
  Object readResolve() {
    // Runs after deserialization and replaces the object just read with the one valueOf returns
    // for its name.
    return valueOf(this._name);
  }

  public @Nonnull de.braretix.permission.client.model.Role
      asPermissionRole() {
    // Converts to the permission client's role type as a static role with the same name.
    return de.braretix.permission.client.model.Role.staticRole(this._name);
  }

}
