/*
 * Serves the theme REST endpoints under /api/v1/theme. They read the current default theme, return
 * it raw or converted, and pair it with the factory default theme. The update endpoint merges
 * submitted values into the existing default theme's attributes and stores the result through the
 * theme service. Conversion to the API model goes through the injected converter factory, and only
 * the global endpoint uses it.
 */
package de.braretix.connect.api.theme.controller;

import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.theme.converter.ThemeConverterFactory;
import de.braretix.connect.api.theme.model.ThemeInfo;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import io.swagger.v3.oas.annotations.Hidden;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/api/v1/theme")
@Hidden
@ParametersAreNonnullByDefault
public class ThemeController {

	private final ThemeService _themeService;
	private final ThemeConverterFactory _themeConverterFactory;

	@Autowired
	public ThemeController(
			final ThemeService themeService,
			final ThemeConverterFactory themeConverterFactory) {
		_themeService = themeService;
		_themeConverterFactory = themeConverterFactory;
	}

	@RequestMapping(value = "/info/default", method = RequestMethod.GET)
	@ResponseBody
	@Nonnull
	public ThemeInfo getDefaultUserTheme(
			@AuthorizedContext AuthorizationCheckContextWithUserId authCheckContext
	) {
		// Returns only the id of the current default theme, wrapped in ThemeInfo.
		return getDefaultThemeInfo();
	}

	@Nonnull
	private ThemeInfo getDefaultThemeInfo() {
		final Theme defaultTheme = _themeService.getDefaultTheme();
		return new ThemeInfo(defaultTheme.getId());
	}

	@RequestMapping(value = "/global", method = RequestMethod.GET)
	@ResponseBody
	@Nonnull
	public de.braretix.connect.api.theme.model.Theme getGlobalTheme() {
		final Theme theme = _themeService.getDefaultTheme();
		// Unlike the other endpoints, this one returns the API model, with image attributes
		// resolved to storage-server URLs by the converter.
		return _themeConverterFactory.converter().apply(theme);
	}


	@RequestMapping(value = "/ada", method = RequestMethod.GET)
	@ResponseBody
	@Nonnull
	public AdaTheme getAdaTheme() {
		// Sends the factory default next to the current default so a client can compare the two.
		return new AdaTheme(_themeService.getDefaultTheme(), _themeService.getFactoryDefaultTheme());
	}

	@RequestMapping(value = "/updateGlobal", method = RequestMethod.PUT)
	@ResponseBody
	@Nonnull
	public AdaTheme updateGlobalTheme(
			@RequestBody Map<ThemeAttributeType, String> typeToValue,
			@AuthorizedContext AuthorizationCheckContext authCheckContext) {
		final Theme oldTheme = _themeService.getDefaultTheme();
		// Only attributes already present in the old theme are rebuilt: with old A=x, B=y and body
		// {B: z, C: w}, the result is A=x, B=z, and C is ignored.
		final ImmutableSet<ThemeAttribute> newAttributes = oldTheme.getThemeAttributes().stream()
				.map(attribute -> {
					var themeId = attribute.getThemeId();
					var attributeType = attribute.getAttributeType();
					// Types missing from the body keep their old value, but a type sent with a
					// null value gets null, because getOrDefault falls back only for absent keys.
					var value = typeToValue.getOrDefault(attributeType, attribute.getValue());
					return new ThemeAttribute(themeId, value, attributeType);
				})
				.collect(ImmutableSet.toImmutableSet());
		// The copy keeps the old theme's other data and swaps in the merged attributes before the
		// service stores it with the caller's authorization context.
		final Theme newTheme = Theme.copyWithNewAttributes(oldTheme, newAttributes);
		final Theme updatedTheme = _themeService.updateDefaultTheme(newTheme, authCheckContext);
		return new AdaTheme(updatedTheme, _themeService.getFactoryDefaultTheme());
	}

	/**
	 * Response pairing the current global theme with the factory default theme, both in the
	 * design-layer model rather than the API model.
	 */
	public record AdaTheme(Theme global, Theme factoryDefault) {

	}
}
