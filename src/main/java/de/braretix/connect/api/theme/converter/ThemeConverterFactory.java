/*
 * Converts domain themes into API theme models. converter hands out TO_THEME, which copies the
 * theme id and maps every theme attribute through TO_THEME_ATTRIBUTE. That function turns the
 * attribute's type into the API enum through a visitor, and picks either an image URL or the raw
 * value. The functions are static and hold no per-call state, so one instance is shared by every
 * caller.
 */
package de.braretix.connect.api.theme.converter;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.theme.model.ThemeAttributeType;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.design.shared.ImageAttributeToStorageServerUrlVisitor;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;
import de.braretix.onx.util.shared.NullPermeableFunction;

import org.springframework.stereotype.Component;

@Component
public class ThemeConverterFactory {
    /**
     * Double dispatch: the attribute type calls its matching visit method, and each of the 22
     * methods returns one API enum constant.
     */
    private static final ThemeAttributeVisitor<ThemeAttributeType> THEME_ATTRIBUTE_TYPE_VISITOR = new ThemeAttributeVisitor<>() {
        @Override
        public ThemeAttributeType visitHorizontalNavigationBackgroundColor() {
            return ThemeAttributeType.HORIZONTAL_NAVIGATION_BACKGROUND_COLOR;
        }

        @Override
        public ThemeAttributeType visitHorizontalNavigationLinkColor() {
            return ThemeAttributeType.HORIZONTAL_NAVIGATION_LINK_COLOR;
        }

        @Override
        public ThemeAttributeType visitHorizontalNavigationLineColor() {
            return ThemeAttributeType.HORIZONTAL_NAVIGATION_LINE_COLOR;
        }

        @Override
        public ThemeAttributeType visitHorizontalNavigationSearchBarColor() {
            return ThemeAttributeType.HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR;
        }

        @Override
        public ThemeAttributeType visitNotificationCountColor() {
            // The notification count color maps onto the API constant named for the horizontal
            // navigation.
            return ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR;
        }

        @Override
        public ThemeAttributeType visitBrandLogo() {
            // Logo types map like colors here; turning their stored value into a URL happens
            // separately in TO_THEME_ATTRIBUTE.
            return ThemeAttributeType.BRAND_LOGO;
        }

        @Override
        public ThemeAttributeType visitEmailHeaderLogo() {
            return ThemeAttributeType.EMAIL_HEADER_LOGO;
        }

        @Override
        public ThemeAttributeType visitEmailButtonColor() {
            return ThemeAttributeType.EMAIL_BUTTON_COLOR;
        }

        @Override
        public ThemeAttributeType visitEmailButtonTextColor() {
            return ThemeAttributeType.EMAIL_BUTTON_TEXT_COLOR;
        }

        @Override
        public ThemeAttributeType visitEmailTextColor() {
            return ThemeAttributeType.EMAIL_TEXT_COLOR;
        }

        @Override
        public ThemeAttributeType visitEmailLinkColor() {
            return ThemeAttributeType.EMAIL_LINK_COLOR;
        }

        @Override
        public ThemeAttributeType visitNgLoginPageLogo() {
            return ThemeAttributeType.NG_LOGIN_PAGE_LOGO;
        }

        @Override
        public ThemeAttributeType visitAppConnectBackgroundColor() {
            return ThemeAttributeType.APP_CONNECT_BACKGROUND_COLOR;
        }

        @Override
        public ThemeAttributeType visitAppChatBackgroundColor() {
            return ThemeAttributeType.APP_CHAT_BACKGROUND_COLOR;
        }

        @Override
        public ThemeAttributeType visitAppDriveBackgroundColor() {
            return ThemeAttributeType.APP_DRIVE_BACKGROUND_COLOR;
        }

        @Override
        public ThemeAttributeType visitAppPeopleBackgroundColor() {
            return ThemeAttributeType.APP_PEOPLE_BACKGROUND_COLOR;
        }

        @Override
        public ThemeAttributeType visitAppNewsBackgroundColor() {
            return ThemeAttributeType.APP_NEWS_BACKGROUND_COLOR;
        }

        @Override
        public ThemeAttributeType visitAppWikiBackgroundColor() {
            return ThemeAttributeType.APP_WIKI_BACKGROUND_COLOR;
        }

        @Override
        public ThemeAttributeType visitAppAdminBackgroundColor() {
            return ThemeAttributeType.APP_ADMIN_BACKGROUND_COLOR;
        }

        @Override
        public ThemeAttributeType visitAppAiBackgroundColor() {
            return ThemeAttributeType.APP_AI_BACKGROUND_COLOR;
        }

        @Override
        public ThemeAttributeType visitLoadingPageBackgroundColor() {
            return ThemeAttributeType.LOADING_PAGE_BACKGROUND_COLOR;
        }

        @Override
        public ThemeAttributeType visitLoadingPageIconColor() {
            return ThemeAttributeType.LOADING_PAGE_ICON_COLOR;
        }
    };

    /**
     * Extends NullPermeableFunction and supplies only applySafe, which receives the domain
     * attribute to convert.
     */
    private static final Function<ThemeAttribute, de.braretix.connect.api.theme.model.ThemeAttribute> TO_THEME_ATTRIBUTE = new NullPermeableFunction<>() {
        @Override
        protected de.braretix.connect.api.theme.model.ThemeAttribute applySafe(final ThemeAttribute attribute) {
            // The attribute type is visited twice: once here for the API enum, and once below for
            // a possible image URL.
            ThemeAttributeType attributeType = attribute.getAttributeType().accept(THEME_ATTRIBUTE_TYPE_VISITOR);
            // The image visitor is built with the raw stored value and returns a string chosen by
            // the attribute's type.
            String imgUrl = attribute.getAttributeType().accept(new ImageAttributeToStorageServerUrlVisitor(attribute.getValue()));
            // Example: if the visitor returns a non-empty URL for a logo, that URL becomes the
            // value. If it returns something StringUtil treats as empty, the raw stored value,
            // such as a color, passes through unchanged.
            String value = !StringUtil.isEmpty(imgUrl) ? imgUrl : attribute.getValue();
            return new de.braretix.connect.api.theme.model.ThemeAttribute(attributeType, value);
        }
    };

    private static final Function<Theme, de.braretix.connect.api.theme.model.Theme> TO_THEME = new NullPermeableFunction<>() {
        @Override
        protected de.braretix.connect.api.theme.model.Theme applySafe(final Theme theme) {
            // toList copies the lazily transformed view into an ImmutableList at once, so the
            // conversion runs here, once per attribute, in source order. Because ImmutableList
            // holds no nulls, a null result for any element makes this call throw.
            ImmutableList<de.braretix.connect.api.theme.model.ThemeAttribute> attributes = FluentIterable.from(theme.getThemeAttributes())
                .transform(TO_THEME_ATTRIBUTE)
                .toList();
            // The API theme keeps the domain theme's id unchanged alongside the converted
            // attribute list.
            return new de.braretix.connect.api.theme.model.Theme(theme.getId(), attributes);
        }
    };

    /**
     * Provides a converter for themes
     *
     * @return the converter
     */
    public Function<Theme, de.braretix.connect.api.theme.model.Theme> converter() {
        // Returns the same static instance on every call; it holds no mutable state, so all
        // callers can share it.
        return TO_THEME;
    }
}
