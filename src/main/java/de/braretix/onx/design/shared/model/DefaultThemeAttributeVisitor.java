/*
 * Gives every theme attribute callback a shared fallback result. Each override here just returns
 * visitDefault(), so a subclass only implements visitDefault and overrides the few attributes it
 * treats differently. The type argument T is whatever value the visit produces. This holds for
 * both colour and logo attributes alike.
 */
package de.braretix.onx.design.shared.model;

public abstract class DefaultThemeAttributeVisitor<T> implements ThemeAttributeVisitor<T> {

  /**
   * The one method a subclass must write. Whatever it returns becomes the answer for every
   * attribute the subclass does not override, so it should suit colour and logo attributes alike.
   */
  public abstract T visitDefault();

  /**
   * Overrides are grouped by area: navigation, notification, logos, e-mail, per-app backgrounds
   * and loading page. Each simply forwards, so removing one leaves the class abstract for that
   * method.
   */
  @Override
  public T visitHorizontalNavigationBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitHorizontalNavigationLinkColor() {
    return visitDefault();
  }

  @Override
  public T visitNotificationCountColor() {
    return visitDefault();
  }

  @Override
  public T visitBrandLogo() {
    return visitDefault();
  }

  @Override
  public T visitHorizontalNavigationLineColor() {
    return visitDefault();
  }

  @Override
  public T visitHorizontalNavigationSearchBarColor() {
    return visitDefault();
  }

  @Override
  public T visitEmailHeaderLogo() {
    return visitDefault();
  }

  @Override
  public T visitEmailButtonColor() {
    return visitDefault();
  }

  @Override
  public T visitEmailButtonTextColor() {
    return visitDefault();
  }

  @Override
  public T visitEmailTextColor() {
    return visitDefault();
  }

  @Override
  public T visitEmailLinkColor() {
    return visitDefault();
  }

  @Override
  public T visitNgLoginPageLogo() {
    return visitDefault();
  }

  @Override
  public T visitAppConnectBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppChatBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppDriveBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppPeopleBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppNewsBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppWikiBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppAdminBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitAppAiBackgroundColor() {
    return visitDefault();
  }

  @Override
  public T visitLoadingPageBackgroundColor() {
    return visitDefault();
  }

  /**
   * A new interface method also needs a forwarding override here. Otherwise this class leaves it
   * abstract, and each subclass would have to implement it.
   */
  @Override
  public T visitLoadingPageIconColor() {
    return visitDefault();
  }
}
