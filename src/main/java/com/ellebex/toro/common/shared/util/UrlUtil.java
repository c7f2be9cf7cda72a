package com.ellebex.toro.common.shared.util;

import com.ellebex.toro.common.shared.model.LoginFooterPage;

import javax.annotation.Nonnull;

/**
 * A {@code UrlUtil} contains URL related utility constants.
 */
public class UrlUtil {

  public static final String SEPARATOR = "/";

  public static final String CONTEXT_PATH = "/toro";

  /**
   * Resolves to "/toro/upload", the prefix generateUploadUrl puts in front of its argument.
   */
  public static final String UPLOAD_CONTEXT_URL = CONTEXT_PATH + "/upload";

  public static final String ASSETS_PATH_SEGMENT = "assets";

  public static final String HTML_PATH = "/html";

  public static final String REST_PATH = "/rest";

  public static final String HEARTBEAT_PATH = REST_PATH + "/heartbeat";

  public static final String IMPORT_PATH = "/import";

  public static final String IMPORT_CSV_UPLOAD_PATH = IMPORT_PATH + "/csv-upload";

  public static final String IMPORT_CSV_DOWNLOAD_PATH = IMPORT_PATH + "/csv-download";
  public static final String IMPORT_CSV_ACCOUNTS_DOWNLOAD_PATH = IMPORT_PATH + "/csv-accounts-download";


  public static final String EXPORT_PATH = "/export";

  public static final String EXPORT_PLATFORM_MEMBER_PATH = EXPORT_PATH + "/platformMembers";
  public static final String EXPORT_TENANT_MEMBER_PATH = EXPORT_PATH + "/tenantMembers";

  public static final String LOGIN_PATH = "/login";

  public static final String LOGOUT_PATH = "/logout";

  public static final String LEGACY_REQUEST_NEW_PASSWORD_PATH = "/requestNewPassword";

    public static final String LOGIN_REGISTRATION_PATH = "/registration";
    /**
     * Written as a literal rather than built from LOGIN_REGISTRATION_PATH, so changing that
     * constant does not update this one.
     */
    public static final String LOGIN_REGISTRATION_INVALID_HASH_LINK = "/registration/invalidHash";

  public static final String LOGIN_ACCOUNT_PATH = "/account";

  public static final String LOGIN_PASSWORD_PATH = LOGIN_ACCOUNT_PATH + "/password";

  /**
   * Resolves to "/account/password/requestNewPassword", distinct from the top-level
   * LEGACY_REQUEST_NEW_PASSWORD_PATH.
   */
  public static final String LOGIN_REQUEST_NEW_PASSWORD_LINK = LOGIN_PASSWORD_PATH + "/requestNewPassword";

  public static final String LOGIN_SET_PASSWORD_LINK = LOGIN_PASSWORD_PATH + "/setNewPassword";

  public static final String LOGIN_REQUEST_NEW_PASSWORD_INVALID_LINK = LOGIN_PASSWORD_PATH + "/invalidLink";

  public static final String LOGIN_REQUEST_NEW_PASSWORD_EXPIRED_LINK = LOGIN_PASSWORD_PATH + "/expiredLink";

  public static final String LOGIN_REQUEST_NEW_PASSWORD_INEXISTANT_ACCOUNT = LOGIN_PASSWORD_PATH + "/inexistantAccount";

  public static final String LOGIN_REQUEST_NEW_PASSWORD_BLOCKED_ACCOUNT = LOGIN_PASSWORD_PATH + "/blockedAccount";

  public static final String LOGIN_NEW_MAIL_PATH = LOGIN_ACCOUNT_PATH + "/mail";

  public static final String LOGIN_NEW_MAIL_VERIFIED_SUCCESS_LINK = LOGIN_NEW_MAIL_PATH + "/newMailVerified";

  public static final String LOGIN_NEW_MAIL_VERIFIED_FAILED_LINK = LOGIN_NEW_MAIL_PATH + "/newMailFailed";

