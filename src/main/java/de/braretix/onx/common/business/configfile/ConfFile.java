/*
 * Defines read access to a loaded configuration: actions looked up by path as boolean expressions,
 * option values resolved against a base path with fallback defaults, and sets of roles and
 * authorities. All parameters are non-null by default through @ParametersAreNonnullByDefault on
 * the interface.
 */
package de.braretix.onx.common.business.configfile;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.parser.ConfOptionsFor;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.container.business.OptionName;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Read-only view of a config file.
 */
@ParametersAreNonnullByDefault
public interface ConfFile {
	
	@Nonnull
	BoolExpr getAction(Path actionPath);
	
	boolean isActionPathDefined(Path actionPath);
	
	@Nonnull
	ConfOptionsFor getConfOption(Path path);
	
	/**
	 * Delegates to the three-argument form with option.getDefaultValue() as the fallback, so
	 * callers need not supply their own default.
	 */
	@Nonnull
	default <T> T getConfigurationFor(Path basePath, OptionName<T> option){
	    return getConfigurationFor(basePath, option, option.getDefaultValue());
	}
	
	
	@Nonnull
	<T> T getConfigurationFor(Path basePath, OptionName<T> option, T defaultValue);
	
	
	@Nonnull
	<T> Iterable<T> getAllConfigurationsFor(
	        Path basePath,
			OptionName<T> option);
	
	/**
	 * get all options
	 */
	@Nonnull
	<T> ImmutableList<T> getAllConfigurationsForOption(OptionName<T> option);
	
	@Nonnull
	ImmutableSet<PersonRole> getAllPersonRoles();
    
    @Nonnull
    ImmutableSet<PersonRole> getHiddenPersonRoles();
	
	@Nonnull
	ImmutableSet<NameAndParam> getAllAuthorities();


}
