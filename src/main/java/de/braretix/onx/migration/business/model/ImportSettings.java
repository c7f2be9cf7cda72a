/*
 * Immutable settings for one import run: the tenant it targets and whether the import is tenant
 * dependent. The single-argument constructor sets the tenant-dependent flag to false.
 */
package de.braretix.onx.migration.business.model;

import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ImportSettings
{
	private final TenantId _tenantId;
	private final boolean _tenantDependentImport;

	public ImportSettings(TenantId tenantId) {
		this(tenantId, false);
	}

	public ImportSettings(TenantId tenantId, boolean tenantDependentImport)
	{
		_tenantId = tenantId;
		_tenantDependentImport = tenantDependentImport;
	}

	@Nonnull
	public TenantId getTenantId()
	{
		return _tenantId;
	}

	public boolean isTenantDependentImport()
	{
		return _tenantDependentImport;
	}

	/**
	 * The flag is printed inside quotes, e.g. ImportSettings{_tenantId=...,
	 * _tenantDependentImport='true'}.
	 */
	@Override public String toString()
	{
		return "ImportSettings{" +
			"_tenantId=" + _tenantId +
			", _tenantDependentImport='" + _tenantDependentImport + '\'' +
			'}';
	}
}
