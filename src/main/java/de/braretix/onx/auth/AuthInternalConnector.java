/*
 * Wraps calls to an internal authentication REST service whose base URL comes from the
 * `just-auth.internal.url` property. Mobile-token calls go through the `defaultRestTemplate` bean,
 * and TOTP calls go through the `copyAuthHeaderRestOperations` bean. Each request URL is the base
 * URL plus a path template. Spring fills in `{profileId}` or `{code}` from the trailing arguments.
 */
package de.braretix.onx.auth;

import de.braretix.onx.auth.model.TOTPDevice;
import de.braretix.onx.auth.model.TOTPSecret;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;

@Service
public class AuthInternalConnector {

  private final String _authInternalBaseUrl;
  private final RestTemplate _restTemplate;
  private final RestOperations _copyAuthHeaderRestOperations;

  public AuthInternalConnector(
      @Value("${just-auth.internal.url}") final String authInternalBaseUrl,
      @Qualifier("defaultRestTemplate") final RestTemplate restTemplate,
      @Qualifier(
              "copyAuthHeaderRestOperations") final RestOperations copyAuthHeaderRestOperations) {
    _restTemplate = restTemplate;
    _copyAuthHeaderRestOperations = copyAuthHeaderRestOperations;
    _authInternalBaseUrl = authInternalBaseUrl;
  }

  /**
   * Deletes every mobile token stored for the person's profile id.
   */
  public void deleteMobileTokensForPerson(final PersonId personId) {
    _restTemplate.delete(_authInternalBaseUrl + "/token/mobile/{profileId}", personId.asProfileId());
  }

  public long countMobileTokensForPerson(final PersonId personId) {
    final Long result =
        _restTemplate.getForObject(
            _authInternalBaseUrl + "/token/mobile/{profileId}/count",
            Long.class,
            personId.asProfileId());
    // A missing body becomes 0 so that the method can return a primitive `long`. Returning the
    // null `Long` directly would throw a NullPointerException on unboxing.
    return result != null ? result : 0;
  }

  public void deleteTOTPDevicesForPerson(final PersonId personId) {
    _copyAuthHeaderRestOperations.delete(
        _authInternalBaseUrl + "/totp/{profileId}", personId.asProfileId());
  }

  public List<TOTPDevice> getTOTPDevices(final PersonId personId) {
    final TOTPDevice[] result =
        _copyAuthHeaderRestOperations.getForObject(
            _authInternalBaseUrl + "/totp/{profileId}", TOTPDevice[].class, personId.asProfileId());
    // A null or empty array becomes an immutable empty list. Otherwise the list is a fixed-size
    // view over the returned array, so callers cannot add or remove elements.
    if (result == null || result.length <= 0) {
      return List.of();
    }
    return Arrays.asList(result);
  }

  /**
   * Returns null when the response has no body.
   */
  @javax.annotation.CheckForNull
  public TOTPSecret setupNewTOTPDevice() {
    return _copyAuthHeaderRestOperations.getForObject(
        _authInternalBaseUrl + "/totp/setup", TOTPSecret.class);
  }

  /**
   * The code is sent as a URI path variable of a PUT request with no body.
   */
  public boolean verifyNewTOTPDevice(final String code) {
    final ResponseEntity<Boolean> response =
        _copyAuthHeaderRestOperations.exchange(
            _authInternalBaseUrl + "/totp/setup/{code}", HttpMethod.PUT, null, Boolean.class, code);
    // A 2xx response yields true only when the body is exactly `Boolean.TRUE`. A null or false
    // body yields false. Any other status that reaches this check raises an IllegalStateException
    // that names the status.
    if (response.getStatusCode().is2xxSuccessful()) {
      return Boolean.TRUE.equals(response.getBody());
    }
    throw new IllegalStateException(
        "Failed to verify new TOTP device. Internal API return HttpResponse: "
            + response.getStatusCode());
  }
}
