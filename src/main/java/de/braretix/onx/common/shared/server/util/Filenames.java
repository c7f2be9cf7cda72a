package de.braretix.onx.common.shared.server.util;

import javax.annotation.Nonnull;

public final class Filenames {

    private Filenames() {
    }

    /**
     * "~" and "~/..." are resolved against the user's home directory; other names stay as they are.
     */
    @Nonnull
    public static String replaceTildeByUserHome(@Nonnull final String fileName) {
        if (fileName.equals("~") || fileName.startsWith("~/")) {
            return System.getProperty("user.home") + fileName.substring(1);
        }
        return fileName;
    }
}
