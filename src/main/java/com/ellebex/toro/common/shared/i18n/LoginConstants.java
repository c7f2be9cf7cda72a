/*
 * Declares an empty dictionary of login page texts, keyed under /Toro/Login/Constants/ and
 * registered as LoginConstants through the constant it declares.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.KeyPrefix;

/**
 * Dictionary of the old texts of the login page.
 */
@KeyPrefix( "/Toro/Login/Constants/" )
@DynamicI18nDictionaryName( LoginConstants.DICTIONARY_NAME )
public interface LoginConstants
	extends
		DynamicPropertyConstants
{
	public static final String DICTIONARY_NAME = "LoginConstants";
}
