/*
 * Declares text keys under /Toro/Basic/Constants/ in the dynamic dictionary BasicConstantsOld,
 * each method standing for one text with its English default given by DefaultValue. The Nonnull
 * return on every method means callers get a text without checking for null.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * Dictionary of the old basic texts; its dictionary name is BasicConstantsOld, as the new BasicConstants of de.braretix.onx.common.shared.i18n has the name BasicConstants.
 */
@KeyPrefix( "/Toro/Basic/Constants/" )
@DynamicI18nDictionaryName( BasicConstants.DICTIONARY_NAME )
public interface BasicConstants
	extends
		DynamicPropertyConstants
{
	/**
	 * The annotation above reads the name from this constant, so changing it renames the
	 * dictionary these keys live in.
	 */
	public static final String DICTIONARY_NAME = "BasicConstantsOld";

	@DefaultValue( "Please confirm your new email address" )
	@Nonnull
	String kaiooNewMailSubject();

	/**
	 * The 8 here is only wording and is not tied to any check in this interface, so keep it in
	 * step with the length rule that is applied.
	 */
	@DefaultValue( "The password must be at least 8 characters long." )
	@Nonnull
	String passwdTooShort();

	@DefaultValue( "The password must contain at least one letter." )
	@Nonnull
	String passwdNoLetter();

	@DefaultValue( "The password must not consist of letters only." )
	@Nonnull
	String passwdOnlyLetters();

	@DefaultValue( "The password is not secure enough." )
	@Nonnull
	String passwdInsecure();

	@DefaultValue( "Your account has not been activated yet." )
	@Nonnull
	String accountNotActivated();

	@DefaultValue( "Your account is blocked." )
	@Nonnull
	String yourAccountIsBlocked();
}
