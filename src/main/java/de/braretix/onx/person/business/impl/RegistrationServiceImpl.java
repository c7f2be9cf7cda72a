/*
 * Registers new people. Each public entry point validates registration data to a different degree,
 * then saveRegisteredUser builds and stores a person record, tenant membership is published, the
 * events collected during the save are fired, profile attribute blocks are saved, and
 * updateAccountStatus marks the account ready, blocked or inactive with an activation mail.
 * register does full validation, uses the opt-in setting and posts a PersonRegisteredEvent. The
 * create-profile variants always activate the account and differ in permission checks and
 * validation. Validation failures become RegistrationValidationException keyed by field; backend
 * and runtime failures are logged and rethrown as TransactionSystemException.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.account.business.VerificationCodeService;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimaps;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContext;
import de.braretix.onx.common.business.BackendException;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.container.business.events.PersonRegisteredEvent;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.ActivationLinkMailService;
import de.braretix.onx.mail.business.RegistrationMailService;
import de.braretix.onx.person.business.PasswordResetCodeGenerator;
import de.braretix.onx.person.business.PasswordResetRequestService;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonValidator;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationFields;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.business.util.RegistrationFieldUtil;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.presentation.shared.model.StaticRegistrationAttribute;
import de.braretix.onx.person.shared.model.PasswordResetRequest;
import de.braretix.onx.person.shared.model.RegistrationResult;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.onx.profile.model.Profile;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileValidationErrorMessage;
import de.braretix.onx.profile.model.ProfileValidationException;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionSystemException;

/**
 * Implementation of {@link RegistrationService}.
 */
@Service("registrationService")
public class RegistrationServiceImpl implements RegistrationService {

    /**
     * Lifetime of the reset code mailed after registration, added to the injected clock's current
     * time in sendPasswordResetMail.
     */
    private static final Duration REGISTRATION_PASSWORD_RESET_CODE_LIFETIME = Duration.ofDays(1);

    private static final Logger LOG = LoggerFactory.getLogger(RegistrationServiceImpl.class);

    @Autowired
    private Settings _settings;

    @Autowired
    private PersonService _personService;

    @Autowired
    private VerificationCodeService _verificationCodeService;

    @Autowired
    private JCEventBus _eventBus;

    @Autowired
    private AuthorizationContextProvider _authorizationContextProvider;

    @Autowired
    private PersonValidator _personValidator;

    @Autowired
    private LanguageService _languageService;

    @Autowired
    private ActivationLinkMailService _activateLinkMailService;

    @Autowired
    private RegistrationMailService _registrationMailService;

    @Autowired
    private PasswordResetCodeGenerator _resetCodeGenerator;

    @Autowired
    private ProfileService _profileService;

    @Autowired
    private PasswordEncoder _passwordEncoder;

    @Autowired
    private ConfigService _configService;

    @Autowired
    private TenantService _tenantService;

    /**
     * Time source for reset-code expiry, so expiry follows whatever clock the context supplies
     * instead of the system clock.
     */
    @Autowired
    private Clock _clock;

    @Autowired
    private PasswordResetRequestService _passwordResetRequestService;

    @Override
    public RegistrationResult register( //
                final RegistrationModel registrationModel, //
                final String language //
    ) throws RegistrationValidationException {

        // Static fields and profile attributes are checked before anything is written, so a
        // rejected registration creates no person.
        validate( registrationModel );
        try {

            // autoActivated is false here, so whether the account starts active depends only on
            // the opt-in setting.
            final RegistrationResult result = registerNewUser( registrationModel, //
                        language, //
                        false, //
                        registrationModel.getTenantId() );
            // Posted only after registerNewUser returns, that is after profile attributes are
            // saved and the status is set; the create-profile paths never post this event.
            _eventBus.post( new PersonRegisteredEvent( result.getPersonId().asProfileId(), //
                        registrationModel.getTenantId() ) );
            return result;

        } catch ( final ValidatableException e ) {
            // Validation errors raised while saving the person are turned into the same
            // field-keyed message format that validate produces.
            throw toRegistrationValidationException( e );
        } catch ( final BackendException | RuntimeException e ) {
            LOG.error( "Backend error occured while inserting new user during registration. Rolling back.", e );
            // Only the message is carried over; the original exception is kept only in the log
            // entry above.
            throw new TransactionSystemException( e.getMessage() );
        }
    }

