package de.braretix.onx.util.server;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p>
 * Reads a CSV file whose fields are separated by semicolons and enclosed in double quotes.
 * </p>
 */
public class CSVParser {

	/**
	 * Whitespace around each semicolon is dropped. For example, "\"a\" ; \"b\"" splits into
	 * "\"a\"" and "\"b\"".
	 */
	private static final Function<String, List<String>> SPLIT_FUNCTION = new Function<String, List<String>>() {

		@Override
		public List<String> apply(final String input) {
			if (input == null) {
				return null;
			}
			// String.split drops trailing empty strings, so a line ending in ";" does not produce
			// an empty last field.
			// Only semicolons outside quoted fields separate fields.
			List<String> list = Arrays.asList(input.split(
					"\\s*;\\s*(?=(?:(?:[^\"\\\\]|\\\\.)*\"(?:[^\"\\\\]|\\\\.)*\")*(?:[^\"\\\\]|\\\\.)*$)"));
			// An empty line splits to a single empty string, which is returned as no fields at
			// all.
			if (list.size() == 1 && list.get(0).isEmpty()) {
				return Collections.emptyList();
			}
			return list;
		}
	};

	private static final Function<String, String> UNQUOTE_FUNCTION = new Function<String, String>() {

		@Override
		public String apply(final String input) {
			if (input == null) {
				return null;
			}
			// Every field must be quoted, including empty ones. For example, "\"a\";;\"b\"" fails
			// on its middle field.
			if (input.startsWith("\"") && input.endsWith("\"")) {
				String unwrap = input.substring(1, input.length() - 1);
				// An escaped quote \" inside a field becomes a plain quote.
				return unwrap.replaceAll("\\\\\"", "\"");
			}
			throw new IllegalArgumentException("Field not properly quoted: " + input);
		}
	};

	/**
	 * Reads the given input stream as CSV file.
	 * 
	 * @param input input stream to be read
	 * @return <code>Iterator</code> over the lines objects for
	 *         accessible data.
	 */
	public static Iterator<CSVLine> read(final InputStream input) {
		return new CSVLineIterator(input);
	}

	/**
	 * Reads the given string as CSV file.
	 * 
	 * @param input string to be read
	 * @return an <code>Iterable</code> over the lines objects for
	 *         accessible data.
	 */
	public static Iterable<CSVLine> read(final String input) {
		return new CSVIterable(input);
	}

	/**
	 * Represents one line of a parsed CSV file.
	 */
	public static interface CSVLine {
		/**
		 * @return line number (starting at 1)
		 */
		int getLineNumber();

		/**
		 * @return parsed field
		 */
		List<String> fields();

		/**
		 * @return whether all contained strings of the line are <code>null</code> or empty
		 */
		boolean isEmpty();
	}

	static class CSVIterable implements Iterable<CSVLine> {

		private final String _input;

		CSVIterable(final String input) {
			_input = input;
		}

		@Override
		public Iterator<CSVLine> iterator() {
			return new CSVLineIterator(new StringReader(_input));
		}
	}

	static class CSVLineIterator implements Iterator<CSVLine> {

		private final BufferedReader _bufferedReader;

		private int _nextLineNr = 1;

		private boolean _eof = false;

		private String _nextLine;

		CSVLineIterator(final Reader input) {
			_bufferedReader = new BufferedReader(input);
		}

		CSVLineIterator(final InputStream input) {
			// Stream input is always decoded as UTF-8. This iterator never closes the stream.
			_bufferedReader = new BufferedReader(new InputStreamReader(input, Charsets.UTF_8));
		}

		private String getNextLine() {
			if (_eof) {
				return null;
			}
			if (_nextLine == null) {
				try {
					_nextLine = _bufferedReader.readLine();
					if (_nextLine == null) {
						// eof
						_eof = true;
					}
				} catch (IOException e) {
					// A read error is handled like end of input, so iteration stops quietly.
					_eof = true;
					return null;
				}
			}
			return _nextLine;
		}

		@Override
		public boolean hasNext() {
			return getNextLine() != null;
		}

		@Override
		public CSVLine next() {
			String currentLine = getNextLine();
			_nextLine = null;

			// Every line read counts toward the number, including blank ones, so numbers match the
			// physical lines.
			int currentLineNr = _nextLineNr++;

			List<String> fields = SPLIT_FUNCTION.apply(currentLine.trim());

			// remove quotes from each field
			List<String> strippedFields = Lists.transform(fields, UNQUOTE_FUNCTION);

			return new CSVLineImpl(currentLineNr, strippedFields);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("read only");
		}
	}

	static class CSVLineImpl implements CSVLine {

		private final int _line;

		private final List<String> _fields;

		public CSVLineImpl(final int line, final List<String> fields) {
			_line = line;
			_fields = fields;
		}

		@Override
		public int getLineNumber() {
			return _line;
		}

		@Override
		public List<String> fields() {
			return _fields;
		}

		@Override
		public String toString() {
			return _line + ":" + _fields;
		}

		@Override
		public boolean isEmpty() {
			// A line with no fields counts as empty.
			return _fields == null || Iterables.all(_fields, s -> s == null || s.isEmpty());
		}
	}
}
