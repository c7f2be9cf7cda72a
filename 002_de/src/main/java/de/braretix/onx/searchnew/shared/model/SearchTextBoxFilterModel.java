package de.braretix.onx.searchnew.shared.model;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.StringUtil;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Transfer model class for dialog box search filter
 */

@ParametersAreNonnullByDefault
public class SearchTextBoxFilterModel implements Serializable {

    /**
     * The id
     */
    private static final long serialVersionUID = 1L;

    private SearchTextBoxFilterId _id;

    private SearchContext _searchContext;

    private SearchProviderId _searchProviderId;

    private FilterType _filter;

    private String _searchField;

    private boolean _wildcardSearch;
    
    private static final String WILDCARD = "*";

    /**
     * @deprecated should only by used via Serialization 
     */
    @Deprecated
    public SearchTextBoxFilterModel() {
        
    }
    
    /**
     * @param id the id
     * @param searchContext the context for the specific filter
     * @param searchProviderId the search srv provider
     * @param filter the filter containing groups to be searched
     * @param searchField the search field to be searched
     * @param wildcardSearch searching with wildcards?
     */
    public SearchTextBoxFilterModel(SearchTextBoxFilterId id, SearchContext searchContext, SearchProviderId searchProviderId,
            FilterType filter, @Nullable String searchField, boolean wildcardSearch) {
        _id = id;
        _searchContext = searchContext;
        _searchProviderId = searchProviderId;
        _filter = filter;
        _searchField = searchField;
        _wildcardSearch = wildcardSearch;
    }

    /**
     * @return the id of the filter
     */
    @Nonnull
    public SearchTextBoxFilterId getId() {
        return _id;
    }

    /**
     * @return the searchContext of the filter
     */
    @Nonnull
    public SearchContext getSearchContext() {
        return _searchContext;
    }

    /**
     * @return gets the search Provider Id of the filter
     */
    @Nonnull
    public SearchProviderId getSearchProviderId() {
        return _searchProviderId;
    }

    /**
     * @return gets the filter of the filter
     */
    @Nonnull
    public FilterType getFilter() {
        return _filter;
    }

    /**
     * @return gets the search field of the filter
     */
    @CheckForNull
    public String getSearchField() {
        return _searchField;
    }

    /**
     * @return gets weather there is a wildcard search of the filter
     */
    public boolean isWildcardSearch() {
        return _wildcardSearch;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("searchContext", _searchContext)
                .add("searchProviderId", _searchProviderId).add("filter", _filter).add("searchField", _searchField)
                .add("wildcardSearch", _wildcardSearch).toString();
    }
    
    @Nonnull
    private String toWildcardIfNecessary(String term) {
        // Trims first, so surrounding spaces neither defeat the wildcard checks nor end up in the
        // result.
        String trimmedTerm = term.trim();
        // A blank term comes back as "" even with wildcard search on, so no bare "**" is produced.
        if (_wildcardSearch && !StringUtil.isBlank(trimmedTerm)) {
            StringBuffer result = new StringBuffer();
            // Adds a wildcard only where one is missing. "foo" becomes "*foo*", "*foo" becomes
            // "*foo*", and "*foo*" is kept.
            if (!trimmedTerm.startsWith(WILDCARD)) {
                result.append(WILDCARD);
            }
            result.append(trimmedTerm);
            if (!trimmedTerm.endsWith(WILDCARD)) {
                result.append(WILDCARD);
            }
            return result.toString();
        } else {
            return trimmedTerm;
        }
    }
    
    /**
     * @param searchQuery the search text
     * @return a String with format "searchField:*term* [additional searchField:*term*]*
     */
    @CheckForNull
    @VisibleForTesting
    String toSearchString(@Nullable String searchQuery) {
        // Null stays null, and toSearchParameters passes it on as the search text.
        if (searchQuery == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        // Without a search field, or for a blank query, the whole query is one term. With
        // wildcards on, "foo bar" gives "*foo bar*" and "  " gives "".
        if (StringUtil.isBlank(_searchField) || StringUtil.isBlank(searchQuery)) {
            result.append(toWildcardIfNecessary(searchQuery));
        } else {
            String searchField = _searchField.trim();
            // Splits on single spaces. Empty pieces from repeated or leading spaces are skipped by
            // the blank check. With field "name" and wildcards on, "ann  lee" gives "name:*ann*
            // name:*lee*".
            String[] searchTerms = searchQuery.split(" ");
            for (String searchTerm : searchTerms) {
                if (!StringUtil.isBlank(searchTerm)) {
                    result.append(searchField).append(":").append(toWildcardIfNecessary(searchTerm)).append(" ");
                }
            }
        }
        // Removes the space after the last term.
        return result.toString().trim();
    }

    /**
     * @param searchQuery the text of the query
     * @return  a search parameter obj for the according search query
     */
    @Nonnull
    public SearchParameters toSearchParameters(@Nullable String searchQuery) {
        // Only text, filter, context and provider come from this model. The other four positions
        // get null, and the facets are always the defaults.
        return new SearchParameters(toSearchString(searchQuery), _filter, _searchContext, null, null,
                null, null, _searchProviderId, StaticSearchFacetParameters.DEFAULT_FACETS);
    }

}
