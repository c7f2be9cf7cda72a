/*
 * Serves the account endpoints under /api/v1/account. The "/unauthorized" paths request activation
 * or password-reset mails, set a new password from a code, list registration fields, register with
 * a tenant invitation code and unsubscribe by token; the other two paths issue a login code and
 * accept terms for the user in the AuthorizationContext. Each handler passes its input to a
 * service and turns the outcome into an API result or a CommonException carrying an ErrorCode.
 * Both terms endpoints are switched by the Settings flag, and acceptTerms takes the code that
 * getLoginCode hands out.
 */
package de.braretix.connect.api.account.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.connect.api.account.converter.RegistrationFieldConverter;
import de.braretix.connect.api.account.converter.RegistrationFormModelConverter;
import de.braretix.connect.api.account.model.Registration;
import de.braretix.connect.api.account.model.RegistrationResult;
import de.braretix.connect.api.account.model.SetNewPasswordModel;
import de.braretix.connect.api.account.model.register.RegistrationFields;
import de.braretix.connect.api.common.exception.CommonException;
import de.braretix.connect.api.common.model.ErrorCode;
import de.braretix.connect.api.common.model.ResponseStatus;
import de.braretix.connect.api.person.converter.DBPersonConverterFactory;
import de.braretix.connect.api.person.model.CurrentPerson;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.NewPasswordService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.business.model.SetNewPasswordResult;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/account")
@Tag(name = "Account")
public class AccountController {
    /**
     * Path prefix shared by every handler here that takes no AuthorizationContext parameter.
     */
    private static final String UNAUTHORIZED = "/unauthorized";

    private final RegistrationService _registrationService;
    private final NewPasswordService _newPasswordService;

    /**
     * Turns the service's registration fields into the locale-specific form returned by
     * registrationFieldsForTenant.
     */
    private final RegistrationFieldConverter _registrationFieldConverterFactory;

    private final RegistrationFormModelConverter _registrationFormModelConverter;
    /**
     * Read only through isTermsAcceptanceRequired, which enables or disables both terms endpoints
     * together.
     */
    private final Settings _settings;

    private final PersonService _personService;
    private final DBPersonConverterFactory _dbPersonConverterFactory;

    private final TenantInvitationService _tenantInvitationService;

    /**
     * Spring supplies all collaborators through this constructor, so every field is final and set
     * exactly once.
     */
    @Autowired
    public AccountController(final RegistrationService registrationService, final NewPasswordService newPasswordService,
                             final RegistrationFieldConverter registrationFieldConverterFactory,
                             final RegistrationFormModelConverter registrationFormModelConverter,
                             final Settings settings, final PersonService personService,
                             final DBPersonConverterFactory dbPersonConverterFactory,
                             final TenantInvitationService tenantInvitationService) {
        _registrationService = registrationService;
        _newPasswordService = newPasswordService;
        _registrationFieldConverterFactory = registrationFieldConverterFactory;
        _registrationFormModelConverter = registrationFormModelConverter;
        _settings = settings;
        _personService = personService;
        _dbPersonConverterFactory = dbPersonConverterFactory;
        _tenantInvitationService = tenantInvitationService;
    }

    @RequestMapping(value = UNAUTHORIZED + "/{email}/requestActivation", method = RequestMethod.POST)
    @Operation(description = "Request an activation mail")
    public ResponseStatus requestActivation(@PathVariable("email") final String email) {
        // SUCCESS is returned whenever the service call returns normally; a failure can only reach
        // the caller as an exception from the service.
        _registrationService.requestActivation(email);
        return ResponseStatus.SUCCESS;
    }

    @RequestMapping(value = UNAUTHORIZED + "/{email}/requestNewPassword", method = RequestMethod.POST)
    @Operation(description = "Request a new password")
    public ResponseStatus requestNewPassword(@PathVariable("email") final String email) {
        _newPasswordService.requestNewPassword(email);
        return ResponseStatus.SUCCESS;
    }

    /**
     * The code may be null and is passed on unchanged, so the service alone decides whether it is
     * valid.
     */
    @RequestMapping(value = UNAUTHORIZED + "/{code}/setNewPassword", method = RequestMethod.POST)
    @Operation(description = "Set a new password")
    public ResponseStatus setNewPassword(@PathVariable("code") @Nullable final String code,
                                          @RequestBody final SetNewPasswordModel newPasswordModel,
                                          final HttpServletRequest request,
                                          final HttpServletResponse response) throws CommonException {
        SetNewPasswordResult result = _newPasswordService.setNewPassword(code,
                                                                          newPasswordModel.getPassword());
        // Every outcome except SUCCESS becomes a CommonException, e.g. EXPIRED gives
        // ErrorCode.EXPIRED, INSECURE gives PASSWORD_INSECURE and INVALID gives WRONG_FORMAT; the
        // default branch turns any constant not listed here into NOT_IMPLEMENTED.
        switch (result) {
            case ACCOUNT_BLOCKED:
                throw new CommonException(ErrorCode.ACCOUNT_BLOCKED, "Account is blocked");
            case ACCOUNT_INEXISTENT:
                throw new CommonException(ErrorCode.ACCOUNT_INEXISTENT, "account inexistent");
            case EXPIRED:
                throw new CommonException(ErrorCode.EXPIRED, "Key is expired");
            case FORBIDDEN:
                throw new CommonException(ErrorCode.FORBIDDEN, "Request new password is forbidden");
            case INSECURE:
                throw new CommonException(ErrorCode.PASSWORD_INSECURE, "Password is not secure");
            case INVALID:
                throw new CommonException(ErrorCode.WRONG_FORMAT, "invalid key");
            case SUCCESS:
                // Ends any login held by this request after the password change, so the caller has
                // to sign in again with the new password.
                logout(request);
                return ResponseStatus.SUCCESS;
            default:
                throw new CommonException(ErrorCode.NOT_IMPLEMENTED, "no implementation for " + result);
        }
    }