    @Nonnull
    private RegistrationValidationException toRegistrationValidationException( //
                @Nonnull final ValidatableException e //
    ) {
        // Builds one list of message keys per field key, keeping the order of errors within each
        // field; for example email mapped to two errors becomes email mapped to their two message
        // keys.
        final ImmutableListMultimap.Builder<String, String> errorMessages = ImmutableListMultimap.builder();
        for ( final Map.Entry<String, Collection<ValidationError>> errors : e.getErrors().entrySet() ) {
            final Stream<String> messages = errors.getValue().stream().map( error -> error.getMessage().getKey() );
            // The method reference lets the stream serve as a one-shot Iterable, which works
            // because putAll iterates it exactly once.
            errorMessages.putAll( errors.getKey(), messages::iterator );
        }
        return new RegistrationValidationException( errorMessages.build() );
    }

    private void sendPasswordResetMail( @Nonnull final PersonId personId ) {

        final DBPerson person = _personService.getPersonById( personId );
        // An unknown person ends the method early, so no reset request is generated and no mail is
        // sent.
        if ( person == null ) {
            LOG.warn( "Could not resolve person {}. Skipping to send email for registration.", personId );
            return;
        }

        // For example, a request made at 10:00 expires at 10:00 on the following day.
        final LocalDateTime resetCodeExpiry = LocalDateTime.now( _clock ).plus( REGISTRATION_PASSWORD_RESET_CODE_LIFETIME );
        final PasswordResetRequest resetRequest = _resetCodeGenerator.generatePasswordResetRequest( personId,
                    resetCodeExpiry );

        final boolean mailSentSuccessfully = _registrationMailService.sendSuccessfulRegistrationEmail( person,
                    resetRequest.getResetPath() );
        // The reset request is stored only when the mail service reports success, so a request
        // whose mail failed is not registered.
        if ( mailSentSuccessfully ) {
            _passwordResetRequestService.registerPasswordResetRequest( resetRequest );
        }
    }

    private void saveProfileAttributes( //
                @Nonnull final PersonId id, //
                @Nonnull final ImmutableMap<String, ProfileAttributeBlock> profileAttributes //
    ) throws RegistrationValidationException {
        // An empty map skips both the save and the authorization-context lookup.
        if ( !profileAttributes.isEmpty() ) {
            try {
                // The attributes are saved under the new person's own authorization context, which
                // is why this runs only after the person has an id.
                _profileService.saveProfileAttributeBlocksFromRegistration( id.asProfileId(), //
                            profileAttributes, //
                            _authorizationContextProvider.getAuthorizationContextForUser( id ) );
            } catch ( final ProfileValidationException e ) {
                // Profile errors are keyed by field and carry error codes; copyOf turns the lazy
                // transformed view into the immutable multimap the exception needs.
                throw new RegistrationValidationException(
                            ImmutableListMultimap.copyOf( transformProfileValidationErrors( e.getValidationErrors() ) ) );
            }
        }
    }

    @Nonnull
    private RegistrationResult registerNewUser( //
                @Nonnull final RegistrationModel registrationModel, //
                @Nullable final String language, //
                final boolean autoActivated, //
                final TenantId tenantId //
    ) throws RegistrationValidationException, ValidatableException, BackendException {
        // Events raised while saving the person are held here and fired only after tenant
        // membership has been published.
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();

        // Auto-activated callers always get an active account; otherwise it is active only when
        // opt-in activation is off. For example, self-registration with opt-in on gives false, so
        // an activation mail follows.
        final boolean setActive = autoActivated || !_settings.isActivationViaOptInEnabled();
        final DBPerson newPerson = saveRegisteredUser( registrationModel, tenantId, language, setActive, eventCollector );
        final PersonId personId = newPerson.getId();
        // Blocks on the returned publication before the collected events are fired, so listeners
        // see the event only after membership is published.
        _personService.publishTenantMembership( personId, tenantId ).waitForOffsets();
        eventCollector.fireEvents( _eventBus );
        // If this throws, the person record has already been saved and its events have already
        // been fired.
        saveProfileAttributes( personId, registrationModel.getProfileAttributes() );
        final RegistrationResult.AccountStatus resultStatus = updateAccountStatus( newPerson, setActive );
        return new RegistrationResult( personId, resultStatus );
    }

