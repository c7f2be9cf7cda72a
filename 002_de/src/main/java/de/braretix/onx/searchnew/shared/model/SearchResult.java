package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Represents the result for a specific search query. The result contains a
 * total number of search results and the list with the results.
 */
public class SearchResult<T extends SearchResultEntry> implements Serializable {

    /**
     * the id class uid
     */
    private static final long serialVersionUID = 1L;

    /**
     * Total hit count across all pages. Nothing checks it against the size of _results, and
     * empty() sets it to 0.
     */
    private int _numberOfResults;

    private ImmutableList<T> _results;

    private ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> _filterCount;

    private ImmutableMap<SearchFacet, SearchFacetCounts> _facetCounts;

    /**
     * Every constructor except the serialization one sets this. The constructors without a
     * provider argument use SearchProvider.JUCO_PROVIDER.
     */
    private SearchProvider _searchProvider;

    /** tells whether more results for this query exists or not */
    private boolean _moreResults = false;

    /**
     * @deprecated should only by used via Serialization 
     */
    @Deprecated
    public SearchResult() {
    }

    /**
     * Constructs a new response for the given query. 
     * This SearchResult is marked as it comes from the default provider (internal)
     * <p>
     * Method FilterCount set to default
     *
     * @param numberOfResults
     *            the number of the total results
     * @param results
     *            the list of the results itself
     * @see de.braretix.onx.searchnew.shared.model.SearchResult#SearchResult(int, ImmutableList, ImmutableMap, ImmutableMap)
     */
    public SearchResult(int numberOfResults, @Nonnull ImmutableList<T> results) {
        // Passes empty filter and facet maps, so getFilterCount and getFacetCounts never return
        // null for instances built this way.
        this(numberOfResults, results,
                ImmutableMap.<FilterType, ImmutableMultiset<FilterTypeCountType>> of(),
                ImmutableMap.<SearchFacet, SearchFacetCounts> of(),
                SearchProvider.JUCO_PROVIDER);
    }

    /**
     * Constructs a new response for the given query.
     * <p>
     * Method FilterCount set to default
     *
     * @param numberOfResults the number of the total results
     * @param results the list of the results itself
     * @param searchProvider   the src search provider
     * @see de.braretix.onx.searchnew.shared.model.SearchResult#SearchResult(int, ImmutableList, ImmutableMap, ImmutableMap, SearchProvider)
     */
    public SearchResult(int numberOfResults, @Nonnull ImmutableList<T> results, @Nonnull SearchProvider searchProvider) {
        // Uses the same empty maps as above but keeps the given provider.
        this(numberOfResults, results,
                ImmutableMap.<FilterType, ImmutableMultiset<FilterTypeCountType>> of(),
                ImmutableMap.<SearchFacet, SearchFacetCounts> of(),
                searchProvider);
    }

    /**
     * Constructs a new response for the given query.
     * this search result comes from the default search provide 
     * @see de.braretix.onx.searchnew.shared.model.SearchResult#SearchResult(int, ImmutableList, ImmutableMap, ImmutableMap, SearchProvider)
     *
     * @param numberOfResults
     *            the number of the total results
     * @param results
     *            the list of the results itself
     * @param filterCount
     *            the map with the count of results for each filter type
     * @param facetCounts
     *            the facet information
     */
    public SearchResult(int numberOfResults, @Nonnull ImmutableList<T> results,
            @Nonnull ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> filterCount,
            @Nonnull ImmutableMap<SearchFacet, SearchFacetCounts> facetCounts) {
        // Marks the result as coming from the default provider.
        this(numberOfResults, results, filterCount, facetCounts, SearchProvider.JUCO_PROVIDER);
    }
    
    /**
     * Constructs a new response for the given query.
     * 
     * @param numberOfResults
     *            the number of the total results
     * @param results
     *            the list of the results itself
     * @param filterCount
     *            the map with the count of results for each filter type
     * @param facetCounts
     *            the facet information
     * @param searchProvider
     *            the src system of this search result         
     */
    public SearchResult(int numberOfResults, @Nonnull ImmutableList<T> results,
            @Nonnull ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> filterCount,
            @Nonnull ImmutableMap<SearchFacet, SearchFacetCounts> facetCounts, @Nonnull SearchProvider searchProvider) {
        // Arguments are stored as given, without checks, and the getters return these same
        // references.
        _numberOfResults = numberOfResults;
        _results = results;
        _filterCount = filterCount;
        _facetCounts = facetCounts;
        _searchProvider = searchProvider;
    }

    /**
     * Returns the total number of the results. This number could exceed the
     * count of the result list, since the result is limited and paged.
     *
     * @return the number of total results
     */
    public int getNumberOfResults() {
        return _numberOfResults;
    }

    /**
     * Returns the result list. The first element in the result maps to the
     * first result to display.
     * <p>
     * This list does <b>not include all the search results</b> depending on the
     * setting and the paging. This could return only the results on the current
     * page, limited by the configured default page size.
     *
     * @return the result list
     */
    @Nonnull
    public ImmutableList<T> getResults() {
        return _results;
    }

    /**
     * Returns the mapping of filter type to corresponding result count. If
     * a filter does not match to any result, it is not part of this map.
     *
     * @return the map with the count of results per filter type
     * @see #getResults()
     */
    @Nonnull
    public ImmutableMap<FilterType, ImmutableMultiset<FilterTypeCountType>> getFilterCount() {
        return _filterCount;
    }

    /**
     * Creates an instance without any data.
     *
     * @param <T>
     *            any subtype of search result entry
     * @return an empty instance, so you won't get an NPE
     */
    @Nonnull
    public static <T extends SearchResultEntry> SearchResult<T> empty() {
        // Returns a new instance on every call: total 0, an empty list, empty maps, the default
        // provider and hasMoreResults false. A fresh instance is needed because setHasMoreResults
        // can change it.
        return new SearchResult<>(0, ImmutableList.<T> of());
    }

    /**
     * Gets a map with all facet related information
     *
     * @return the facet related information
     */
    @Nonnull
    public ImmutableMap<SearchFacet, SearchFacetCounts> getFacetCounts() {
        return _facetCounts;
    }

    /**
     * Gets the facet count for a given facet
     *
     * @param facet
     *            the facet, see
     *            {@link StaticSearchFacetParameters#DEFAULT_FACETS}
     * @return the facet count information or null, if the facet was not
     *         requested via the {@link SearchParameters}
     */
    @CheckForNull
    public SearchFacetCounts getFacetCount(@Nonnull SearchFacet facet) {
        // An absent key yields null, so callers must check the result before use.
        return _facetCounts.get(facet);
    }

    /**
     * @return the id of the source search provider
     */
    @Nonnull
    public SearchProviderId getSearchProviderId() {
        // Dereferences _searchProvider, which is null only on an instance made with the
        // no-argument constructor and not yet filled.
        return _searchProvider.getId();
    }

    /**
     * @return the source search provider
     */
    @Nonnull
    public SearchProvider getSearchProvider() {
        return _searchProvider;
    }

    /**
     * state whether there are more results or not
     * @param moreResults true => more Results
     */
    public void setHasMoreResults(boolean moreResults) {
        // This is the only way to set the flag. No constructor takes it, so it stays false unless
        // set after construction.
        _moreResults = moreResults;
    }

    /**
     * @return true if more results are available, else false
     */
    public boolean hasMoreResults() {
        return _moreResults;
    }

    @Override
    public String toString() {
        // Prints only the total, so the output does not grow with the result list.
        return MoreObjects.toStringHelper(this).add("numberOfResults", _numberOfResults).toString();
    }
}
