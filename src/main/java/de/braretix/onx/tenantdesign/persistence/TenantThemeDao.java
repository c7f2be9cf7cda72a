/*
 * Reads and writes a tenant's theme attributes by passing each call straight to the injected
 * mapper, adding no logic of its own.
 */
package de.braretix.onx.tenantdesign.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantdesign.model.TenantThemeAttribute;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class TenantThemeDao
{
	private final TenantThemeMapper _mapper;

	public TenantThemeDao( final TenantThemeMapper mapper )
	{
		this._mapper = mapper;
	}

	/**
	 * No defaulting happens here; the mapper's list is returned as is.
	 */
	public List<TenantThemeAttribute> getTenantThemeAttributes( final TenantId tenantId )
	{
		return this._mapper.getTenantThemeAttributes( tenantId );
	}

	/**
	 * Each call writes a single attribute, so storing several attributes takes one call per
	 * attribute.
	 */
	public void upsertTenantThemeAttribute( final TenantId tenantId, final String themeAttribute, final String themeValue )
	{
		this._mapper.upsertTenantThemeAttribute( tenantId, themeAttribute, themeValue );
	}
}
