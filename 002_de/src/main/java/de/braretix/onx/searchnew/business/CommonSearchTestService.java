package de.braretix.onx.searchnew.business;

import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nonnull;

/**
 * Interface to provide functions needed for tests.
 */
public interface CommonSearchTestService extends CommonSearchService {

	/**
	 * Sets the filter configuration for the search service.
	 * @param filterConfiguration the {@link FilterConfiguration}, which should not be null
	 */
	@VisibleForTesting
	void setFilterConfiguration(@Nonnull final FilterConfiguration filterConfiguration);
	
	/**
	 * Removes all filters from search index (except full import timestamp).
	 */
	@VisibleForTesting
	void clearAllData();
}
