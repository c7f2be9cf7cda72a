package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Strings;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converts search parameters to and from search token parameters.
 */
public class SearchTokenUtil {
    /**
     * Has eight characters, as many as the slots indexed below.
     */
    public static final String SEARCH_TOKEN_PARAM_TYPE = "SSSLLSSS";

    /**
     * Slot positions in the token array. toSearchTokenParamArray writes them and
     * convertParamsToSearchParameters reads them, so both must keep this order.
     */
    public static final int INDEX_SEARCH_STRING = 0;
    public static final int INDEX_FILTER_TYPE_ID = 1;
    public static final int INDEX_SEARCH_CONTEXT_STRING = 2;
    public static final int INDEX_ENTITY_ID = 3;
    public static final int INDEX_SORT_TYPE_ID = 4;
    public static final int INDEX_SUBFILTER = 5;
    public static final int INDEX_PROVIDER = 6;
    public static final int INDEX_VIEW_TYPE = 7;

    @Nonnull
    public static SearchParameters defaultSearchParameters() {
        // Empty text over profiles in the entire platform with the default provider. Entity, sort
        // and subfilters stay null.
        return parameters("", StaticFilterType.PROFILES, SearchContext.ENTIRE_PLATFORM, null, null, null, SearchProviderId.JUCO_ID);
    }

    @Nonnull
    public static final Object[] toSearchTokenParamArray(SearchParameters input, @Nullable SearchResultViewType targetViewType) {
        FilterType selectedFilter = input.getFilterType();
        SearchContext searchContext = input.getSearchContext();
        GlobalId selectedContextId = input.getContextId();
        SortType selectedSortType = input.getSortType();
        // Absent values, the default provider and the default view type are all written as null.
        // getSearchProvider() is dereferenced, so it must not be null. The filter goes in by name,
        // the context by enum name, the context id and the sort type by their long ids.
        return new Object[] {
            input.getText(), // 0
            selectedFilter != null ? selectedFilter.getName() : null, // 1
            searchContext != null ? searchContext.name() : null, // 2
            selectedContextId != null ? selectedContextId.idAsLongValue() : null, // 3
            selectedSortType != null ? selectedSortType.getId() : null, // 4                              
            SearchSubFilterEncoder.encode(input.getSubfilter()), // 5
            !input.getSearchProvider().equals(SearchProviderId.JUCO_ID) ? input.getSearchProvider().getId() : null, // 6
            (targetViewType != null && !SearchResultViewType.getDefault().equals(targetViewType)) ? targetViewType.toParam() : null
        }; // 7
    }

    
    @Nonnull
    public static SearchParameters convertParamsToSearchParameters(List<?> params, @Nullable EntityId currentEntityId) {
        // Slots 0, 1, 2 and 4 are read by direct index, so the list needs at least five entries. A
        // shorter list throws IndexOutOfBoundsException, and a wrong element type throws
        // ClassCastException.
        String searchString = (String) params.get(INDEX_SEARCH_STRING);
        FilterType selectedFilter = FilterTypes.valueOf((String) params.get(INDEX_FILTER_TYPE_ID));
        SearchContext searchContext = SearchContext.getByName((String) params.get(INDEX_SEARCH_CONTEXT_STRING));
        // A null or unknown sort id yields null rather than an error.
        SortType sortType = SortType.getById((Long) params.get(INDEX_SORT_TYPE_ID));
        EntityId selectedEntityId = getEntityId(params, currentEntityId);
        Set<SubFilter> selectedSubFilter = getSubFilter(params, selectedFilter, INDEX_SUBFILTER);
        SearchProviderId provider = getSearchProviderId(params);
        return parameters(searchString, selectedFilter, searchContext, selectedEntityId, sortType, selectedSubFilter, provider);
    }

    @Nonnull
    private static SearchParameters parameters(@Nullable String searchString, @Nullable FilterType filter,
            @Nullable SearchContext context, @Nullable EntityId entityId,
            @Nullable SortType sortType, @Nullable Set<SubFilter> subfilter, SearchProviderId provider) {
        return new SearchParameters(searchString, filter, context, entityId, null, sortType, subfilter, provider, StaticSearchFacetParameters.DEFAULT_FACETS);
    }

    @CheckForNull
    private static EntityId getEntityId(List<?> params, @Nullable EntityId currentEntityId) {
        // A missing or null slot falls back to currentEntityId, which may itself be null. A
        // present value must be a Long.
        return params.size() > INDEX_ENTITY_ID && params.get(INDEX_ENTITY_ID) != null ? 
                new EntityId(((Long) params.get(INDEX_ENTITY_ID)).longValue()) : currentEntityId;
    }
    
    @CheckForNull
    public static Set<SubFilter> getSubFilter(List<?> params, @Nullable FilterType selectedFilter, int subFilterIndex) {
        // Tokens too short to hold this slot have no subfilter and yield null.
        if (params.size() <= subFilterIndex) {
            return null;
        }
        // Only entity filters pass an entity type to the decoder. Any other filter, or null,
        // passes null.
        EntityType entityType = selectedFilter instanceof EntityFilterType ? ((EntityFilterType)selectedFilter).getType() : null;
        
        return SearchSubFilterEncoder.decode((String) params.get(subFilterIndex), entityType);
    }
    
    @Nonnull
    private static SearchProviderId getSearchProviderId(List<?> params) {
        // old search - index of parameter is bigger than actual params!
        if (params.size() <= INDEX_PROVIDER) {
            return SearchProviderId.JUCO_ID;
        }

        String providerString = (String) params.get(INDEX_PROVIDER);
        // A null or empty slot means the default provider, which is what toSearchTokenParamArray
        // writes for it.
        if (Strings.isNullOrEmpty(providerString)) {
            return SearchProviderId.JUCO_ID;
        }

        // a provider parameter that parses as a long belongs to an older token layout,
        // so the default provider is used; a real provider id should fail to parse
        try {
            Long oldParam = Long.valueOf((String) params.get(INDEX_PROVIDER));
            if (oldParam != null) {
                return SearchProviderId.JUCO_ID;
            }
        } catch (NumberFormatException e) { // NOSONAR
            // intended behavior - we jump to the return statement because this should not be a Long
        }
        
        // Any other non-empty, non-numeric string is taken as the provider id as it stands.
        return new SearchProviderId(providerString);
    }
}
