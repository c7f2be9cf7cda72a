/*
 * Internal REST endpoints under /internal/profile/scim/fieldmapping read, create and republish a
 * tenant's SCIM field mapping, and each hands its work to ScimFieldMappingService. Every handler
 * checks its request parameters first. When one is null it logs an error and answers 400 with an
 * empty body, so the service never receives a null tenant or creator. Creating a mapping also
 * refuses any mapping in which two keys share a value, which the private hasDuplicates helper
 * detects.
 */
package de.braretix.profile.migration.api.controller;

import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.business.ScimFieldMappingService;
import de.braretix.onx.scim.model.ScimFieldMapping;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/internal/profile/scim/fieldmapping")
public class ScimFieldMappingController {
  private static final Logger LOG = LoggerFactory.getLogger(ScimFieldMappingController.class);

  /**
   * Injected once through the constructor and shared by all three handlers; the controller keeps
   * no other state.
   */
  private final ScimFieldMappingService _scimFieldMappingService;

  @Autowired
  public ScimFieldMappingController(final ScimFieldMappingService scimFieldMappingService) {
    _scimFieldMappingService = scimFieldMappingService;
  }

  @Nonnull
  @GetMapping
  public ResponseEntity<ScimFieldMapping> getFieldMapping(
      @Nullable @RequestParam("tenantId") final TenantId tenantId) {
    // Checked before the service call, so no lookup is ever made for a null tenant.
    if (tenantId == null) {
      LOG.error("Tried to retrieve fieldMapping without supplying a tenantId");
      return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
    }
    return ResponseEntity.ok(_scimFieldMappingService.getFieldMapping(tenantId));
  }

  @Nonnull
  @PostMapping
  public ResponseEntity<ScimFieldMapping> createFieldMapping(
      @RequestBody final SetMultimap<String, String> fieldMapping,
      @Nullable @RequestParam("tenantId") final TenantId tenantId,
      @Nullable @RequestParam("createdBy") final ProfileId createdBy) {
    if (tenantId == null) {
      LOG.error("Tried to create fieldMapping without supplying a tenantId");
      return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
    }
    // The tenant check comes first, so a request missing both values is refused with the tenant
    // message.
    if (createdBy == null) {
      LOG.error("Tried to create fieldMapping without supplying a creator");
      return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
    }

    // values() on a SetMultimap yields one entry per key-value pair, so a value repeats only when
    // two different keys share it. For example {"mail"=["email"], "workMail"=["email"]} yields
    // "email" twice and is refused with 400. One key cannot list the same value twice, because a
    // SetMultimap stores each pair once.
    if (hasDuplicates(fieldMapping.values())) {
      LOG.error(
          "Tried to create fieldMapping with multiple source fields mapped to the same juco field.");
      return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
    }
    final ScimFieldMapping mapping =
        _scimFieldMappingService.createFieldMapping(tenantId, fieldMapping, createdBy);
    return ResponseEntity.ok(mapping);
  }

  @Nonnull
  @PostMapping(path = "/republish")
  public ResponseEntity<Void> republishFieldMapping(
      @Nullable @RequestParam("tenantId") final TenantId tenantId) {
    if (tenantId == null) {
      LOG.error("Tried to republish fieldMapping without supplying a tenantId");
      return new ResponseEntity<>(HttpStatus.BAD_REQUEST);
    }

    _scimFieldMappingService.republishFieldMapping(tenantId);
    return ResponseEntity.ok().build();
  }

  /**
   * Adds each element to a HashSet and stops at the first one whose add returns false because it
   * was already seen. An empty input returns false, and two null elements count as a duplicate.
   */
  private static <T> boolean hasDuplicates(final Iterable<T> all) {
    final Set<T> set = new HashSet<>();
    for (final T each : all) {
      if (!set.add(each)) {
        return true;
      }
    }
    return false;
  }
}
