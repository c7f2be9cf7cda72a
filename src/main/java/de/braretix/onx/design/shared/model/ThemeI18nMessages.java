/*
 * Localized labels for the theme design settings, one method per text, each carrying an English
 * default in its annotation. The interface prefix and the dictionary name come from the
 * annotations on the type. Methods are grouped by the settings section they label: page header and
 * navigation, images, email, login page, apps, and the dialog actions at the end. Methods that
 * take arguments fill numbered placeholders in their text in argument order.
 */
package de.braretix.onx.design.shared.model;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix(ThemeI18nMessages.THEME_CONSTANTS_PREFIX)
@DynamicI18n.DynamicI18nDictionaryName("ThemeMessages")
public interface ThemeI18nMessages extends DynamicPropertyMessages {

	/**
	 * Passed to the KeyPrefix annotation on this interface, so every key in this dictionary shares
	 * it.
	 */
	public static final String THEME_CONSTANTS_PREFIX = "Theme/Constants/";

	@Nonnull
	@Properties.DefaultValue("Background color of the hortizontal page navigation")
	String horizontalNavigationBackground();

	@Nonnull
	@Properties.DefaultValue("Text and link color of the page header")
	String horizontalNavigationTextColor();

	@Nonnull
	@Properties.DefaultValue("Header image / brand logo")
	String brandLogo();

	@Nonnull
	@Properties.DefaultValue("Background color of the notification count")
	String notificationCountColor();

	@Nonnull
	@Properties.DefaultValue("Color of lines in the page header")
	String horizontalNavigationLineColor();

	@Nonnull
	@Properties.DefaultValue("Color of the search bar in the page header")
	String horizontalNavigationSearchBarColor();

	@Nonnull
	@Properties.DefaultValue("Main navigation")
	String mainNavigationSectionLabel();

	@Nonnull
	@Properties.DefaultValue("Other settings")
	String otherSettingsSetionLabel();

	/**
	 * With the default text, requiredImageDimension(200, 50) puts 200 into {0} as the width and 50
	 * into {1} as the height.
	 */
	@Nonnull
	@Properties.DefaultValue("The required graphic dimension is {0} pixels wide and {1} pixels tall.")
	String requiredImageDimension(int width, int height);

	/**
	 * Variant for images where only the width is fixed, so it takes a single argument.
	 */
	@Nonnull
	@Properties.DefaultValue("The required graphic dimension is {0} pixels wide.")
	String requiredImageDimensionMaxWidth(int width);

	@Nonnull
	@Properties.DefaultValue("Delete current image")
	String deleteCurrentImage();

	/**
	 * The methods from here on label the email settings section, whose own title is
	 * emailSettingsSectionLabel.
	 */
	@Nonnull
	@Properties.DefaultValue("Header Logo")
	String emailHeaderLogo();

	@Nonnull
	@Properties.DefaultValue("Buttons")
	String emailButtonColor();

	@Nonnull
	@Properties.DefaultValue("Button text")
	String emailButtonTextColor();

	@Nonnull
	@Properties.DefaultValue("Text")
	String emailTextColor();

	@Nonnull
	@Properties.DefaultValue("Links")
	String emailLinkColor();

	@Nonnull
	@Properties.DefaultValue("Email settings")
	String emailSettingsSectionLabel();

	/**
	 * Section title for the login page; the ngLogin methods below label its individual settings.
	 */
	@Nonnull
	@Properties.DefaultValue("Login page settings")
	String ngLoginSettingsSectionLabel();

	@Nonnull
	@Properties.DefaultValue("Text")
	String ngLoginTextColor();

	@Nonnull
	@Properties.DefaultValue("Links")
	String ngLoginLinkColor();

	@Nonnull
	@Properties.DefaultValue("Buttons")
	String ngLoginButtonBackgroundColor();

	@Nonnull
	@Properties.DefaultValue("Button text")
	String ngLoginButtonTextColor();

	@Nonnull
	@Properties.DefaultValue("Page background gradient start color")
	String ngLoginPageBackgroundGradientStartColor();

	@Nonnull
	@Properties.DefaultValue("Logo")
	String ngLoginPageLogo();

	@Nonnull
	@Properties.DefaultValue("Use standard image")
	String useStandardImage();

	@Nonnull
	@Properties.DefaultValue("Apps")
	String appSectionTitle();

	@Nonnull
	@Properties.DefaultValue("Load Factory Defaults")
	String loadFactoryDefaults();

	/**
	 * The app name fills {0}, giving one label per app in the apps section.
	 */
	@Nonnull
	@Properties.DefaultValue("Background color of the {0} app")
	String appBackgroundColor(String appName);

	@Nonnull
	@Properties.DefaultValue("Finish")
	String finish();

	@Nonnull
	@Properties.DefaultValue("Cancel")
	String cancel();

	@Nonnull
	@Properties.DefaultValue("Load default design")
	String loadDefaultDesign();
}
