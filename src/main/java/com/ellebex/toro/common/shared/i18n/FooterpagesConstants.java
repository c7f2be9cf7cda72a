/*
 * Declares the titles of the login page's footer pages under /Toro/Footerpages/Constants/,
 * registered as FooterpagesConstants, each with an English default through DefaultValue.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

/**
 * Dictionary of the titles of the footer pages of the login page.
 */
@KeyPrefix( "/Toro/Footerpages/Constants/" )
@DynamicI18nDictionaryName( FooterpagesConstants.DICTIONARY_NAME )
public interface FooterpagesConstants
	extends
		DynamicPropertyConstants
{
	public static final String DICTIONARY_NAME = "FooterpagesConstants";

	/**
	 * The seven defaults here match the seven values of LoginFooterPage one to one, though in a
	 * different order, so pair them by meaning and not by position.
	 */
	@DefaultValue( "Terms of use" )
	@Nonnull
	String agb();

	@DefaultValue( "Privacy" )
	@Nonnull
	String datenschutz();

	@DefaultValue( "Imprint" )
	@Nonnull
	String impressum();

	@DefaultValue( "Help" )
	@Nonnull
	String hilfe();

	@DefaultValue( "Press" )
	@Nonnull
	String presse();

	@DefaultValue( "About" )
	@Nonnull
	String uebertoro();

	@DefaultValue( "Articles of association" )
	@Nonnull
	String articlesOfAssociation();
}
