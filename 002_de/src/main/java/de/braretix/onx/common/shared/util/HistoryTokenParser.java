/*
 * Splits a navigation token into a history token name, dot-separated parameters and a trailing
 * hash. It works as a character-by-character state machine over shared fields. parse resets that
 * state and skips an optional leading "#", "/" and "!". parseHistoryToken then reads up to the
 * first '.' or '#'. parseParams collects parameters until '#' or the end, and parseHash takes the
 * remainder verbatim. Results are read through getToken, getParams and getHash, or converted by
 * resolveTypedParams. Because per-parse state lives in fields, one instance serves one parse at a
 * time.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.collect.Lists;

import de.braretix.onx.common.shared.util.TokenUtil.TokenIdAndParams;
import de.braretix.onx.common.shared.util.TokenUtil.TokenParseException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HistoryTokenParser {
    /**
     * Returned by nextChar at end of input; no char converts to a negative int, so it cannot clash
     * with real text.
     */
    private static final int EOF = -1;
    private final AbstractTokenUtil _tokenUtil;
    /**
     * parse replaces this list rather than clearing it, so a list returned earlier by getParams
     * keeps its old contents.
     */
    private ArrayList<TokenParam> _params = new ArrayList<TokenParam>();
    private HistoryToken _historyToken = null;
    private String _hash = null;

    private String _token;
    private int _curPos;
    private int _len;

    private StringBuilder _currentString;

    public HistoryTokenParser(final AbstractTokenUtil tokenUtil) {
        _tokenUtil = tokenUtil;
    }

    @Nonnull
    private HistoryTokenParser parseHistoryToken() throws TokenParseException {
        clearCurrentString();
        int ch;
        // For "home.5.t#top", "home" is collected here, then '.' hands over to parseParams.
        while ((ch = nextChar()) != EOF) {
            switch (ch) {
                case '#':
                    storeHistoryToken();
                    return parseHash();
                case '.':
                    storeHistoryToken();
                    return parseParams();
                default:
                    appendToCurrentString(ch);
                    break;
            }
        }
        // Input with no '.' or '#' becomes the whole token name; params stay empty and the hash
        // stays null.
        storeHistoryToken();
        return this;
    }

    private void storeHistoryToken() {
        _historyToken = HistoryToken.fromString(_currentString.toString());
        clearCurrentString();
    }

    private int nextChar() {
        if (_curPos >= _len) {
            return EOF;
        }
        return _token.charAt(_curPos++);
    }

    @Nonnull
    private HistoryTokenParser parseParams() throws TokenParseException {
        clearCurrentString();
        int ch;
        while ((ch = nextChar()) != EOF) {
            switch (ch) {
                // Each '.' closes a parameter, so "a..b" yields params "" and "b".
                case '.':
                    addParam();
                    break;
                case '#':
                    addParam();
                    return parseHash();
                default:
                    appendToCurrentString(ch);
                    break;
            }
        }
        // Closes the last parameter even if it is empty, so a trailing dot, as in "a.1.", adds an
        // empty param "".
        addParam();
        return this;
    }

    private void appendToCurrentString(final int ch) {
        _currentString.append((char) ch);
    }

    private void clearCurrentString() {
        _currentString = new StringBuilder();
    }

    @Nonnull
    private HistoryTokenParser parseHash() {
        // Everything after the first '#' is kept as is, including further '.' or '#'. A '#' at the
        // very end gives an empty hash, not null.
        _hash = _token.substring(_curPos);
        return this;
    }

    private void addParam() {
        _params.add(new TokenParam(_currentString.toString()));
        clearCurrentString();
    }

    @Nonnull
    public HistoryTokenParser parse(final String token) throws TokenParseException {
        _params = new ArrayList<TokenParam>();
        _historyToken = null;
        _hash = null;
        _token = token;
        _curPos = 0;
        _len = _token.length();
        // Each skip consumes its character only when it comes next, so the prefix must appear in
        // the order "#", "/", "!". For example, "#!home" drops '#' and '!' and leaves "home".
        skipChar('#');
        skipChar('/');
        skipChar('!');
        return parseHistoryToken();
    }

    private void skipChar(final char ch) {
        final int nextChar = nextChar();
        // At end of input nextChar did not advance, so the position is only stepped back after a
        // real, non-matching character.
        if (!(nextChar == ch || nextChar == EOF)) {
            _curPos--;
        }
    }

    /**
     * Inner, non-static class so asString can reach the parser's _tokenUtil for URL decoding.
     */
    public final class TokenParam {

        private final String _value;

        private TokenParam(@Nonnull final String value) {
            _value = value;
        }

        @Nonnull
        public String asString() {
            return _tokenUtil.decodeURL(_value);
        }

        public boolean asBoolean() {
            // Only the exact value "t" is true; anything else, including "true", is false.
            return "t".equals(_value);
        }

        @CheckForNull
        public Long asLong() {
            // "00" stands for a null Long; any other non-numeric text makes Long.valueOf throw
            // NumberFormatException.
            return "00".equals(_value) ? null : Long.valueOf(_value);
        }

    }

    @CheckForNull
    public HistoryToken getToken() {
        return _historyToken;
    }

    @Nonnull
    public List<TokenParam> getParams() {
        // Returns the parser's own list, not a copy.
        return _params;
    }

    @CheckForNull
    public String getHash() {
        return _hash;
    }

    @Nonnull
    @SuppressWarnings("ConstantConditions")
    public TokenIdAndParams resolveTypedParams(final String tokenTypes, @Nullable final Object[] defaultParams) throws TokenParseException {
        // tokenTypes has one letter per expected parameter: 'B', 'L' or 'S'. For example, "LSB"
        // with params "5", "x" and defaults {null, null, true} gives [5L, "x", true].
        final int definedParamCount = tokenTypes.length();
        final List<TokenParam> parsedParams = getParams();
        final int currentParamCount = parsedParams.size();
        // Extra parameters are only logged, since the loop below stops at definedParamCount.
        if (currentParamCount > definedParamCount) {
            _tokenUtil.logWarn(this,
                "Expected " + definedParamCount + " parameters, but got " + currentParamCount + " parameters. " +
                "Ignoring additional parameter...");
        }
        // Missing trailing parameters are only allowed when defaults exist. defaultParams is
        // indexed by position, so it needs an entry at each missing position.
        if (defaultParams == null && definedParamCount > currentParamCount) {
            throw new TokenParseException("Only got " + currentParamCount + " parameters, but expected " +
                definedParamCount + " (and no default parameters exist)");
        }
        final List<Object> params = Lists.newArrayListWithCapacity(currentParamCount);

        for (int i = 0; i < definedParamCount; i++) {
            final Object p;
            if (i < currentParamCount) {
                final TokenParam tokenParam = parsedParams.get(i);
                switch (tokenTypes.charAt(i)) {
                    case 'B':
                        p = tokenParam.asBoolean();
                        break;
                    case 'L':
                        p = tokenParam.asLong();
                        break;
                    case 'S':
                        p = tokenParam.asString();
                        break;
                    // Type letters are only checked at positions that have a parsed parameter;
                    // positions filled from defaults skip this switch.
                    default:
                        throw new TokenParseException("Unknown type identifier: " + tokenTypes.charAt(i));
                }
            } else {
                if (defaultParams != null) {
                    p = defaultParams[i];
                } else {
                    p = null;
                }
            }
            params.add(p);
        }

        // Bundles the token and hash from the last parse with the converted values.
        return new TokenIdAndParams(_historyToken, params, _hash);
    }

}
