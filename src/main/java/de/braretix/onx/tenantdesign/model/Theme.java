/*
 * Bundles a tenant's design into one immutable value: highlight colour, optional logo id and a
 * colour per core app. The app colour map is copied at construction, so later changes to the
 * caller's map do not reach the theme.
 */
package de.braretix.onx.tenantdesign.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.TenantId;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The design of a tenant: its highlight colour, logo and app colours.
 */
@ParametersAreNonnullByDefault
public class Theme {

	private final TenantId _tenantId;
	private final String _globalHighlightColor;
	private final String _logoId;
	private final ImmutableMap<CoreApp, String> _appColors;

	public Theme(final TenantId tenantId, final String globalHighlightColor, @Nullable final String logoId,
			final Map<CoreApp, String> appColors) {
		_tenantId = tenantId;
		_globalHighlightColor = globalHighlightColor;
		_logoId = logoId;
		// ImmutableMap.copyOf throws NullPointerException on a null key or value and keeps the
		// argument's iteration order; an empty map gives an empty set of app colours.
		_appColors = ImmutableMap.copyOf(appColors);
	}

	@Nonnull
	public TenantId getTenantId() {
		return _tenantId;
	}

	@Nonnull
	public String getGlobalHighlightColor() {
		return _globalHighlightColor;
	}

	/**
	 * Null when the tenant has no logo; callers must check before use.
	 */
	@CheckForNull
	public String getLogoId() {
		return _logoId;
	}

	@Nonnull
	public ImmutableMap<CoreApp, String> getAppColors() {
		return _appColors;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("tenantId", _tenantId)
				.add("globalHighlightColor", _globalHighlightColor).add("logoId", _logoId)
				.add("appColors", _appColors).toString();
	}
}
