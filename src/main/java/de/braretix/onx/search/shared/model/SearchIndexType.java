/*
 * Groups individual search type names into coarser index categories. Each constant keeps an
 * immutable list of its type strings in declaration order, and SearchInternalApiConnector.reindex
 * sends one request per string.
 */
package de.braretix.onx.search.shared.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum SearchIndexType {

    PEOPLE("PROFILE", "USER_GROUP"),
    NEWS("NEWS_CHANNEL", "NEWS_POST"),
    CHAT("CHAT"),
    DRIVE("DRIVE_SHARE", "DRIVE_FOLDER", "DRIVE_FILE"),
    WIKI("WIKI_WIKI", "WIKI_CHAPTER", "WIKI_ARTICLE");

    private final List<String> _searchTypes;


    SearchIndexType(final String... searchTypes) {
        _searchTypes = ImmutableList.copyOf(searchTypes);
    }

    @Nonnull
    public List<String> getSearchTypes() {
        return _searchTypes;
    }
}
