/*
 * Declares an empty dictionary of texts with arguments, keyed under /Toro/Basic/Messages/ and
 * registered under the name BasicMessages through its constant.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.KeyPrefix;

/**
 * Dictionary of the old basic texts with arguments.
 */
@KeyPrefix( "/Toro/Basic/Messages/" )
@DynamicI18nDictionaryName( BasicMessages.DICTIONARY_NAME )
public interface BasicMessages
	extends
		DynamicPropertyMessages
{
	public static final String DICTIONARY_NAME = "BasicMessages";
}
