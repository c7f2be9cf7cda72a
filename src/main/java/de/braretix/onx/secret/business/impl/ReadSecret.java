/*
 * Command-line tool that decrypts one stored secret and prints its bytes in several encodings. It
 * loads the master key from a file (a default path or the third argument), builds the decoder for
 * the named SecretKeyName through SecretServiceImpl.createEncoder, and decodes the value taken
 * from the secret table. It then prints the result as a decimal array, URL-safe Base64, standard
 * Base64, a C-style hex list and plain hex.
 */
package de.braretix.onx.secret.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterators;

import de.braretix.onx.secret.business.SecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.util.server.Base64Util;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Iterator;

import javax.annotation.Nonnull;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.util.encoders.Hex;

public class ReadSecret {

    private static final String DEFAULT_LOCATION = "/home/appuser/app_conf/juco.master.key";

    public static void main(@Nonnull final String[] args) throws URISyntaxException {

        // Accepts exactly two or three arguments; any other count prints usage and returns
        // normally.
        if (args.length < 2 || args.length > 3) {
            System.out.println("ReadSecret <keyname> <keyvalue> [<masterkeyfile>]");
            System.out.println("keyname: the keyname as defined in SecretKeyName.java");
            System.out.println("keyvalue: value from database which you will get with select secret_value from secret where secret_key = '<keyname>';");
            System.out.println("masterkeyfile: location of the master key, defaults to \"" + DEFAULT_LOCATION + "\"");
            return;
        }

        // valueOf is case-sensitive and throws IllegalArgumentException for a name that matches no
        // constant.
        final SecretKeyName key = SecretKeyName.valueOf(args[0]);
        final String keyValue = args[1];

        // Using the String constructor applies "~" expansion; since the default path is non-blank,
        // the classpath fallback is reached only if a blank third argument is given.
        final FilesystemMasterKeyProvider masterKeyProvider = new FilesystemMasterKeyProvider(args.length == 3 ? args[2] : DEFAULT_LOCATION);
        final byte[] masterKey = masterKeyProvider.getMasterKey();
        final SecretKey secret = SecretServiceImpl.createEncoder(key, masterKey).decode(keyValue);
        byte[] secretByteArray = secret.asByteArray();
        System.out.println("Arrays.toString: " + Arrays.toString(secretByteArray));
        System.out.println("Base64Util.encode (urlsafe): " + Base64Util.encode(secretByteArray));
        // A line length of -1 disables line breaks, and passing false selects the standard
        // alphabet with "+" and "/" instead of the URL-safe one.
        System.out.println("Base64Util.encode (normal): " + new Base64(-1, new byte[0], false).encodeToString(secretByteArray));
        // Each byte is hex-encoded on its own so it always yields two digits; for example, bytes
        // {10, -1} print as "[0x0a,0xff]".
        Iterator<String> hex = Iterators.transform(Iterators.forArray(ArrayUtils.toObject(secretByteArray)), new Function<Byte, String>() {
            @Override
            public String apply(final Byte input) {
                return input != null ? Hex.toHexString(new byte[]{input}) : null;
            }
        });
        System.out.println("C Style: [0x" + Joiner.on(",0x").join(hex) + "]");
        System.out.println("Hex.encodeHex: " + Hex.toHexString(secretByteArray));

    }

}
