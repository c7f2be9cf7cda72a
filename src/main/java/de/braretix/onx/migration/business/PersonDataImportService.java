package de.braretix.onx.migration.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.impl.PersonImportServiceImpl;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service to import persons from various import modules.
 */
@ParametersAreNonnullByDefault
public interface PersonDataImportService {


  /**
   * This method can be used to import a persons data in a given tenant.
   *
   * @param login           login of the person
   * @param tenantId        tenant id, where the person should be imported. Must not be null
   * @param stringValues    PersonInputValues
   * @param multiValues     PersonInputValues
   * @param uniqueKeys      keys used to find an already existing person
   * @param isActive        True, if user should be active
   * @param isAdmin         True, if user should be administrator
   * @param isVisible       True, if user should be visible
   * @param isLocked        True, if user can not log in
   * @param isDeleted       True, if user is marked for deletion
   * @param importMode      The import mode to use for this import process call
   * @param ignoreTaskState If true, existing users will be updated independent of their task state
   * @param userGroups      List of user groups the person should be assigned to
   * @param adminGroups     List of user groups the person should be an admin group for
   * @param context         context to check if the given values are allowed to pass or not
   */
  @Nonnull
  ImportStatistics importPerson(
          String login,
          TenantId tenantId,
          Map<String, String> stringValues,
          ListMultimap<String, String> multiValues,
          ImmutableSet<String> uniqueKeys,
          @Nullable Boolean isActive,
          @Nullable Boolean isAdmin,
          @Nullable Boolean isVisible,
          @Nullable Boolean isLocked,
          @Nullable Boolean isDeleted,
          @Nullable PersonImportServiceImpl.PersonImportMode importMode,
          @Nullable Boolean ignoreTaskState,
          List<UserGroupId> userGroups,
          List<UserGroupId> adminGroups,
          AuthorizationCheckContext context) throws ServiceException;
}
