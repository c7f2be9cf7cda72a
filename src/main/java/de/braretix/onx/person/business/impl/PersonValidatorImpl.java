/*
 * Validates person-related objects (persons, account settings, name settings, registration data)
 * and reports problems as multimaps from a field id such as "person.email" to validation errors.
 * The generic checks walk every field carrying the model Field annotation through reflection:
 * string length against the injected limit map, required values, and, for existing data, whether a
 * modification-restricted field changed against the old object. Separate code checks passwords
 * through PasswordCheck, email syntax, configured patterns and uniqueness through PersonService,
 * and terms acceptance. The field-length map must be set before afterPropertiesSet copies it, and
 * the length check reads only that copy.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.ExceptionConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.ellebex.toro.common.shared.util.Verification;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.gwt.i18n.dynamic.server.I18nMessagesFactory;
import de.braretix.gwt.i18n.dynamic.shared.model.I18nMessage;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.common.shared.util.PasswordCheck;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonTestValidator;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.util.RegistrationFieldUtil;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.NameSettings;
import de.braretix.onx.person.shared.util.PersonUtil;

import jakarta.annotation.PostConstruct;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Each public entry point builds its own label map and message factory for the call, so no
 * validation state is shared between calls; only the injected services and the length map copy are
 * long-lived.
 */
public class PersonValidatorImpl implements PersonTestValidator {

    private static final Logger LOG = LoggerFactory.getLogger(PersonValidatorImpl.class);

    /**
     * Raw limits from field id to maximum length, as supplied through the setter; read only once,
     * when afterPropertiesSet copies it.
     */
    private Map<String, Integer> _fieldLengthMap;
    /**
     * Snapshot of the limits that the length check reads; stays null until afterPropertiesSet has
     * run, so validation must not happen before bean initialisation.
     */
    private ImmutableMap<String, Integer> _immutableFieldLengthMap;
    @Autowired
    private PersonService _personService;
    @Autowired
    private Settings _settings;
    @Autowired
    private PasswordCheck _passwordCheck;

    /**
     * Must be called before afterPropertiesSet, which rejects a missing map.
     */
    public void setFieldLengthMap(final Map<String, Integer> fieldLengthMap) {
        _fieldLengthMap = fieldLengthMap;
    }

    @Override
    public ImmutableMap<String, Integer> getFieldLengths() {
        return _immutableFieldLengthMap;
    }

    /**
     * Runs after injection: Assert.notNull throws IllegalArgumentException when no map was set,
     * which fails bean creation, and ImmutableMap.copyOf detaches the limits from later changes to
     * the caller's map (it also rejects null keys or values).
     */
    @PostConstruct
    public void afterPropertiesSet() {
        Assert.notNull(_fieldLengthMap, "Property 'fieldLengthMap' is required.");
        _immutableFieldLengthMap = ImmutableMap.copyOf(_fieldLengthMap);
    }

    /**
     * Visits every annotated field of the object's class hierarchy and collects the reported errors.
     */
    private abstract class FieldProcessor {
        /**
         * Errors pile up here for the whole life of the instance; every validator method creates a
         * new anonymous subclass per call, so results of different calls never mix.
         */
        private final ImmutableListMultimap.Builder<String, ValidationError> _result = ImmutableListMultimap.builder();

        /**
         * Receives the field's current value (null when the field is null or could not be read),
         * the id from its annotation and the reflected field, and reports findings through
         * addError.
         */
        protected abstract void processField(
                final @Nullable Object fieldValue, 
                final String fieldId, 
                Field classField);
        
        /**
         * A null error means the check passed and is ignored, so subclasses can hand check results
         * over unfiltered.
         */
        protected void addError(final String fieldId, 
            final @Nullable ValidationError error, 
            final @Nullable Integer listIndex) {
            if (error == null) {
                return;
            }
            
            // Indexed entries get the index appended to the key, e.g. field id "person.email" with
            // index 2 is stored under "person.email_2".
            if (listIndex != null) {
                _result.put(fieldId + "_" + listIndex, error);
            } else {
                _result.put(fieldId, error);
            }
        }
        
