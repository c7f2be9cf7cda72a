package de.braretix.onx.storage.business;

import com.google.common.io.ByteSource;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Retrieves files from the storage server.
 */
@ParametersAreNonnullByDefault
public interface StorageServerService {

	/**
	 * @param relPath the path relative to the storage server
	 */
	@Nonnull
	ByteSource loadFileFromStorageServer(String relPath) throws IOException;

	/**
	 * Null for blank URLs and for URLs not under the image server URL.
	 */
	@CheckForNull
	ByteSource loadIfFromStorageServer(String url) throws IOException;
}
