package de.braretix.onx.common.shared.server.util;

import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Queue;

import javax.annotation.Nonnull;

/**
 * This class is a replacement for a normal FileReader.
 * It replaces newlines (\n, \r or \r\n) with the system line separator.
 *
 */
public final class NewlineCorrectingReader extends Reader
{
	/**
	 * Name of the system property holding the line separator.
	 */
	static final String LINE_SEPERATOR = "line.separator";

	/**
	 * Holds characters decoded but not yet returned; a separator may be several characters, so one
	 * read can queue more than one.
	 */
	private final Queue<Integer> _next = Lists.newLinkedList();
	/**
	 * Read once per instance; with "\r\n" each newline expands to two characters.
	 */
	private final String _lineSeparator = System.getProperty(LINE_SEPERATOR);
	private final InputStreamReader _in;

	/**
	 * Creates a reader for the given InputStream using the given charset name.
	 *
	 */
	public NewlineCorrectingReader(@Nonnull final InputStream in, @Nonnull final String charsetName)
			throws UnsupportedEncodingException
	{
		_in = new InputStreamReader(new BufferedInputStream(in), charsetName);
	}

	/**
	 * Creates a reader for the given InputStream using the given Charset.
	 *
	 */
	public NewlineCorrectingReader(@Nonnull final InputStream in, @Nonnull final Charset charset)
	{
		_in = new InputStreamReader(new BufferedInputStream(in), charset);
	}

	@Override
	public int read() throws IOException
	{
		final Integer poll = _next.poll();
		if (poll != null)
		{
			return poll;
		}
		// -1 at end of stream is queued and returned like any other value.
		int result = _in.read();
		if (result == '\n')
		{
			addLineSeperator();
		}
		else
		{
			// Each \r emits a separator, and a \n directly after the last \r is swallowed. So
			// "\r\n" gives one separator and "\r\r\n" gives two.
			while (result == '\r')
			{
				addLineSeperator();
				result = _in.read();
			}
			// A -1 after a trailing \r is still queued, so end of stream is reported.
			if (result != '\n')
			{
				_next.add(result);
			}
		}
		return _next.poll();
	}

	private void addLineSeperator()
	{
		_lineSeparator.chars().forEach(_next::add);
	}

	@Override
	public int read(final char[] cbuf, final int off, final int len) throws IOException
	{
		for (int i = 0; i < len; i++)
		{
			int result = read();

			if (result < 0)
			{
				// Returns the count read so far, or -1 when end of stream comes before any
				// character.
				return i <= 0 ? result : i;
			}

			cbuf[off + i] = (char) result;
		}
		return len;
	}

	@Override
	public void close() throws IOException
	{
		_in.close();
	}
}
