/*
 * A REST controller under /profile/account/api/v1 reads and changes the account settings behind a
 * profile: email-notification flags, email address, password, mobile logins, TOTP devices, and
 * deleting one's own account. The profile-scoped update endpoints turn the profile id into a
 * person id and reject unknown persons with ResourceNotFoundException. They hand the change to the
 * person, account-settings, mobile-logout or auth services. They then answer by calling
 * getAccountSettings again, so the response shows the stored state and that call re-runs the
 * PROFILE_MODIFY_ACCOUNT_SETTINGS check. Email and password changes branch on whether the target
 * is the caller. TOTP deletion follows a tenant-based rule, while TOTP setup is limited to the
 * caller's own account.
 */
package de.braretix.profile.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.ellebex.toro.account.shared.model.WrongPasswordException;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.collect.Sets;

import de.braretix.onx.auth.AuthInternalConnector;
import de.braretix.onx.auth.model.TOTPSecret;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.NewEmailValidationException;
import de.braretix.onx.common.shared.model.NewPasswordValidationException;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.AccountSettingsService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.security.service.MobileLogoutService;
import de.braretix.permission.client.model.Role;
import de.braretix.profile.api.exception.ResourceNotFoundException;
import de.braretix.profile.api.model.AccountSettings;
import de.braretix.profile.api.model.EmailNotificationSettings;
import de.braretix.profile.api.model.EmailSettings;
import de.braretix.profile.api.model.MFASettings;
import de.braretix.profile.api.model.MobileSettings;
import de.braretix.profile.api.model.Password;
import de.braretix.profile.api.model.UpdateEmailAddress;
import de.braretix.profile.api.model.UpdateEmailNotificationSettings;
import de.braretix.profile.api.model.UpdatePassword;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Every handler takes the caller's AuthorizationContext. Rights are enforced per endpoint: some
 * call authContext.check, and the TOTP endpoints use the private may* helpers.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/profile/account/api/v1")
@Tag(name = "AccountSettings")
public class AccountSettingsController {
    private final AccountSettingsService _accountSettingsService;
    private final PersonService _personService;
    /**
     * Supplies the two cron expressions shown in the notification part of the settings response.
     */
    private final Settings _settings;
    /**
     * Used both to count a person's mobile logins for MobileSettings and to end all of them.
     */
    private final MobileLogoutService _mobileLogoutService;
    /**
     * All TOTP device work goes through this connector: counting, deleting, setting up and
     * verifying devices.
     */
    private final AuthInternalConnector _authInternalConnector;
    /**
     * Used only by deleteAccount to log the servlet session out. Spring supplies a proxy that
     * resolves to the request currently being handled, so a singleton controller can hold it.
     */
    private final HttpServletRequest _httpServletRequest;

    @Autowired
    public AccountSettingsController(final AccountSettingsService accountSettingsService,
                                     final PersonService personService,
                                     final Settings settings,
                                     final MobileLogoutService mobileLogoutService,
                                     final AuthInternalConnector authInternalConnector,
                                     final HttpServletRequest httpServletRequest) {
        _accountSettingsService = accountSettingsService;
        _personService = personService;
        _settings = settings;
        _mobileLogoutService = mobileLogoutService;
        _authInternalConnector = authInternalConnector;
        _httpServletRequest = httpServletRequest;
    }