        /**
         * Fields come from the object's class first, then each superclass, and unannotated fields
         * are skipped; setAccessible lets private fields be read.
         */
        ImmutableListMultimap<String, ValidationError> processFields(final Object object) {
            for (Field classField : PersonValidatorImpl.getAllClassAndSuperClassFields(object.getClass())) {
                if (classField.isAnnotationPresent(de.braretix.onx.common.shared.model.Field.class)) {
                    classField.setAccessible(true);
                    final de.braretix.onx.common.shared.model.Field fieldAnnotation = 
                            classField.getAnnotation(de.braretix.onx.common.shared.model.Field.class);
                    
                    @Nullable Object fieldValue = null;
                    try {
                        fieldValue = classField.get(object);
                    } catch (final IllegalArgumentException e) {
                        LOG.error("Wrong arguments for accessing " + classField.getName());
                    } catch (final IllegalAccessException e) {
                        LOG.error("Could not access " + classField.getName());
                    }
                    
                    // The callback runs even when reading failed, with a null value, so a required
                    // field that cannot be read is reported as missing.
                    processField(fieldValue, fieldAnnotation.id(), classField);
                }
            }
            return _result.build();
        }
    }
    
    private ImmutableListMultimap<String, ValidationError> validateFieldLength(final Object object, 
        final Map<String, I18nMessage> i18nMap, 
        final @Nullable Integer listIndex,
        final I18nMessagesFactory messageFactory) {
        // Only String values are length-checked; other types and nulls pass. A field without a
        // configured limit is logged and skipped, not rejected.
        return new FieldProcessor() {
            @Override
            public void processField(final @Nullable Object fieldValue, 
                final String fieldId,
                final Field classField) {
                if (fieldValue instanceof String) {
                    final I18nMessage fieldName = i18nMap.get(fieldId);
                    final Integer maxLength = _immutableFieldLengthMap.get(fieldId);
                    if (maxLength == null) {
                        LOG.warn("The maximum length for field {} ({}) is empty. Skipping this field! ", 
                                     fieldName, fieldId);
                        return;
                    }
                    // The label may be null when createI18nMap has no entry for the id; the
                    // message argument then becomes an empty string.
                    final @Nullable ValidationError error = validateLength((String) fieldValue, maxLength, fieldName, messageFactory);
                    addError(fieldId, error, listIndex);
                }
            }   
        }.processFields(object);
    }
    
    private ImmutableListMultimap<String, ValidationError> validateWritableFields(
        final Object newObject, 
        final @Nullable Object oldObject, 
        final Map<String, I18nMessage> i18nMap, 
        final I18nMessagesFactory i18nMessagesFactory, 
        final @Nullable Integer listIndex,
        final Collection<String> restrictedFields, 
        final String ... additionalWildcards) {
        // Only fields that PersonUtil reports as restricted for the configured list and wildcards
        // are compared with the old object; all others are left alone.
        return new FieldProcessor() {
            @Override
            public void processField(final @Nullable Object fieldValue, 
                final String fieldId,
                final Field classField) {
                if (PersonUtil.isRestricted(fieldId, restrictedFields, additionalWildcards)) {
                    final @Nullable ValidationError error = validateWritableField(oldObject, 
                        i18nMap.get(fieldId), 
                        i18nMessagesFactory, 
                        fieldValue, 
                        classField);
                    addError(fieldId, error, listIndex);
                }
            }   
        }.processFields(newObject);
    }

