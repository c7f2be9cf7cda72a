/*
 * Request-scoped bean that works out which tenant the current HTTP request targets. A non-blank
 * tenant header wins. Otherwise the Host header is cut down to the part in front of the system
 * domain, and that part is looked up as a tenant subdomain.
 */
package de.braretix.onx.rest.business;

import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import jakarta.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.Strings;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.annotation.RequestScope;

/**
 * Provides information about the current request.
 */
@RequestScope
@Component
public class CurrentRequest
{
  private final HttpServletRequest _request;
  private final TenantService _tenantService;
  private final ServerUrlUtil _serverUrlUtil;

  @Autowired
  public CurrentRequest(HttpServletRequest request,
      TenantService tenantService, ServerUrlUtil serverUrlUtil)
  {
    _request = request;
    _tenantService = tenantService;
    _serverUrlUtil = serverUrlUtil;
  }

  @Nullable
  public TenantId getTenantId()
  {
    var tenantHeader = _request.getHeader("X-just-tenantId");
    // A header that is present but fails to parse throws instead of falling back to the Host-based
    // lookup.
    if (tenantHeader != null && !tenantHeader.isBlank())
    {
      return TenantId.parseFromValueString(tenantHeader) //
          .orElseThrow(() -> new IllegalArgumentException(
              "Invalid X-just-tenant-id"));
    }

    var subdomain = getSubdomain();
    if (subdomain == null)
    {
      // No recognisable subdomain yields null, so callers must handle a request without a tenant.
      return null;
    }

    // A subdomain that matches no tenant is treated as an error rather than returning null.
    return _tenantService.getTenantBySubdomain(subdomain) //
        .map(Tenant::getId) //
        .orElseThrow(() -> new IllegalArgumentException(
            "Cannot determine tenant for request since the provided subdomain \""
                + subdomain + "\" does not belong to any tenant"));
  }

  @Nullable
  private String getSubdomain()
  {
    var requestHost = _request.getHeader("Host");
    if (requestHost == null)
    {
      return null;
    }
    var systemHost = _serverUrlUtil.getSystemDomain(null);
    // The leading dot makes the bare system host, or "xexample.com" for system "example.com",
    // yield null.
    if (!requestHost.endsWith("." + systemHost))
    {
      return null;
    }
    // For example, "acme.example.com" gives "acme", and "a.b.example.com" gives "a.b".
    return Strings.CS.removeEnd(requestHost, "." + systemHost);
  }
}
