package de.braretix.onx.common.shared.util;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(@Nullable final String s) {
        return s == null || s.isEmpty();
    }

    /**
     * True for null, "" and text of whitespace only.
     */
    public static boolean isBlank(@Nullable final String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Drops the whitespace between tags and folds every other run of whitespace into one blank.
     */
    @CheckForNull
    public static String squeezeHtml(@Nullable final String html) {
        return html == null ? null : html.replaceAll(">\\s+<", "><").replaceAll("\\s+", " ").trim();
    }
}
