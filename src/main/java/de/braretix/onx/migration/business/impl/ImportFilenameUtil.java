/*
 * Builds the per-tenant location of an import or export file: a directory named after the tenant
 * id next to the configured file, holding a file of the same name.
 */
package de.braretix.onx.migration.business.impl;

import de.braretix.onx.container.shared.model.TenantId;

import java.nio.file.Path;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ImportFilenameUtil {

	public static String getFilenameForTenant(
			TenantId tenantId,
			String originalFileName) {
		return getFilenameForTenant(tenantId, Path.of(originalFileName)).toString();
	}

	public static Path getFilenameForTenant(
			TenantId tenantId,
			Path originalFilePath) {
		Path tenantDirectory = getTenantDirectory(tenantId, originalFilePath);
		Path filePathForTenant = tenantDirectory.resolve(
				originalFilePath.getFileName().toString()
				);
		// The result is absolute, resolved against the working directory when the configured path
		// is relative.
		return filePathForTenant.toAbsolutePath();
	}

	public static Path getTenantDirectory(
			TenantId tenantId,
			Path originalFilePath) {
		// For /data/import/persons.csv and an id printing as t1 this gives /data/import/t1; a path
		// without parent gives just t1.
		return originalFilePath.resolveSibling(tenantId.getId().toString());
	}

}
