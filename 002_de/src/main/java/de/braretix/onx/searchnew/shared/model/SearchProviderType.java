package de.braretix.onx.searchnew.shared.model;

import javax.annotation.Nonnull;

/**
 * Enumeration of possible Search Providers
 */
public enum SearchProviderType implements SearchProviderCapabilities {

    /**
     * Only INTERNAL uses the PAGES pager and supports sort types and filters. The other providers
     * use MORE and support neither.
     */
    INTERNAL(PagerType.PAGES, true),
    OPEN_SEARCH(PagerType.MORE, false),
    CONFLUENCE(PagerType.MORE, false);

    private final PagerType _pagerType;
    private final boolean _extended;

    SearchProviderType(@Nonnull PagerType pagerType, boolean extended) {
        _pagerType = pagerType;
        _extended = extended;
    }


    /**
     * @return the type of the pager
     * @see de.braretix.onx.searchnew.shared.model.SearchProviderCapabilities#getPagerType()
     */
    @Override
    public PagerType getPagerType() {
        return _pagerType;
    }

    /**
     * @return true if the provider supports different SortTypes and Assistants
     * @see de.braretix.onx.searchnew.shared.model.SearchProviderCapabilities#doesSupportSortAndFilters()
     */
    @Override
    public boolean doesSupportSortAndFilters() {
        return _extended;
    }

}
