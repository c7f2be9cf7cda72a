/*
 * Holds one theme attribute for persistence: the owning theme id, its type and its string value.
 * FROM_ITHEME_ELEMENT converts any IThemeAttribute into this class and is what DBTheme.copyOf
 * applies to each attribute.
 */
package de.braretix.onx.design.persistence.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.design.shared.model.IThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBThemeAttribute implements IThemeAttribute {

  public static final Function<IThemeAttribute, DBThemeAttribute> FROM_ITHEME_ELEMENT = input -> {
    // Returning null for a null input lets DBTheme.copyOf filter such entries out instead of
    // failing.
    if (input == null) {
      return null;
    }
    // Copies the three fields one by one into a new object holding the input's values at the time
    // of the call.
    final DBThemeAttribute dbElement = new DBThemeAttribute();
    dbElement.setThemeId(input.getThemeId());
    dbElement.setValue(input.getValue());
    dbElement.setAttributeType(input.getAttributeType());
    return dbElement;
  };

  private ThemeId _themeId;
  private String _value;
  private ThemeAttributeType _attributeType;

  public DBThemeAttribute() {
  }

  public DBThemeAttribute(@Nonnull final ThemeAttributeType attributeType, @Nullable final String value) {
    // The theme id stays null here until setThemeId is called.
    _value = value;
    setAttributeType(attributeType);
  }

  @Override
  public ThemeId getThemeId() {
    return _themeId;
  }

  public void setThemeId(@Nullable final ThemeId themeId) {
    this._themeId = themeId;
  }

  @Override
  public String getValue() {
    return _value;
  }

  public void setValue(@Nullable final String value) {
    this._value = value;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("themeId", _themeId).add("value", _value).add("attributeType", _attributeType).toString();
  }

  @Override
  public ThemeAttributeType getAttributeType() {
    return _attributeType;
  }

  public void setAttributeType(@Nonnull final ThemeAttributeType attributeType) {
    _attributeType = attributeType;
  }

}