    /**
     * Reads the same reflected field from the old object and returns a "not allowed to save" error
     * when the value differs by equals, including a change from null to a value or back. Without
     * an old object every non-null new value counts as a change. Reflection failures are logged
     * and treated as no error.
     */
    private @Nullable ValidationError validateWritableField(
        final @Nullable Object oldObject, 
        final @Nullable I18nMessage fieldName, 
        final I18nMessagesFactory messageFactory, 
        final @Nullable Object fieldValue,
        final Field classField) {
        try {
            final @Nullable Object oldFieldValue = (oldObject != null) ? classField.get(oldObject) : null;
            if (((fieldValue == null) && (oldFieldValue != null))
                || ((fieldValue != null) && (oldFieldValue == null))
                || ((fieldValue != null) && (!fieldValue.equals(oldFieldValue)))) {
                return new MessageAssembler<ExceptionMessages>() {
                    @Override
                    @Nullable String getMessageValue(final ExceptionMessages i18nMessage, 
                            final String argument) {
                        return i18nMessage.yourAreNotAllowedToSaveThis(argument);
                    }
                }.assemble(messageFactory, fieldName, ExceptionMessages.class);
            }
        } catch (final IllegalArgumentException e) {
            LOG.error("Wrong arguments for accessing " + classField.getName());
        } catch (final IllegalAccessException e) {
            LOG.error("Could not access " + classField.getName());
        }
        return null;
    }
    
    /**
     * The annotation's required() flag decides which fields are checked; the field's label is
     * looked up for the message.
     */
    private ImmutableListMultimap<String, ValidationError> validateMandatoryFields(final Object object,
        final Map<String, I18nMessage> i18nMap,
        final I18nMessagesFactory messageFactory,
        final @Nullable Integer listIndex) {
        return new FieldProcessor() {
            @Override
            public void processField(final @Nullable Object fieldValue, 
                final String fieldId,
                final Field classField) {
                final I18nMessage fieldName = i18nMap.get(fieldId);
                if (classField.isAnnotationPresent(de.braretix.onx.common.shared.model.Field.class)) {
                    final de.braretix.onx.common.shared.model.Field fieldAnnotation = 
                            classField.getAnnotation(de.braretix.onx.common.shared.model.Field.class);
                    if (fieldAnnotation.required()) {
                        final @Nullable ValidationError error =                             
                            validateMandatoryField(messageFactory, fieldValue, fieldName);
                        addError(fieldId, error, listIndex);
                    }
                }
            }   
        }.processFields(object);
    }

    /**
     * A value is missing when it is null or a String that StringUtils.isBlank treats as blank
     * (e.g. "   "); any non-null non-String value passes.
     */
    private @Nullable ValidationError validateMandatoryField(final I18nMessagesFactory messageFactory,
        final @Nullable Object fieldValue,
        final @Nullable I18nMessage fieldName) {
        if ((fieldValue == null)
                || ((fieldValue instanceof String) && (StringUtils.isBlank((String) fieldValue)))) {
            return new MessageAssembler<ExceptionMessages>() {
                @Override
                @Nullable String getMessageValue(final ExceptionMessages i18nMessage, 
                        final String argument) {
                    return i18nMessage.isMandatory(argument);
                }
            }.assemble(messageFactory, fieldName, ExceptionMessages.class);
        }
        return null;
    }

    /**
     * Used by the non-reflective checks; wraps the message into a ValidationError under the plain
     * field id with no index suffix, and logs each error as a warning.
     */
    protected void addError(final String fieldId, 
        final I18nMessage error, 
        final ImmutableListMultimap.Builder<String, ValidationError> result) {
        LOG.warn("Validation error: " + error);
        result.put(fieldId, new ValidationError(error));
    }

