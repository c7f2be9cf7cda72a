package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Simple implementation of {@link SearchFacetCounts} which is usable in most
 * cases
 * <p>
 * Use the factory method {@link #ofSingleCount(SearchFacet, Integer, FacetSortType)} if you have only one facet to avoid maps.
 * 
 */
public class SimpleSearchFacetCounts implements de.braretix.onx.searchnew.shared.model.SearchFacetCounts {

    /** Generated serial version UID */
    private static final long serialVersionUID = 1L;
    
    /**
     * Maps a facet value to its hit count. A value missing from the map has no count, and
     * getFacetCount reports it as null.
     */
    private ImmutableMap<String, Long> _facetCounts;
    
    /**
     * ofSingleCount leaves this map empty.
     */
    private ImmutableMap<String, String> _highlightedFacetValues;
    
    private SearchFacetCounts.FacetSortType _sortType;
    
    /**
     * Package-private, so code outside this package cannot call it. The fields stay null until
     * deserialization fills them.
     */
    @Deprecated
    // Only for serialization
    SimpleSearchFacetCounts() {
        
    }
    
    /**
     * Creates a new instance
     * 
     * @param facetCounts
     *            the counts per facet value
     * @param highlightedFacetValues
     *            the highlighted facet values
     * @param sortType
     *            the sort type of the facet
     */
    public SimpleSearchFacetCounts(@Nonnull ImmutableMap<String, Long> facetCounts,
            @Nonnull ImmutableMap<String, String> highlightedFacetValues, @Nonnull SearchFacetCounts.FacetSortType sortType) {
        _facetCounts = facetCounts;
        _highlightedFacetValues = highlightedFacetValues;
        _sortType = sortType;
    }
    
    /**
     * Creates a new instances with a simple facet and a single counter
     * @param facet the filter
     * @param count the count or null if no count is available
     * @param sortType the sort type of the facet
     * @return a single item result filter with just one count or null if this given count was null
     */
    @CheckForNull
    public static SearchFacetCounts ofSingleCount(@Nonnull SearchFacet facet, @Nullable Integer count,
            @Nonnull de.braretix.onx.searchnew.shared.model.SearchFacetCounts.FacetSortType sortType) {
        // A null count yields no instance at all, so callers get null rather than a facet with a
        // count of zero.
        if (count == null) {
            return null;
        }

        // The single key is the facet's name. A count of 12 becomes {facetName=12}, widened to
        // Long.
        return new SimpleSearchFacetCounts(ImmutableMap.of(facet.getFacetName(), Long.valueOf(count.longValue())), ImmutableMap.<String, String> of(),
                sortType);
    }

    
    /**
     * @return the arranged FacetSortType for the values
     */
    @Override
    public FacetSortType getSortType() {
        return _sortType;
    }

    /**
     * Gets the counter for a facet value
     * 
     * @param key
     *            the key of the facet value
     * @return the facet count for the value or null, if the count is not given
     */
    @CheckForNull
    public Long getFacetCount(@Nonnull String key) {
        // Null means no count is given for the key, which is not the same as a count of 0.
        return _facetCounts.get(key);
    }

    /**
     * @return the internal map with the facet values and counts
     */
    @Nonnull
    public ImmutableMap<String, Long> getFacetCounts() {
        return _facetCounts;
    }

    /**
     * Gets a map with the values of a facet which are to be highlighted. The
     * key of the map is the {@link #getFacetCounts() facet counts map}.
     * 
     * @return highlighted values to highlight a facet
     */
    @Nonnull
    public ImmutableMap<String, String> getHighlightedFacetValues() {
        return _highlightedFacetValues;
    }

    
    /**
     * Gets calls a simple to string function
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sortType", _sortType)
                .add("facetCounts", _facetCounts)
                .add("highlightedFacetValues", _highlightedFacetValues)
                .toString();
    }

    @Override
    public <T> T accept(SearchFacetCountsVisitor<T> visitor) {
        // Double dispatch: the visitor picks its handling by this concrete type.
        return visitor.visit(this);
    }

}
