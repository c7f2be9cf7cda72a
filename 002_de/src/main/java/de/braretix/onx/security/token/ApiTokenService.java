package de.braretix.onx.security.token;

import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static java.util.UUID.randomUUID;
import static java.util.stream.Collectors.joining;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.security.oauth.business.OAuthTokenReadDataService;
import de.braretix.onx.security.oauth.business.OAuthTokenWriteDataService;
import de.braretix.onx.security.oauth.business.impl.OAuthClientServices;
import de.braretix.onx.security.oauth.business.server.model.OAuthAccessTokenId;
import de.braretix.onx.security.oauth.business.server.model.OAuthClient;
import de.braretix.onx.security.oauth.business.server.model.OAuthClientId;
import de.braretix.onx.security.oauth.business.server.model.OAuthToken;

import java.time.Instant;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * API Token service that enables easy creation, retrieval, and deletion of API tokens by {@link Scope}.
 */
@ParametersAreNonnullByDefault
@Service
public class ApiTokenService {

  private static final int API_TOKEN_VALIDITY_IN_YEARS = 1;
  /**
   * 365 days with leap days ignored: 60*60*24*365 = 31,536,000 seconds, well inside int range. The
   * token expiry below uses calendar years instead, so across a leap day the two differ by one
   * day.
   */
  private final static int ONE_YEAR_IN_SECONDS = 60 * 60 * 24 * 365;
  private static final int API_TOKEN_VALIDITY_IN_SECONDS = ONE_YEAR_IN_SECONDS;
  private final OAuthClientServices _oauthClientServices;
  private final OAuthTokenWriteDataService _oAuthTokenWriteDataService;
  private final OAuthTokenReadDataService _oAuthTokenReadDataService;

  public ApiTokenService(OAuthClientServices oauthClientServices, OAuthTokenWriteDataService oAuthTokenWriteDataService, OAuthTokenReadDataService oAuthTokenReadDataService) {
    _oauthClientServices = oauthClientServices;
    _oAuthTokenWriteDataService = oAuthTokenWriteDataService;
    _oAuthTokenReadDataService = oAuthTokenReadDataService;
  }

  /**
   * Create a new token. Any old token for this scope and client will be deleted, so only one token exists at all times.
   */
  @Transactional
  public ApiToken generateApiTokenForScope(TenantId tenantId, Set<Scope> scope) {
    // The client is registered or updated before the token that refers to it is created.
    OAuthClientId clientId = createClientDetailsForScope(tenantId, scope);
    // Old tokens for this client are removed first, in the same transaction, so only the new one
    // remains.
    _oAuthTokenWriteDataService.removeTokenByClientId(clientId);
    // Stored as enum names; toApiToken parses them back with Scope.valueOf, so they must stay
    // constant names.
    Set<String> scopeSet = scope.stream().map(Enum::name).collect(Collectors.toSet());
    OAuthToken oauthToken = _oAuthTokenWriteDataService.createToken(new OAuthAccessTokenId(UUID.randomUUID().toString()),
        DateTime.now().plusYears(API_TOKEN_VALIDITY_IN_YEARS),
        null,
        null,
        clientId,
        scopeSet,
        "client_credentials",
        null);
    assert oauthToken != null;// this is guaranteed since we created the above token just before
    return new ApiToken(oauthToken.getAccessToken().toString(), oauthToken.getAccessTokenExpiry().toDate().toInstant(), scope);
  }

  /**
   * If there is an API token for this scope for the tenant this returns the first one found.
   *
   * @param tenantId Tenant to get the token for
   * @param scope    Scope to get a token for
   * @return The API token or null.
   */
  @CheckForNull
  public ApiToken getCurrentApiToken(TenantId tenantId, Set<Scope> scope) {
    OAuthClientId clientId = createClientDetailsForScope(tenantId, scope);
    // Reading also goes through addOrUpdateClient, with a newly generated random value on every
    // call. Only the first token found is returned.
    return _oAuthTokenReadDataService.getTokensForClient(clientId).stream() //
        .findFirst() //
        .map(ApiTokenService::toApiToken) //
        .orElse(null);
  }

  private static ApiToken toApiToken(OAuthToken oAuthToken) {
    // Scope.valueOf throws IllegalArgumentException if a stored name is no longer a Scope
    // constant.
    Set<Scope> scope = oAuthToken.getScope().stream().map(Scope::valueOf).collect(Collectors.toSet());
    String id = oAuthToken.getAccessToken().getId();
    Instant instant = oAuthToken.getAccessTokenExpiry().toDate().toInstant();
    return new ApiToken(id, instant, scope);
  }

  /**
   * Get or create the OAUth client information for the given tenant and scopes. This does not create an access token,
   * only the client information.
   */
  private OAuthClientId createClientDetailsForScope(TenantId tenantId, Set<Scope> scope) {
    //todo: delete unused API token clients
    var client = new OAuthClient(
        getClientIdForScope(tenantId, scope),
        randomUUID().toString(),
        scope.stream().map(Scope::name).collect(toImmutableSet()),
        ImmutableSet.of("client_credentials"),
        ImmutableSet.of(),
        API_TOKEN_VALIDITY_IN_SECONDS,
        null,
        ImmutableSet.of(),
        ImmutableSet.of(),
        tenantId);
    _oauthClientServices.addOrUpdateClient(client);
    return client.getId();
  }

  /**
   * Delete the API token in the given scope for the tenant from the platform
   */
  public void deleteApiTokensForScope(TenantId tenantId, Set<Scope> scope) {
    // Only derives the id and registers no client before removing the tokens.
    OAuthClientId clientId = getClientIdForScope(tenantId, scope);
    _oAuthTokenWriteDataService.removeTokenByClientId(clientId);
  }

  private static OAuthClientId getClientIdForScope(TenantId tenantId, Set<Scope> scope) {
    // Sorting makes the id independent of set order: scopes B and A for a tenant printed as "t1"
    // give "A_B_t1". An empty set gives "_t1".
    String identifier = scope.stream().map(Scope::toString).sorted().collect(joining("_"));
    return new OAuthClientId(identifier + "_" + tenantId);
  }
}
