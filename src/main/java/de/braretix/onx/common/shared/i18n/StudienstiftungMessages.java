/*
 * Dictionary of messages under the key prefix /Studienstiftung/Messages/. Each method names one
 * message and carries its default English text.
 */
package de.braretix.onx.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * Messages of the registration check against the accounts of the Studienstiftung.
 */
@KeyPrefix( "/Studienstiftung/Messages/" )
@DynamicI18nDictionaryName( StudienstiftungMessages.DICTIONARY_NAME )
public interface StudienstiftungMessages
	extends
		DynamicPropertyMessages
{
	/**
	 * This constant is referenced by the DynamicI18nDictionaryName annotation, so the constant and
	 * the dictionary name stay one value.
	 */
	public static final String DICTIONARY_NAME = "StudienstiftungMessages";

	/**
	 * Text for an e-mail address that matches no account.
	 */
	@DefaultValue( "No account is known for this e-mail address." )
	@Nonnull
	String unknownAccount();

	/**
	 * Text for an account that exists but is not active.
	 */
	@DefaultValue( "This account is not active." )
	@Nonnull
	String accountInactive();
}
