package de.braretix.onx.common.shared.server.util;

import com.ellebex.toro.common.shared.server.storage.URLImageFile;

import de.braretix.onx.common.shared.model.PersonId;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class StorageServerUtil {

    private StorageServerUtil() {
    }

    /**
     * A new file name for a person's profile image, e.g. "4711_&lt;uuid&gt;.png"; the extension is
     * given with its dot.
     */
    @Nonnull
    public static String createRandomFilenameOfProfileImage(@Nonnull final PersonId personId, @Nonnull final String extension) {
        return personId + "_" + UUID.randomUUID() + extension;
    }

    /**
     * The image format of an image content type, e.g. "png" for "image/png"; null for other types.
     */
    @CheckForNull
    public static String getFormatNameFromContentType(@Nonnull final String contentType) {
        final String type = contentType.trim().toLowerCase(Locale.ROOT);
        if (!type.startsWith("image/")) {
            return null;
        }
        final String format = type.substring("image/".length()).split("[;+]")[0];
        return format.isEmpty() ? null : format;
    }

    /**
     * An image file to upload to the storage server, read from the given URL (e.g. a file: URL).
     */
    @Nonnull
    public static URLImageFile createURLImageFile(@Nonnull final String url) throws MalformedURLException {
        return new URLImageFile(new URL(url));
    }
}
