/*
 * Matches theme attributes that have the same theme id and type as the given attribute, ignoring
 * their values.
 */
package de.braretix.onx.design.shared;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;

import de.braretix.onx.design.shared.model.IThemeAttribute;

import javax.annotation.Nonnull;

public final class SameAttributePredicate implements Predicate<IThemeAttribute> {

  private final IThemeAttribute _attribute;

  public SameAttributePredicate(@Nonnull final IThemeAttribute attribute) {
    _attribute = attribute;
  }

  @Override
  public boolean apply(final IThemeAttribute input) {
    // Null input never matches; Objects.equal counts two null ids or types as equal.
    return (input != null) && Objects.equal(input.getThemeId(), _attribute.getThemeId()) && Objects.equal(input.getAttributeType(), _attribute.getAttributeType());
  }

}