    /**
     * Get account relevant settings.
     *
     * @param profileId   the profile id of the settings
     * @param authContext the authentication and authorization context
     * @return the settings
     */
    @GetMapping(path = "/{profileId}/settings", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "retrieve account related settings")
    public AccountSettings getAccountSettings(@PathVariable("profileId") final ProfileId profileId,
                                              @AuthorizedContext final AuthorizationContext authContext) {
        // check for permission to see these settings
        authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

        // The services are keyed by person, so the profile id is converted once and reused for
        // every lookup below.
        final PersonId personId = profileId.asPersonId();

        // The person is loaded once, and the same object feeds both the existence check and the
        // tenant-based TOTP deletion rule.
        final DBPerson personById = _personService.getPersonById(personId);
        checkIfPersonExists(personById);

        final boolean mayDeleteTOTPDevices = mayDeleteTOTPDevicesForPerson(personById, authContext);
        final boolean maySetupTOTPDevices = maySetupTOTPDevicesForPerson(personId, authContext);

        // The notification lookup works on a set of ids, so a one-element set is built and the
        // resulting map is read back with the same id.
        final EmailNotificationSettingsBean emailNotificationSettingsBean =
                _personService.getEmailNotificationSettingsByPersonIds(Sets.newHashSet(personId)).get(personId);
        final DBAccountSettings dbAccountSettings = _personService.getAccountSettingsByPersonId(personId);
        // MobileSettings is true when at least one mobile login is counted (2 gives true, 0 gives
        // false). The TOTP device count is fetched only if the caller may delete or set up
        // devices; otherwise 0 is reported without calling the connector. For example, a tenant
        // manager viewing another user's profile gets delete=true, setup=false and the real count.
        return new AccountSettings(new EmailNotificationSettings(emailNotificationSettingsBean.isEmailNotificationsVisible(),
                emailNotificationSettingsBean.isChatEmailNotificationEnabled(),
                emailNotificationSettingsBean.isEmailNotificationConcernMe(),
                _settings.getNotificationMailCron(),
                _settings.getNewChatMessagesEmailSenderCronExpr().getStringValue()),
                new EmailSettings(dbAccountSettings.getEmail()),
                new MobileSettings(_mobileLogoutService.countMobileLogins(personId) > 0),
                new MFASettings(
                        mayDeleteTOTPDevices,
                        maySetupTOTPDevices,
                        (mayDeleteTOTPDevices || maySetupTOTPDevices) ? _authInternalConnector.getTOTPDevices(personId).size() : 0)
        );
    }

    /**
     * Update email notification settings.
     *
     * @param profileId                        the profile id of the settings
     * @param updateEmailNotificationSettings  the new settings
     * @param authContext                      the authentication and authorization context
     * @return the new settings
     */
    @PutMapping(path = "/{profileId}/settings/notification", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "update email notification settings")
    public AccountSettings updateEmailSettings(@PathVariable("profileId") final ProfileId profileId,
                                               @RequestBody final UpdateEmailNotificationSettings updateEmailNotificationSettings,
                                               @AuthorizedContext final AuthorizationContext authContext) {
        // check for permission to update these settings
        authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

        // The same permission check as in getAccountSettings has already run, so only existence is
        // checked here.
        final PersonId personId = profileId.asPersonId();

        // This overload loads the person itself and discards it; only the not-found exception
        // matters.
        checkIfPersonExists(personId);

        // The unread-notification flag travels inside DBEmailNotificationSettings, while the
        // chat-message flag is passed as a separate argument.
        _personService.saveEmailNotificationSettings(new DBEmailNotificationSettings(personId, updateEmailNotificationSettings.isUnreadNotificationEmailEnabled()), updateEmailNotificationSettings.isUnreadChatMessagesEmailEnabled(), authContext);

        // The answer is rebuilt from storage rather than echoed from the request body.
        return getAccountSettings(profileId, authContext);
    }

    /**
     * Set new email address.
     *
     * @param profileId          the profile id of the profile that should get a new email address
     * @param updateEmailAddress the new email address
     * @param authContext        the authentication and authorization context
     * @return the new settings
     * @throws NewEmailValidationException if the validation fails
     */
    @PutMapping(path = "/{profileId}/settings/email", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "update email address")
    public AccountSettings updateEmailAddress(@PathVariable("profileId") final ProfileId profileId,
                                              @RequestBody final UpdateEmailAddress updateEmailAddress,
                                              @AuthorizedContext final AuthorizationContext authContext
    ) throws NewEmailValidationException, WrongPasswordException {

        // Unlike the notification endpoint, no authContext.check runs before the change; the
        // own/other branch below decides the path.
        final PersonId personId = profileId.asPersonId();

        checkIfPersonExists(personId);

        try {
            // own email address change does not require permission
            if (personId.equals(authContext.getUserId())) {
                _accountSettingsService.updateOwnEmailAddress(updateEmailAddress.getNewEmailAddress(), updateEmailAddress.getPassword(), authContext);
            } else {
                _accountSettingsService.updateEmailAddressForDifferentUser(personId, updateEmailAddress.getNewEmailAddress(), authContext);
            }
        } catch (final ValidatableException e) {
            // Service validation errors are rethrown as NewEmailValidationException.
            // WrongPasswordException is not caught and reaches the client as declared.
            throw NewEmailValidationException.fromValidatableException(e);
        }

        return getAccountSettings(profileId, authContext);
    }