    /**
     * Labels keyed by field id, used as message arguments; "person.*" holds the general profile
     * label used for errors on the whole object. Ids missing here give errors with an empty
     * argument.
     */
    protected Map<String, I18nMessage> createI18nMap() {
        final Map<String, I18nMessage> i18nMap = new HashMap<String, I18nMessage>();
        final I18nMessagesFactory i18nMessagesFactory = new I18nMessagesFactory();
        final ProfileConstants profileConstants = i18nMessagesFactory.createProxy(ProfileConstants.class);
        final BasicConstants basicConstants = i18nMessagesFactory.createProxy(BasicConstants.class);
        i18nMap.put("person.*", i18nMessagesFactory.getMessage(basicConstants.profile()));
        i18nMap.put("person.email", i18nMessagesFactory.getMessage(profileConstants.email()));
        i18nMap.put("person.firstname", i18nMessagesFactory.getMessage(profileConstants.firstName()));
        i18nMap.put("person.lastname", i18nMessagesFactory.getMessage(profileConstants.lastName()));
        i18nMap.put("person.new.email", i18nMessagesFactory.getMessage(profileConstants.newEmail()));
        i18nMap.put("person.title", i18nMessagesFactory.getMessage(profileConstants.title()));
        i18nMap.put("person.birthday", i18nMessagesFactory.getMessage(profileConstants.birthday()));
        i18nMap.put("person.password", i18nMessagesFactory.getMessage(basicConstants.password()));
        i18nMap.put("person.additionalTitle", i18nMessagesFactory.getMessage(profileConstants.additionalTitle()));
        return i18nMap;
    }    

    /**
     * The limit is exclusive of equality: with maxLength 50, a 50-character value passes and a
     * 51-character value fails. The limit is also passed into the message text.
     */
    private @Nullable ValidationError validateLength(final String fieldValue,
            final int maxLength,
            final @Nullable I18nMessage fieldName, 
            final I18nMessagesFactory messageFactory) {
        if ((fieldValue != null) && (fieldValue.length() > maxLength)) {
            return new MessageAssembler<ExceptionMessages>() {
                @Override
                @Nullable String getMessageValue(final ExceptionMessages i18nMessage, 
                        final String argument) {
                    return i18nMessage.exceedingLength(argument, String.valueOf(maxLength));
                }
            }.assemble(messageFactory, fieldName, ExceptionMessages.class);
        }
        return null;
    }

    /**
     * Template for building one error: a subclass picks which method of the message proxy to call,
     * while assemble creates the proxy, turns the field label into an argument and wraps the
     * resulting message.
     */
    private abstract static class MessageAssembler<T extends DynamicProperty> {
        @Nullable ValidationError assemble(final I18nMessagesFactory messageFactory, 
            final @Nullable I18nMessage fieldName, 
            final Class<T> messageInterface) {
            final T exceptionMsgs = messageFactory.createProxy(messageInterface);
            return new ValidationError(messageFactory.getMessage(getMessageValue(exceptionMsgs, 
                        getMessageArgument(messageFactory, fieldName))));
        }
        
        /**
         * Falls back to an empty string both when there is no label and when the factory renders
         * the label as null, so getMessageValue always gets a non-null argument.
         */
        private String getMessageArgument(final I18nMessagesFactory messageFactory, final @Nullable I18nMessage fieldName) {
            if (fieldName != null) {
                final @Nullable String message = messageFactory.messageAsArgument(fieldName);
                if (message  == null) {
                    return "";
                } else {
                    return message;
                }
            }
            return "";
        }
        
        abstract @Nullable String getMessageValue(final T i18nMessage, final String argument);
    }
    
    /**
     * Climbs from the given class up to Object, adding each level's declared fields, so subclass
     * fields come before inherited ones; a null class gives an empty list.
     */
    private static ImmutableList<Field> getAllClassAndSuperClassFields(final @Nullable Class<?> clazz) {
        final ImmutableList.Builder<Field> result = ImmutableList.builder();
        Class<?> clz = clazz;
        while (clz != null) {
            result.add(clz.getDeclaredFields());
            clz = clz.getSuperclass();
        }
        return result.build();
    }

    /**
     * A person without an old version is treated as new, which skips the modification-restriction
     * checks entirely; the multimap is returned through its asMap view.
     */
    @Override
    public Map<String, Collection<ValidationError>> validate(final DBPerson newPerson, 
            final DBPerson oldPerson) {
        final String[] wildCards = new String[] {"person.*"};
        final String generalFieldId = "person.*";
        final Map<String, I18nMessage> i18nMap = createI18nMap();
        return validate(newPerson, 
            oldPerson, 
            null, 
            i18nMap, 
            new I18nMessagesFactory(), 
            generalFieldId, 
            oldPerson == null, 
            wildCards).asMap();
    }
    
