/*
 * Hidden maintenance endpoints under /internal/. One resets a tenant's customized home-screen app
 * positions through PersonSettingService. The other returns the license problem list from
 * LicenseService as JSON. Neither method takes or checks an authorization context.
 */
package de.braretix.connect.api.internal.controller;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.license.business.LicenseDto;
import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.person.business.PersonSettingService;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Hidden
@RestController
@RequestMapping("/internal/")
public class InternalController {

  private final PersonSettingService _personSettingsService;
  private final LicenseService _licenseService;

  @Autowired
  public InternalController(final PersonSettingService personSettingsService,
      final LicenseService licenseService) {
    _personSettingsService = personSettingsService;
    _licenseService = licenseService;
  }

  @Operation(description = "Used to reset all custom home screens positions for given tenant back "
      + "to default home screen positions defined in ADA.")
  @DeleteMapping(value = "home-screen-app-positions/{tenantId}")
  public void deleteHomeScreenApps(@PathVariable("tenantId") final TenantId tenantId) {
    _personSettingsService.deleteHomeScreenApps(tenantId);
  }

  @Operation(
      description = "Used to check for license problems.")
  @GetMapping(value = "/license-problems", produces = "application/json")
  public List<LicenseDto> checkLicenseProblems() {
    // The list from testLicense is returned as is, serialized as JSON.
    return _licenseService.testLicense();
  }

}