    /**
     * Set new password.
     *
     * @param profileId      the profile id of the profile that should get a new password
     * @param updatePassword the new password with validation checks
     * @param authContext    the authentication and authorization context
     * @return the new settings
     * @throws NewPasswordValidationException if the validation fails
     */
    @PutMapping(path = "/{profileId}/settings/password", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "update password")
    public AccountSettings updatePassword(@PathVariable("profileId") final ProfileId profileId,
                                          @RequestBody final UpdatePassword updatePassword,
                                          @AuthorizedContext final AuthorizationContext authContext
    ) throws NewPasswordValidationException, WrongPasswordException {
        // Follows the same shape as updateEmailAddress: an existence check, then an own/other
        // branch, then a rebuilt settings response.
        final PersonId personId = profileId.asPersonId();

        checkIfPersonExists(personId);

        try {
            // own password change does not require permission
            if (personId.equals(authContext.getUserId())) {
                // Own change sends new and old password, so the service can verify the old one.
                // For another user only the new password is sent.
                _accountSettingsService.updateOwnPassword(updatePassword.getNewPassword(), updatePassword.getOldPassword(), authContext);
            } else {
                _accountSettingsService.updatePasswordForDifferentUser(personId, updatePassword.getNewPassword(), authContext);
            }
        } catch (final ValidatableException e) {
            // Only ValidatableException is translated; WrongPasswordException from the
            // own-password path propagates unchanged.
            throw NewPasswordValidationException.fromValidatableException(e);
        }

        return getAccountSettings(profileId, authContext);
    }

    /**
     * Deletes every TOTP device of the profile's person. The right to do so comes from
     * mayDeleteTOTPDevicesForPerson rather than from authContext.check, and the response is the
     * refreshed settings.
     */
    @DeleteMapping(path = "/{profileId}/totp", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "Delete all TOTP Devices for this profiles")
    public AccountSettings deleteAllTOTPDevices(@PathVariable("profileId") final ProfileId profileId,
                                                @AuthorizedContext final AuthorizationContext authContext) {

        // The DBPerson object is needed, not just its existence, because the deletion rule reads
        // its tenant.
        final DBPerson person = _personService.getPersonById(profileId.asPersonId());
        checkIfPersonExists(person);

        if (!mayDeleteTOTPDevicesForPerson(person, authContext)) {
            throw new PermissionDeniedException("Not allowed to delete TOTP devices.");
        }

        // Uses the loaded person's id, which for an existing person corresponds to the profile id
        // in the path.
        _authInternalConnector.deleteTOTPDevicesForPerson(person.getId());

        return getAccountSettings(profileId, authContext);
    }

    /**
     * Starts TOTP enrolment and returns the TOTPSecret from the connector. The self-only rule is
     * applied to the caller's own id, and the connector call takes no person id.
     */
    @GetMapping(path = "/totp/setup", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "Setup TOTP Device for the current user")
    public TOTPSecret setupNewTOTPDevice(@AuthorizedContext final AuthorizationContext authContext) {
        if (!maySetupTOTPDevicesForPerson(authContext.getUserId(), authContext)) {
            throw new PermissionDeniedException("Not allowed to verify a TOTP device.");
        }
        return _authInternalConnector.setupNewTOTPDevice();
    }

