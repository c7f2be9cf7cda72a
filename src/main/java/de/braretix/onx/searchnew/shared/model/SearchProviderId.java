package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

/**
 * justconnect - SearchProviderId
 * <p/>
 * Strongly typed ID of a search provider.
 */
public class SearchProviderId extends StringId {
    /**
     * Default provider id, used wherever no provider is given. SearchTokenUtil compares against it
     * with equals.
     */
    public static final SearchProviderId JUCO_ID = new SearchProviderId("justconnect");

    private static final long serialVersionUID = 1L;

    public SearchProviderId() {

    }

    public SearchProviderId(@Nonnull String providerId) {
        super(providerId);
    }
}
