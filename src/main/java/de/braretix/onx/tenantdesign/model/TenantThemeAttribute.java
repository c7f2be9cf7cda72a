/*
 * Holds one tenant's design setting as an immutable triple of tenant id, attribute key and value;
 * the getters hand the fields back unchanged and toString lists all three.
 */
package de.braretix.onx.tenantdesign.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * One stored design value of a tenant, e.g. GLOBAL_HIGHLIGHT_COLOR.
 */
@ParametersAreNonnullByDefault
public class TenantThemeAttribute {

	private final TenantId _tenantId;
	private final String _themeAttribute;
	private final String _themeValue;

	public TenantThemeAttribute(final TenantId tenantId, final String themeAttribute, final String themeValue) {
		_tenantId = tenantId;
		_themeAttribute = themeAttribute;
		_themeValue = themeValue;
	}

	@Nonnull
	public TenantId getTenantId() {
		return _tenantId;
	}

	@Nonnull
	public String getThemeAttribute() {
		return _themeAttribute;
	}

	@Nonnull
	public String getThemeValue() {
		return _themeValue;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("tenantId", _tenantId).add("themeAttribute", _themeAttribute)
				.add("themeValue", _themeValue).toString();
	}
}
