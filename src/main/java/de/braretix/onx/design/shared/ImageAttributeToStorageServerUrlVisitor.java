/*
 * Turns a stored image file name into a full image URL for the image theme attributes, or an empty
 * string when there is no file name. The brand logo uses the entity banner URL; the other two go
 * through a helper with their own size and type.
 */
package de.braretix.onx.design.shared;

import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.onx.design.shared.model.DefaultThemeAttributeVisitor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImageAttributeToStorageServerUrlVisitor extends DefaultThemeAttributeVisitor<String> {

  /**
   * May be null; each visit method checks it with hasText before building a URL.
   */
  private final String _fileName;

  public ImageAttributeToStorageServerUrlVisitor(@Nullable final String fileName) {
    _fileName = fileName;
  }

  @Override
  public String visitDefault() {
    // Empty string is the fallback when _fileName lacks text.
    return "";
  }

  @Override
  public String visitBrandLogo() {
    return ClientStringUtil.hasText(_fileName) ? ImageUrlUtil.getFullEntityBannerUrl(_fileName) : visitDefault();
  }

  @Override
  public String visitNgLoginPageLogo() {
    return visitDefault(ImageSize.NG_LOGIN_PAGE_LOGO, ImageType.NG_LOGIN_PAGE_LOGO);
  }

  @Override
  public String visitEmailHeaderLogo() {
    return visitDefault(ImageSize.EMAIL_HEADER_LOGO, ImageType.EMAIL_HEADER_LOGO);
  }

  @Nonnull
  private String visitDefault(@Nonnull final ImageSize size, @Nonnull final ImageType type) {
    return ClientStringUtil.hasText(_fileName) ? ImageUrlUtil.getImageUrl(size, type, _fileName) : visitDefault();
  }

}
