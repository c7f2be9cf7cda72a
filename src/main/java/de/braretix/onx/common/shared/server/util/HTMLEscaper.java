package de.braretix.onx.common.shared.server.util;

import com.google.common.escape.UnicodeEscaper;

import javax.annotation.Nonnull;

/**
 * Simple util for escaping html special characters which are not supported by standard text escaper ({@link com.google.common.html.HtmlEscapers})
 *
 */
public class HTMLEscaper
{
	private static final char[] QUOT = "&quot;".toCharArray();
	private static final char[] AMP = "&amp;".toCharArray();
	private static final char[] GT = "&gt;".toCharArray();
	private static final char[] LT = "&lt;".toCharArray();

	/**
	 * Escapes HTML special characters and all non-ASCII characters to their HTML representation
	 *
	 */
	private static final UnicodeEscaper ESCAPER = new UnicodeEscaper()
	{
		@Override
		protected char[] escape(final int cp)
		{
			// UnicodeEscaper passes whole code points, so a surrogate pair arrives here as one
			// value.
			switch (cp)
			{
				case '"':
					return QUOT;

				case '&':
					return AMP;

				case '/':
				case '\'':
					// These get numeric references: '/' becomes "&#47;" and '\'' becomes "&#39;".
					return escapeInternal(cp);

				case '<':
					return LT;

				case '>':
					return GT;
			}

			// Remaining ASCII passes through unchanged, control characters included.
			if (cp <= 127 && cp >= 0)
			{
				return new char[]{(char) cp};
			}

			// Everything above 127 becomes one reference to the full code point, e.g. 233 becomes
			// "&#233;" and U+1F600 becomes "&#128512;".
			return escapeInternal(cp);
		}

		@Nonnull
		private char[] escapeInternal(final int cp)
		{
			// decimal numeric character reference
			return ("&#" + Integer.toUnsignedString(cp) + ';').toCharArray();
		}
	};

	/**
	 * Escapes the special characters ", &, <, >, ', / and all non-ASCII characters.
	 *
	 */
	@Nonnull
	public static String escape(@Nonnull final String s)
	{
		return ESCAPER.escape(s);
	}
}
