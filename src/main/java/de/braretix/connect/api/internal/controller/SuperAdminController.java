/*
 * Offers hidden admin operations under /internal/admin, each delegating to the super-admin, person
 * or license service. Some endpoints first call check with a static action on the request's
 * authorization context before calling the service; others call the service directly. The two
 * person deletion endpoints run their work on a background thread kept in a field. They are
 * synchronized on the controller, so a new thread starts only when no thread of the same kind is
 * alive. All endpoints except the license lookup answer 204 with no body.
 */
package de.braretix.connect.api.internal.controller;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.person.business.PersonService;

import io.swagger.v3.oas.annotations.Hidden;

import java.time.Duration;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/internal/admin")
@Hidden
public class SuperAdminController {

    private static final Logger LOG = LoggerFactory.getLogger(SuperAdminController.class);

    private final SuperAdminService _superAdminService;
    private final PersonService _personService;
    private final LicenseService _licenseService;
    /**
     * Each field holds the most recently started thread of its kind. It is null before the first
     * request and is kept after the thread ends, so isAlive can decide whether a new run may
     * start.
     */
    private @Nullable Thread _deleteDeactivatedInactivePersonsThread;
    private @Nullable Thread _deleteDeactivatedPersonsWithoutTenantThread;

    public SuperAdminController(
        final SuperAdminService superAdminService,
        final PersonService personService,
        final LicenseService licenseService) {
        _superAdminService = superAdminService;
        _personService = personService;
        _licenseService = licenseService;
    }

    @PostMapping("/sync/permissions")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void syncPermissions() {
        _superAdminService.syncAllPermissions();
    }

    @PostMapping("/reindex/driveMetadata")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void reindexDriveMetadata(@AuthorizedContext final AuthorizationContext authContext) {
        // The action check comes before the service call, so the reindex is reached only after
        // check returns.
        authContext.check(StaticAction.ADMIN_SEARCH_REINDEX);
        _superAdminService.reindexDriveMetadata();
    }

    @PostMapping("/sync/people")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void syncPeople() {
        _superAdminService.syncJustPeople();
    }

    @PostMapping("/flushCache")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void flushCache() {
        _superAdminService.flushCache();
    }

    @PostMapping("/flushCache/{personId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void flushCacheForPerson(@PathVariable("personId") final String personIdAsString) {
        // Parsing may yield null for an unreadable id. That case becomes an
        // IllegalArgumentException that names the input, and no cache is flushed.
        PersonId personId = PersonId.parse(personIdAsString);
        if (personId == null) {
            throw new IllegalArgumentException(personIdAsString + " is not a valid person id.");
        }
        _superAdminService.flushPersonCache(personId);
    }

    @PostMapping("/reloadConfigFile")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void reloadConfigFile(@AuthorizedContext final AuthorizationContext authContext) {
        authContext.check(StaticAction.ADMIN_RELOAD_CONFIG);
        _superAdminService.reloadConfigFile();
    }

    @GetMapping("/licenseInfo")
    public LicenseInfo getLicenseInfo(@AuthorizedContext final AuthorizationContext authContext) {
        authContext.check(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS);
        return _licenseService.getLicenseInfo();
    }

    @PostMapping("/person/deleteDeactivatedInactivePersons")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public synchronized void deleteDeactivatedInactivePersons() {
        if (_deleteDeactivatedInactivePersonsThread != null && _deleteDeactivatedInactivePersonsThread.isAlive()) {
            LOG.info("A process to delete deactivated inactive persons is already running. We won't trigger a new one...");
        } else {
            // The request returns 204 right after start without waiting for the deletion;
            // completion is only logged. The service receives a duration of 30 days.
            _deleteDeactivatedInactivePersonsThread = new Thread(() -> {
                // If this call throws, the thread ends without the finish log, isAlive turns
                // false, and the next request may start a new run.
                _personService.deleteDeactivatedPersonInactiveSince(Duration.ofDays(30));
                LOG.info("Deleting all deactivated inactive persons finished...");
            }, "deleteDeactivatedInactivePersons");
            LOG.info("Trigger to delete deactivated inactive persons...");
            _deleteDeactivatedInactivePersonsThread.start();
        }
    }

    @PostMapping("/person/deleteDeactivatedPersonsWithoutTenant")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public synchronized void deleteDeactivatedPersonsWithoutTenant() {
        if (_deleteDeactivatedPersonsWithoutTenantThread != null && _deleteDeactivatedPersonsWithoutTenantThread.isAlive()) {
            LOG.info("A process to delete deactivated persons without tenant is already running. We won't trigger a new one...");
        } else {
            // Same pattern as the inactive-person deletion, but with its own field, so the two
            // kinds of deletion can run at the same time.
            _deleteDeactivatedPersonsWithoutTenantThread = new Thread(() -> {
                _personService.deleteDeactivatedPersonWithoutTenant();
                LOG.info("Deleting all deactivated persons without tenant finished...");
            }, "deleteDeactivatedInactivePersonsWithoutTenant");
            LOG.info("Trigger to delete deactivated persons without tenant...");
            _deleteDeactivatedPersonsWithoutTenantThread.start();
        }
    }
}
