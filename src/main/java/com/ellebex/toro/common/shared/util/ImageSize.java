package com.ellebex.toro.common.shared.util;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * The sizes an image is stored in; each size has a folder of its own below the image type's
 * folder. Width and height are the box the image is scaled into, 0 for the original size.
 */
public enum ImageSize {
	ORIGINAL(0, 0),
	X_SMALL(32, 32),
	SMALL(64, 64),
	MEDIUM(128, 128),
	LARGE(256, 256),
	EMAIL_HEADER_LOGO(600, 120),
	NG_LOGIN_PAGE_LOGO(400, 200);

	private final int _width;
	private final int _height;

	ImageSize(final int width, final int height) {
		_width = width;
		_height = height;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	/**
	 * @return the folder of this size, e.g. "x_small"
	 */
	@Nonnull
	public String getPathSegment() {
		return name().toLowerCase(Locale.ROOT);
	}
}
