/*
 * Hidden endpoints under /internal/import that start the import queue and run person or user-group
 * imports within the request. The person and user-group import services are optional beans and may
 * be null, so each import first checks that its service exists and otherwise fails with
 * ServiceException. A person import gets the tenant from the injected supplier, runs the import,
 * mails the statistics to the calling user and returns the summarized result. Import failures are
 * logged to IMPORTLOG and rethrown as ServiceException with the original message.
 */
package de.braretix.connect.api.internal.controller;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ImportResultMailService;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.ImportServiceQueue;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.UserGroupImportService;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.migration.shared.model.ImportResult;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Hidden
@RestController
@RequestMapping("/internal/import")
public class InternalImportController {

  /**
   * A named logger rather than a class logger, so import failures go to the IMPORTLOG category.
   */
  private static final Logger IMPORT_LOG = LoggerFactory.getLogger("IMPORTLOG");

  private final ImportServiceQueue _importServiceQueue;
  private final PersonImportService _personImportService;
  private final I18nService _i18nService;
  private final ImportResultMailService _mailService;
  private final UserGroupImportService _userGroupImportService;
  /**
   * Asked for the tenant on each person import rather than once at construction.
   */
  private final Supplier<TenantId> _tenantIdSupplier;

  /**
   * With required=false the application starts without the person or user-group import beans, and
   * the matching fields then hold null.
   */
  @Autowired
  public InternalImportController(final ImportServiceQueue importServiceQueue,
      @Autowired(required = false) @Qualifier("personImportService")
      final PersonImportService personImportService, final I18nService i18nService,
      final ImportResultMailService mailService,
      @Autowired(required = false) final UserGroupImportService userGroupImportService,
      @Qualifier("importTenantIdSupplier") final Supplier<TenantId> tenantIdSupplier) {
    _importServiceQueue = importServiceQueue;
    _personImportService = personImportService;
    _i18nService = i18nService;
    _mailService = mailService;
    _userGroupImportService = userGroupImportService;
    _tenantIdSupplier = tenantIdSupplier;
  }

  @Operation(description = "Start the import queue.")
  @RequestMapping(method = RequestMethod.GET, path = "/startImport")
  public void startImport() {
    _importServiceQueue.startImport();
  }

  @PostMapping("/externalPersons")
  public ImportResult importExternalPersons(
      @AuthorizedContext final AuthorizationCheckContextWithUserId authContext)
          throws ServiceException {
    authContext.check(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);
    // Error texts come from a message proxy localized to the caller's locale. The user-group
    // import uses a fixed English text instead.
    final ImportMessages translations =
        _i18nService.createProxy(ImportMessages.class, authContext.getLocale());
    checkServiceConfigured(_personImportService, translations.personImportServiceNotConfigured());
    // The null check must come first, because calling isEnabled on a missing service would throw
    // NullPointerException. A service that exists but is disabled gets its own message.
    if (!_personImportService.isEnabled()) {
      throw new ServiceException(translations.personImportServiceNotEnabled());
    }
    try {
      final TenantId tenantId = _tenantIdSupplier.get();
      final ImportSettings importSettings = new ImportSettings(tenantId);
      final ImportStatistics statistics = _personImportService.importPersons(importSettings);
      final ImportResult result = statistics.toImportResult();
      // The mail is sent before returning. An exception thrown while sending would propagate, and
      // the caller would get an error even though the import had completed.
      _mailService.sendImportResult(authContext.getUserId(), statistics);
      return result;
    } catch (final ImportException e) {
      IMPORT_LOG.error("Import of persons failed", e);
      // Only the message reaches the caller; the stack trace stays in IMPORT_LOG.
      throw new ServiceException(e.getMessage());
    }
  }

  @PostMapping("/externalUserGroups")
  public ImportResult importExternalUserGroups(
      @AuthorizedContext final AuthorizationCheckContextWithUserId authContext)
          throws ServiceException {
    // Requires the same external-person import action as the person import. There is no isEnabled
    // check and no result mail on this path.
    authContext.check(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);
    checkServiceConfigured(_userGroupImportService, "No user group import configured");
    try {
      return _userGroupImportService.importUserGroups().toImportResult();
    } catch (final ImportException e) {
      IMPORT_LOG.error("Import of user groups failed", e);
      throw new ServiceException(e.getMessage());
    }
  }

  /**
   * Accepts any object, so one null check serves both optional services.
   */
  private static void checkServiceConfigured(final @Nullable Object service,
      final String errorMessage) throws ServiceException {
    if (service == null) {
      throw new ServiceException(errorMessage);
    }
  }

}
