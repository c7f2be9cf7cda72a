// Stand-in for the permission service client library's role: a role is a plain string "KIND:param",
// which is also the form sent to the permission service over Kafka and REST.
package de.braretix.permission.client.model;

import java.io.Serializable;
import java.util.UUID;

import javax.annotation.Nonnull;

public final class Role implements Serializable {

  private static final long serialVersionUID = 1L;

  public static final String PROFILE = "PROFILE";
  public static final String TENANT = "TENANT";
  public static final String STATIC = "STATIC";
  public static final String READ = "READ";
  public static final String MANAGE = "MANAGE";

  public static final Role SUPERADMIN = staticRole("SUPERADMIN");

  private final String _value;

  private Role(final String value) {
    _value = value;
  }

  /** Parses the string form, e.g. as stored in the database; an item id ("USER_GROUP,uuid") is a role as it is. */
  @Nonnull
  public static Role create(@Nonnull final String value) {
    return new Role(value.indexOf(':') < 0 && value.indexOf(',') < 0 ? STATIC + ':' + value : value);
  }

  @Nonnull
  public static Role staticRole(@Nonnull final String name) {
    return new Role(STATIC + ':' + name);
  }

  @Nonnull
  public static Role profileRole(final long personId) {
    return new Role(PROFILE + ':' + personId);
  }

  @Nonnull
  public static Role tenantRole(@Nonnull final UUID tenantId) {
    return new Role(TENANT + ':' + tenantId);
  }

  @Nonnull
  public static Role read(@Nonnull final String itemId) {
    return itemRole(READ, itemId);
  }

  @Nonnull
  public static Role manage(@Nonnull final String itemId) {
    return itemRole(MANAGE, itemId);
  }

  /** The right (action) named on one item, e.g. READ on "PROFILE,12". */
  @Nonnull
  public static Role itemRole(@Nonnull final String name, @Nonnull final String itemId) {
    return new Role(name + ':' + itemId);
  }

  @Nonnull
  public String getKind() {
    return _value.substring(0, _value.indexOf(':'));
  }

  @Nonnull
  public String getParam() {
    return _value.substring(_value.indexOf(':') + 1);
  }

  public boolean isStaticRole() {
    return STATIC.equals(getKind());
  }

  public boolean isTenantRole() {
    return TENANT.equals(getKind());
  }

  @Nonnull
  public String asString() {
    return _value;
  }

  @Override
  public String toString() {
    return _value;
  }

  @Override
  public boolean equals(final Object obj) {
    return obj instanceof Role && _value.equals(((Role) obj)._value);
  }

  @Override
  public int hashCode() {
    return _value.hashCode();
  }
}
