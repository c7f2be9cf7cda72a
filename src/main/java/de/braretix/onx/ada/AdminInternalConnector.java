/*
 * Talks over HTTP to an internal admin service at a configured base URL. It makes monitoring GETs
 * for health and info, POSTs that ask the service to republish IdP configs, apps and tenants, a
 * comparison of the remote version with the local server version, and a lookup of tenant managers.
 * Most methods catch RestClientException and log it, then return false, null or an empty Optional,
 * or simply return for the republish calls. getHealth and getInfo let the exception reach the
 * caller.
 */
package de.braretix.onx.ada;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.TenantManagerId;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class AdminInternalConnector
{
  private static final Logger LOG = LoggerFactory.getLogger( AdminInternalConnector.class );

  private final String _adminInternalUrl;
  private final String _jucoVersion;
  private final RestOperations _restOperations;

  @Autowired
  @SuppressWarnings( { "PMD.LinguisticNaming", "PMD.UnnecessarilyFullyQualified" } )
  public AdminInternalConnector(
    @Value( "${just-admin.internal.url}" ) final String adminInternalUrl,
    final JucoServerVersionService versionService,
    @Qualifier( "defaultRestTemplate" ) final RestOperations restOperations
  )
  {
    _adminInternalUrl = adminInternalUrl;
    // The local version is read once at construction, and every later comparison uses this value.
    _jucoVersion = versionService.getCurrentVersion();
    _restOperations = restOperations;
  }

  public boolean isAvailable()
  {
    // Availability only means the health request completed without a RestClientException; the
    // health body is not inspected.
    try
    {
      getHealth();
    }
    catch ( final RestClientException exception )
    {
      return false;
    }
    return true;
  }

  public ResponseEntity<JsonNode> getHealth()
  {
    @SuppressWarnings( "squid:S2095" ) // RestOperations can't be closed
    final ResponseEntity<JsonNode> health = _restOperations.getForEntity( _adminInternalUrl
      + "/monitoring/health", JsonNode.class );
    return health;
  }

  public ResponseEntity<JsonNode> getInfo()
  {
    @SuppressWarnings( "squid:S2095" ) // RestOperations can't be closed
    final ResponseEntity<JsonNode> info = _restOperations.getForEntity( _adminInternalUrl
      + "/monitoring/info", JsonNode.class );
    return info;
  }

  public void republishAllIdpConfigs()
  {
    // Failures are only logged, so callers cannot tell whether republishing took place; the same
    // holds for the two republish methods below.
    try
    {
      LOG.info( "Send POST request to republish idp configs." );
      _restOperations.postForEntity( _adminInternalUrl + "/republish/idp-configs", null, String.class );
    }
    catch ( final RestClientException exception )
    {
      LOG.error( "Republish-idp-configs failed!", exception );
    }
  }

  public void republishAllAppConfigs()
  {
    try
    {
      LOG.info( "Send POST request to republish apps." );
      _restOperations.postForEntity( _adminInternalUrl + "/republish/apps", null, String.class );
    }
    catch ( final RestClientException exception )
    {
      LOG.error( "Republish-apps failed!", exception );
    }
  }

  public void republishAllTenants()
  {
    try
    {
      LOG.info( "Send POST request to republish tenants." );
      _restOperations.postForEntity( _adminInternalUrl + "/republish-tenants", null, String.class );
    }
    catch ( final RestClientException exception )
    {
      LOG.error( "Republish-tenants failed!", exception );
    }
  }

  public boolean hasSameJucoVersion()
  {
    try
    {
      final String adaVersion = getAdaVersion();
      // A failed info request yields null here and counts as a version mismatch.
      if ( adaVersion == null )
      {
        return false;
      }
      // Build numbers are ignored, so two versions that differ only in their build number count as
      // the same.
      return JucoVersion.compareWithoutBuildNumber( _jucoVersion, adaVersion ) == 0;
    }
    catch ( final ServiceException exception )
    {
      LOG.error( "hasSameJucoVersion failed!", exception );
      return false;
    }
  }

  @Nullable
  private String getAdaVersion()
  {
    try
    {
      // Reads the VERSION field of the info JSON as text; Jackson's textValue returns null for a
      // non-text node, which the caller treats as a mismatch.
      return Objects.requireNonNull( getInfo().getBody() ).get( "VERSION" ).textValue();
    }
    catch ( final RestClientException exception )
    {
      LOG.error( "getAdaVersion failed!", exception );
      return null;
    }
  }

  public Optional<Set<TenantManagerId>> getTenantManagers( final TenantId tenantId )
  {
    try
    {
      // The body is read as a raw Set, and its elements are used as strings.
      final Set<String> managerIds = _restOperations
        .getForObject( _adminInternalUrl + "/tenant/manager/" + tenantId, Set.class );
      // Entries with the "USER_GROUP," prefix become user group ids and entries with "PROFILE,"
      // become profile ids. Any other entry throws IdParseException, which is not caught here and
      // leaves the method instead of producing an empty result.
      final Set<TenantManagerId> parsedIds = managerIds.stream().map( it -> {
        if ( it.startsWith( "USER_GROUP," ) )
        {
          return UserGroupId.parseOrThrow( it );
        }
        if ( it.startsWith( "PROFILE," ) )
        {
          return ProfileId.parse( it );
        }
        throw new IdParseException( "Could not parse '" + it + "' to TenantManagerId" );
      } ).collect( Collectors.toSet() );
      return Optional.of( parsedIds );
    }
    catch ( final RestClientException exception )
    {
      // A failed request yields Optional.empty, which callers can tell apart from a tenant that
      // has no managers, an empty set.
      LOG.error( "getTenantManager failed!", exception );
      return Optional.empty();
    }
  }
}