  public static final String LOGIN_ACCEPT_TERMS = LOGIN_ACCOUNT_PATH + "/acceptTerms";

  public static final String LOGIN_ACCOUNT_ACTIVATION_LINK = LOGIN_ACCOUNT_PATH + "/activation";

  public static final String LOGIN_ACCOUNT_ACTIVATION_SUCCESS_LINK = LOGIN_ACCOUNT_PATH + "/activationSuccess";

  public static final String LOGIN_ACCOUNT_ACTIVATION_FAILURE_LINK = LOGIN_ACCOUNT_PATH + "/activationFailure";

  public static final String LOGIN_ACCOUNT_ACTIVATION_BLOCKED_LINK = LOGIN_ACCOUNT_PATH + "/activationBlocked";

  public static final String LOGIN_ABOUT_PATH = "/about";

  /**
   * The last segment is the string conversion of LoginFooterPage.TERMS, so these footer paths
   * follow whatever text that type yields.
   */
  public static final String LOGIN_TERMS = LOGIN_ABOUT_PATH + "/" + LoginFooterPage.TERMS;

  public static final String LOGIN_PRIVACY = LOGIN_ABOUT_PATH + "/" + LoginFooterPage.PRIVACY;

  public static final String LOGIN_ABOUT = LOGIN_ABOUT_PATH + "/" + LoginFooterPage.ABOUT;

  public static final String LOGIN_PRESS = LOGIN_ABOUT_PATH + "/" + LoginFooterPage.PRESS;

  public static final String LOGIN_HELP = LOGIN_ABOUT_PATH + "/" + LoginFooterPage.HELP;

  public static final String LOGIN_IMPRINT = LOGIN_ABOUT_PATH + "/" + LoginFooterPage.IMPRINT;

  public static final String LOGIN_ARTICLES_OF_ASSOCIATION = LOGIN_ABOUT_PATH + "/" + LoginFooterPage.ARTICLES_OF_ASSOCIATION;

  public static final String RESOURCE_HTML_PATH = "/resource/html";

  public static final String REQUEST_ACTIVATION_PATH = "/requestActivation";

  public static final String ACTIVATE_ACCOUNT_PATH = "/activateAccount";

  public static final String NEW_MAIL_PATH = "/newMail";

  /**
   * Holds the same text as LOGIN_SET_PASSWORD_LINK but as a separate literal, so the two only stay
   * equal if both are edited together.
   */
  public static final String SET_NEW_PASSWORD_PATH = "/account/password/setNewPassword";

  public static final String REGISTER_PATH_TENANT = "/registerTenant";

  public static final String TERMS_PATH = "/terms";

  public static final String PRIVACY_PATH = "/privacy";

  public static final String IMPRINT_PATH = "/imprint";

  public static final String HELP_PATH = "/help";

  public static final String PRESS_PATH = "/press";

  /**
   * Same value as LOGIN_ABOUT_PATH, declared independently.
   */
  public static final String ABOUT_PATH = "/about";

  public static final String ARTICLES_OF_ASSOCIATION_PATH = "/articlesOfAssociation";

  public static final String OUTDATED_BROWSER = "/outdatedBrowser";

  public static final String PLATFORM_VERSION_PATH = "/platformVersion";

  /**
   * Concatenates without inserting a separator, so baseUrl needs its own leading slash: "/img/1"
   * gives "/toro/upload/img/1", while "img" gives "/toro/uploadimg"; a null argument yields the
   * text "/toro/uploadnull".
   */
  public static String generateUploadUrl(final String baseUrl) {
    return UPLOAD_CONTEXT_URL + baseUrl;
  }

  /**
   * One or more characters other than a colon, then "://", then anything; String.matches applies
   * it to the whole string.
   */
  private static final String URL_HAS_PROTOCOL_REGEXP = "([^:]+://).*";

  public static boolean hasProtocol(@Nonnull final String url) {
    return url.matches(URL_HAS_PROTOCOL_REGEXP);
  }

}
