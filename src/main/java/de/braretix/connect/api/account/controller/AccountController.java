/*
 * Exposes account endpoints over REST. Handlers under the /unauthorized prefix take no
 * authorization context: they cover activation, password reset, the mail-address change,
 * unsubscribing and invitation-based registration. The other handlers receive one through
 * @AuthorizedContext: the e-mail check, the login code and terms acceptance. Each handler
 * delegates to a service and turns its result enum or boolean into ResponseStatus.SUCCESS or a
 * CommonException carrying an ErrorCode. Registration validation errors are the exception to this:
 * they are returned in the RegistrationResult body. The terms setting controls both getLoginCode
 * and acceptTerms.
 */
package de.braretix.connect.api.account.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.util.UrlUtil;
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
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.NewPasswordService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.business.model.SetNewPasswordResult;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.process.business.model.AccountActivationResult;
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
     * Path prefix of every handler that takes no authorization context. The e-mail check, the
     * login code and terms acceptance are mapped outside it.
     */
    private static final String UNAUTHORIZED = "/unauthorized";

    /**
     * The controller holds no state of its own. Concurrent requests share only these services,
     * which are set once in the constructor.
     */
    private final RegistrationService _registrationService;
    private final NewPasswordService _newPasswordService;
    private final RegistrationFieldConverter _registrationFieldConverterFactory;
    private final RegistrationFormModelConverter _registrationFormModelConverter;
    private final Settings _settings;
    private final PersonService _personService;
    private final DBPersonConverterFactory _dbPersonConverterFactory;
    private final TenantInvitationService _tenantInvitationService;

    /**
     * Spring supplies all eight collaborators. The constructor only stores them and does no work.
     */
    @Autowired
    public AccountController(final RegistrationService registrationService, final NewPasswordService newPasswordService,
            final RegistrationFieldConverter registrationFieldConverterFactory,
            final RegistrationFormModelConverter registrationFormModelConverter, final Settings settings,
            final PersonService personService, final DBPersonConverterFactory dbPersonConverterFactory,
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

    /**
     * Returns SUCCESS whenever the service call returns normally. Any other outcome can only reach
     * the client as an exception.
     */
    @RequestMapping(value = UNAUTHORIZED + "/{email}/requestActivation", method = RequestMethod.POST)
    @Operation(description = "Request an activation mail")
    public ResponseStatus requestActivation(@PathVariable("email") final String email) {
        _registrationService.requestActivation(email);
        return ResponseStatus.SUCCESS;
    }

    /**
     * Like requestActivation, this returns SUCCESS whenever the service returns normally. Nothing
     * in this handler depends on whether the address belongs to an account.
     */
    @RequestMapping(value = UNAUTHORIZED + "/{email}/requestNewPassword", method = RequestMethod.POST)
    @Operation(description = "Request a new password")
    public ResponseStatus requestNewPassword(@PathVariable("email") final String email) {
        _newPasswordService.requestNewPassword(email);
        return ResponseStatus.SUCCESS;
    }

    /**
     * The path code identifies the reset request and the new password comes from the JSON body.
     * The servlet request is needed only to end its login on success, and the response parameter
     * is not used.
     */
    @RequestMapping(value = UNAUTHORIZED + "/{code}/setNewPassword", method = RequestMethod.POST)
    @Operation(description = "Set a new password")
    public ResponseStatus setNewPassword(@PathVariable("code") final @Nullable String code,
            @RequestBody final SetNewPasswordModel newPasswordModel, final HttpServletRequest request, final HttpServletResponse response)
            throws CommonException {
        // The code may be null and is passed on unchanged. Handling a missing code is left to the
        // service.
        final SetNewPasswordResult result = _newPasswordService.setNewPassword(code, newPasswordModel.getPassword());
        // Each non-success result becomes a CommonException with its own ErrorCode. The names do
        // not always match: INSECURE maps to PASSWORD_INSECURE, and INVALID maps to WRONG_FORMAT.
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
                // Ends any login held by this request only after the password was actually
                // changed.
                logout(request);
                return ResponseStatus.SUCCESS;

            // A result value that has no case above is reported as NOT_IMPLEMENTED instead of
            // being treated as success.
            default:
                throw new CommonException(ErrorCode.NOT_IMPLEMENTED, "no implementation for " + result);
        }
    }

    /**
     * The path is the /unauthorized prefix, then the code, then the fixed
     * UrlUtil.ACTIVATE_ACCOUNT_PATH suffix.
     */
    @RequestMapping(value = UNAUTHORIZED + "/{code}" + UrlUtil.ACTIVATE_ACCOUNT_PATH, method = RequestMethod.POST)
    @Operation(description = "Activate an account with the code of its activation mail")
    public ResponseStatus activateAccount(@PathVariable("code") final String code) throws CommonException {
        // READY_FOR_LOGIN is the only success. ERROR maps to a single code that covers both an
        // already activated account and an unknown one, so the client cannot tell which it was.
        final AccountActivationResult result = _personService.activateAccount(code);
        switch (result) {
            case READY_FOR_LOGIN:
                return ResponseStatus.SUCCESS;
            case ACCOUNT_BLOCKED:
                throw new CommonException(ErrorCode.ACCOUNT_BLOCKED, "Account is blocked");
            case ERROR:
                throw new CommonException(ErrorCode.ACCOUNT_ACTIVATED_OR_INEXISTENT, "account activated or inexistent");
            default:
                // As in setNewPassword, a result with no case here is reported as NOT_IMPLEMENTED
                // rather than being treated as success.
                throw new CommonException(ErrorCode.NOT_IMPLEMENTED, "no implementation for " + result);
        }
    }

    @RequestMapping(value = UNAUTHORIZED + "/{code}" + UrlUtil.NEW_MAIL_PATH, method = RequestMethod.POST)
    @Operation(description = "Make the new e-mail address the login address with the code of the mail sent to it")
    public ResponseStatus activateNewMail(@PathVariable("code") final String code) throws CommonException {
        // A false result from the service gives WRONG_FORMAT with the same "invalid key" message
        // that setNewPassword uses for an INVALID code.
        if (!_personService.activateNewMail(code)) {
            throw new CommonException(ErrorCode.WRONG_FORMAT, "invalid key");
        }
        return ResponseStatus.SUCCESS;
    }

    /**
     * Swallows the ServletException so that a failed logout never turns a completed password
     * change into an error response.
     */
    private void logout(final HttpServletRequest request) {
        try {
            // HttpServletRequest.logout clears the authenticated user of this request.
            request.logout();
        } catch (final ServletException e) {
            // just ignore
        }
    }

    @RequestMapping(value = UNAUTHORIZED + "/registrationFieldsForTenant", method = RequestMethod.GET)
    public RegistrationFields registrationFieldsForTenant(@RequestParam("locale") final String locale,
            @RequestParam("tenantInvitation") final String tenantInvitationCode, final HttpServletRequest request) {
        // Called only for its check. The returned invitation is not used, and the field list below
        // does not depend on the invitation's tenant.
        _tenantInvitationService.checkTenantInvitationCode(tenantInvitationCode, request);
        // The registration fields are fetched with an empty string. The locale is used only by the
        // converter, which renders those fields for the client.
        return new RegistrationFields(_registrationFieldConverterFactory
                .transform(_registrationService.getRegistrationFields(""), locale));
    }

    @PostMapping(path = UNAUTHORIZED + "/oneclickunsubscribe/{token}")
    @Operation(description = "disables email notifications for a profile - both specified in the token")
    public void oneClickUnsubscribe(@PathVariable("token") final String token) {
        // The handler returns nothing, so the response has an empty body. The token is not
        // examined here; the service alone decides what it disables.
        _personService.disableEmailNotificationsByOneClickUnsubscribeToken(token);
    }

    @RequestMapping(value = UNAUTHORIZED + "/registerForTenant", method = RequestMethod.PUT)
    public RegistrationResult registerForTenant(@RequestParam("locale") final @Nullable String locale,
            @RequestParam("tenantInvitation") final String tenantInvitationCode, @RequestBody final Registration model,
            final HttpServletRequest request) {
        // The invitation is checked before the body is converted. A bad code therefore fails
        // before any field validation errors can be reported.
        final TenantInvitation tenantInvitation = _tenantInvitationService.checkTenantInvitationCode(tenantInvitationCode, request);
        try {
            // The converter throws RegistrationValidationException for a field that names an
            // attribute registration does not offer. register can throw the same exception. Both
            // are caught by the one handler below.
            final RegistrationModel registration = _registrationFormModelConverter.transform(model);
            // The tenant always comes from the invitation, never from the request body.
            registration.setTenantId(tenantInvitation.getTenantId());
            return register(locale, registration);
        } catch (final RegistrationValidationException e) {
            // Validation failures are answered as a normal RegistrationResult holding an immutable
            // copy of the error multimap. No error status or exception reaches the client.
            return new RegistrationResult(ImmutableSetMultimap.copyOf(e.getErrors()));
        }
    }

    /**
     * The locale may be null and is passed through to the service unchanged.
     */
    private RegistrationResult register(final @Nullable String locale, final RegistrationModel registration)
            throws RegistrationValidationException {
        // The name is fully qualified because the service's result type shares its simple name
        // with the API model returned here.
        final de.braretix.onx.person.shared.model.RegistrationResult result = _registrationService.register(registration, locale);
        // Only the person id and the account status are carried into the API result.
        return new RegistrationResult(result.getPersonId(), result.getAccountStatus());
    }

    @RequestMapping(value = "/{email}/registered", method = RequestMethod.POST)
    public Boolean isEmailRegistered(@AuthorizedContext final AuthorizationCheckContext authContext,
            @PathVariable("email") final String email) {
        // Authorization is checked before the lookup, so unauthorized callers learn nothing about
        // the address.
        authContext.check(StaticAction.CHECK_IS_EMAIL_REGISTERED);
        // The boxed Boolean is returned as the response body; the handler adds no mapping of its
        // own.
        return _registrationService.isEmailRegistered(email);
    }

    @RequestMapping(value = "/loginCode", method = RequestMethod.GET)
    @Operation(description = "Get the login code of the current user. This code is required to accept the terms."
            + " No login code" + " returned, if terms don't need to be accepted.")
    public @Nullable StringLiteral getLoginCode(@AuthorizedContext final AuthorizationContext authContext)
            throws NotLoggedInException {
        // Without required terms acceptance there is no login code, so null is returned.
        // acceptTerms rejects the same case with NOT_FOUND.
        if (!_settings.isTermsAcceptanceRequired()) {
            return null;
        }
        // Each call asks the service to generate a code for the current user. A
        // NotLoggedInException is passed on as declared, whereas acceptTerms turns it into
        // UNAUTHORIZED.
        return StringLiteral.fromString(_personService.generateLoginCode(authContext.getUserId()));
    }

    @RequestMapping(value = "/acceptTerms", method = RequestMethod.PUT)
    @Operation(description = "Current user accepts the terms/legal agreements")
    public CurrentPerson acceptTerms(@RequestParam("loginCode") final String loginCode,
            @AuthorizedContext final AuthorizationContext authContext) throws CommonException {
        // This check comes first, so a server that does not require terms acceptance answers
        // NOT_FOUND before the user or the login code is looked at.
        if (!_settings.isTermsAcceptanceRequired()) {
            throw new CommonException(ErrorCode.NOT_FOUND, "Server not allowed to accept terms");
        }
        try {
            // Terms are accepted before the person is loaded, so the returned CurrentPerson
            // reflects the new state.
            _personService.acceptTerms(authContext.getUserId(), loginCode);
            // The person is reloaded by the user id of the authorization context. The tenant from
            // that same context selects the converter that builds the CurrentPerson.
            final DBPerson person = _personService.getPersonByIdNotNull(authContext.getUserId());
            final TenantId tenantId = authContext.getTenantId();
            return _dbPersonConverterFactory.converterToCurrentPerson(tenantId).apply(person);
        } catch (final NotLoggedInException e) {
            // The service's NotLoggedInException is reported as UNAUTHORIZED rather than being
            // passed on.
            throw new CommonException(ErrorCode.UNAUTHORIZED, "Need to be logged in");
        } catch (final RuntimeException e) {
            // Any runtime failure while accepting the terms, loading the person or converting it
            // becomes INTERNAL_SERVER_ERROR with a fixed message. The caught exception is not
            // passed to the CommonException.
            throw new CommonException(ErrorCode.INTERNAL_SERVER_ERROR, "Failed to accept terms");
        }

    }
}
