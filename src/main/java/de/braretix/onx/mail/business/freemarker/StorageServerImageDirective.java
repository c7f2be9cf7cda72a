/*
 * Turns the storageimage directive's path into image bytes plus an external URL, registers them
 * through EmbeddedImageBuilder and returns the URL it builds for the template. Protocol-relative
 * paths are fetched over http, and http, https, file and jar URLs are read directly. Any other
 * path is loaded from the storage server, with its external URL formed by ImageUrlUtil. An
 * optional mimeType overrides the content type.
 */
package de.braretix.onx.mail.business.freemarker;

import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.mail.freemarker.EmbeddedImageBuilder;
import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.common.shared.util.Resources2;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * FreeMarker directive {@code storageimage}; URL of an embedded storage server image after its resolution.
 * <p>
 * Supports parameters:
 * </p>
 * <ul>
 * <li>{@code path}: the storage server path.</li>
 * <li>{@code mimeType}: the optional mime type to set.</li>
 * </ul>
 */
public class StorageServerImageDirective extends SimpleFreemarkerDirective {

  private final StorageServerService _storageServerService;

  /**
   * Creates a new instance.
   *
   * @param storageServerService the {@link StorageServerService} to load storage server images
   *                             from.
   */
  public StorageServerImageDirective(@Nonnull final StorageServerService storageServerService) {
    _storageServerService = storageServerService;
  }

  @Override
  protected String loadString(final Map<String, ?> params, final Environment env)
      throws TemplateException, IOException {
    // path is required, while mimeType may be absent and is applied only when present.
    final String path = FreemarkerDirectiveUtils.getStringParameter("path", params, env);
    final String mimeType = FreemarkerDirectiveUtils.getNullableStringParameter("mimeType", params, env);

    final EmbeddedImageBuilder builder = EmbeddedImageBuilder.create(env, path);
    if (mimeType != null) {
      builder.setContentType(mimeType);
    }

    if (StringUtils.startsWithIgnoreCase(path, "//")) {
      this.setExternalAttachment("http:" + path, builder);
    } else if (StringUtils.startsWithIgnoreCase(path, "https:")
        || StringUtils.startsWithIgnoreCase(path, "http:")
        || StringUtils.startsWithIgnoreCase(path, "file:")
        || StringUtils.startsWithIgnoreCase(path, "jar:")) {
      this.setExternalAttachment(path, builder);
    } else {
      // Every other path, relative ones included, is treated as a storage server path, and its
      // bytes come from the storage server service.
      builder.setAttachmentData(_storageServerService.loadFileFromStorageServer(path));
      builder.setExternalUrl(ImageUrlUtil.appendServer(path));
    }

    return builder.buildAndReturnNewUrl();
  }

  private void setExternalAttachment(@Nonnull final String path, @Nonnull final EmbeddedImageBuilder builder) throws MalformedURLException {
    // new URL throws MalformedURLException for an unparsable path. That exception is an
    // IOException, so it propagates out of loadString.
    builder.setAttachmentData(Resources2.asByteSource(new URL(path), 60_000));
    builder.setExternalUrl(path);
  }
}
