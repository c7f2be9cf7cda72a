/*
 * Declares error texts with arguments under /Toro/Exception/Messages/, registered as
 * ExceptionMessages. Each default is a pattern whose {0} and {1} placeholders take the method's
 * arguments in order.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * Dictionary of the old texts of errors with arguments.
 */
@KeyPrefix( "/Toro/Exception/Messages/" )
@DynamicI18nDictionaryName( ExceptionMessages.DICTIONARY_NAME )
public interface ExceptionMessages
	extends
		DynamicPropertyMessages
{
	public static final String DICTIONARY_NAME = "ExceptionMessages";

	@DefaultValue( "{0} is invalid." )
	@Nonnull
	String isInvalid(String field);

	@DefaultValue( "{0} is mandatory." )
	@Nonnull
	String isMandatory(String field);

	/**
	 * maxLength is a String, so the caller formats the number itself; e.g. exceedingLength("Name",
	 * "50") gives "Name must not be longer than 50 characters."
	 */
	@DefaultValue( "{0} must not be longer than {1} characters." )
	@Nonnull
	String exceedingLength(String field, String maxLength);

	@DefaultValue( "Only email addresses matching {0} are allowed." )
	@Nonnull
	String illegalEmailShort(String pattern);

	@DefaultValue( "You are not allowed to save {0}." )
	@Nonnull
	String yourAreNotAllowedToSaveThis(String field);

	@DefaultValue( "Unable to load the person {0}." )
	@Nonnull
	String unableToLoadPerson(String person);
}
