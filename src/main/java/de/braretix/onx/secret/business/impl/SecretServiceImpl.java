/*
 * Loads, generates and decrypts the application's named secret keys and keeps them in an in-memory
 * cache. loadKeyCache reads every stored value from SecretDAO and obtains or creates the master
 * key. It inserts freshly generated keys for any SecretKeyName that is not yet stored, reloads the
 * store, and decrypts each entry. Each stored value is an encrypted, Base64-encoded form of the
 * key's raw bytes, under an AES key derived from the master key and the key name. getSecretKey
 * fills the cache lazily; afterPropertiesSet runs the same load at startup.
 */
package de.braretix.onx.secret.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.secret.business.AESSecretKey;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.MasterKeyProvider;
import de.braretix.onx.secret.business.SaltSecretKey;
import de.braretix.onx.secret.business.SecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.secret.business.integration.persistence.SecretDAO;
import de.braretix.onx.util.server.AESRandomIvEncodeDecoder;
import de.braretix.onx.util.server.AbstractEncoderDecoder;
import de.braretix.onx.util.server.Base64EncoderDecoder;
import de.braretix.onx.util.server.EncoderDecoder;
import de.braretix.onx.util.server.JucoSecurityException;
import de.braretix.onx.util.server.MD5Util;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SecretServiceImpl implements SecretService, InitializingBean {
    /**
     * Converts between a SecretKey and its raw bytes; decoding needs the key name because the
     * bytes alone do not say which concrete key class to build.
     */
    private static final class SecretKeyToByteArrayEncoderDecoder extends AbstractEncoderDecoder<SecretKey, byte[]> {
        private final SecretKeyName _name;

        private SecretKeyToByteArrayEncoderDecoder(@Nonnull final SecretKeyName name) {
            _name = name;
        }

        @Override
        public byte[] encode(final SecretKey plain) {
            return plain.asByteArray();
        }

        @Override
        public SecretKey decode(final byte[] encoded) {

            // AES keys are built for workstream upload, like-unsubscribe link and one-click
            // unsubscribe mail; salts for document version and link info; HMAC for all others.
            // This must match the types chosen in generateKey, or a decoded key has a different
            // class than the one generated and callers of getSecretKey hit a ClassCastException.
            return _name.accept(new SecretKeyName.Visitor<SecretKey>() {

                @Override
                public SecretKey visitWorkstreamDocumentUpload() {
                    return new AESSecretKey(encoded);
                }

                @Override
                public SecretKey visitUserActivationSecret() {
                    return new HMacSecretKey(encoded);
                }

                @Override
                public SecretKey visitDocumentVersionSalt() {
                    return new SaltSecretKey(encoded);
                }

                @Override
                public SecretKey visitLinkInfoSalt() {
                    return new SaltSecretKey(encoded);
                }

                @Override
                public SecretKey visitResetPasswordSecret() {
                    return new HMacSecretKey(encoded);
                }

                @Override
                public SecretKey visitActivateNewEmailSecret() {
                    return new HMacSecretKey(encoded);
                }

                @Override
                public SecretKey visitLikeUnsubscribeLink() {
                    return new AESSecretKey(encoded);
                }

                @Override
                public SecretKey visitTransportLoginSecret() {
                    return new HMacSecretKey(encoded);
                }

                @Override
                public SecretKey visitRememberMeCookieSecret() {
                    return new HMacSecretKey(encoded);
                }

                @Override
                public SecretKey visitOneClickUnsubscribeMailSecret() {
                    return new AESSecretKey(encoded);
                }
            });
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(SecretServiceImpl.class);

    private final SecretDAO _secretDAO;

    /**
     * Stays null until the first getSecretKey call, then holds a decrypted key for every
     * SecretKeyName.
     */
    private ImmutableMap<SecretKeyName, SecretKey> _keyCache = null;

    private final MasterKeyProvider _masterKeyProvider;

    @Autowired
    @ParametersAreNonnullByDefault
    public SecretServiceImpl(final SecretDAO secretDAO, final MasterKeyProvider masterKeyProvider) {
        _secretDAO = secretDAO;
        _masterKeyProvider = masterKeyProvider;
    }

    @Override
    public <S extends SecretKey> S getSecretKey(final SecretKeyName name) {
        // Unchecked cast: the caller's S must be the class the decode visitor picks for that name,
        // or the ClassCastException surfaces at the call site.
        @SuppressWarnings("unchecked")
        final S cast = (S) loadKeys().get(name);
        return cast;
    }

    @Nonnull
    private ImmutableMap<SecretKeyName, SecretKey> loadKeys() {
        // Filled once per instance; later calls reuse the same immutable map.
        if (_keyCache == null) {
            _keyCache = loadKeyCache();
        }

        return _keyCache;
    }

    @Nonnull
    private ImmutableMap<SecretKeyName, SecretKey> loadKeyCache() {
        ImmutableMap<SecretKeyName, String> valuesFromDb = _secretDAO.loadAll();

        // throw if masterkey doesn't fit existing secret key mappings
        byte[] masterKey;
        // Stored values but no master key means they cannot be decrypted, so loading is refused;
        // only an empty store may get a newly generated master key.
        if (!_masterKeyProvider.masterKeyExistent()) {
            if (!valuesFromDb.isEmpty()) {
                throw new JucoSecurityException(
                        "keys already generated for a different master key, you should not manipulate them");
            } else {
                masterKey = _masterKeyProvider.generateKey();
            }
        } else {
            masterKey = _masterKeyProvider.getMasterKey();
        }

        ImmutableSet<SecretKeyName> keyNames = ImmutableSet.copyOf(SecretKeyName.values());

        // Names defined but not stored; e.g. if the store holds 8 of 10 names, the other 2 are
        // generated and inserted.
        Sets.SetView<SecretKeyName> missing = Sets.difference(keyNames, valuesFromDb.keySet());

        final ImmutableMap<SecretKeyName, String> allValuesFromDb;

        // load values again in case there was a race during generation
        if (!missing.isEmpty()) {
            // A failed insert, such as a concurrent insert of the same name, is only logged; the
            // reload and the set comparison below decide whether loading succeeds.
            try {
                generateMissingSecrets(missing, masterKey);
            } catch (RuntimeException e) {
                LOG.warn("Exception during secret generation, trying to load again");
            }
            allValuesFromDb = _secretDAO.loadAll();
        } else {
            allValuesFromDb = valuesFromDb;
        }

        // The stored names must equal the defined names exactly, so a still-missing name or an
        // unknown extra name aborts the load.
        if (!allValuesFromDb.keySet().equals(keyNames)) {
            throw new JucoSecurityException("key sets don't match");
        }

        // decrypt keys
        final ImmutableMap.Builder<SecretKeyName, SecretKey> resultBuilder = ImmutableMap.builder();
        for (final SecretKeyName name : SecretKeyName.values()) {
            // Each value is decrypted with the AES key for its own name, so a value stored under
            // another name would not decode correctly.
            resultBuilder.put(name, createEncoder(name, masterKey).decode(allValuesFromDb.get(name)));
        }
        return resultBuilder.build();
    }

    private void generateMissingSecrets(@Nonnull final Set<SecretKeyName> missing, @Nonnull final byte[] masterKey) {
        for (final SecretKeyName missingKey : missing) {
            SecretKey generatedKey = generateKey(missingKey);
            // The new key is stored only in encrypted, Base64 form under the per-name AES key,
            // never as raw bytes.
            _secretDAO.insert(missingKey, createEncoder(missingKey, masterKey).encode(generatedKey));
        }
    }

    @Nonnull
    @VisibleForTesting
    static SecretKey generateKey(@Nonnull final SecretKeyName name) {
        // Creates a fresh random key whose class matches the one the decode visitor builds for the
        // same name.
        return name.accept(new SecretKeyName.Visitor<SecretKey>() {

            @Override
            public SecretKey visitWorkstreamDocumentUpload() {
                return AESSecretKey.generate();
            }

            @Override
            public SecretKey visitUserActivationSecret() {
                return HMacSecretKey.generate();
            }

            @Override
            public SecretKey visitDocumentVersionSalt() {
                return SaltSecretKey.generate();
            }

            @Override
            public SecretKey visitLinkInfoSalt() {
                return SaltSecretKey.generate();
            }

            @Override
            public SecretKey visitResetPasswordSecret() {
                return HMacSecretKey.generate();
            }

            @Override
            public SecretKey visitActivateNewEmailSecret() {
                return HMacSecretKey.generate();
            }

            @Override
            public SecretKey visitLikeUnsubscribeLink() {
                return AESSecretKey.generate();
            }

            @Override
            public SecretKey visitTransportLoginSecret() {
                return HMacSecretKey.generate();
            }

            @Override
            public SecretKey visitRememberMeCookieSecret() {
                return HMacSecretKey.generate();
            }

            @Override
            public SecretKey visitOneClickUnsubscribeMailSecret() {
                return AESSecretKey.generate();
            }
        });
    }

    /**
     * derives the AES key for the given name from the MD5 hash of master key and key name
     */
    @Nonnull
    @VisibleForTesting
    static AESSecretKey secretKey(@Nonnull final SecretKeyName name, @Nonnull final byte[] masterKey) {
        // The US-ASCII bytes of the enum constant's name are appended after the master key and
        // hashed to the 16-byte MD5 digest, so each name gets its own AES key from one master key.
        return new AESSecretKey(MD5Util.getByteHash(ArrayUtils.addAll(masterKey, name.name().getBytes(Charsets.US_ASCII))));
    }

    @Nonnull
    @VisibleForTesting
    static EncoderDecoder<SecretKey, String> createEncoder(@Nonnull final SecretKeyName name, @Nonnull final byte[] masterKey) {
        // The layers give the String form SecretDAO stores: raw key bytes, AES with a random IV,
        // then Base64 text.
        return new SecretKeyToByteArrayEncoderDecoder(name)
                .wrap(new AESRandomIvEncodeDecoder(secretKey(name, masterKey)))
                .wrap(Base64EncoderDecoder.INSTANCE);
    }

    @Override
    public void afterPropertiesSet() {
        // Fails bean startup on a master-key or key-set mismatch and generates missing keys, but
        // the result is not kept in _keyCache, so the first getSecretKey loads again.
        loadKeyCache();
    }
}
