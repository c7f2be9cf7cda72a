/*
 * Builds image download URLs as strings, either for the original size or as a pattern with a size
 * placeholder. The user-image methods pass the possibly null name through
 * ImageUrlUtil.imageOrDefault and use ImageType.USER_IMAGE. The general methods append the name to
 * the getImagePath result and then apply appendServer.
 */
package de.braretix.onx.common.service;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class UrlService {

	@Nonnull
	public String getUserImageUrl(final @Nullable String imageName) {
		return getImageDownloadUrl(ImageUrlUtil.imageOrDefault(imageName), ImageType.USER_IMAGE);
	}

	@Nonnull
	public String getUserImageUrlPattern(final @Nullable String imageName) {
		return getImageDownloadUrlPattern(ImageUrlUtil.imageOrDefault(imageName), ImageType.USER_IMAGE);
	}

	@Nonnull
	public String getImageDownloadUrl(final String imageName, final ImageType imageType) {
		return ImageUrlUtil.appendServer(ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, imageType.getPath()) + imageName);
	}

	@Nonnull
	public String getImageDownloadUrlPattern(final String imageName, final ImageType imageType) {
		// Passes the literal "{size}/" where getImageDownloadUrl passes ImageSize.ORIGINAL, which
		// leaves a placeholder in the returned string.
		return ImageUrlUtil.appendServer(ImageUrlUtil.getImagePath("{size}/", imageType.getPath()) + imageName);
	}

}
