/*
 * Every public query runs checkLicense. That method counts used users, loads and verifies the file
 * through loadLicense and verify, and turns the outcome into a LicenseDto. Any load or
 * verification failure becomes a LicenseDto that carries only NO_VALID_LICENSE. The constructor
 * also registers the file's URL with the FileWatchService, so that changes raise
 * LICENSE_FILE_CHANGED. No license state is kept between calls, and only the configured location
 * and key are held in fields.
 */
package de.braretix.onx.license.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.license.business.LicenseDto;
import de.braretix.onx.license.business.LicenseInvalidException;
import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.license.shared.model.LicenseClientModel;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.license.shared.model.LicenseProblem;
import de.braretix.onx.license.shared.server.model.LicenseModel;
import de.braretix.onx.person.business.PersonService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ResourceUtils;

/**
 * Reads the license file named by {@code license.file} (a path, file: or classpath: URL). The file
 * is a properties file with {@code domains}, {@code expiry} (yyyy-MM-dd, empty for none),
 * {@code users} (0 for unlimited) and {@code signature}: the Base64 SHA256withRSA signature of
 * "domains\nexpiry\nusers", verified with the license issuer's public key {@code license.public-key}
 * (Base64 X.509). Without a file, without that key or with a signature that does not verify, there
 * is no valid license. The file is read on every call, so a replaced file counts at once.
 */
@Service
@ParametersAreNonnullByDefault
public class LicenseServiceImpl implements LicenseService {

    private static final Logger LOG = LoggerFactory.getLogger(LicenseServiceImpl.class);

    private final PersonService _personService;
    private final String _licenseFile;
    private final String _publicKey;

    /**
     * getLicenseFileURL runs at the end of construction and reads _licenseFile, so the fields must
     * be assigned before it.
     */
    @Autowired
    public LicenseServiceImpl(final PersonService personService, final FileWatchService fileWatchService,
            @Value("${license.file:}") final String licenseFile,
            @Value("${license.public-key:}") final String publicKey) {
        _personService = personService;
        _licenseFile = licenseFile;
        _publicKey = publicKey;
        // a changed license file is copied to ZooKeeper again (LicenseZookeeperService)
        final URL url = getLicenseFileURL();
        // An unset or unresolvable location registers no watch at all.
        if (url != null) {
            fileWatchService.registerWatchesFiles(ImmutableList.of(url),
                    FileWatchService.FileChangeEvent.LICENSE_FILE_CHANGED);
        }
    }

    @Override
    @Nonnull
    public LicenseClientModel loadLicenseClientModel() {
        final LicenseDto license = checkLicense();
        return new LicenseClientModel(license.getProblems(), license.getDomains());
    }

    @Override
    @Nonnull
    public LicenseInfo getLicenseInfo() {
        final LicenseDto license = checkLicense();
        // The expiry becomes a DateWithoutTimezone only when it is set, so licenses without an
        // expiry, and invalid ones, give null.
        return new LicenseInfo(license.getDomains(),
                license.getExpiry() == null ? null : new DateWithoutTimezone(license.getExpiry()),
                license.getMaxUsers(), license.getUsedUsers());
    }

    @Override
    @CheckForNull
    public URL getLicenseFileURL() {
        // An unset property arrives as the empty default and is treated like null, so no lookup is
        // attempted.
        if (Strings.isNullOrEmpty(_licenseFile)) {
            return null;
        }
        try {
            return ResourceUtils.getURL(_licenseFile);
        } catch (final FileNotFoundException e) {
            LOG.warn("License file {} not found", _licenseFile);
            return null;
        }
    }

    @Override
    @Nonnull
    public List<LicenseDto> testLicense() {
        return ImmutableList.of(checkLicense());
    }

    @Nonnull
    private LicenseDto checkLicense() {
        // Used users are counted before the license loads, so the count is reported even when the
        // license is invalid.
        final int usedUsers = _personService.getUsedUsersLicense();
        final LicenseModel license;
        try {
            license = loadLicense();
        } catch (final LicenseInvalidException e) {
            LOG.warn("No valid license: {}", e.getMessage());
            return new LicenseDto(null, null, 0, usedUsers, ImmutableSet.of(LicenseProblem.NO_VALID_LICENSE));
        }
        final ImmutableSet.Builder<LicenseProblem> problems = ImmutableSet.builder();
        // Only an expiry day strictly before today's local date counts, so a license that expires
        // today is still valid and becomes EXPIRED from the next day on.
        if (license.getExpiry() != null && license.getExpiry().toLocalDate().isBefore(new LocalDate())) {
            problems.add(LicenseProblem.EXPIRED);
        }
        // A users value of 0 disables the limit. With users 10, ten used persons pass, and eleven
        // raise USER_LIMIT_EXCEEDED.
        if (license.getUsers() > 0 && usedUsers > license.getUsers()) {
            problems.add(LicenseProblem.USER_LIMIT_EXCEEDED);
        }
        // Both problems can be reported together, and a valid license gets an empty set.
        return new LicenseDto(license.getDomains(), license.getExpiry() == null ? null : license.getExpiry().toDate(),
                license.getUsers(), usedUsers, problems.build());
    }

    @Nonnull
    private LicenseModel loadLicense() throws LicenseInvalidException {
        final URL url = getLicenseFileURL();
        if (url == null) {
            throw new LicenseInvalidException("no license file configured");
        }
        final Properties properties = new Properties();
        try (InputStream in = url.openStream()) {
            properties.load(in);
        } catch (final IOException e) {
            throw new LicenseInvalidException(e);
        }
        final String domains = properties.getProperty("domains");
        // Missing lines fall back to the texts that are signed. A file with neither expiry nor
        // users is verified as the domains, a newline, an empty line, a newline and then 0.
        final String expiry = properties.getProperty("expiry", "");
        final String users = properties.getProperty("users", "0");
        final String signature = properties.getProperty("signature");
        // Domains and signature have no default to verify against, so a file without either one is
        // rejected.
        if (domains == null || signature == null) {
            throw new LicenseInvalidException("license file without domains or signature");
        }
        // Verification runs on the raw strings before any parsing, so users 007 and users 7 need
        // different signatures, and an altered file never reaches the parsers.
        verify(domains + "\n" + expiry + "\n" + users, signature);
        try {
            // Expiry must be an ISO date and becomes its start of day, and users must be a plain
            // int. Bad values throw NumberFormatException or Joda's parse error, and both are
            // IllegalArgumentException.
            return new LicenseModel(domains, expiry.isEmpty() ? null : LocalDate.parse(expiry).toDateTimeAtStartOfDay(),
                    Integer.parseInt(users));
        } catch (final IllegalArgumentException e) {
            throw new LicenseInvalidException(e);
        }
    }

    private void verify(final String content, final String signature) throws LicenseInvalidException {
        // Without a key no license can verify, so every check reports NO_VALID_LICENSE.
        if (Strings.isNullOrEmpty(_publicKey)) {
            throw new LicenseInvalidException("no public key configured to verify the license");
        }
        try {
            final Signature verifier = Signature.getInstance("SHA256withRSA");
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so wrapped key and signature text still decodes.
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(_publicKey))));
            // The signed content is hashed as UTF-8 bytes, so the signature must be made over the
            // same encoding.
            verifier.update(content.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.getMimeDecoder().decode(signature))) {
                throw new LicenseInvalidException("license signature does not verify");
            }
        } catch (final GeneralSecurityException | IllegalArgumentException e) {
            throw new LicenseInvalidException(e);
        }
    }
}
