package com.ellebex.toro.admin.shared.server.superoperty;

/**
 * Settings of uploaded files; see also {@link Settings#MAX_IMAGE_DIMENSIONS}.
 */
public interface FileSettings {

	/**
	 * @return the maximum size in bytes of an uploaded image
	 */
	long getImageMaxFileSize();
}
