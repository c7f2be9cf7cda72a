package com.ellebex.toro.common.shared.server.storage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.annotation.Nonnull;

/**
 * An image file to store, read from a URL (e.g. a file: URL of an imported image).
 */
public final class URLImageFile {

	private final URL _url;

	public URLImageFile(@Nonnull final URL url) {
		_url = url;
	}

	@Nonnull
	public URL getUrl() {
		return _url;
	}

	@Nonnull
	public InputStream openStream() throws IOException {
		return _url.openStream();
	}
}
