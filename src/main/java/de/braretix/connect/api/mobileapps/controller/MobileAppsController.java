/*
 * Serves the mobile-app REST endpoints under /api/v1/mobileapps for the user in the per-request
 * AuthorizationContext. The info endpoint combines a per-user profile view from mobileAppsUser
 * with app-wide and tenant settings from mobileAppsSettings, and the terms-accept endpoint returns
 * the same profile view so the client sees the updated acceptance flag. Field visibility and
 * editability come from the shared Settings lists via maySeeField and mayEditField. Email and
 * password changes are delegated to AccountSettingsService, with validation failures converted to
 * endpoint-specific exceptions.
 */
package de.braretix.connect.api.mobileapps.controller;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.profile.api.model.Birthday;
import de.braretix.connect.api.mobileapps.model.EmailUpdate;
import de.braretix.connect.api.mobileapps.model.MobileAppsInfo;
import de.braretix.connect.api.mobileapps.model.MobileAppsSettings;
import de.braretix.connect.api.mobileapps.model.MobileAppsUser;
import de.braretix.connect.api.mobileapps.model.PasswordUpdate;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonSettingService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.util.PersonUtil;
import de.braretix.onx.tracking.TrackingService;
import de.braretix.onx.tracking.model.TrackingSettings;
import de.braretix.onx.translation.business.TranslationService;
import de.braretix.onx.translation.model.TranslationLanguage;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Calendar;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@RequestMapping("/api/v1/mobileapps")
@Tag(name = "Mobile Apps")
public class MobileAppsController {

    private final AccountSettingsService _accountSettingsService;

    private final PersonService _personService;

    private final PersonSettingService _personSettingService;

    private final I18nService _i18nService;

    private final Settings _settings;

    private final String _platformVersion;

    private final String _termsPath;

    private final TranslationService _translationService;

    private final TrackingService _trackingService;

    @Autowired
    public MobileAppsController(final AccountSettingsService accountSettingsService, final PersonService personService,
            final PersonSettingService personSettingService, final I18nService i18nService, final Settings settings,
            @Value("${justconnect.version}") final String platformVersion,
            @Value("${commonresourceprefix}/api/v1/mobileapps/terms") final String termsPath,
            final TranslationService translationService, final TrackingService trackingService) {
        super();
        _accountSettingsService = accountSettingsService;
        _personService = personService;
        _personSettingService = personSettingService;
        _i18nService = i18nService;
        _settings = settings;
        _platformVersion = platformVersion;
        _termsPath = termsPath;
        _translationService = translationService;
        _trackingService = trackingService;
    }

    @GetMapping(path = "/info", produces = "application/json")
    @Operation(description = "Returns information about the current user and settings required for mobile apps.")
    public MobileAppsInfo mobileAppsInfo(@AuthorizedContext final AuthorizationContext authCtx) {
        // Builds the user and settings parts independently from the same context; this controller
        // caches nothing, so each request reloads the person and tracking settings.
        return new MobileAppsInfo(mobileAppsUser(authCtx), mobileAppsSettings(authCtx));
    }

    @GetMapping(path = "/terms", produces = "text/html")
    @Operation(description = "Returns a HTML page containing the terms of service and privacy policy required for mobile apps.")
    public ModelAndView showTerms(@AuthorizedContext final AuthorizationContext authCtx) {
        // Message texts are resolved in the caller's locale while favicon values come from global
        // Settings; the model keys must match the placeholders used by the /mobileapps_terms
        // template.
        final BasicConstants i18n = _i18nService.createProxy(BasicConstants.class, authCtx.getLocale());

        final String viewTemplate = "/mobileapps_terms";
        final Map<String, String> model = ImmutableMap.of("legalAgreementHeader", i18n.legalAgreementHeader(), "legalAgreementText",
                i18n.legalAgreementText(), "favIconUrl", _settings.getFavIconUrl(), "favIconImageType", _settings.getFavIconImageType());
        return new ModelAndView(viewTemplate, model);
    }

    @PutMapping(path = "/terms/accept", produces = "application/json")
    @Operation(description = "Accepts terms of service and privacy policy for current user and returns updated user.")
    public MobileAppsUser acceptTerms(@AuthorizedContext final AuthorizationContext authCtx) {
        final PersonId currentId = authCtx.getUserId();
        // When acceptance is not required nothing is stored, yet the user is still returned, and
        // its needs-acceptance flag is false because that flag also checks this setting.
        if (_settings.isTermsAcceptanceRequired()) {
            acceptTerms(currentId);
        }
        return mobileAppsUser(authCtx);
    }

