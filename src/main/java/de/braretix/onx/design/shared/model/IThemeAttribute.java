package de.braretix.onx.design.shared.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Interface to style the onx Platform
 *
 */
public interface IThemeAttribute {

	/**
	 * The ID of the theme this entity belongs to
	 *
	 */
	@CheckForNull
	ThemeId getThemeId();

	/**
	 * The value for this theme element
	 *
	 */
	@CheckForNull
	String getValue();

	/**
	 * The theme element type
	 *
	 */
	@Nonnull
	ThemeAttributeType getAttributeType();
}