    /**
     * The password and new-email checks run first, then the annotation checks with restrictions
     * always active, because settings are never treated as new. With no old settings and a
     * matching wildcard, the second part adds a single general error, but the password and email
     * errors are kept.
     */
    @Override
    public ImmutableListMultimap<String, ValidationError> validate(final DBAccountSettings newSettings,
            final DBAccountSettings oldSettings) {
        final String[] wildCards = new String[] {"person.*"};
        final String generalFieldId = "person.*";
        final Map<String, I18nMessage> i18nMap = createI18nMap();
        final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
        result.putAll(validate(newSettings, i18nMap));
        result.putAll(validate(newSettings,
                oldSettings, 
                null, 
                i18nMap, 
                new I18nMessagesFactory(), 
                generalFieldId, 
                false, 
                wildCards));
        return result.build();
    }

    /**
     * Name settings always go through the restriction checks, with "person.*" as both the general
     * field id and the single wildcard.
     */
    @Override
    public Map<String, Collection<ValidationError>> validate(final PersonId userId, 
            final NameSettings newSettings,
            final NameSettings oldSettings) {
        final Map<String, I18nMessage> i18nMap = createI18nMap();
        final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
        result.putAll(validate(newSettings,
                oldSettings, 
                null, 
                i18nMap, 
                new I18nMessagesFactory(), 
                "person.*", 
                false, "person.*"));
        return result.build().asMap();
    }
    
