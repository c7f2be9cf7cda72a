package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.util.StringUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * identifies the different views available for search results
 */
public enum SearchResultViewType {
    /** the default view, displays a list of search results */
    RESULT_LIST,
    
    /** view where the filter criteria are editable */
    EDIT_FILTER;
    
    /** URL Param for resultList */
    private static final String RESULT_LIST_PARAM = "RESULT_LIST";
    /** URL Param for editFilter */
    private static final String EDIT_FILTER_PARAM = "EDIT_FILTER";
    
    @Nonnull
    public static SearchResultViewType getDefault() {
        return RESULT_LIST;
    }

    /**
     * Method to convert URL param String to SearchResultViewType
     * by passing null you get the default one
     * 
     * @param param the URL param given for this type of view
     * @return SearchResultViewType representation
     */
    @Nonnull
    public static final SearchResultViewType fromParam(@Nullable String param) {
        // Null, empty and blank input all fall back to RESULT_LIST. The switch below therefore
        // never receives null, which would throw.
        if (StringUtil.isBlank(param)) {
            return SearchResultViewType.getDefault();
        }
        // Matching ignores case, so "edit_filter" gives EDIT_FILTER. Unknown values give the
        // default instead of throwing.
        switch (param.toUpperCase()) {
        case RESULT_LIST_PARAM :
            return SearchResultViewType.RESULT_LIST;
        case EDIT_FILTER_PARAM :
            return EDIT_FILTER;
        default :
            return SearchResultViewType.getDefault();
        }
    }
    
    /**
     * Method to convert ViewType to URL parameter String, default is always RESULT_LIST
     * 
     * @return returns the param for the given enum
     */
    @Nonnull
    public String toParam() {
        // The two constants map to the strings that fromParam accepts, so fromParam(x.toParam())
        // returns x. Any constant without its own case maps to the default's parameter.
        switch(this) {
        case EDIT_FILTER :
            return EDIT_FILTER_PARAM;
        case RESULT_LIST :
            return RESULT_LIST_PARAM;
        default :
            return SearchResultViewType.getDefault().toParam();
        }
            
    }
}
