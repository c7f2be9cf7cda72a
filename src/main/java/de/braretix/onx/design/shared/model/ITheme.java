package de.braretix.onx.design.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A design: a named set of theme attributes, one of which is the default.
 */
@Deprecated
public interface ITheme {

	/**
	 * Null for a theme not stored yet.
	 */
	@CheckForNull
	ThemeId getId();

	@CheckForNull
	String getName();

	@Nonnull
	Iterable<? extends IThemeAttribute> getThemeAttributes();

	boolean isDefaultTheme();
}
