/*
 * Builds the header, footer and theme data that mail templates render, drawing on the default
 * theme from the theme service and the site title from platform settings. The header model pairs
 * the site title with a sized logo image path, or null when the theme has no usable logo. The
 * footer model pairs the same title with a profile-settings path built from an optional person id.
 * The theme model reads email colors from a theme and falls back to built-in defaults whenever a
 * value is absent. Static factory methods let tests build each model directly, without the service
 * or settings.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class MailModelServiceImpl
        implements MailModelService {

    /**
     * Source of the default theme, which is fetched again on every header or theme model request.
     */
    private final ThemeService _themeService;

    private final Settings _settings;


    public static final class ThemeMailModelImplementation
            implements ThemeMailModel {

        /**
         * May be null, in which case every color getter returns its built-in default.
         */
        private final Theme _theme;


        public ThemeMailModelImplementation( @Nullable final Theme theme ) {
            _theme = theme;
        }


        @Override
        public String getButtonColor() {
            return getAttributeValue( ThemeAttributeType.EMAIL_BUTTON_COLOR );
        }


        @Override
        public String getButtonTextColor() {
            return getAttributeValue( ThemeAttributeType.EMAIL_BUTTON_TEXT_COLOR );
        }


        @Override
        public String getTextColor() {
            return getAttributeValue( ThemeAttributeType.EMAIL_TEXT_COLOR );
        }


        @Override
        public String getLinkColor() {
            return getAttributeValue( ThemeAttributeType.EMAIL_LINK_COLOR );
        }


        /**
         * Falls back to the default in three cases: no theme, no attribute of this type, or a
         * blank value such as "" or "  ". Any other value is returned exactly as stored.
         */
        @Nonnull
        private String getAttributeValue( @Nonnull final ThemeAttributeType attributeType ) {
            if ( _theme == null ) {
                return defaultValue( attributeType );
            }
            final ThemeAttribute attribute = _theme.getAttribute( attributeType );
            if ( attribute == null ) {
                return defaultValue( attributeType );
            }
            final String value = attribute.getValue();
            if ( StringUtils.isBlank( value ) ) {
                return defaultValue( attributeType );
            }
            return value;
        }


        @Nonnull
        private static String defaultValue( @Nonnull final ThemeAttributeType attributeType ) {
            // The default comes from visiting the attribute type with the shared default-value
            // factory, then reading the result through get().
            return attributeType.accept( DefaultThemeAttributeValueFactory.INSTANCE ).get();
        }
    }


    @ParametersAreNonnullByDefault
    public static final class FooterMailModelImplementation
            implements FooterMailModel {

        private final String _platformName;

        private final String _settingsPath;


        public FooterMailModelImplementation( final String platformName, final String settingsPath ) {
            _platformName = platformName;
            _settingsPath = settingsPath;
        }


        @Override
        public String getPlatformName() {
            return _platformName;
        }


        @Override
        public String getSettingsPath() {
            return _settingsPath;
        }
    }


    public static final class HeaderMailModelImplementation
            implements HeaderMailModel {

        private final String _platformName;

        /**
         * Null when the default theme has no email header logo or its value is blank, so
         * getLogoPath can return null.
         */
        private final String _logo;


        public HeaderMailModelImplementation( @Nonnull final String platformName, @Nullable final String logo ) {
            _platformName = platformName;
            _logo = logo;
        }


        @Override
        public String getPlatformName() {
            return _platformName;
        }


        @Override
        public String getLogoPath() {
            return _logo;
        }
    }


    @Autowired
    @ParametersAreNonnullByDefault
    public MailModelServiceImpl( final ThemeService themeService, final Settings settings ) {
        _themeService = themeService;
        _settings = settings;
    }


    @Override
    public HeaderMailModel getHeaderMailModel() {
        // The default theme is passed on unchecked, and getLogoImagePath dereferences it.
        final String logo = getLogoImagePath( _themeService.getDefaultTheme() );
        final String defaultSiteTitle = _settings.getDefaultSiteTitle();
        return headerMailModel( defaultSiteTitle, logo );
    }


    /**
     * Returns null when the logo attribute is missing or blank. Otherwise it turns the stored
     * image value into a path sized and typed for an email header logo.
     */
    @CheckForNull
    private static String getLogoImagePath( final Theme theme ) {
        final ThemeAttribute logo = theme.getAttribute( ThemeAttributeType.EMAIL_HEADER_LOGO );
        if ( logo == null ) {
            return null;
        }
        final String image = logo.getValue();
        if ( StringUtils.isBlank( image ) ) {
            return null;
        }
        return ImageUrlUtil.getImagePath( ImageSize.EMAIL_HEADER_LOGO, ImageType.EMAIL_HEADER_LOGO, image );
    }


    @Nonnull
    @VisibleForTesting
    public static HeaderMailModel headerMailModel( final String platformName, @Nullable final String logo ) {
        return new HeaderMailModelImplementation( platformName, logo );
    }


    @Override
    public FooterMailModel getFooterMailModel( @Nullable final PersonId personId ) {
        // For a person id whose string form is 42, this gives
        // "/resource/html#/people/profile/42/settings". A null id gives an empty string rather
        // than null.
        final String settingsPath = (personId == null) ? "" : "/resource/html#/people/profile/" + personId + "/settings";
        return footerMailModel( _settings.getDefaultSiteTitle(), settingsPath );
    }


    /**
     * Returns the concrete class rather than the interface, so tests can use the implementation
     * type directly.
     */
    @Nonnull
    @VisibleForTesting
    public static FooterMailModelImplementation footerMailModel(
            final String platformName, final String settingsPath ) {
        return new FooterMailModelImplementation( platformName, settingsPath );
    }


    @Override
    public ThemeMailModel getThemeMailModel() {
        // The theme is fetched once, at call time. The model's getters then read attributes from
        // that theme object each time they are called.
        return new ThemeMailModelImplementation( _themeService.getDefaultTheme() );
    }


    @Nonnull
    @VisibleForTesting
    public static ThemeMailModel themeMailModelForTest() {
        // With a null theme, every color getter yields its default value.
        return new ThemeMailModelImplementation( null );
    }
}