    @Nonnull
    private RegistrationResult.AccountStatus updateAccountStatus( //
                @Nonnull final DBPerson newPerson, //
                final boolean setActive //
    ) throws ValidatableException {

        // An active account can still end up blocked when the block-after-registration setting is
        // on; the everything-allowed context is used because the block is applied by the system
        // rather than by a user.
        if ( setActive ) {
            if ( _settings.isBlockUserAfterRegistrationEnabled() ) {
                _personService.setPersonBlocked( newPerson.getId(), true, EverythingAllowedAuthorizationCheckContext.INSTANCE );
                return RegistrationResult.AccountStatus.ACCOUNT_BLOCKED;
            }
            return RegistrationResult.AccountStatus.READY_FOR_LOGIN;
        }

        // Inactive accounts get an activation link mail and stay inactive until the link is used.
        _activateLinkMailService.sendActivationLinkMail( newPerson, generateActivationLink( newPerson ) );
        return RegistrationResult.AccountStatus.ACCOUNT_INACTIVE;
    }

    /**
     * Client requests generation of a new person record for the passed registration data.
     *
     * @param pRegistrationModel
     *            the registration data
     * @param pLanguage
     *            the current language
     * @param pTenantId
     *            the tenant's Id
     * @param eventCollector
     *            server event collector
     * @return the result
     * @throws ValidatableException
     *             when the user is invalid
     */
    @Nonnull
    protected DBPerson saveRegisteredUser( //
                @Nonnull final RegistrationModel pRegistrationModel, //
                @Nonnull final TenantId pTenantId, //
                @Nullable final String pLanguage, //
                final boolean activated, //
                final ServerEventCollector eventCollector //
    ) throws ValidatableException {

        // Builds the complete record up front; the insert command below only hands it over.
        final DBPerson dbPerson = createDBPerson( pRegistrationModel, pTenantId, pLanguage, activated );

        // ! insert

        final PersonInsertCommand command = new PersonInsertCommand() {

            // Ignores the object passed in and returns the record prepared by createDBPerson.
            @Override
            public DBPerson execute( final DBPerson pObject ) {
                return dbPerson;
            }
        };

        final PersonId savedUserId = _personService.savePerson( null, //
                    command, //
                    PersonService.FeedMessageControl.GENERATE_FEED_MESSAGE, //
                    eventCollector );

        // ! new ID bekommt gesetzt
        dbPerson.setId( savedUserId );

        // The returned record carries the id assigned by savePerson, which callers rely on for
        // membership publication, profile ids and status updates.
        return dbPerson;
    }

    @Override
    public String generateActivationLink( final DBPerson p ) {
        // The link is a relative path ending in a fresh verification code for this person's id.
        final String code = _verificationCodeService.generateUserActivationCodeForId( p.getId() );
        return "/activateAccount/" + code;
    }

    @Nonnull
    protected DBPerson createDBPerson( //
                @Nonnull final RegistrationModel pRegistrationModel, //
                final TenantId pTenantId, //
                @Nullable final String pLanguage, //
                final boolean activated //
    ) {

        final DBPerson result = new DBPerson();

        // Each new record gets its own random UUID.
        result.setUid( UUID.randomUUID() );
        result.setTenantId( pTenantId );
        result.setTitle( pRegistrationModel.getTitle() );
        result.setBirthday( pRegistrationModel.getBirthday() );
        result.setFirstName( pRegistrationModel.getFirstname() );
        result.setLastName( pRegistrationModel.getLastname() );
        result.setEmail( Strings.nullToEmpty( pRegistrationModel.getEmail() ).trim().toLowerCase() );
        // Emails are stored trimmed and lowercased.
        if ( ( pLanguage != null ) && _languageService.getAvailableLanguageCode().contains( pLanguage ) ) {
            // The requested language is used only when it is non-null and among the available
            // codes; null or an unknown code such as "xx" falls back to the default language.
            result.setLanguageId( pLanguage );
        } else {
            result.setLanguageId( _settings.defaultLanguage() );
        }
        result.setTermsAccepted( pRegistrationModel.isTermsAccepted() );
        // A null password is encoded as if it were an empty string, so a hash is always stored.
        result.setPasswordHash( _passwordEncoder.encode( Strings.nullToEmpty( pRegistrationModel.getPassword() ) ) );
        // Active state comes from the caller, so opt-in and blocking decisions are made in
        // registerNewUser and updateAccountStatus, not here.
        result.setActive( activated );
        result.setAdditionalTitle( pRegistrationModel.getAdditionalTitle() );
        return result;
    }

