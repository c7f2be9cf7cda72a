package com.ellebex.toro.common.shared.util;

import javax.annotation.Nonnull;

/**
 * The kinds of images on the storage server, each in a folder of its own.
 */
public enum ImageType {
	USER_IMAGE("userimages"),
	ENTITY_BANNER("entitybanners"),
	EMAIL_HEADER_LOGO("emailheaderlogos"),
	NG_LOGIN_PAGE_LOGO("loginpagelogos"),
	APP_SWITCHER_LOGO("appswitcherlogos");

	private final String _path;

	ImageType(@Nonnull final String path) {
		_path = path;
	}

	/**
	 * @return the folder of this kind of image on the storage server
	 */
	@Nonnull
	public String getPath() {
		return _path;
	}
}