    /**
     * Swallows ServletException, so a failed logout never turns a completed password change into
     * an error response.
     */
    private void logout(final HttpServletRequest request) {
        try {
            request.logout();
        } catch (final ServletException e) {
            // do nothing
        }
    }

    @RequestMapping(value = UNAUTHORIZED + "/registrationFieldsForTenant", method = RequestMethod.GET)
    public RegistrationFields registrationFieldsForTenant(@RequestParam("locale") final String locale, @RequestParam("tenantInvitation") final String tenantInvitationCode) {
        // The invitation check runs before the fields are loaded, but its returned invitation is
        // discarded, and the fields requested do not depend on it.
        _tenantInvitationService.checkTenantInvitationCode(tenantInvitationCode);
        return new RegistrationFields(_registrationFieldConverterFactory.transform(_registrationService.getRegistrationFields(""),
                                                                                   locale));
    }

    @PostMapping(path = UNAUTHORIZED + "/oneclickunsubscribe/{token}")
    @Operation(description = "disables email notifications for a profile - both specified in the token")
    public void oneClickUnsubscribe(@PathVariable("token") final String token){
        // The token alone selects whose notifications are turned off, since no login context is
        // taken; the void return gives an empty response body.
        _personService.disableEmailNotificationsByOneClickUnsubscribeToken ( token );
    }

    @RequestMapping(value = UNAUTHORIZED + "/registerForTenant", method = RequestMethod.PUT)
    public RegistrationResult registerForTenant(@RequestParam("locale") @Nullable final String locale, @RequestParam("tenantInvitation") final String tenantInvitationCode, @RequestBody final Registration model) {
        // The invitation is checked before the body is converted, and its tenant id is written
        // onto the model, so the new account belongs to the invitation's tenant whatever the body
        // contains.
        TenantInvitation tenantInvitation = _tenantInvitationService.checkTenantInvitationCode(tenantInvitationCode);
        try {
            RegistrationModel registration = _registrationFormModelConverter.transform(model);
            registration.setTenantId ( tenantInvitation.getTenantId () );
            return register(locale, registration);
        } catch (final RegistrationValidationException e) {
            // Validation failures from the converter or from register come back as a normal
            // RegistrationResult holding an immutable copy of the field errors, not as an error
            // status.
            return new RegistrationResult(ImmutableSetMultimap.copyOf(e.getErrors()));
        }
    }

    /**
     * Reduces the service result to the person id and account status; a null locale is passed
     * through to the service.
     */
    private RegistrationResult register(@Nullable final String locale, final RegistrationModel registration)
            throws RegistrationValidationException {
        // Fully qualified because the API's own RegistrationResult, with the same simple name, is
        // imported.
        final de.braretix.onx.person.shared.model.RegistrationResult result = _registrationService
                .register(registration, locale);

        return new RegistrationResult(result.getPersonId(), result.getAccountStatus());
    }

    @RequestMapping(value = "/loginCode", method = RequestMethod.GET)
    @Operation(description = "Get the login code of the current user. This code is required to accept the terms. No login code"
                             + "returned, if terms don't need to be accepted.")
    public @Nullable StringLiteral getLoginCode(@AuthorizedContext final AuthorizationContext authContext)
            throws NotLoggedInException {
        // Returning null means the client gets no login code and has no terms to accept.
        if (!_settings.isTermsAcceptanceRequired()) {
            return null;
        }

        // The code is generated for the authenticated user id; a NotLoggedInException propagates
        // unchanged here, unlike in acceptTerms.
        return StringLiteral.fromString(_personService.generateLoginCode(authContext.getUserId()));
    }

    @RequestMapping(value = "/acceptTerms", method = RequestMethod.PUT)
    @Operation(description = "Current user accepts the terms/legal agreements")
    public CurrentPerson acceptTerms(@RequestParam("loginCode") final String loginCode,
                                      @AuthorizedContext final AuthorizationContext authContext) throws CommonException {
        // When terms acceptance is off, the endpoint reports NOT_FOUND rather than doing nothing.
        if (!_settings.isTermsAcceptanceRequired()) {
            throw new CommonException(ErrorCode.NOT_FOUND, "Server not allowed to accept terms");
        }

        // The person is loaded only after acceptTerms returns, so the CurrentPerson reflects the
        // accepted state, converted for the tenant of the caller's context.
        try {
            _personService.acceptTerms(authContext.getUserId(), loginCode);
            final DBPerson person = _personService.getPersonByIdNotNull(authContext.getUserId());
            final TenantId tenantId = authContext.getTenantId();
            return _dbPersonConverterFactory.converterToCurrentPerson(tenantId).apply(person);
        } catch (final NotLoggedInException e) {
            throw new CommonException(ErrorCode.UNAUTHORIZED, "Need to be logged in");
        } catch (final RuntimeException e) {
            throw new CommonException(ErrorCode.INTERNAL_SERVER_ERROR, "Failed to accept terms");
        }
    }
}
