package de.braretix.onx.searchnew.business;

import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchProvider;
import de.braretix.onx.searchnew.shared.model.SearchResult;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This interface defines the basic things all legacy services have.
 */
@ParametersAreNonnullByDefault
public interface BasicSearchService {

	/**
	 * A length equal to this value means all hits are returned. Code that adds offset and length
	 * must guard this sentinel, because 10 + Integer.MAX_VALUE overflows to a negative int.
	 */
	int UNLIMITED_RESULTS = Integer.MAX_VALUE;

	/**
	 * Returns information about this search.
	 * 
	 * @return information about the search, never <code>null</code>
	 */
	@Nonnull
	public SearchProvider getSearchProvider();
	
	/**
	 * Runs the basic search.
	 * @param search the search parameters, must not be <code>null</code>
	 * @param offset the first hit to return, 0 is the first hit
	 * @param length the number of hits to return beginning with the offset hit
	 * 				if length is UNLIMITED_RESULTS all hits are returned
	 * @param additionalFilter in lucene syntax
	 * @param authorizationCheckContext the context for performing authorization checks, must not be <code>null</code>
	 * @return	the result of the search, including e.g. possible filters and hits, never <code>null</code>
	 */
	@Nonnull
	SearchResult<FederatedSearchResultEntry> search(
			final SearchParameters search,
			final int offset, final int length,
			@Nullable String additionalFilter,
			final SearchAuthorizationCheckContext authorizationCheckContext);

}
