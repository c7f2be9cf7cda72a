/*
 * Loads files from the storage server as byte sources. Files are addressed either by relative path
 * or by a full URL under the configured image server URL. For a full URL the prefix is stripped
 * and the relative-path loader is reused.
 */
package de.braretix.onx.storage.business.impl;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import de.braretix.onx.common.business.StorageServerConfig;
import de.braretix.onx.common.shared.util.Resources2;
import de.braretix.onx.storage.business.StorageServerService;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Service that retrieves files from the storage server.
 */
@Service
public class StorageServerServiceImpl implements StorageServerService {
	
	private static final int TIMEOUT = 60000;
	
	private final String _imageServerUrl;
	private final StorageServerConfig _storageServerConfig;
	
	@Autowired
	@ParametersAreNonnullByDefault
	public StorageServerServiceImpl(
			@Value("${imageServerUrl}") final String imageServerUrl,
			final StorageServerConfig storageServerConfig) {
		// A non-empty image server URL is required, because an empty prefix would make every URL
		// match in loadIfFromStorageServer.
		Preconditions.checkArgument(!imageServerUrl.isEmpty());
		_imageServerUrl = imageServerUrl;
		_storageServerConfig = storageServerConfig;
	}
	
	@Override
	public ByteSource loadFileFromStorageServer(final String relPath) throws IOException {
		final String fullPath = _storageServerConfig.getUrlWithPath(relPath);
		// Any path beginning with "http", including "https", is fetched over the network.
		// Everything else is read as a local file.
		if (fullPath.startsWith("http")) {
			return Resources2.asByteSource(new URL(fullPath), TIMEOUT);
		} else {
			return Files.asByteSource(new File(fullPath));
		}
	}
	
	@Override
	public ByteSource loadIfFromStorageServer(final String url) throws IOException {
		// Null, blank or foreign URLs give null rather than an exception, so callers must check
		// the result.
		if (StringUtils.isBlank(url)) {
			return null;
		} else if (url.startsWith(_imageServerUrl)) {
			return loadFileFromStorageServer(dropImageUrlPrefix(url));
		} else {
			return null;
		}
	}
	
	@Nonnull
	private String dropImageUrlPrefix(final String url) {
		// The caller must check the prefix first. A 20-character prefix leaves the url from index
		// 20 on.
		return url.substring(_imageServerUrl.length());
	}
}
