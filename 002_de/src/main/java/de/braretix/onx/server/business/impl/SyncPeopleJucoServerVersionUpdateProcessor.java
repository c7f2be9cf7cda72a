/*
 * Runs the people sync through the super-admin service once the people service reports the same
 * version as this server. The precondition is delegated entirely to the people connector, with no
 * reachability ping of its own. The behaviour factory receives this processor with version 12.7,
 * and it overrides the processor version with 5.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SyncPeopleJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private final SuperAdminService _superAdminService;
    private final PeopleInternalApiConnector _peopleInternalApiConnector;

    @Autowired
    public SyncPeopleJucoServerVersionUpdateProcessor(
        SuperAdminService superAdminService,
        PeopleInternalApiConnector peopleInternalApiConnector) {
        _superAdminService = superAdminService;
        _peopleInternalApiConnector = peopleInternalApiConnector;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.SYNC_PEOPLE;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "12.7");
    }

    @Override
    public void process() {
        // syncJustPeople is the only work done here; reachability and version agreement of the
        // people service are left to preconditionsMet.
        _superAdminService.syncJustPeople();
    }

    /**
     * The people sync can only be executed if the People-Service runs the same Juco version.
     */
    @Override
    public boolean preconditionsMet() {
        return _peopleInternalApiConnector.hasSameJucoVersion();
    }

    @Override
    public int getProcessorVersion() {
        return 5;
    }
}
