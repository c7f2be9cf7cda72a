// Stand-in for the maker's JWT library (on jose4j): the RSA key pair of the encrypted JWTs, from
// DER bytes (private key PKCS#8, public key X.509). The keys are read from the providers when used
// and parsed again only when their bytes changed.
package de.braretix.jwtfilter.keys;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.annotation.Nonnull;

public class PublicKeyCache {

    private final KeyMaterialProvider _privateKeyProvider;

    private final KeyMaterialProvider _publicKeyProvider;

    private byte[] _privateBytes;

    private PrivateKey _privateKey;

    private byte[] _publicBytes;

    private PublicKey _publicKey;

    public PublicKeyCache(@Nonnull final KeyMaterialProvider privateKeyProvider, @Nonnull final KeyMaterialProvider publicKeyProvider) {
        _privateKeyProvider = privateKeyProvider;
        _publicKeyProvider = publicKeyProvider;
    }

    @Nonnull
    public synchronized PrivateKey getPrivateKey() throws JwtKeyLoadingException {
        final byte[] bytes = load(_privateKeyProvider, "private");
        if (!Arrays.equals(bytes, _privateBytes)) {
            try {
                _privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(bytes));
            } catch (final GeneralSecurityException e) {
                throw new JwtKeyLoadingException("cannot read the private JWT key", e);
            }
            _privateBytes = bytes;
        }
        return _privateKey;
    }

    @Nonnull
    public synchronized PublicKey getPublicKey() throws JwtKeyLoadingException {
        final byte[] bytes = load(_publicKeyProvider, "public");
        if (!Arrays.equals(bytes, _publicBytes)) {
            try {
                _publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(bytes));
            } catch (final GeneralSecurityException e) {
                throw new JwtKeyLoadingException("cannot read the public JWT key", e);
            }
            _publicBytes = bytes;
        }
        return _publicKey;
    }

    @Nonnull
    static byte[] load(final KeyMaterialProvider provider, final String what) throws JwtKeyLoadingException {
        final byte[] bytes = provider.loadKeyMaterial().orElse(null);
        if (bytes == null || bytes.length == 0) {
            throw new JwtKeyLoadingException("no " + what + " JWT key configured");
        }
        return bytes;
    }
}
