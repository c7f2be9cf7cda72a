/*
 * Declares a dictionary of document texts with no entries of its own, keyed under
 * /Toro/Document/Constants/ and registered as DocumentConstants through the constant below.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.KeyPrefix;

/**
 * Dictionary of the old texts of documents.
 */
@KeyPrefix( "/Toro/Document/Constants/" )
@DynamicI18nDictionaryName( DocumentConstants.DICTIONARY_NAME )
public interface DocumentConstants
	extends
		DynamicPropertyConstants
{
	public static final String DICTIONARY_NAME = "DocumentConstants";
}
