package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ArticleSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates article search badges for the shared {@link CommonSearchResultModel}.
 */
@ParametersAreNonnullByDefault
public interface ArticleSearchHandler {

	/**
	 * Creates the article search badges for the given {@link CommonSearchResultModel}.
	 * Since it creates search badges even for the model with no rights, the {@link AuthorizationCheckContextWithUserId}
	 * should be created through {@link de.braretix.onx.authorization.business.BasicAuthorizationCheckService.createAuthorizationCheckContextWithNoRights(PersonId)}.
	 * @param searchResults the search result
	 * @param authorizationCheckContext the authorization context, which is not allowed to be null
	 * @return a map of {@link CommonSearchResultModel} ids to their {@link ArticleSearchResultBadgeModel}, possibly empty, never <code>null</code>
	 */
	@Nonnull
	ImmutableMap<CompoundId, ArticleSearchResultBadgeModel> createSearchResultBadgeModel(
			Iterable<? extends CommonSearchResultModel> searchResults,
			AuthorizationCheckContextWithUserId authorizationCheckContext);

	/**
	 * Creates the search suggestions badges for the given {@link CommonSearchResultModel}.
	 * Since it creates search badges even for the model with no rights, the {@link AuthorizationCheckContextWithUserId}
	 * should be created through {@link de.braretix.onx.authorization.business.BasicAuthorizationCheckService.createAuthorizationCheckContextWithNoRights(PersonId)}.
	 * @param searchResults the search result
	 * @param authorizationCheckContext the authorization context, which is not allowed to be null
	 * @return a map of {@link CommonSearchResultModel} ids to their {@link ArticleSuggest}, possibly empty, never <code>null</code>
	 */
	@Nonnull
	ImmutableMap<CompoundId, ArticleSuggest> createSearchResultSuggestModel(
			Iterable<? extends CommonSearchResultModel> searchResults,
			AuthorizationCheckContextWithUserId authorizationCheckContext);

}
