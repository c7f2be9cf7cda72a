/*
 * Converts a design-layer theme into the API theme model returned to REST clients. The converter
 * function maps each stored attribute on its own: one visitor turns the attribute's design type
 * into the API enum constant, and a second visitor turns image-type values into storage-server
 * URLs. All three converters are static, stateless constants built once for the class, so every
 * caller of converter() gets the same function instance.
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

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class ThemeConverterFactory {

	/**
	 * Maps each design attribute type to the API enum constant of matching meaning; every visit
	 * method returns a constant and none returns null.
	 */
	private static final ThemeAttributeVisitor<ThemeAttributeType> THEME_ATTRIBUTE_TYPE_VISITOR = new ThemeAttributeVisitor<>() {

		@Override
		public ThemeAttributeType visitHoriziontalNavigationBackgroundColor() {
			return ThemeAttributeType.HORIZONTAL_NAVIGATION_BACKGROUND_COLOR;
		}

		@Override
		public ThemeAttributeType visitHoriziontalNavigationLinkColor() {
			return ThemeAttributeType.HORIZONTAL_NAVIGATION_LINK_COLOR;
		}

		@Override
		public ThemeAttributeType visitHoriziontalNavigationLineColor() {
			return ThemeAttributeType.HORIZONTAL_NAVIGATION_LINE_COLOR;
		}

		@Override
		public ThemeAttributeType visitHorizontalNavigationSearchBarColor() {
			return ThemeAttributeType.HORIZONTAL_NAVIGATION_SEARCH_BAR_COLOR;
		}

		// The design-side name lacks the horizontal-navigation prefix, but it maps to the
		// horizontal navigation notification count constant.
		@Override
		public ThemeAttributeType visitNotificationCountColor() {
			return ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR;
		}

		@Override
		public ThemeAttributeType visitBrandLogo() {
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
		public ThemeAttributeType visitNgLoginTextColor() {
			return ThemeAttributeType.NG_LOGIN_TEXT_COLOR;
		}

		@Override
		public ThemeAttributeType visitNgLoginLinkColor() {
			return ThemeAttributeType.NG_LOGIN_LINK_COLOR;
		}

		@Override
		public ThemeAttributeType visitNgLoginButtonBackgroundColor() {
			return ThemeAttributeType.NG_LOGIN_BUTTON_BACKGROUND_COLOR;
		}

		@Override
		public ThemeAttributeType visitNgLoginButtonTextColor() {
			return ThemeAttributeType.NG_LOGIN_BUTTON_TEXT_COLOR;
		}

		@Override
		public ThemeAttributeType visitNgLoginPageBackgroundGradientStartColor() {
			return ThemeAttributeType.NG_LOGIN_PAGE_BACKGROUND_GRADIENT_START_COLOR;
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
	};

	private static final Function<ThemeAttribute, de.braretix.connect.api.theme.model.ThemeAttribute> TO_THEME_ATTRIBUTE = new NullPermeableFunction<>() {

		@Override
		protected de.braretix.connect.api.theme.model.ThemeAttribute applySafe(final ThemeAttribute attribute) {
			// The type is resolved through the visitor, not by enum name, so design and API
			// constants may be named differently.
			final ThemeAttributeType attributeType = attribute.getAttributeType().accept(THEME_ATTRIBUTE_TYPE_VISITOR);
			// The URL visitor is built around the raw value, so an image-type attribute can yield
			// a storage-server URL for that value.
			final String imgUrl = attribute.getAttributeType().accept(new ImageAttributeToStorageServerUrlVisitor(attribute.getValue()));
			// A non-empty URL replaces the stored value; when the visitor yields an empty string,
			// as for a colour attribute, the raw value is kept unchanged.
			final String value = !StringUtil.isEmpty(imgUrl) ? imgUrl : attribute.getValue();
			return new de.braretix.connect.api.theme.model.ThemeAttribute(attributeType, value);
		}
	};

	private static final Function<Theme, de.braretix.connect.api.theme.model.Theme> TO_THEME = new NullPermeableFunction<>() {

		@Override
		protected de.braretix.connect.api.theme.model.Theme applySafe(final Theme theme) {
			// Attributes keep the iteration order of the source collection, and the result is an
			// ImmutableList, which rejects null elements.
			final ImmutableList<de.braretix.connect.api.theme.model.ThemeAttribute> attributes = FluentIterable.from(theme.getThemeAttributes())
					.transform(TO_THEME_ATTRIBUTE)
					.toList();
			// The API theme keeps the source theme's id, so clients can match it against ids
			// returned elsewhere, such as the default-theme info endpoint.
			return new de.braretix.connect.api.theme.model.Theme(theme.getId(), attributes);
		}
	};

	/**
	 * Returns the shared static function rather than a new one, so repeated calls are cheap and
	 * all callers convert identically.
	 */
	@Nonnull
	public Function<Theme, de.braretix.connect.api.theme.model.Theme> converter() {
		return TO_THEME;
	}
}
