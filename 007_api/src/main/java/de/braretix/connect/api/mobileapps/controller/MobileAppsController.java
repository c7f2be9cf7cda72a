/*
 * Serves the REST endpoints a mobile client uses for the signed-in user: a combined
 * user-and-settings info call, an HTML terms page, accepting terms, and changing email or
 * password. Every endpoint takes the caller's AuthorizationContext, and the user is always looked
 * up by the context's user id rather than by a request parameter. The info and accept-terms calls
 * share mobileAppsUser, so both return the same user shape. Settings combine the injected Settings
 * with per-caller tracking and app-config lookups. Validation failures from the account service
 * are converted into field-specific model exceptions, while WrongPasswordException passes through
 * unchanged.
 */
package de.braretix.connect.api.mobileapps.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.connect.api.mobileapps.model.EmailUpdate;
import de.braretix.connect.api.mobileapps.model.MobileAppsInfo;
import de.braretix.connect.api.mobileapps.model.MobileAppsSettings;
import de.braretix.connect.api.mobileapps.model.MobileAppsUser;
import de.braretix.connect.api.mobileapps.model.NewEmailValidationException;
import de.braretix.connect.api.mobileapps.model.NewPasswordValidationException;
import de.braretix.connect.api.mobileapps.model.PasswordUpdate;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.UserCoreAppConfig;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.util.PersonUtil;
import de.braretix.onx.tracking.TrackingService;
import de.braretix.onx.tracking.model.TrackingSettings;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping("${api.root}/v1/mobileapps")
@Tag(name = "Mobile Apps")
public class MobileAppsController {
  private final AccountSettingsService _accountSettingsService;
  private final PersonService _personService;
  private final AppConfigService _appConfigService;
  private final I18nService _i18nService;
  private final Settings _settings;
  /**
   * Injected from a configuration property and handed to clients unchanged in every settings
   * response.
   */
  private final String _platformVersion;
  /**
   * Resolves to the common resource prefix plus the same path that showTerms is mapped to, so the
   * URL a client receives in the settings leads to the terms page.
   */
  private final String _termsPath;
  private final TrackingService _trackingService;

  @Autowired
  public MobileAppsController(final AccountSettingsService accountSettingsService,
                              final PersonService personService,
                              final AppConfigService appConfigService, final I18nService i18nService,
                              final Settings settings,
                              @Value("${justconnect.version}")
                              final String platformVersion,
                              @Value("${commonresourceprefix}${api.root}/v1/mobileapps/terms")
                              final String termsPath, final TrackingService trackingService) {
    _accountSettingsService = accountSettingsService;
    _personService = personService;
    _appConfigService = appConfigService;
    _i18nService = i18nService;
    _settings = settings;
    _platformVersion = platformVersion;
    _termsPath = termsPath;
    _trackingService = trackingService;
  }

  /**
   * The user part and the settings part are built independently, so one info call reads the person
   * record, the tracking settings and the available app configs.
   */
  @Nonnull
  @GetMapping(path = "/info", produces = "application/json")
  @Operation(description = "Returns information about the current user and settings required for mobile apps.")
  public MobileAppsInfo mobileAppsInfo(@AuthorizedContext final AuthorizationContext authCtx) {
    final PersonId currentId = authCtx.getUserId();
    return new MobileAppsInfo(mobileAppsUser(currentId), mobileAppsSettings(authCtx));
  }

  @Nonnull
  @GetMapping(path = "/terms", produces = "text/html")
  @Operation(description = "Returns a HTML page containing the terms of service and privacy policy required for "
                           + "mobile apps.")
  public ModelAndView showTerms(@AuthorizedContext final AuthorizationContext authCtx) {

    // Texts are resolved in the caller's locale, so the same endpoint serves translated terms.
    final BasicConstants i18n = _i18nService.createProxy(BasicConstants.class, authCtx.getLocale());
    final String viewTemplate = "mobileapps_terms";
    // ImmutableMap.of rejects null values, so both texts and both favicon settings must be
    // non-null or the request fails before the view renders.
    final Map<String, String> model = ImmutableMap.of("legalAgreementHeader", i18n.legalAgreementHeader(),
                                      "legalAgreementText", i18n.legalAgreementText(),
                                      "favIconUrl", _settings.getFavIconUrl(),
                                      "favIconImageType", _settings.getFavIconImageType());

    return new ModelAndView(viewTemplate, model);
  }

  /**
   * When Settings doesn't require acceptance, nothing is written and the user is returned as is,
   * with termsAcceptanceRequired false whatever is stored.
   */
  @Nonnull
  @PutMapping(path = "/terms/accept", produces = "application/json")
  @Operation(description = "Accepts terms of service and privacy policy for current user and returns updated user.")
  public MobileAppsUser acceptTerms(@AuthorizedContext final AuthorizationContext authCtx) {
    final PersonId currentId = authCtx.getUserId();
    if (_settings.isTermsAcceptanceRequired()) {
      acceptTerms(currentId);
    }
    // The person is read after the write, so the returned flag reflects the acceptance just
    // stored.
    return mobileAppsUser(currentId);
  }

