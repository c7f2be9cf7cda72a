package de.braretix.onx.searchnew.shared.model;

import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;

public interface SearchResultModel extends SearchModel, SearchResultEntry {
    
    /**
     * The same field name that SortType.RELEVANCE sorts on in its criteria string.
     */
    public final static String SCORE = "score";

    /**
     * Gets some formatted fields of the result.
     *
     * @return some formatted fields of the result.
     */
    @CheckForNull
    Map<String, List<String>> getHighlightedFields();

    /**
     * Gets the score withing the result list.
     *
     * @return the score within the result list.
     */
    float getScore();
}
