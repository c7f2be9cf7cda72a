/*
 * Declares error texts without arguments under /Toro/Exception/Constants/, registered as the
 * dictionary ExceptionConstants. Each method stands for one key and carries its English default
 * through DefaultValue.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * Dictionary of the old texts of errors.
 */
@KeyPrefix( "/Toro/Exception/Constants/" )
@DynamicI18nDictionaryName( ExceptionConstants.DICTIONARY_NAME )
public interface ExceptionConstants
	extends
		DynamicPropertyConstants
{
	public static final String DICTIONARY_NAME = "ExceptionConstants";

	/**
	 * Each Nonnull return promises a text for the key, so callers need no null check before
	 * showing it.
	 */
	@DefaultValue( "This email address is already in use." )
	@Nonnull
	String duplicateEmail();

	@DefaultValue( "Please accept the terms of use." )
	@Nonnull
	String termsAcceptanceRequired();

	@DefaultValue( "Please accept the additional terms." )
	@Nonnull
	String additionalTermsAcceptanceRequired();

	@DefaultValue( "An account with this email address already exists." )
	@Nonnull
	String accountAlreadyExists();
}
