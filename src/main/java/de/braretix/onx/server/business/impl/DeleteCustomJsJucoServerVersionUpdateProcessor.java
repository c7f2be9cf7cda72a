/*
 * Update step that deletes a custom.js file found on the classpath, but only on platforms that
 * already ran a version below the current one. It uses onceOnAllNodesForVersion for 13.5.0 instead
 * of a primary-only behaviour, and its preconditions are always met. A missing resource, a failed
 * delete and a SecurityException are each logged instead of thrown.
 */
package de.braretix.onx.server.business.impl;

import com.google.common.io.Resources;

import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.io.File;
import java.net.URL;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class DeleteCustomJsJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {
    private static final String CUSTOMER_JAVASCRIPT_FILE = "custom.js";
    private static final Logger LOG = LoggerFactory.getLogger(DeleteCustomJsJucoServerVersionUpdateProcessor.class);


    /**
     * Holds the value of the justconnect.version property; process compares earlier versions
     * against it.
     */
    private final String _currentVersion;
    private final JucoServerVersionService _jucoServerVersionService;

    @Autowired
    public DeleteCustomJsJucoServerVersionUpdateProcessor(
            JucoServerVersionService jucoServerVersionService,
            @Value("${justconnect.version}") String currentVersion) {
        _jucoServerVersionService = jucoServerVersionService;
        _currentVersion = currentVersion;
    }

    @Override
    public int getProcessorVersion() {
        return 1;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.DELETE_CUSTOM_JS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        return UpdateBehaviour.onceOnAllNodesForVersion(this, "13.5.0");
    }

    @Override
    public boolean preconditionsMet() {
        return true;
    }

    @Override
    public void process() {
        // If no previous version below the current one is recorded, the platform counts as new and
        // nothing is deleted.
        boolean isNewCustomer = !_jucoServerVersionService.hasPreviousVersionBelow(_currentVersion);
        if (isNewCustomer) {
            LOG.info("New platform - no need to delete custom.js");
            return;
        }
        try {
            URL url;
            try {
                // Guava's Resources.getResource throws IllegalArgumentException when the resource
                // is absent, and the inner catch turns that into an info log and an early return.
                url = Resources.getResource(CUSTOMER_JAVASCRIPT_FILE);
            } catch (IllegalArgumentException e) {
                LOG.info("Found no custom.js to delete - customer might not have set one", e);
                return;
            }
            // File.delete signals failure by returning false rather than throwing, for example
            // when the URL path does not name a plain file on disk, so that case falls into the
            // else branch.
            if (new File(url.getFile()).delete()) {
                LOG.info("Deleted custom.js success");
            } else {
                LOG.info("Deleted custom.js failed");
            }
        } catch (SecurityException e) {
            LOG.error("Could not delete custom.js", e);
        }
    }
}
