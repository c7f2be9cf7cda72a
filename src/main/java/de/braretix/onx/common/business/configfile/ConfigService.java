/*
 * Declares a single query returning the set of theme attribute types that may be edited.
 */
package de.braretix.onx.common.business.configfile;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.design.shared.model.ThemeAttributeType;

import javax.annotation.Nonnull;

public interface ConfigService {
	
	@Nonnull
	ImmutableSet<ThemeAttributeType> getEditableThemeAttributes();

}
