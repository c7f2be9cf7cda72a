package com.ellebex.toro.common.shared.util;

import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds the paths and URLs of images on the storage server. A path is
 * {@code /<type folder>/<size folder>/<file name>}; a URL is the storage server's URL (set at start
 * from the property imageServerUrl) followed by the path.
 */
public final class ImageUrlUtil {

	/** the file name of the image shown for a user without an image of its own */
	public static final String DEFAULT_IMAGE = "default.png";

	private static volatile String s_serverUrl = "";

	private ImageUrlUtil() {
	}

	public static void setServerUrl(@Nonnull final String serverUrl) {
		s_serverUrl = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
	}

	@Nonnull
	public static String imageOrDefault(@Nullable final String image) {
		return ClientStringUtil.hasText(image) ? image : DEFAULT_IMAGE;
	}

	/**
	 * @param sizeSegment the size folder followed by "/", e.g. "{size}/" for a URL pattern
	 * @return the folder path of the images of this type and size, ending with "/"
	 */
	@Nonnull
	public static String getImagePath(@Nonnull final String sizeSegment, @Nonnull final String typePath) {
		return "/" + typePath + "/" + sizeSegment;
	}

	@Nonnull
	public static String getImagePath(@Nonnull final ImageSize size, @Nonnull final String typePath) {
		return getImagePath(size.getPathSegment() + "/", typePath);
	}

	@Nonnull
	public static String getImagePath(@Nonnull final ImageSize size, @Nonnull final ImageType type) {
		return getImagePath(size, type.getPath());
	}

	/**
	 * @return the path of the image, of the default image if image is null
	 */
	@Nonnull
	public static String getImagePath(@Nonnull final ImageSize size, @Nonnull final ImageType type,
			@Nullable final String image) {
		return getImagePath(size, type) + imageOrDefault(image);
	}

	@Nonnull
	public static String appendServer(@Nonnull final String path) {
		return s_serverUrl + (path.startsWith("/") ? path : "/" + path);
	}

	@Nonnull
	public static String getImageUrl(@Nonnull final ImageSize size, @Nonnull final ImageType type,
			@Nonnull final String fileName) {
		return appendServer(getImagePath(size, type) + fileName);
	}

	@Nonnull
	public static String getFullEntityBannerUrl(@Nonnull final String fileName) {
		return getImageUrl(ImageSize.ORIGINAL, ImageType.ENTITY_BANNER, fileName);
	}

	@Nonnull
	public static String getFullOriginalUserImageUrl(@CheckForNull final String image) {
		return appendServer(getImagePath(ImageSize.ORIGINAL, ImageType.USER_IMAGE, image));
	}

	@Nonnull
	public static String getAppSwitcherLogoUrl(@Nonnull final String appName) {
		return getImageUrl(ImageSize.ORIGINAL, ImageType.APP_SWITCHER_LOGO, appName.toLowerCase(Locale.ROOT) + ".png");
	}
}
