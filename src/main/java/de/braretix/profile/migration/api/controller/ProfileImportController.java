/*
 * Imports one profile through a POST endpoint and reports a single outcome for it. The request's
 * external ID is validated first. Nullable parts of the body (base attributes, roles, profile
 * attributes, group membership lists) are turned into non-null collections and passed, with the
 * caller's tenant, to the person-data import service. The statistics the service returns are
 * reduced to one result type, where insert takes precedence over update and update over skip, and
 * anything else is an error. For skip or error outcomes, the error type is looked up among the
 * errors the statistics recorded against this request's external ID.
 */
package de.braretix.profile.migration.api.controller;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.PersonDataImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.business.model.ImportStatistics.ImportErrorType;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.profile.migration.api.exception.IllegalArgumentApiException;
import de.braretix.profile.migration.api.model.ProfileImportModel;
import de.braretix.profile.migration.api.model.ProfileImportResult;
import de.braretix.profile.migration.api.model.ProfileImportResult.ProfileImportErrorType;
import de.braretix.profile.migration.api.model.ProfileImportResult.ProfileImportResultType;
import de.braretix.profile.migration.api.model.SingleProfileImportModel;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/profile-migration/api/v1/import")
public class ProfileImportController {
  private final PersonDataImportService _personDataImportService;

  /**
   * Holder that the forEach lambda in convertToErrorType can write into, because a lambda cannot
   * reassign a local variable; it starts out as UNKNOWN.
   */
  private static final class MutableImportErrorType {
    private ProfileImportErrorType _errorType = ProfileImportErrorType.UNKNOWN;

    @Nonnull
    public ProfileImportErrorType getErrorType() {
      return _errorType;
    }

    /**
     * Maps each listed import error constant to the API constant of the same name. A null argument
     * resets the value to UNKNOWN.
     */
    public void setErrorType(@Nullable final ImportErrorType errorType) {
      if (errorType == null) {
        _errorType = ProfileImportErrorType.UNKNOWN;
        return;
      }

      //noinspection EnumSwitchStatementWhichMissesCases
      switch (errorType) {
        case MISSING_EXTERNAL_ID:
          _errorType = ProfileImportErrorType.MISSING_EXTERNAL_ID;
          break;
        case MISSING_EMAIL:
          _errorType = ProfileImportErrorType.MISSING_EMAIL;
          break;
        case MISSING_FIRSTNAME:
          _errorType = ProfileImportErrorType.MISSING_FIRSTNAME;
          break;
        case MISSING_LASTNAME:
          _errorType = ProfileImportErrorType.MISSING_LASTNAME;
          break;
        case INVALID_INTERNAL_ID:
          _errorType = ProfileImportErrorType.INVALID_INTERNAL_ID;
          break;
        case EXCEPTION:
          _errorType = ProfileImportErrorType.EXCEPTION;
          break;
        case DELETED_IN_JUST:
          _errorType = ProfileImportErrorType.DELETED_IN_JUST;
          break;
        case INVALID_TENANT_ID:
          _errorType = ProfileImportErrorType.INVALID_TENANT_ID;
          break;
        // Any constant not listed above leaves the previous value in place, so an earlier mapped
        // type (or the initial UNKNOWN) is kept.
        default:
          break;
      }
    }
  }

  @Autowired
  public ProfileImportController(final PersonDataImportService personDataImportService) {
    _personDataImportService = personDataImportService;
  }

  @RequestMapping(method = RequestMethod.POST, produces = "application/json")
  @Nonnull
  @Operation(description = "import a single profile")
  @ApiResponses(
    value = {
      @ApiResponse(responseCode = "200", description = "success - returns profile data"),
      @ApiResponse(responseCode = "404", description = "error - profile not found"),
      @ApiResponse(responseCode = "400", description = "error - invalid id"),
      @ApiResponse(responseCode = "500", description = "fatal error - some internal error")
    }
  )
  public ProfileImportResult importProfile(
    @RequestBody final SingleProfileImportModel importModel,
    @AuthorizedContext final AuthorizationCheckContext authorizationContext
  ) {
    final ProfileImportModel profile = importModel.getProfile();
    final String externalId = profile.getExternalId();
    // Null and "" are both rejected before the import service is called; the request fails with
    // IllegalArgumentApiException.
    if (Strings.isNullOrEmpty(externalId)) {
      throw new IllegalArgumentApiException("No external ID provided");
    }
    // The tenant is taken from the authorization context, never from the request body.
    final TenantId tenantId = authorizationContext.getTenantId();
    // Missing base attributes are sent as an empty immutable map rather than null.
    final Map<String, String> staticAttributes = MoreObjects.firstNonNull(profile.getBaseAttributes(), ImmutableMap.of());
    final List<String> rolesList = profile.getRoles();
    // Copying into a set collapses duplicates, e.g. ["A","A","B"] becomes {A,B}; a null list
    // becomes an empty set.
    final ImmutableSet<String> roles = rolesList != null ? ImmutableSet.copyOf(rolesList) : ImmutableSet.of();
    final ListMultimap<String, String> dynamicAttributes = createDynamicAttributesMap(profile.getProfileAttributes());
    // Each membership string is parsed with UserGroupId.fromString, so one malformed entry fails
    // the whole request; a null list becomes empty.
    final List<UserGroupId> addedUserGroups = toUserGroupIds(importModel.getAddedUserGroupMemberships());
    final List<UserGroupId> removedUserGroups = toUserGroupIds(importModel.getRemovedUserGroupMemberships());
    final ImportStatistics statistics = _personDataImportService.importPerson(
      externalId,
      tenantId,
      staticAttributes,
      dynamicAttributes,
      roles,
      importModel.getReplaceExistingRoles(),
      importModel.getTermsAccepted(),
      importModel.getSendMailToNewUser(),
      importModel.getActivateNewUser(),
      importModel.getReimportDeletedUser(),
      importModel.getImportMode(),
      profile.getBlockUser(),
      addedUserGroups,
      removedUserGroups,
      authorizationContext
    );
    return createProfileImportResult(statistics, externalId);
  }

