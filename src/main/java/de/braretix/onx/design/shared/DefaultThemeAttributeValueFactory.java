/*
 * Supplies the built-in default value for each theme attribute type as a visitor: a caller
 * dispatches an attribute type to INSTANCE and gets an Optional string. Colors are hex strings and
 * image attributes give a file name; an empty Optional means the attribute has no default.
 */
package de.braretix.onx.design.shared;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.design.shared.model.ThemeAttributeVisitor;

import java.util.Optional;

import javax.annotation.Nonnull;

public class DefaultThemeAttributeValueFactory implements ThemeAttributeVisitor<Optional<String>> {

  /**
   * The class holds no mutable state, so one shared instance serves every caller.
   */
  public static final DefaultThemeAttributeValueFactory INSTANCE = new DefaultThemeAttributeValueFactory();

  private static final String DEFAULT_PNG = "default.png";

  @Override
  public Optional<String> visitHorizontalNavigationBackgroundColor() {
    return Optional.of("#ffffff");
  }

  @Override
  public Optional<String> visitHorizontalNavigationLinkColor() {
    return Optional.of("#404040");
  }

  @Override
  public Optional<String> visitHorizontalNavigationLineColor() {
    return Optional.of("#e3e4e5");
  }

  @Override
  public Optional<String> visitHorizontalNavigationSearchBarColor() {
    return Optional.of("#f3f4f5");
  }

  @Override
  public Optional<String> visitNotificationCountColor() {
    // Same value as the email button color and the loading page icon color.
    return Optional.of("#EC004A");
  }

  @Override
  public Optional<String> visitBrandLogo() {
    // Empty rather than a file name, so callers must handle a brand logo that has no default
    // value.
    return Optional.empty();
  }

  @Nonnull
  private Optional<String> visitAppIcon(@Nonnull final CoreApp app) {
    return Optional.of(app.getSimpleName() + ".svg");
  }

  @Override
  public Optional<String> visitEmailHeaderLogo() {
    return Optional.of(DEFAULT_PNG);
  }

  @Override
  public Optional<String> visitEmailButtonColor() {
    return Optional.of("#EC004A");
  }

  @Override
  public Optional<String> visitEmailButtonTextColor() {
    return Optional.of("#ffffff");
  }

  @Override
  public Optional<String> visitEmailTextColor() {
    // Same string as the horizontal navigation link color default.
    return Optional.of("#404040");
  }

  @Override
  public Optional<String> visitEmailLinkColor() {
    return Optional.of("#000000");
  }

  @Override
  public Optional<String> visitNgLoginPageLogo() {
    // Reuses DEFAULT_PNG, the same file name as the email header logo default.
    return Optional.of(DEFAULT_PNG);
  }

  @Override
  public Optional<String> visitAppConnectBackgroundColor() {
    // The connect and people app backgrounds share this value, as do chat and AI below.
    return Optional.of("#42b392");
  }

  @Override
  public Optional<String> visitAppChatBackgroundColor() {
    return Optional.of("#5587A2");
  }

  @Override
  public Optional<String> visitAppDriveBackgroundColor() {
    return Optional.of("#FFA000");
  }

  @Override
  public Optional<String> visitAppPeopleBackgroundColor() {
    return Optional.of("#42b392");
  }

  @Override
  public Optional<String> visitAppNewsBackgroundColor() {
    return Optional.of("#CD52B0");
  }

  @Override
  public Optional<String> visitAppWikiBackgroundColor() {
    return Optional.of("#169CC4");
  }

  @Override
  public Optional<String> visitAppAdminBackgroundColor() {
    return Optional.of("#016567");
  }

  @Override
  public Optional<String> visitAppAiBackgroundColor() {
    return Optional.of("#5587A2");
  }

  @Override
  public Optional<String> visitLoadingPageBackgroundColor() {
    // Same string as the horizontal navigation background and email button text defaults.
    return Optional.of("#ffffff");
  }

  @Override
  public Optional<String> visitLoadingPageIconColor() {
    return Optional.of("#EC004A");
  }
}