    /**
     * Validates given registration for both static fields and profile attribute blocks.
     *
     * @param registrationModel
     *            registration to validate
     * @throws RegistrationValidationException
     *             if validation isn't successful
     */
    private void validate( //
                @Nonnull final RegistrationModel registrationModel //
    ) throws RegistrationValidationException {

        // Both validations always run, so a single exception can report static and profile errors
        // together.
        final ImmutableListMultimap<String, ValidationError> staticValidationErrors = _personValidator
                    .validateStaticRegistrationFields( registrationModel );

        final ImmutableListMultimap<String, ProfileValidationErrorMessage> profileAttributeValidationErrors = //
                    _profileService.validateRegistrationProfileAttributes( registrationModel.getProfileAttributes() );

        // Static errors come first, mapped to message keys; profile errors follow, mapped to their
        // error codes.
        if ( !staticValidationErrors.isEmpty() || !profileAttributeValidationErrors.isEmpty() ) {
            final ImmutableListMultimap.Builder<String, String> resultBuilder = ImmutableListMultimap.builder();
            resultBuilder.putAll( //
                        Multimaps.transformValues( //
                                    staticValidationErrors, //
                                    error -> error.getMessage().getKey() ) );
            resultBuilder.putAll( transformProfileValidationErrors( profileAttributeValidationErrors ) );
            throw new RegistrationValidationException( resultBuilder.build() );
        }
    }

    @Nonnull
    private ListMultimap<String, String> transformProfileValidationErrors( //
                @Nonnull final ImmutableListMultimap<String, ProfileValidationErrorMessage> profileAttributeValidationErrors //
    ) {
        // Returns a lazy view whose values are converted on access; callers copy it or add it to a
        // builder.
        return Multimaps.transformValues( //
                    profileAttributeValidationErrors, //
                    error -> error.getCode().getCode() );
    }

    @Override
    public void requestActivation( final String email ) {
        // When opt-in activation is off, accounts are created active, so there is nothing to
        // request.
        if ( !_settings.isActivationViaOptInEnabled() ) {
            return;
        }
        final DBPerson person = _personService.getPersonByEmail( email );
        // Mail goes only to an existing person who is inactive and not blocked; an unknown email
        // is silently ignored.
        if ( ( person != null ) && !person.isActive() && !person.isBlocked() ) {
            _activateLinkMailService.sendActivationLinkMail( person, generateActivationLink( person ) );
        }
    }

    @Override
    public RegistrationFields getRegistrationFields( final String email ) {
        final ProfileAttributesConfiguration profileAttributesCfg = _profileService
                    .getAttributesConfigurationForRegistration( null );
        // Dynamic attribute names get the "person.dynamic." prefix so they compare with configured
        // field names; for example "hobby" becomes "person.dynamic.hobby".
        final ImmutableSet<String> allFieldNames = FluentIterable.from( profileAttributesCfg.getAllAttributeNames() )
                    .transform( name -> "person.dynamic." + name ).toSet();

        final List<String> staticAttributes = Lists.newArrayList();
        // Keeps the configured order of static fields; remove followed by add moves a repeated
        // field to its last position, so [email, name, email] becomes [name, email].
        for ( final String field : _personValidator.getRegistrationFields() ) {
            if ( RegistrationFieldUtil.ALL_STATIC_FIELDS.contains( field ) ) {
                staticAttributes.remove( field );
                staticAttributes.add( field );
            } else if ( !allFieldNames.contains( field ) ) {
                LOG.warn( "Field '{}' is configured in 'Settings/profile/register/available person fields',"
                            + " but does not exist, ignoring it.", field );
            }
        }
        return new RegistrationFields( //
                    createRegistrationStaticAttributes( staticAttributes ), //
                    profileAttributesCfg.getSections(), //
                    email );

    }

