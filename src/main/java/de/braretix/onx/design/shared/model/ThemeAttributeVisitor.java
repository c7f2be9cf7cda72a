/*
 * Declares one callback per theme attribute, each returning a caller-chosen type T. Code can then
 * produce a per-attribute value by implementing these methods rather than branching on the
 * attribute.
 */
package de.braretix.onx.design.shared.model;

public interface ThemeAttributeVisitor<T> {
  T visitHorizontalNavigationBackgroundColor();

  T visitHorizontalNavigationLinkColor();

  T visitHorizontalNavigationLineColor();

  T visitHorizontalNavigationSearchBarColor();

  T visitNotificationCountColor();

  T visitBrandLogo();

  T visitEmailHeaderLogo();

  T visitEmailButtonColor();

  T visitEmailButtonTextColor();

  T visitEmailTextColor();

  T visitEmailLinkColor();

  T visitNgLoginPageLogo();

  T visitAppConnectBackgroundColor();

  T visitAppChatBackgroundColor();

  T visitAppDriveBackgroundColor();

  T visitAppPeopleBackgroundColor();

  T visitAppNewsBackgroundColor();

  T visitAppWikiBackgroundColor();

  T visitAppAdminBackgroundColor();

  T visitAppAiBackgroundColor();

  /**
   * The loading-page pair comes last. Implementers that only care about some attributes can extend
   * the default visitor instead.
   */
  T visitLoadingPageBackgroundColor();

  T visitLoadingPageIconColor();
}
