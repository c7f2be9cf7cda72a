/*
 * Name lookup for static roles, built once at class load. VALUES feeds NAME_MAP, and NAME_MAP
 * feeds FROM_STRING, which getByName uses.
 */
package de.braretix.onx.authorization.business;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.Role;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class StaticRoles {

  /**
   * Only StaticPredefinedRole constants are added, so StaticPermissionRole values cannot be found
   * by name here.
   */
  public static final ImmutableSet<StaticRole> VALUES = ImmutableSet.<StaticRole>builder().add(StaticPredefinedRole.values())
      .build();

  /**
   * uniqueIndex throws if two roles share a name, which would fail class initialization.
   */
  public static final ImmutableMap<String, StaticRole> NAME_MAP = Maps.uniqueIndex(VALUES, Role.TO_NAME);

  /**
   * Because of the null default, unknown names, differently cased names such as "all", and null
   * all yield null instead of throwing.
   */
  public static final Function<String, StaticRole> FROM_STRING = Functions.forMap(NAME_MAP, null);

  @CheckForNull
  public static StaticRole getByName(final @Nullable String name) {
    return FROM_STRING.apply(name);
  }

}