    @Nonnull
    private ImmutableList<StaticRegistrationAttribute> createRegistrationStaticAttributes( //
                @Nonnull final Iterable<String> staticAttributes //
    ) {
        // A field with no entry in this map gets a null length in its attribute.
        final ImmutableMap<String, Integer> fieldLengths = _personValidator.getFieldLengths();
        return FluentIterable.from( staticAttributes ) //
                    .transform( new NullPermeableFunction<String, StaticRegistrationAttribute>() {
                        @Override
                        protected StaticRegistrationAttribute applySafe( final String input ) {
                            // Each static field is marked required only if it is in the required
                            // static set, and carries its configured length.
                            return new StaticRegistrationAttribute( input, //
                                        RegistrationFieldUtil.REQUIRED_STATIC_FIELDS.contains( input ), //
                                        fieldLengths.get( input ) );
                        }
                    } )
                    .toList();
    }

    @Override
    public boolean isEmailRegistered( final String email ) {
        // An email counts as registered when the lookup map holds a non-null value for that exact
        // string.
        return _personService.isEmailRegistered( ImmutableSet.of( email ) ).get( email ) != null;
    }

    @Override
    public Profile createProfile( //
                final RegistrationModel registrationModel, //
                final AuthorizationCheckContextWithUserId authCtx //
    ) throws RegistrationValidationException, PermissionDeniedException {
        final TenantId tenantId = authCtx.getTenantId();
        // Checks that the caller may manage its own tenant before any validation or write, and
        // throws PermissionDeniedException otherwise.
        authCtx.check( tenantId, StaticPermissionAction.MANAGE );
        // Only static fields are validated here; profile attributes are not checked in advance as
        // they are in register.
        final ImmutableListMultimap<String, ValidationError> errors = _personValidator
                    .validateStaticRegistrationFields( registrationModel );
        if ( !errors.isEmpty() ) {
            throw toRegistrationValidationException( new ValidatableException( errors ) );
        }
        try {

            // Language is null, so the default language is used, and the account is
            // auto-activated.
            final RegistrationResult result = registerNewUser( registrationModel, //
                        null, //
                        true, //
                        tenantId );
            // Reads the profile back with the caller's context; if it comes back null, the
            // resulting NullPointerException is a RuntimeException and is wrapped by the handler
            // below.
            return Objects.requireNonNull( _profileService.getProfileById( result.getPersonId().asProfileId(), authCtx ) );

        } catch ( final ValidatableException e ) {
            throw toRegistrationValidationException( e );
        } catch ( final BackendException | RuntimeException e ) {
            LOG.error( "Backend error occured while creating a profile for new user. Rolling back.", e );
            throw new TransactionSystemException( e.getMessage(), e );
        }
    }

    @Override
    public ProfileId createProfileWithoutAuthCheck( final RegistrationModel registrationModel )
                throws RegistrationValidationException {

        // Only email and password are checked, so all other static fields may be missing or
        // invalid.
        final ImmutableListMultimap<String, ValidationError> errors = _personValidator
                    .validateEmailAndPasswordOnly( registrationModel );
        if ( !errors.isEmpty() ) {
            throw toRegistrationValidationException( new ValidatableException( errors ) );
        }

        return createProfileWithoutAuthCheckOrValidation( registrationModel );
    }

    @Override
    public ProfileId createProfileWithoutAuthCheckOrValidation( //
                final RegistrationModel registrationModel //
    ) throws RegistrationValidationException {

        try {
            // The tenant is taken from the model, because no caller context is available here.
            final RegistrationResult result = registerNewUser( registrationModel, //
                        null, //
                        true, //
                        registrationModel.getTenantId() );
            // The reset mail is sent only after the person exists, and only when this setting is
            // on; a missing person or a failed mail does not stop the profile id from being
            // returned.
            if ( _settings.sendPasswordResetCodeMailAfterRegistration() ) {
                sendPasswordResetMail( result.getPersonId() );
            }
            return result.getPersonId().asProfileId();
        } catch ( final ValidatableException e ) {
            throw toRegistrationValidationException( e );
        } catch ( final BackendException | RuntimeException e ) {
            LOG.error( "Backend error occured while creating a profile for new user. Rolling back.", e );
            // Unlike register, the original exception is attached as the cause.
            throw new TransactionSystemException( e.getMessage(), e );
        }

    }
}
