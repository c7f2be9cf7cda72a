package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * container for a group of model classes
 */
public class SearchTextBoxFilterListModel implements Serializable {

    /**
     * serializable id
     */
    private static final long serialVersionUID = 1L;

    /**
     * The constructor does not check that this id is a key of _filters.
     */
    private SearchTextBoxFilterId _defaultfilter;

    private ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> _filters;

    /**
     * @deprecated should only by used via Serialization 
     */
    @Deprecated
    public SearchTextBoxFilterListModel() {
    }

    /**
     * @param defaultfilter
     *            ID of the default filter
     * @param filters
     *            referenced model classes
     */
    public SearchTextBoxFilterListModel(@Nonnull SearchTextBoxFilterId defaultfilter,
            @Nonnull ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> filters) {
        // Both references are stored as given. The map itself cannot be changed afterwards.
        _defaultfilter = defaultfilter;
        _filters = filters;
    }

    /**
     * @return the default filter
     */
    @Nonnull
    public SearchTextBoxFilterId getDefaultfilter() {
        return _defaultfilter;
    }

    /**
     * @return a map for all avaliable filters diplayed at the client
     */
    @Nonnull
    public ImmutableMap<SearchTextBoxFilterId, SearchTextBoxFilterModel> getFilters() {
        return _filters;
    }

    @Override
    public String toString() {
        // Logs only the number of filters. The null check covers an instance from the
        // serialization constructor.
        return MoreObjects.toStringHelper(this).add("defaultfilter", _defaultfilter)
                .add("filters", (_filters == null) ? null : _filters.size()).toString();
    }

}
