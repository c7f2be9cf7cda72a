package de.braretix.onx.migration.business.impl;

import de.braretix.onx.migration.business.ImportProcessLockService;

import java.util.function.Supplier;

/**
 * Runs the import without a lock, for imports of single persons that may run beside others.
 */
public class NonLockingImportProcessLockService implements ImportProcessLockService {

	@Override
	public <R> R acquireAndExecute(final Supplier<R> f) {
		return f.get();
	}
}
