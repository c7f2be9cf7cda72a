package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates chat search badges.
 */
@ParametersAreNonnullByDefault
public interface ChatSearchHandler {

	/**
	 * Creates the chat search badges.
	 * @param searchResults The search results
	 * @param authorizationCheckContext The authorization context
	 * @return A mapping between the object's ID and it's associated {@link ChatSearchResultBadgeModel}
	 */
	@Nonnull ImmutableMap<CompoundId, ChatSearchResultBadgeModel> createSearchResultBadgeModel(
			Iterable<? extends CommonSearchResultModel> searchResults,
			AuthorizationCheckContextWithUserId authorizationCheckContext);

	/**
	 * Creates the chat search suggestions.
	 * @param searchResults The search results
	 * @param authorizationCheckContext The authorization context
	 * @return A mapping between the object's ID and it's associated {@link ChatSuggest}
	 */
	@Nonnull ImmutableMap<CompoundId, ChatSuggest> createSearchResultSuggestModel(
			Iterable<? extends CommonSearchResultModel> searchResults,
			AuthorizationCheckContextWithUserId authorizationCheckContext);
}
