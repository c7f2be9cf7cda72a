/*
 * Builds a Guava ByteSource over a URL in which every openStream call opens a new connection with
 * the given limit for both connecting and reading, so a slow host ends in an exception instead of
 * blocking.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import javax.annotation.Nonnull;

public final class Resources2 {

    private Resources2() {
    }

    /**
     * Like Guava's Resources.asByteSource, with connect and read timeout in milliseconds.
     */
    @Nonnull
    public static ByteSource asByteSource(@Nonnull final URL url, final int timeoutMillis) {
        return new ByteSource() {
            @Override
            public InputStream openStream() throws IOException {
                final URLConnection connection = url.openConnection();
                connection.setConnectTimeout(timeoutMillis);
                // The read limit applies to each blocking read, not to the whole download; zero
                // means no limit.
                connection.setReadTimeout(timeoutMillis);
                return connection.getInputStream();
            }

            @Override
            public String toString() {
                return "Resources2.asByteSource(" + url + ")";
            }
        };
    }
}
