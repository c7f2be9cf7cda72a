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
     * Cuts the text to at most maxLength characters, ending a cut text with "...".
     */
    @CheckForNull
    public static String foldText(@Nullable final String text, final int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - 3)) + "...";
    }

    /**
     * Drops the whitespace between tags and folds every other run of whitespace into one blank.
     */
    @CheckForNull
    public static String squeezeHtml(@Nullable final String html) {
        return html == null ? null : html.replaceAll(">\\s+<", "><").replaceAll("\\s+", " ").trim();
    }
}