  @PutMapping(path = "/email")
  @Operation(description = "Updates the user's email address.")
  public void updateEmail(@RequestBody final EmailUpdate emailUpdate,
                          @AuthorizedContext final AuthorizationContext authCtx) throws NewEmailValidationException,
                                                                                       WrongPasswordException {
    // Only ValidatableException is translated; a WrongPasswordException from the service
    // propagates as declared.
    try {
      _accountSettingsService.updateOwnEmailAddress(emailUpdate.getEmail(), emailUpdate.getPassword(), authCtx);
    } catch (final ValidatableException e) {
      // The conversion keeps only errors recorded under the new-email field key, the same key
      // mayEditField checks for the changeEmailEnabled flag.
      throw NewEmailValidationException.fromValidatableException(e);
    }
  }

  @PutMapping(path = "/password")
  @Operation(description = "Updates the user's password.")
  public void updatePassword(@RequestBody final PasswordUpdate passwordUpdate,
                             @AuthorizedContext final AuthorizationContext authCtx)
      throws NewPasswordValidationException, WrongPasswordException {
    try {
      // Order matters: the new password goes first, the value from getPassword second.
      _accountSettingsService.updateOwnPassword(passwordUpdate.getNewPassword(), passwordUpdate.getPassword(), authCtx);
    } catch (final ValidatableException e) {
      // Reasons come only from errors under the password field key; errors recorded for other
      // fields are dropped.
      throw NewPasswordValidationException.fromValidatableException(e);
    }
  }

  /**
   * A login code is generated for the person first because the acceptance call takes that code as
   * its second argument.
   */
  private void acceptTerms(final PersonId id) {
    final String loginCode = _personService.generateLoginCode(id);
    _personService.acceptTerms(id, loginCode);
  }

  @Nonnull
  private MobileAppsUser mobileAppsUser(final PersonId id) {
    final DBPerson person = _personService.getPersonByIdNotNull(id);
    // getTermsAccepted may be null; Boolean.TRUE.equals treats null like false, so a person with
    // no recorded answer counts as not having accepted.
    final boolean hasAcceptedTerms = Boolean.TRUE.equals(person.getTermsAccepted());
    // When settings hide the email field, the user is returned with a null email, which
    // MobileAppsUser allows.
    final String emailAddress = (maySeeField("person.email")) ? person.getEmail() : null;
    // The flag is true only when Settings requires acceptance and the person hasn't accepted:
    // required with a null or false record gives true, while not required gives false whatever is
    // stored.
    return new MobileAppsUser(person.getId().asProfileId(), person.getFullName(), person.getFirstName(),
                              person.getLastName(), emailAddress, ImageUrlUtil.imageOrDefault(person.getImage()),
                              _settings.isTermsAcceptanceRequired() && !hasAcceptedTerms);
  }

  @Nonnull
  private MobileAppsSettings mobileAppsSettings(final AuthorizationContext authContext) {
    // Tracking settings are looked up per caller context, not taken from the shared Settings.
    final TrackingSettings trackingSettings = _trackingService.getTrackingSettings(authContext);
    // The two edit flags use the same field keys as the validation exceptions, person.new.email
    // and person.password.
    return new MobileAppsSettings(isChatEnabled(authContext), _settings.isDeviceLockRequired(),
                                  trackingSettings.isCookieBannerEnabled(), mayEditField("person.new.email"),
                                  mayEditField("person.password"), _platformVersion, _termsPath);
  }

  /**
   * A field is visible unless PersonUtil reports it hidden for the configured hidden set.
   */
  private boolean maySeeField(final String fieldId) {
    final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
    return !PersonUtil.isHidden(fieldId, hiddenFields);
  }

  /**
   * Editing needs both visibility and absence from the restricted list, so a field that is hidden
   * but not restricted still yields false.
   */
  private boolean mayEditField(final String fieldId) {
    final ImmutableList<String> restrictedFields = _settings.getModificationRestrictedPersonFields();
    return (maySeeField(fieldId) && !PersonUtil.isRestricted(fieldId, restrictedFields));
  }

  /**
   * Chat counts as enabled when any available config is a UserCoreAppConfig for CONVERSATIONS;
   * other config kinds are ignored, and an empty list gives false.
   */
  private boolean isChatEnabled(final AuthorizationContext authContext) {
    return _appConfigService.getAvailableAppConfigs(authContext)
                            .stream()
                            .anyMatch(app -> ((app instanceof UserCoreAppConfig) &&
                                              (((UserCoreAppConfig) app).getApp() == CoreApp.CONVERSATIONS)));
  }
}