    /**
     * Second step of enrolment: the code from the path is checked by the connector and its boolean
     * result is returned as is.
     */
    @PutMapping(path = "/totp/setup/{code}", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "Verify the TOTP code ensure TOTP Device setup correctly for the current user")
    public boolean verifyNewTOTPDevice(@PathVariable("code") final String code,
                                       @AuthorizedContext final AuthorizationContext authContext) {
        if (!maySetupTOTPDevicesForPerson(authContext.getUserId(), authContext)) {
            throw new PermissionDeniedException("Not allowed to verify a setup TOTP device.");
        }
        return _authInternalConnector.verifyNewTOTPDevice(code);
    }


    /**
     * Logout from all mobile devices.
     *
     * @param profileId   the profile id for which we want to logout
     * @param authContext the authentication and authorization context
     * @return the new settings
     */
    @PostMapping(path = "/{profileId}/settings/logoutMobile", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "logout from all mobile devices connected to this profiles account")
    public AccountSettings logoutFromMobileDevices(@PathVariable("profileId") final ProfileId profileId,
                                                   @AuthorizedContext final AuthorizationContext authContext) {
        // check for permission to update these settings
        authContext.check(profileId, StaticAction.PROFILE_MODIFY_ACCOUNT_SETTINGS);

        // Runs after the permission check, so an unauthorised caller gets the permission error
        // even for an unknown profile.
        checkIfPersonExists(profileId.asPersonId());

        // After this, the count used by getAccountSettings normally drops to zero, so the returned
        // MobileSettings reflects the logout.
        _mobileLogoutService.logoutFromMobileDevices(profileId.asPersonId());

        return getAccountSettings(profileId, authContext);
    }

    /**
     * delete an account.
     *
     * @param profileId   the profile id of the account to delete
     * @param password    the password of the account (for verification)
     * @param authContext the authentication and authorization context
     * @throws ServletException if logout fails on ServletContainer
     */
    @PostMapping(path = "/{profileId}/settings/deleteAccount", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "deletes the account for the owner of the profile id")
    public void deleteAccount(@PathVariable("profileId") final ProfileId profileId,
                              @RequestBody final Password password,
                              @AuthorizedContext final AuthorizationContext authContext) throws ServletException {

        // Deletion happens only when the path profile is the caller's own. For any other profile
        // id the request does nothing and returns normally. Logout runs after deleteOwnPerson, so
        // an exception there (for example a rejected password) leaves the session intact.
        if (profileId.equals(authContext.getUserId().asProfileId())) {
            _personService.deleteOwnPerson(authContext, password.getPassword());
            _httpServletRequest.logout();
        }
    }

    /**
     * Variant for callers that hold only an id; it costs one extra person lookup.
     */
    private void checkIfPersonExists(final PersonId personId) {
        final DBPerson personById = _personService.getPersonById(personId);
        if (personById == null) {
            throw new ResourceNotFoundException("Person not found");
        }
    }

    /**
     * Variant for callers that already loaded the person, avoiding a second lookup.
     */
    private void checkIfPersonExists(@Nullable final DBPerson person) {
        if (person == null) {
            throw new ResourceNotFoundException("Person not found");
        }
    }

    /**
     * A person with no tenant can have devices deleted only by a SUPERADMIN. A person with a
     * tenant can have them deleted by anyone holding MANAGE on that tenant. For example, a person
     * in tenant T and a caller managing T gives true, even if the caller is not that person.
     */
    private boolean mayDeleteTOTPDevicesForPerson(final DBPerson person, final AuthorizationContext authContext) {
        final TenantId personTenantId = person.getTenantId();
        return personTenantId == null
                ? authContext.may(Role.SUPERADMIN)
                : authContext.may(personTenantId, StaticPermissionAction.MANAGE);
    }

    /**
     * Setup is allowed only on one's own account, whatever roles the caller holds.
     */
    private boolean maySetupTOTPDevicesForPerson(final PersonId personId, final AuthorizationContext authContext) {
        return personId.equals(authContext.getUserId());
    }

}
