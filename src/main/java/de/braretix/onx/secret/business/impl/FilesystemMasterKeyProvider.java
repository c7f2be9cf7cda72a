/*
 * Stores the master key in a file, encrypted with AESRandomIvEncodeDecoder under a fixed key built
 * into the class. generateKey refuses when a non-empty file already exists; otherwise it draws 16
 * random bytes, encrypts them, writes them and returns the plain key. getMasterKey reads the whole
 * file and decrypts it. Both methods wrap I/O failures in JucoSecurityException.
 */
package de.braretix.onx.secret.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;

import de.braretix.onx.common.shared.server.util.Filenames;
import de.braretix.onx.secret.business.AESSecretKey;
import de.braretix.onx.secret.business.MasterKeyProvider;
import de.braretix.onx.util.server.AESRandomIvEncodeDecoder;
import de.braretix.onx.util.server.EncoderDecoder;
import de.braretix.onx.util.server.JucoSecurityException;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("masterKeyProvider")
public class FilesystemMasterKeyProvider implements MasterKeyProvider {

    /**
     * A single shared encoder is used for both reading and writing, so files are readable only
     * with this same built-in 16-byte ASCII key.
     */
    private static final EncoderDecoder<byte[], byte[]> MASTER_PASSWORD_ENCODER_DECODER = new AESRandomIvEncodeDecoder(new AESSecretKey(
            "REPLACE_ME_16BYT".getBytes(Charsets.US_ASCII)));

    private final File _file;

    @Autowired
    public FilesystemMasterKeyProvider(@Nullable @Value("${master.key.location}") final String filename) throws URISyntaxException {
        // A non-blank property has "~" replaced by the user's home directory; a blank or null
        // property falls back to a classpath resource, converted through its URI into a File.
        this(StringUtils.isNotBlank(filename) ? new File(Filenames.replaceTildeByUserHome(filename)) : new File(FilesystemMasterKeyProvider.class.getResource("/juco.master.key").toURI()));
    }

    @VisibleForTesting
    /* package */ FilesystemMasterKeyProvider(@Nonnull final File file) {
        _file = file;
    }

    @Override
    public byte[] getMasterKey() {
        final byte[] encrypted;
        try {
            // The whole file is read into memory, and try-with-resources closes the stream before
            // decoding begins.
            try (FileInputStream in = new FileInputStream(_file)) {
                encrypted = IOUtils.toByteArray(in);
            }
            // Decoding assumes the bytes were written by generateKey through this same encoder;
            // any failure here comes from the encoder and is not caught.
            return MASTER_PASSWORD_ENCODER_DECODER.decode(encrypted);
        } catch (final FileNotFoundException e) {
            throw new JucoSecurityException(e);
        } catch (IOException e) {
            throw new JucoSecurityException(e);
        }
    }

    @Override
    public byte[] generateKey() {
        // Because masterKeyExistent requires a length above zero, an existing empty file does not
        // block generation and is overwritten.
        if (masterKeyExistent()) {
            throw new JucoSecurityException("could not create master key already exist");
        }

        final byte[] masterKey = SecureRandomUtil.randomBytes(16);
        final byte[] encrypted = MASTER_PASSWORD_ENCODER_DECODER.encode(masterKey);
        try {
            // createNewFile runs only when the file is missing; if it still returns false,
            // generation stops before anything is written.
            if (!_file.exists() && !_file.createNewFile()) {
                throw new JucoSecurityException("could not create master key file!");
            }

            try (FileOutputStream out = new FileOutputStream(_file)) {
                IOUtils.write(encrypted, out);
            }

            // Only the encrypted form reaches disk; the plain key exists only in this returned
            // array.
            return masterKey;
        } catch (final FileNotFoundException e) {
            throw new JucoSecurityException(e);
        } catch (IOException e) {
            throw new JucoSecurityException(e);
        }
    }

    @Override
    public boolean masterKeyExistent() {
        // A missing file and a zero-length file both count as having no master key.
        return _file.exists() && _file.length() > 0;
    }
}
