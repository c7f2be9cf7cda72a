package de.braretix.onx.common.shared.server.util;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * URL stream handler that resolves the path of the URL as a classpath resource.
 *
 */
public class ClasspathURLStreamHandler extends URLStreamHandler
{
	@Override
	protected URLConnection openConnection(final URL u) throws IOException
	{
		// A path without a leading "/" resolves relative to this class's package; null is returned
		// when no resource exists.
		final URL resourceUrl = getClass().getResource(u.getPath());
		return resourceUrl != null ? resourceUrl.openConnection() : null;
	}
}
