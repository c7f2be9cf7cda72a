/*
 * Stores an image on the storage server with one PUT per requested size, and removes it with one
 * DELETE per size. The constructor passes imageServerUrl to ImageUrlUtil, and every request URI
 * built here is based on that static URL. To save, the image is read once, scaled for each size,
 * written in the format chosen from the file name, and sent; the first failure stops the work and
 * comes back as a SaveImageResult instead of an exception.
 */
package com.ellebex.toro.common.shared.server.storage;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.io.Files;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Collection;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stores images on the storage server (at imageServerUrl) in every size asked for, and deletes
 * them: {@code PUT <imageServerUrl>/<type>/<size>/<file>} with the image bytes,
 * {@code DELETE <imageServerUrl>/<type>/<size>/<file>} (moves the file to the server's trash), and
 * with {@code ?permanent=true} to remove it for good.
 */
@Component
public class StorageServerHelper {

	private static final Logger LOG = LoggerFactory.getLogger(StorageServerHelper.class);

	/** the sizes a profile image is stored in */
	public static final ImmutableList<ImageSize> DEFAULT_IMAGE_SIZES =
			ImmutableList.of(ImageSize.ORIGINAL, ImageSize.X_SMALL, ImageSize.SMALL, ImageSize.MEDIUM, ImageSize.LARGE);

	/**
	 * Maps lower-case extensions to ImageIO writer names, with jpg and jpeg both mapping to jpeg.
	 * An unknown extension such as "webp" gives null, and saving then writes PNG.
	 */
	private static final ImmutableMap<String, String> FORMAT_BY_EXTENSION = ImmutableMap.of(
			"jpg", "jpeg", "jpeg", "jpeg", "png", "png", "gif", "gif", "bmp", "bmp");

	/**
	 * One client is shared by every request of this bean; only connecting is limited, to 10
	 * seconds, and the requests set no timeout.
	 */
	private final HttpClient _client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	/**
	 * The server URL is stored statically, so each new instance overwrites it for every user of
	 * ImageUrlUtil.
	 */
	public StorageServerHelper(@Value("${imageServerUrl}") final String imageServerUrl) {
		ImageUrlUtil.setServerUrl(imageServerUrl);
	}

	/**
	 * @return the extension of the file name with its dot (e.g. ".png"), "" if it has none
	 */
	@Nonnull
	public String getExtension(@Nullable final String filename) {
		// Files.getFileExtension takes the text after the last dot of the last path part; e.g.
		// "Photo.PNG" gives ".png", "photo" gives "", "a.tar.gz" gives ".gz".
		final String ext = filename != null ? Files.getFileExtension(filename) : "";
		return ext.isEmpty() ? "" : "." + ext.toLowerCase(Locale.ROOT);
	}

	/**
	 * @return the ImageIO format name (e.g. "jpeg") for the file's extension, null if unknown
	 */
	@CheckForNull
	public String getFormatNameFromFilename(@Nullable final String filename) {
		return filename != null ? FORMAT_BY_EXTENSION.get(Files.getFileExtension(filename).toLowerCase(Locale.ROOT))
				: null;
	}

	@Nonnull
	public SaveImageResult saveFileOnStorageServer(@Nonnull final URLImageFile file, @Nonnull final String typePath,
			@Nonnull final String filename, @Nonnull final Collection<ImageSize> sizes, final boolean crop) {
		// The stream is closed whether saving succeeds or fails, and an IOException from opening
		// it becomes a failed result. The format comes from the URL's path alone.
		try (InputStream in = file.openStream()) {
			return saveFileOnStorageServer(in, getFormatNameFromFilename(file.getUrl().getPath()), typePath, filename,
					sizes, crop);
		} catch (final IOException e) {
			return new SaveImageResult(false, e.getMessage());
		}
	}

	/**
	 * Stores the image in each size, scaled into the size's box (cut to the box's proportion if crop).
	 *
	 * @param formatName the ImageIO format to write, e.g. "png"; null writes PNG
	 */
	@Nonnull
	public SaveImageResult saveFileOnStorageServer(@Nonnull final InputStream in, @Nullable final String formatName,
			@Nonnull final String typePath, @Nonnull final String filename, @Nonnull final Collection<ImageSize> sizes,
			final boolean crop) {
		try {
			// ImageIO.read returns null when no reader recognises the bytes; that case becomes a
			// failed result.
			final BufferedImage image = ImageIO.read(in);
			if (image == null) {
				return new SaveImageResult(false, "not a readable image: " + filename);
			}
			final String format = formatName != null ? formatName : "png";
			// Sizes are sent in the order given, and a failure returns at once, so sizes already
			// uploaded stay on the server and later ones are never sent.
			for (final ImageSize size : sizes) {
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				if (!ImageIO.write(scale(image, size, crop, format), format, bytes)) {
					return new SaveImageResult(false, "no writer for image format " + format);
				}
				final HttpResponse<String> response = _client.send(
						HttpRequest.newBuilder(uri(typePath, size, filename, false))
								.PUT(HttpRequest.BodyPublishers.ofByteArray(bytes.toByteArray())).build(),
						HttpResponse.BodyHandlers.ofString());
				// Any status outside 200–299 fails, e.g. 404 / 100 = 4; the message joins the
				// status and the response body.
				if (response.statusCode() / 100 != 2) {
					return new SaveImageResult(false, response.statusCode() + " " + response.body());
				}
			}
			return new SaveImageResult(true, null);
		} catch (final IOException e) {
			return new SaveImageResult(false, e.getMessage());
		} catch (final InterruptedException e) {
			// Catching InterruptedException clears the thread's interrupt flag, so it is set again
			// for callers to see.
			Thread.currentThread().interrupt();
			return new SaveImageResult(false, e.getMessage());
		}
	}

	public void deleteFileOnStorageServer(@Nonnull final String typePath, @Nullable final String filename) {
		delete(typePath, filename, false);
	}

	public void deleteFileOnStorageServerPermanently(@Nonnull final String typePath, @Nullable final String filename) {
		delete(typePath, filename, true);
	}

	/**
	 * Sends a DELETE for every ImageSize, not only the sizes that were saved, and ignores each
	 * response status; a null file name sends nothing.
	 */
	private void delete(@Nonnull final String typePath, @Nullable final String filename, final boolean permanent) {
		if (filename == null) {
			return;
		}
		for (final ImageSize size : ImageSize.values()) {
			try {
				_client.send(HttpRequest.newBuilder(uri(typePath, size, filename, permanent)).DELETE().build(),
						HttpResponse.BodyHandlers.discarding());
			} catch (final IOException e) {
				// A size that fails is logged and the loop goes on with the next one.
				LOG.warn("could not delete {} {} on the storage server: {}", typePath, filename, e.getMessage());
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Nonnull
	private URI uri(@Nonnull final String typePath, @Nonnull final ImageSize size, @Nonnull final String filename,
			final boolean permanent) {
		// E.g. server URL S, type "userimages", SMALL and "a.png" give S/userimages/small/a.png,
		// with "?permanent=true" added for a permanent delete.
		return URI.create(ImageUrlUtil.appendServer(ImageUrlUtil.getImagePath(size, typePath) + filename)
				+ (permanent ? "?permanent=true" : ""));
	}

	@Nonnull
	private static BufferedImage scale(@Nonnull final BufferedImage image, @Nonnull final ImageSize size,
			final boolean crop, @Nonnull final String format) {
		// A size with a 0 dimension, such as ORIGINAL, keeps the image's pixels; the caller still
		// writes them in the target format.
		if (size.getWidth() == 0 || size.getHeight() == 0) {
			return image;
		}
		int srcX = 0;
		int srcY = 0;
		int srcW = image.getWidth();
		int srcH = image.getHeight();
		if (crop) {
			// cut the middle part that has the box's proportion
			if ((long) srcW * size.getHeight() > (long) srcH * size.getWidth()) {
				final int w = (int) ((long) srcH * size.getWidth() / size.getHeight());
				srcX = (srcW - w) / 2;
				srcW = w;
			} else {
				// E.g. 400x200 into EMAIL_HEADER_LOGO 600x120: 400*120 < 200*600, so h =
				// 400*120/600 = 80 and srcY = (200-80)/2 = 60.
				final int h = (int) ((long) srcW * size.getHeight() / size.getWidth());
				srcY = (srcH - h) / 2;
				srcH = h;
			}
		}
		// Capped at 1 so small images are never enlarged: a 400x80 crop into 600x120 keeps factor
		// 1, while 100x100 into SMALL gives 0.64, so 64x64.
		final double factor = Math.min(1d, Math.min((double) size.getWidth() / srcW, (double) size.getHeight() / srcH));
		final int w = Math.max(1, (int) Math.round(srcW * factor));
		final int h = Math.max(1, (int) Math.round(srcH * factor));
		// Only png and gif get an alpha channel; jpeg and bmp are drawn into an opaque RGB image.
		final boolean alpha = "png".equals(format) || "gif".equals(format);
		final BufferedImage result = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = result.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, w, h, srcX, srcY, srcX + srcW, srcY + srcH, null);
		} finally {
			g.dispose();
		}
		return result;
	}
}