  /**
   * The checks run in a fixed priority order. For example, inserts 0, updates 1 and skipped 3 give
   * UPDATED; all counts at 0 give ERROR.
   */
  @Nonnull
  private ProfileImportResultType convertToResultType(final ImportStatistics statistics) {
    if (statistics.getInsertCount() > 0) {
      return ProfileImportResultType.INSERTED;
    }
    if (statistics.getUpdateCount() > 0) {
      return ProfileImportResultType.UPDATED;
    }
    if (statistics.getSkippedCount() > 0) {
      return ProfileImportResultType.SKIPPED;
    }
    return ProfileImportResultType.ERROR;
  }

  /**
   * Walks every recorded error and keeps the last mappable type whose external ID equals the
   * requested one. With entries (MISSING_EMAIL,"a") and (EXCEPTION,"b"), asking for "a" yields
   * MISSING_EMAIL; if no entry matches, the result is UNKNOWN.
   */
  @Nonnull
  private ProfileImportErrorType convertToErrorType(final ImportStatistics statistics, final String externalId) {
    final ImmutableListMultimap<ImportErrorType, String> importErrors = statistics.getErrors();
    final MutableImportErrorType mutableErrorType = new MutableImportErrorType();
    importErrors.forEach(
      (errorType, errorExternalId) -> {
        if (Objects.equals(errorExternalId, externalId)) {
          mutableErrorType.setErrorType(errorType);
        }
      }
    );
    return mutableErrorType.getErrorType();
  }

  @Nonnull
  private ProfileImportResult createProfileImportResult(
    final ImportStatistics statistics, final String externalId
  ) {
    final ProfileImportResultType resultType = convertToResultType(statistics);
    // An error type is only derived for SKIPPED and ERROR; INSERTED and UPDATED carry a null error
    // type.
    if (resultType != ProfileImportResultType.INSERTED && resultType != ProfileImportResultType.UPDATED) {
      final ProfileImportErrorType errorType = convertToErrorType(statistics, externalId);
      return new ProfileImportResult(resultType, errorType);
    }
    return new ProfileImportResult(resultType, null);
  }

  /**
   * Flattens profile attributes into a multimap. A null or String value becomes one entry, and a
   * List contributes one entry per element in order. For example,
   * {"lang":["de","en"],"city":"Bonn"} gives lang→de, lang→en, city→Bonn. A null list element or
   * any other value type throws IllegalArgumentApiException, which aborts the import.
   */
  @Nonnull
  private ListMultimap<String, String> createDynamicAttributesMap(@Nullable final Map<String, Object> dynamicAttributes) {
    final ListMultimap<String, String> multimap = ArrayListMultimap.create();
    if (dynamicAttributes == null || dynamicAttributes.isEmpty()) {
      return multimap;
    }
    dynamicAttributes.forEach(
      (attributeName, attributeValues) -> {
        if (attributeValues == null || attributeValues instanceof String) {
          multimap.put(attributeName, (String) attributeValues);
        } else if (attributeValues instanceof List) {
          ((List<?>) attributeValues).forEach(
            attributeValue -> {
              if (attributeValue instanceof String) {
                multimap.put(attributeName, (String) attributeValue);
              } else {
                throw new IllegalArgumentApiException("unexpected value of type " + (attributeValue == null ? "null" : attributeValue.getClass()));
              }
            }
          );
        } else {
          throw  new IllegalArgumentApiException("unexpected value of type " + attributeValues.getClass());
        }
      }
    );
    return multimap;
  }

  /**
   * Treats a null list as empty, so callers always get a list they can iterate.
   */
  @Nonnull
  private List<UserGroupId> toUserGroupIds(@Nullable final List<String> uuids) {
    final List<String> nonnullList = MoreObjects.firstNonNull(uuids, ImmutableList.of());
    return nonnullList.stream().map(UserGroupId::fromString).collect(Collectors.toList());
  }
}
