package de.braretix.onx.license.business;

import de.braretix.onx.license.shared.model.LicenseClientModel;
import de.braretix.onx.license.shared.model.LicenseInfo;

import java.net.URL;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Service to handle the check of license files and errors.
 *
 */
public interface LicenseService {

    /** @return the client model of licenses */
    @Nonnull
    LicenseClientModel loadLicenseClientModel();

    /** @return structured information about the loaded license */
    @Nonnull
    LicenseInfo getLicenseInfo();

    /** @return the location of the license file, if any */
    @CheckForNull
    URL getLicenseFileURL();

    /**
     * @return the loaded licenses
     */
    @Nonnull
    List<LicenseDto> testLicense();

}