    @PutMapping(path = "/email")
    @Operation(description = "Updates the user's email address.")
    public void updateEmail(@RequestBody final EmailUpdate emailUpdate, @AuthorizedContext final AuthorizationContext authCtx)
            throws NewEmailValidationException, WrongPasswordException {
        try {
            // Validation failures raised as ValidatableException are rethrown as
            // NewEmailValidationException, so the endpoint reports one declared type; the current
            // password is passed along for the service to check.
            _accountSettingsService.updateOwnEmailAddress(emailUpdate.getEmail(), emailUpdate.getPassword(), authCtx);
        } catch (final ValidatableException e) {
            throw NewEmailValidationException.fromValidatableException(e);
        }
    }

    @PutMapping(path = "/password")
    @Operation(description = "Updates the user's password.")
    public void updatePassword(@RequestBody final PasswordUpdate passwordUpdate, @AuthorizedContext final AuthorizationContext authCtx)
            throws NewPasswordValidationException, WrongPasswordException {
        try {
            // Same pattern as updateEmail: the new password goes first and the current one second,
            // and a ValidatableException becomes NewPasswordValidationException.
            _accountSettingsService.updateOwnPassword(passwordUpdate.getNewPassword(), passwordUpdate.getPassword(), authCtx);
        } catch (final ValidatableException e) {
            throw NewPasswordValidationException.fromValidatableException(e);
        }
    }

    private void acceptTerms(final PersonId id) {
        // A login code is generated first because acceptTerms takes it as an argument, so these
        // two calls must stay in this order.
        final String loginCode = _personService.generateLoginCode(id);
        _personService.acceptTerms(id, loginCode);
    }

    private MobileAppsUser mobileAppsUser(final AuthorizationContext authContext) {
        // Loads the person through getPersonByIdNotNull, so an unknown id fails here rather than
        // yielding null; the translation language ends up null when no setting is present.
        final DBPerson person = _personService.getPersonByIdNotNull(authContext.getUserId());
        // Boolean.TRUE.equals treats a null acceptance value as not accepted instead of failing on
        // unboxing.
        final boolean hasAcceptedTerms = Boolean.TRUE.equals(person.getTermsAccepted());
        // The email is sent as null when person.email is among the hidden person fields.
        final String emailAddress = maySeeField("person.email") ? person.getEmail() : null;
        // The needs-acceptance flag is true only when acceptance is required and not yet given:
        // required true with termsAccepted null gives true, while required false always gives
        // false.
        return new MobileAppsUser(person.getId().asProfileId(), person.getFullName(), //
                person.getFirstName(), person.getLastName(), emailAddress, //
                ImageUrlUtil.imageOrDefault(person.getImage()), toBirthday(person.getBirthday()), //
                _settings.isTermsAcceptanceRequired() && !hasAcceptedTerms, //
                _personSettingService.getTranslationLanguage(authContext.getUserId()).orElse(null));
    }

    /**
     * Splits a date into day, month and year as read in the JVM default time zone; a null date
     * yields null.
     */
    private @Nullable Birthday toBirthday(final @Nullable DateWithoutTimezone date) {
        if (date == null) {
            return null;
        }
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar.MONTH counts from zero, so 1 is added: a date in March reads as 2 and is sent
        // as 3.
        return new Birthday(calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }

    private MobileAppsSettings mobileAppsSettings(final AuthorizationContext authContext) {
        // Combines global Settings, per-context tracking settings and permission checks; an empty
        // Matomo URL or site id becomes null, so "" reaches the client as a missing value.
        final TrackingSettings trackingSettings = _trackingService.getTrackingSettings(authContext);
        return new MobileAppsSettings(_settings.isDeviceLockRequired(), //
                trackingSettings.isCookieBannerEnabled(), //
                Strings.emptyToNull(trackingSettings.getMatomoUrl()), //
                Strings.emptyToNull(trackingSettings.getMatomoSiteId()), //
                mayEditField("person.new.email"), //
                mayEditField("person.password"), //
                mayDeleteOwnAccount(authContext), //
                _translationService.isTranslationEnabled(authContext.getTenantId()), //
                _platformVersion, _termsPath, //
                _settings.isMobileEditWikiArticleEnabled());
    }

    private boolean maySeeField(final String fieldId) {
        // A field is visible unless PersonUtil finds it in the configured hidden person fields.
        final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
        return !PersonUtil.isHidden(fieldId, hiddenFields);
    }

    private boolean mayEditField(final String fieldId) {
        final ImmutableList<String> restrictedFields = _settings.getModificationRestrictedPersonFields();
        // Editing needs the field to be visible as well as unrestricted, so a hidden field is
        // never editable even when it is absent from the restricted list.
        return maySeeField(fieldId) && !PersonUtil.isRestricted(fieldId, restrictedFields);
    }

    private boolean mayDeleteOwnAccount(final AuthorizationContext authContext) {
        // Asks the authorization context whether the caller may perform PERSON_DELETE on their own
        // profile id.
        return authContext.may(authContext.getUserId().asProfileId(), StaticAction.PERSON_DELETE);
    }
}