    /**
     * Checks only the values the account form supplies: a new password is validated only when one
     * was entered, and a new email only when one was given.
     */
    private ImmutableListMultimap<String, ValidationError> validate(final DBAccountSettings newSettings, 
            final Map<String, I18nMessage> i18nMap) {
        final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
        final I18nMessagesFactory messageFactory = new I18nMessagesFactory();
        final ExceptionMessages exceptionMsgs = messageFactory.createProxy(ExceptionMessages.class);
        final ExceptionConstants exceptionConstants = messageFactory.createProxy(ExceptionConstants.class);
        final @Nullable String newPassword = newSettings.getNewPassword();
        if (newPassword != null) {
            validatePassword(newPassword, 
                messageFactory, 
                messageFactory.createProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.class), 
                result);
        }
        final @Nullable String newmail = newSettings.getNewmail();
        if (newmail != null) {
            // Syntax and the configured email pattern are checked independently, so a bad address
            // can collect both errors.
            if (!Verification.verifyEmail(newmail)) {
                addError("person.new.email", 
                    messageFactory.getMessage(exceptionMsgs.isInvalid(messageFactory.messageAsArgument(i18nMap.get("person.new.email")))),
                    result);
            }

            if (!_settings.getEmailPatternRegEx().matcher(newmail).matches()) {
                addError("person.new.email", 
                        messageFactory.getMessage(exceptionMsgs.illegalEmailShort(_settings.getEmailPattern())),
                        result);
            }
            // The uniqueness lookup is skipped when the address equals the stored email or the
            // pending new email of the same person. For example, re-submitting an already pending
            // address would otherwise find that person and be reported as a duplicate.
            final DBPerson dbPerson = _personService.getPersonByIdNotNull(newSettings.getPersonId());
            if (!StringUtils.equals(dbPerson.getEmail(), newmail) 
                && !StringUtils.equals(dbPerson.getNewmail(), newmail)) {
                final @Nullable DBPerson dup;
                // With tenant-scoped uniqueness the search is limited to the person's tenant;
                // otherwise any person with this email or pending email counts.
                if (_settings.isTenantScopedEmailUniquenessEnabled()) {
                    dup = _personService.getPersonByEmailOrNewmail(newmail, dbPerson.getTenantId());
                } else {
                    dup = _personService.getPersonByEmailOrNewmail(newmail);
                }
                if (dup != null) {
                    addError("person.new.email", 
                        messageFactory.getMessage(exceptionConstants.duplicateEmail()),
                        result);
                }
            }
        }
        return result.build();
    }
    
    /**
     * Shared annotation-driven validation. New objects skip all restriction checks; otherwise
     * restricted-field changes against the old object are reported before the length and mandatory
     * checks.
     */
    private <T> ImmutableListMultimap<String, ValidationError> validate(final T newObject, 
        final @Nullable T oldObject, 
        final @Nullable Integer listIndex,
        final Map<String, I18nMessage> i18nMap, 
        final I18nMessagesFactory i18nMessageFactory, 
        final String generalFieldId, 
        final boolean isNewPerson, 
        final String ... wildCards) {
        final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
        if (!isNewPerson) {
            // The restricted field ids and wildcards come from settings on every call, so
            // configuration changes take effect without a restart.
            final Collection<String> restrictedFields = _settings.getModificationRestrictedPersonFields();
            // When there is no old object and the whole object is restricted (field id null
            // matched against the wildcards), one general error is returned at once and the length
            // and mandatory checks are not run.
            if ((oldObject == null) 
                && (newObject != null) 
                && PersonUtil.isRestricted(null, restrictedFields, wildCards)) {
                final ExceptionMessages exceptionMsgs = i18nMessageFactory.createProxy(ExceptionMessages.class);
                final I18nMessage errorMsg = i18nMessageFactory.getMessage(
                        exceptionMsgs.yourAreNotAllowedToSaveThis(
                            i18nMessageFactory.messageAsArgument(i18nMap.get(generalFieldId))));
                return ImmutableListMultimap.of(generalFieldId, new ValidationError(errorMsg));
            }
            result.putAll(validateWritableFields(newObject, oldObject, i18nMap, i18nMessageFactory, listIndex, 
                        restrictedFields, wildCards));
        }
        // Length errors are keyed by the plain field id, as null is passed for the index here.
        result.putAll(validateFieldLength(newObject, i18nMap, null, i18nMessageFactory));
        result.putAll(validateMandatoryFields(newObject, i18nMap, i18nMessageFactory, listIndex));
        return result.build();
    }

    /**
     * Null or blank input never counts as an existing account. The lookup also matches a pending
     * new email, so an address another person is switching to is already taken.
     */
    @Override
    public boolean accountExists(final @Nullable String email, 
            final @Nullable TenantId tenantId) {
        if (email == null || StringUtil.isBlank(email)) {
            return false;
        }
        if (_settings.isTenantScopedEmailUniquenessEnabled()) {
            return _personService.getPersonByEmailOrNewmail(email, tenantId) != null;
        } 
        return _personService.getPersonByEmailOrNewmail(email) != null;
    }
    
    /**
     * Registration data is always treated as new, so restricted fields are not checked; the email,
     * password and terms checks come first, followed by length and mandatory checks.
     */
    @Override
    public ImmutableListMultimap<String, ValidationError> validateStaticRegistrationFields(
            final RegistrationModel registrationModel) {
        final String[] wildCards = new String[] {"person.*"};
        final String generalFieldId = "person.*";
        final Map<String, I18nMessage> i18nMap = createI18nMap();
        final I18nMessagesFactory messageFactory = new I18nMessagesFactory();
        final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
        result.putAll(validateEmailPasswordAndTerms(registrationModel, messageFactory, i18nMap));
        result.putAll(validate(registrationModel,
                null, 
                null, 
                i18nMap, 
                new I18nMessagesFactory(), 
                generalFieldId, 
                true, 
                wildCards));
        return result.build();
    }

    /**
     * Only email and password are checked: no terms, lengths or required fields.
     */
    @Override
    public ImmutableListMultimap<String, ValidationError> validateEmailAndPasswordOnly(
            final RegistrationModel registrationModel) {
        final Map<String, I18nMessage> i18nMap = createI18nMap();
        final I18nMessagesFactory messageFactory = new I18nMessagesFactory();
        final ExceptionConstants exceptionConstants = messageFactory.createProxy(ExceptionConstants.class);
        final ExceptionMessages exceptionMsgs = messageFactory.createProxy(ExceptionMessages.class);
        final com.ellebex.toro.common.shared.i18n.BasicConstants basicConstants =
                messageFactory.createProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.class);
        final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
        final @Nullable String email = registrationModel.getEmail();
        if (email != null) {
            validateRegistrationEmail(email.trim().toLowerCase(), registrationModel.getTenantId(), messageFactory, i18nMap,
                    exceptionMsgs, exceptionConstants, result);
        }
        validatePassword(registrationModel.getPassword(), messageFactory, basicConstants, result);
        return result.build();
    }

    private ImmutableListMultimap<String, ValidationError> validateEmailPasswordAndTerms(
            final RegistrationModel registration, final I18nMessagesFactory messageFactory, 
            final Map<String, I18nMessage> i18nMap) {
        final ImmutableListMultimap.Builder<String, ValidationError> result = ImmutableListMultimap.builder();
        final ExceptionMessages exceptionMsgs = messageFactory.createProxy(ExceptionMessages.class);
        final ExceptionConstants exceptionConstants = messageFactory.createProxy(ExceptionConstants.class);
        final com.ellebex.toro.common.shared.i18n.BasicConstants basicConstants =
                messageFactory.createProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.class);
        final @Nullable String email = registration.getEmail();
        if (email != null) {
            validateRegistrationEmail(email.trim().toLowerCase(), registration.getTenantId(), messageFactory, i18nMap,
                    exceptionMsgs, exceptionConstants, result);
        }
        validatePassword(registration.getPassword(), messageFactory, basicConstants, result);
        // The terms error appears only when acceptance is both missing and required by settings;
        // additional terms follow the same rule under their own field id.
        if (!registration.isTermsAccepted() && _settings.isTermsAcceptanceRequired()) {
            addError("person.terms", 
                messageFactory.getMessage(exceptionConstants.termsAcceptanceRequired()), result);
        }
        if (_settings.isAdditionalTermsAcceptanceRequired()) {
            if (!registration.isAdditionalTermsAccepted()) {
                addError("person.additionalTerms", 
                    messageFactory.getMessage(exceptionConstants.additionalTermsAcceptanceRequired()), result);
            }
        }
        return result.build();
    }

    /**
     * At most one email error is produced: invalid syntax stops further checks, an existing
     * account stops the pattern check, and the registration pattern is checked only when one is
     * configured.
     */
    private void validateRegistrationEmail(final String email, final TenantId tenantId,
            final I18nMessagesFactory messageFactory, final Map<String, I18nMessage> i18nMap,
            final ExceptionMessages exceptionMsgs, final ExceptionConstants exceptionConstants,
            final ImmutableListMultimap.Builder<String, ValidationError> result) {
        if (!Verification.verifyEmail(email)) {
            addError("person.email", 
                    messageFactory.getMessage(exceptionMsgs.isInvalid(messageFactory.messageAsArgument(i18nMap.get("person.email")))),
                    result);
        } else if (accountExists(email, tenantId)) {
            addError("person.email", 
                    messageFactory.getMessage(exceptionConstants.accountAlreadyExists()),
                    result);
        } else {
            final @Nullable Pattern emailPattern = _settings.getRegisterEmailPatternRegEx();
            if  (emailPattern != null) {
                if (!emailPattern.matcher(email).matches()) {
                    final @Nullable String emailFormat = _settings.getRegisterEmailPattern();
                    addError("person.email", 
                            messageFactory.getMessage(exceptionMsgs.illegalEmailShort(emailFormat)),
                            result);
                } 
            }
        }
    }

    /**
     * Builds a checklist for the user interface: three rule entries start as ERROR and are
     * switched to OK when no error with the same message key was reported.
     */
    @Override
    public List<ValidationResult> validatePassword(final String password) {
        final ImmutableListMultimap.Builder<String, ValidationError> errorsBuilder = ImmutableListMultimap.builder();
        final I18nMessagesFactory messageFactory = new I18nMessagesFactory();
        final com.ellebex.toro.common.shared.i18n.BasicConstants basicConstants =
                messageFactory.createProxy(com.ellebex.toro.common.shared.i18n.BasicConstants.class);
        
        final List<ValidationResult> result = new ArrayList<ValidationResult>();
        // Only these three rules are listed; the general "insecure" error is computed but has no
        // entry here.
        result.add(new ValidationResult(messageFactory.getMessage(basicConstants.passwdTooShort()), 
                ValidationResult.Status.ERROR));
        result.add(new ValidationResult(messageFactory.getMessage(basicConstants.passwdNoLetter()), 
                ValidationResult.Status.ERROR));
        result.add(new ValidationResult(messageFactory.getMessage(basicConstants.passwdOnlyLetters()), 
                ValidationResult.Status.ERROR));
        // If PasswordCheck.isSecure accepts the password, no errors are produced at all, so all
        // three entries become OK without the individual rules being checked.
        validatePassword(password, messageFactory, basicConstants, errorsBuilder);
        
        final ImmutableListMultimap<String, ValidationError> errors = errorsBuilder.build();
        final Collection<ValidationError> passwordErrors = errors.get("person.password");
        for (final ValidationResult r : result) {
            boolean contains = false;
            if (passwordErrors != null) {
                final Iterator<ValidationError> iterator = passwordErrors.iterator();
                while (iterator.hasNext() && !contains) {
                    final ValidationError error = iterator.next();
                    // Entries are matched by message key, not by the rendered text, so the
                    // comparison does not depend on the language.
                    if (error.getMessage() != null && r.getMessage() != null
                            && error.getMessage().getKey().equals(r.getMessage().getKey())) {
                        contains = true;
                    }
                }
            }
            if (!contains) {
                r.setStatus(ValidationResult.Status.OK);
            }
        }
        
        return result;
    }

    /**
     * The individual rules are checked only after isSecure has rejected the password; the general
     * insecure error always comes first, followed by one error for each failing rule, all under
     * "person.password".
     */
    private void validatePassword(final String password, 
            final I18nMessagesFactory messageFactory, 
            final com.ellebex.toro.common.shared.i18n.BasicConstants basicConstants,
            final ImmutableListMultimap.Builder<String, ValidationError> result) {        
        if (!_passwordCheck.isSecure(password)) {
            addError("person.password", messageFactory.getMessage(basicConstants.passwdInsecure()), result);
            if (!_passwordCheck.checkLength(password)) {
                addError("person.password", messageFactory.getMessage(basicConstants.passwdTooShort()), result);
            }
            if (!_passwordCheck.checkAlpha(password)) {
                addError("person.password", messageFactory.getMessage(basicConstants.passwdNoLetter()), result);
            }
            if (!_passwordCheck.checkAdditionalChar(password)) {
                addError("person.password", messageFactory.getMessage(basicConstants.passwdOnlyLetters()), result);    
            }
        }
    }

    /**
     * Returns the required static fields followed by the configured registration fields, keeping
     * this order. Hidden fields are removed from both parts, and a field present in both parts
     * appears twice.
     */
    @Override
    public ImmutableList<String> getRegistrationFields() {
        final ImmutableSet<String> hiddenFields = _settings.getHiddenPersonFields();
        return FluentIterable.from(RegistrationFieldUtil.REQUIRED_STATIC_FIELDS)
                             .append(_settings.getConfiguredRegisterPersonFields())
                             .filter(Predicates.not(Predicates.in(hiddenFields)))
                             .toList();
    }

    /**
     * Gives subclasses access to the injected person service.
     */
    protected PersonService getPersonService() {
        return _personService;
    }

    /**
     * Gives subclasses access to the injected settings.
     */
    protected Settings getSettings() {
        return _settings;
    }
}
