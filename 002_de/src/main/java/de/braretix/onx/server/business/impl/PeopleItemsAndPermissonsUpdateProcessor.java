/*
 * Update step that publishes and then reindexes all user groups through the people connector. It
 * is registered as PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS, with a onceOnPrimaryForVersion behaviour
 * for version 11.0.0.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PeopleItemsAndPermissonsUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private final PeopleInternalApiConnector _peopleConnector;

    /**
     * Package-private constructor; Spring can still call it for injection because it is marked
     * Autowired.
     */
    @Autowired
    PeopleItemsAndPermissonsUpdateProcessor(final PeopleInternalApiConnector peopleConnector) {
        _peopleConnector = peopleConnector;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.PUBLISH_PEOPLE_ITEMS_AND_PERMISSIONS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnPrimaryForVersion(this, "11.0.0");
    }

    @Override
    public boolean preconditionsMet() {
        // available is checked first, and hasSameJucoVersion is called only if it returns true,
        // which is the reverse of the order the Ada steps use.
        return _peopleConnector.available() && _peopleConnector.hasSameJucoVersion();
    }

    @Override
    public void process() {
        // The two calls run in sequence, so if publishAllUserGroups throws, reindexAllUserGroups
        // is never reached.
        _peopleConnector.publishAllUserGroups();
        _peopleConnector.reindexAllUserGroups();
    }

    @Override
    public int getProcessorVersion() {
        return 16;
    }
}
