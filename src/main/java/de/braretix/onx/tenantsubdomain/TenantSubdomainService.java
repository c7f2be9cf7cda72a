/*
 * Checks a request's Host header against the system domain from ServerUrlUtil, either for any
 * prefix in front of it or for one exact subdomain.
 */
package de.braretix.onx.tenantsubdomain;

import de.braretix.onx.common.business.ServerUrlUtil;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

@Service
public class TenantSubdomainService {

  private final ServerUrlUtil _serverUrlUtil;

  public TenantSubdomainService(ServerUrlUtil serverUrlUtil) {
    _serverUrlUtil = serverUrlUtil;
  }

  public boolean containsAnySubdomain(final HttpServletRequest request) {
    String requestHost = request.getHeader("Host");
    String systemHost = _serverUrlUtil.getSystemDomain(null);

    // True only when a Host header is present, differs from the base domain and ends with it, e.g.
    // shop.example.com against example.com.
    return requestHost != null && !requestHost.equals(systemHost) && requestHost.endsWith(systemHost);
  }

  public boolean containsSubdomain(final HttpServletRequest request, final String subdomain) {
    String requestHost = request.getHeader("Host");
    String systemHostWithSubdomain = _serverUrlUtil.getSystemDomain(subdomain);

    // Exact match only; a missing Host header yields false.
    return requestHost != null && requestHost.equals(systemHostWithSubdomain);
  }

}
