/*
 * Resolves authority creators and roles by name from caller-supplied maps, and collects role
 * names. The lookup methods share `getNonnullFromMap`, which throws `InvalidAuthorityException`
 * when the name is unknown.
 */
package de.braretix.onx.authorization.business;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class AuthorityUtil {
  @Nonnull
  public static Authority valueOf(
      @Nonnull final Map<String, ? extends AuthorityCreator> authorities,
      @Nonnull final NameAndParam authorityName)
      throws IllegalArgumentException {
    // The name picks the creator and the parameter goes to `create`. For example,
    // `NameAndParam("X", "p")` becomes `authorities.get("X").create("p")`.
    return getNonnullFromMap(authorities, authorityName.getName()).create(authorityName.getParam());
  }

  @Nonnull
  public static <T extends AuthorityCreator> T getNonnullFromMap(
      @Nonnull final Map<String, ? extends T> authorities, @Nonnull final String name)
      throws IllegalArgumentException {
    final T creator = authorities.get(name);
    // A missing key and a key mapped to null both end up here.
    if (creator == null) {
      throw new InvalidAuthorityException(name);
    }
    return creator;
  }

  @Nonnull
  public static Role valueOf(
      @Nonnull final Map<String, ? extends Role> authorities, @Nonnull final String authorityName)
      throws IllegalArgumentException {
    // This compiles only because `Role` is itself an `AuthorityCreator`. An unknown name throws
    // just as it does for creators.
    return getNonnullFromMap(authorities, authorityName);
  }

  @Nonnull
  public static ImmutableSet<String> names(@Nullable final Iterable<? extends Role> authorities) {
    // A null input gives an empty set rather than an exception.
    if (authorities == null) return ImmutableSet.of();
    // Names come from `Role.TO_NAME`. Null names are dropped, and duplicate names collapse into
    // one set entry.
    return FluentIterable.from(authorities).transform(Role.TO_NAME).filter(Predicates.notNull()).toSet();
  }
}
