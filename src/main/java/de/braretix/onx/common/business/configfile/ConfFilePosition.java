/*
 * Immutable source location (file name, line, character in line) used to prefix configuration
 * error messages; toString renders it as, for example, "main.conf 12:4".
 */
package de.braretix.onx.common.business.configfile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.antlr.runtime.Token;

/**
 * Position in the conf-file for exception message.
 */
@SuppressWarnings("serial")
public class ConfFilePosition {
	private final String _fileName;
	private final int _line;
	private final int _charInLine;

	public ConfFilePosition(String fileName, int line, int charInLine) {
		this._fileName = fileName;
		this._line = line;
		this._charInLine = charInLine;
	}

	/**
	 * Builds the position from an ANTLR token, taking the file name from the source name of the
	 * token's input stream.
	 */
	public ConfFilePosition(Token token) {
		this(token.getInputStream().getSourceName(), token.getLine(), token.getCharPositionInLine());
	}

	public String getFileName() {
		return _fileName;
	}

	public int getLine() {
		return _line;
	}

	public int getCharInLine() {
		return _charInLine;
	}

    @Override
	public String toString() {
        return _fileName+" "+_line+":"+_charInLine;
    }

    /**
     * A missing position renders as the empty string, which LoadConfigFileException concatenates
     * directly into its message.
     */
    @Nonnull
    public static String toString(@Nullable ConfFilePosition pos) {
        return pos == null ? "" : pos.toString();
    }

}
