package de.braretix.onx.mail.business.freemarker;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.MoreObjects;

import de.braretix.mail.freemarker.EmbeddedImageBuilder;
import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * FreeMarker directive {@code profileimage}; URL of an embedded profile image after its resolution.
 *
 * <p>Supports parameters:
 *
 * <ul>
 *   <li>{@code image}: the user image path.
 *   <li>{@code size}: the image size.
 * </ul>
 */
public class ProfileImageDirective extends SimpleFreemarkerDirective {

  private final StorageServerService _storageServerService;

  /**
   * Creates a new instance.
   *
   * @param storageServerService the {@link StorageServerService} to load the image from.
   */
  public ProfileImageDirective(@Nonnull final StorageServerService storageServerService) {
    _storageServerService = storageServerService;
  }

  @Override
  protected String loadString(final Map<String, ?> params, final Environment env)
      throws TemplateException, IOException {
    // A missing size falls back to X_SMALL.
    final ImageSize size =
        MoreObjects.firstNonNull(
            FreemarkerDirectiveUtils.getEnumValue(ImageSize.class, "size", params, env), ImageSize.X_SMALL);
    final String image = FreemarkerDirectiveUtils.getNullableValue(String.class, "image", params, env);

    // The same derived path keys the builder, the storage server lookup and the external URL.
    final String path = ImageUrlUtil.getImagePath(size, ImageType.USER_IMAGE, image);

    final EmbeddedImageBuilder builder = EmbeddedImageBuilder.create(env, path);
    // The builder receives both the image bytes and the public URL.
    builder.setAttachmentData(_storageServerService.loadFileFromStorageServer(path));
    builder.setExternalUrl(ImageUrlUtil.appendServer(path));
    return builder.buildAndReturnNewUrl();
  }
}
