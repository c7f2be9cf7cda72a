package de.braretix.onx.util.server;

import com.google.common.base.Charsets;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Utility class for encoding problems when contructing web requests.
 * </p>
 */
public final class EncodingUtil {

	private static final Logger LOG = LoggerFactory.getLogger(EncodingUtil.class);

	private EncodingUtil() {
		// No instances
	}

	/**
	 * <p>
	 * Parses the given input and replaces all characters with UTF-8 encoded hex numbers.
	 * </p>
	 * 
	 * <p>
	 * Returns the input unchanged if encoding is not supported. This should never happen as UTF-8 is
	 * the built in requirement.
	 * </p>
	 * 
	 * @param toEncode String to encode
	 * @return encoded String
	 */
	@Nonnull
	public static String encodeURL(@Nonnull final String toEncode) {
		try {
			// URLEncoder writes spaces as '+'.
			return URLEncoder.encode(toEncode, Charsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			LOG.error("Unexpected error while encoding url", e);
			return toEncode;
		}
	}

	/**
	 * Parses the given input and decodes all UTF-8 encoded characters. A literal '+' is kept as is.
	 * 
	 * @param s String to decode.
	 * @return decoded String
	 */
	@Nonnull
	public static String decodeURI(@Nonnull final String s) {
		try {
			// URLDecoder turns '+' into a space. Escaping '+' as %2B first keeps it as a literal
			// plus.
			return URLDecoder.decode(s.replaceAll("\\+", "%2B"), Charsets.UTF_8.name());
		} catch (UnsupportedEncodingException e) {
			LOG.error("Unexpected error while encoding url", e);
			return s;
		}
	}

	/**
	 * <p>
	 * Parses the given input and replaces all characters with UTF-8 encoded hex numbers.
	 * </p>
	 * <p>
	 * Spaces are encoded as "%20" rather than "+".
	 * </p>
	 * 
	 * @param s URL to encode
	 * @return encoded URL
	 */
	@Nonnull
	public static String encodeURI(@Nonnull final String s) {
		try {
			// A literal '+' has already been encoded as %2B, so only the '+' produced for spaces
			// is replaced here. For example, "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc".
			return URLEncoder.encode(s, Charsets.UTF_8.name()).replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			LOG.error("Unexpected error while encoding url", e);
			return s;
		}
	}

}
