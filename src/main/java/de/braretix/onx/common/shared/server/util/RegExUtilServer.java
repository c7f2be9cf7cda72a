package de.braretix.onx.common.shared.server.util;

import com.google.common.base.Splitter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class RegExUtilServer {

    private RegExUtilServer() {
    }

    /**
     * Builds one case-insensitive pattern from a list of wildcard patterns separated by comma,
     * semicolon or whitespace, e.g. "*@example.com, *@example.org". "*" stands for any text and
     * "?" for one character; everything else is literal. An empty list matches nothing.
     */
    @Nonnull
    public static Pattern wildcardsListToRegEx(@Nullable final String wildcards) {
        final List<String> alternatives = new ArrayList<>();
        for (final String wildcard : Splitter.onPattern("[,;\\s]+").omitEmptyStrings().split(wildcards == null ? "" : wildcards)) {
            final StringBuilder regex = new StringBuilder();
            for (final char c : wildcard.toCharArray()) {
                if (c == '*') {
                    regex.append(".*");
                } else if (c == '?') {
                    regex.append('.');
                } else {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            alternatives.add(regex.toString());
        }
        return Pattern.compile(alternatives.isEmpty() ? "(?!)" : "^(" + String.join("|", alternatives) + ")$",
            Pattern.CASE_INSENSITIVE);
    }
}
