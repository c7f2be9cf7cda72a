// Stand-in for the permission service client library: calls the permission service's REST API at
// just-permission.api.url (POST {url}/roles/has, {url}/roles/filter, {url}/roles/filter-multi, JSON of role strings).
package de.braretix.permission.client.rest;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.web.client.RestTemplate;

public class JustPermissionRequestConnector implements PermissionRequestConnector {

  private final String _url;
  private final RestTemplate _restTemplate;

  public JustPermissionRequestConnector(final String permissionApiUrl, final RestTemplate restTemplate) {
    _url = permissionApiUrl.endsWith("/") ? permissionApiUrl.substring(0, permissionApiUrl.length() - 1) : permissionApiUrl;
    _restTemplate = restTemplate;
  }

  private static List<String> names(final Collection<Role> roles) {
    return roles.stream().map(Role::asString).collect(Collectors.toList());
  }

  @Override
  public ImmutableMap<Role, AuthorizationResult> hasRoles(final Set<Role> toCheck, final Set<Role> userRoles) {
    if (toCheck.isEmpty()) {
      return ImmutableMap.of();
    }
    final Map<?, ?> result = _restTemplate.postForObject(_url + "/roles/has",
        Map.of("roles", names(toCheck), "userRoles", names(userRoles)), Map.class);
    final ImmutableMap.Builder<Role, AuthorizationResult> builder = ImmutableMap.builder();
    if (result != null) {
      result.forEach((role, answer) -> builder.put(Role.create((String) role), AuthorizationResult.valueOf((String) answer)));
    }
    return builder.buildKeepingLast();
  }

  @Override
  public ImmutableSet<Role> filterRoles(final Set<Role> toCheck, final Set<Role> userRoles) {
    if (toCheck.isEmpty()) {
      return ImmutableSet.of();
    }
    final String[] result = _restTemplate.postForObject(_url + "/roles/filter",
        Map.of("roles", names(toCheck), "userRoles", names(userRoles)), String[].class);
    return result == null ? ImmutableSet.of() : Arrays.stream(result).map(Role::create).collect(ImmutableSet.toImmutableSet());
  }

  @Override
  public ImmutableSetMultimap<Role, Role> filterRoles(final SetMultimap<Role, Role> toCheckPerUserRole) {
    if (toCheckPerUserRole.isEmpty()) {
      return ImmutableSetMultimap.of();
    }
    final Map<String, List<String>> request = toCheckPerUserRole.asMap().entrySet().stream()
        .collect(Collectors.toMap(e -> e.getKey().asString(), e -> names(e.getValue())));
    final Map<?, ?> result = _restTemplate.postForObject(_url + "/roles/filter-multi", request, Map.class);
    final ImmutableSetMultimap.Builder<Role, Role> builder = ImmutableSetMultimap.builder();
    if (result != null) {
      result.forEach((userRole, roles) -> ((Collection<?>) roles)
          .forEach(role -> builder.put(Role.create((String) userRole), Role.create((String) role))));
    }
    return builder.build();
  }
}
