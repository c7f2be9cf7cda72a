/*
 * Holds a theme as it is read from and written to the database: id, name, default flag and
 * attributes. copyOf builds one from any ITheme and converts its attributes to DBThemeAttribute.
 */
package de.braretix.onx.design.persistence.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.onx.design.shared.model.ITheme;
import de.braretix.onx.design.shared.model.ThemeId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBTheme implements ITheme {

  private ThemeId _id;
  private String _name;
  private boolean _defaultTheme;
  private Iterable<DBThemeAttribute> _themeElements;

  public DBTheme() {
  }

  public DBTheme(@Nullable final String name) {
    _name = name;
  }

  @Nonnull
  public static DBTheme copyOf(@Nonnull final ITheme origin) {
    // Only id, name and attributes are copied; the default flag stays false.
    final DBTheme copy = new DBTheme();
    copy.setId(origin.getId());
    copy.setName(origin.getName());
    // FluentIterable gives a lazy view, so each iteration of the copy's attributes re-reads the
    // origin and builds new DBThemeAttribute objects; nulls produced from null source entries are
    // dropped.
    copy.setThemeElements(FluentIterable.from(origin.getThemeAttributes()).transform(DBThemeAttribute.FROM_ITHEME_ELEMENT).filter(
        Predicates.notNull()));
    return copy;
  }

  @Override
  public ThemeId getId() {
    return _id;
  }

  public void setId(@Nullable final ThemeId id) {
    this._id = id;
  }

  @Override
  public String getName() {
    return _name;
  }

  public void setName(@Nullable final String name) {
    this._name = name;
  }

  @Override
  public Iterable<DBThemeAttribute> getThemeAttributes() {
    // Unset attributes read as an empty list, so callers such as IbatisThemeDao.updateTheme can
    // iterate without a null check.
    return _themeElements != null ? _themeElements : ImmutableList.<DBThemeAttribute> of();
  }

  public void setThemeElements(@Nonnull final Iterable<DBThemeAttribute> themeElements) {
    this._themeElements = themeElements;
  }

  @Override
  public boolean isDefaultTheme() {
    return _defaultTheme;
  }

  public void setDefaultTheme(final boolean defaultTheme) {
    _defaultTheme = defaultTheme;
  }

  @Override
  public String toString() {
    // Shows the attribute count rather than the attributes; counting walks the whole iterable.
    return MoreObjects.toStringHelper(this).add("id", _id).add("name", _name).add("themeElements", _themeElements == null ? null : Iterables.size(_themeElements))
        .toString();
  }

}
