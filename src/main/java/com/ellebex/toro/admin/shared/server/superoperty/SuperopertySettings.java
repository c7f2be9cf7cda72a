/*
 * Exposes the platform's server-side settings as typed values, backed by properties registered in
 * a SuperopertyContainer. The constructor defines each property once. Each definition has a key
 * path, a converter class, a description and a string default, and the returned Property handle is
 * kept in a final field. Getters either hand that handle out unchanged or pass it through small
 * static helpers. The helpers cast the stored value to a boolean, int, long, String, enum or
 * immutable collection. No value is cached here, so every getter reads the handle's value at the
 * moment it is called.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.container.CollectionConverter;
import com.ellebex.superoperty.converter.BooleanConverter;
import com.ellebex.superoperty.converter.ListConverter;
import com.ellebex.superoperty.converter.LongConverter;
import com.ellebex.superoperty.converter.SimpleStringConverter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.server.util.RegExUtilServer;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.springframework.http.MediaType;
import org.springframework.http.MediaTypeFactory;

/**
 * All state lives in the final Property fields assigned by the constructor. No value is converted
 * while the object is built; conversion happens only inside the getters, each time one is called.
 */
public class SuperopertySettings implements Settings {

    /**
     * Key path prefixes. Keys are built by joining a prefix, "/" and a leaf name, so
     * PATH_REGISTRATION + "/terms acceptance required" becomes "Settings/Registration/terms
     * acceptance required". Editing a prefix moves every property built from it to a different
     * key.
     */
    private static final String PATH_LOGIN = "Settings/login";
    private static final String PATH_EMAIL_PATTERN = "Settings/EmailPattern";
    private static final String PATH_REGISTRATION = "Settings/Registration";
    private static final String PATH_PROFILE = "Settings/profile";
    private static final String PATH_CHAT = "Settings/Chat";
    private static final String PATH_WIKI = "Settings/Wiki";
    private static final String PATH_MOBILE = "Settings/mobile";
    private static final String PATH_DRIVE = "Settings/Drive";

    /**
     * PATH_FEATURE_TOGGLE is the prefix of nine boolean switches, from the new notification center
     * to subdomains. Some of them are exposed as booleans and some only as raw Property handles.
     */
    private static final String PATH_DATA_RETENTION = "Settings/Data Retention";
    private static final String PATH_FEATURE_TOGGLE = "Settings/Feature Toggle";
    private static final String PATH_NOTIFICATION = "Settings/Notification";

    private static final String PATH_NEWS = "Settings/News";

    /**
     * Each field holds the handle returned by defineFinalProperty. Java requires every final field
     * to be assigned exactly once in the constructor. Adding a setting therefore needs both a
     * field here and a definition call there, or the class does not compile.
     */
    private final Property _emailEnabled;
    private final Property _defaultTimeZone;
    private final Property _registerEmailPattern;
    private final Property _defaultSiteTitle;
    private final Property _importPersonsEnabled;
    private final Property _importUserGroupsEnabled;
    private final Property _importQueueCronJobExpression;
    private final Property _failedImportResultRecipient;
    private final Property _importDefaultStaticRoles;
    private final Property _migrationBatchSize;
    private final Property _deactivateNotImportedUsersEnabled;
    private final Property _deactivateNotImportedUsersAfterDays;
    private final Property _deactivateNotImportedUsersCronJobExpression;
    private final Property _termsAcceptanceRequired;
    private final Property _additionalTermsAcceptanceRequired;
    private final Property _activationViaOptInEnabled;
    private final Property _isClientLoggingEnable;
    private final Property _defaultLanguage;
    private final Property _favIcon;

    /**
     * The two person-field lists are read differently. The restricted fields go through asList,
     * which keeps order and repeats. The hidden fields go through asSet, which drops repeats.
     */
    private final Property _modificationRestrictedPersonFields;
    private final Property _hiddenPersonFields;

    // LOGIN
    private final Property _isPasswordResetEnabled;

    /**
     * The chat and wiki cleanup values use SimpleStringConverter, although their defaults are day
     * counts such as "90" and "-1". Their getters return the Property itself, so turning the text
     * into a number is left to the caller.
     */
    private final Property _newChatMessagesEmailSenderCronExpr;
    private final Property _cleanupChatsAfter;
    private final Property _cleanupWikiAfter;
    private final Property _mailReceivingRolesWhenProfileBlockedList;
    private final Property _csvExportColumns;

    // REGISTRATION
    private final Property _registerPersonFields;
    private final Property _blockUserAfterRegistration;

    /**
     * The minimum time is parsed by LongConverter but read through asInt, so it is narrowed to int
     * on every read.
     */
    private final Property _dataRetentionMinimumTime;
    private final Property _dataRetentionDeleteTaskCronExpr;

    private final Property _sendPasswordResetCodeMailAfterRegistration;

    // Drive
    private final Property _driveUploadMaxFileSize;
    /**
     * Upload size and allowed MIME types are kept as plain strings such as "250MB" or "". Their
     * getters return the Property, and callers interpret the text.
     */
    private final Property _driveUploadAllowedMimeTypes;
    private final Property _historyCompactorCron;

    private final Property _deviceLockRequired;
    private final Property _notificationMailCron;

    /**
     * Two of these switches, _aiAssistantAllowed and _isBrowserHistoryEnabled, are offered both as
     * a raw Property and as a boolean through asBoolean. Several others are offered only as the
     * Property.
     */
    private final Property _isAdaSSOConfigEnabled;
    private final Property _isUserImpersonationEnabled;
    private final Property _driveDeletionDelay;
    private final Property _newsDeletionDelay;
    private final Property _isScimEnabled;
    private final Property _isNewNotificationCenterEnabled;
    private final Property _aiAssistantAllowed;
    private final Property _isPublicApiMenuEnabled;
    private final Property _isAntivirusEnabled;
    private final Property _isEventPartyFeatureEnabled;
    private final Property _isBrowserHistoryEnabled;
    private final Property _isMobileEditWikiArticleEnabled;
    private final Property _isTenantScopedEmailUniquenessEnabled;
    private final Property _isSubdomainsEnabled;
    /**
     * Unlike the other numeric settings, this one is read with longValue rather than asInt, so
     * large byte counts are not narrowed.
     */
    private final Property _imageMaxFileSize;

    /**
     * Every call passes the same five arguments: key path, converter class, a provider class name,
     * a description, and a default written as a string. The provider argument is null in every
     * call except the timezone definition. Booleans default to "true" or "false", numbers to digit
     * strings, and collections to comma-separated text.
     */
    public SuperopertySettings(final SuperopertyContainer container) {
        _emailEnabled = container.defineFinalProperty(
                "Settings/email enabled", // can not be changed
                BooleanConverter.class,
                null,
                "true, if the system should send emails (e.g. notification emails etc.)",
                "true" // no default values through code, all configs should go here!
                );

        // The only definition with a non-null provider: TimeZoneListProvider's class name, paired
        // with ListConverter. The default is the name() of TimeZone.GERMANY, a plain string.
        // getDefaultTimeZone maps it back to the constant through asEnum.
        _defaultTimeZone = container.defineFinalProperty(
                "Settings/Default Timezone", // can not be changed
                ListConverter.class,
                TimeZoneListProvider.class.getName(),
                "defines the default timezone of the platform",
                TimeZone.GERMANY.name() // no default values through code, all configs should go here!
                );
        // The default "*" is stored as text. It becomes a java.util.regex.Pattern only when
        // getRegisterEmailPatternRegEx or getEmailPatternRegEx runs.
        _registerEmailPattern = container.defineFinalProperty(
                "Settings/EmailPattern/register email pattern", // can not be changed
                SimpleStringConverter.class,
                null,
                "defines which email addresses are allowed to sign up. " +
                        "Use '*' and '?' as wildcards and ' ', ',' or ';'\n" +
                        "to separate emails. e.g. '*@company.example' or " +
                        "'*@*google.com, *@yahoo.com, jane.doe@mail.example'.\n" +
                        "Use '*' to allow every email or '' to allow no email.",
                        "*" // no default values through code, all configs should go here!
                );
        _defaultSiteTitle = container.defineFinalProperty(
                "Settings/Default Title", // can not be changed
                SimpleStringConverter.class,
                null,
                "The default title of platform",
                "Just Social" // no default values through code, all configs should go here!
                );

        _importPersonsEnabled = container.defineFinalProperty(
                "Settings/Migration/Import/import persons enabled", // can not be changed
                BooleanConverter.class,
                null,
                "Switch for enabling a data import of persons from external sources.",
                "false" // no default values through code, all configs should go here!
                );

        // The default is the empty string. asSet copies whatever collection the converter
        // produces, so the converter must give a non-null collection for "" or ImmutableSet.copyOf
        // throws a NullPointerException.
        _importDefaultStaticRoles = container.defineFinalProperty(
                "Settings/Migration/Import/person import default static roles", // can not be changed
                CollectionConverter.class,
                null,
                "Specifies a list of static roles that are used as default roles in static role imports. " +
                        "Example: INTERN.",
                "" // no default values through code, all configs should go here!
                );

        _importUserGroupsEnabled = container.defineFinalProperty(
                "Settings/Migration/Import/import user groups enabled", // can not be changed
                BooleanConverter.class,
                null,
                "Switch for enabling a data import of user groups from external sources.",
                "false" // no default values through code, all configs should go here!
                );
         // Kept under the import key path, but exposed only as the raw Property through
         // isScimEnabled.
         _isScimEnabled = container.defineFinalProperty(
                 "Settings/Migration/Import/scim enabled", // can not be changed
                 BooleanConverter.class,
                 null,
                 "Enables SCIM endpoints/configuration",
                 "false" // no default values through code, all configs should go here!
                 );
         // One of the few feature toggles that defaults to "true".
         _isNewNotificationCenterEnabled = container.defineFinalProperty(
                 PATH_FEATURE_TOGGLE + "/newNotificationCenter enabled", // can not be changed
                 BooleanConverter.class,
                 null,
                 "Enables the new Notification Center",
                 "true" // no default values through code, all configs should go here!
                 );

        // This key ends with a space, so any lookup of this setting by its key must include that
        // trailing space. The value is read back through getStringValue, not through asString.
        _importQueueCronJobExpression = container.defineFinalProperty(
                "Settings/Migration/Import/import queue cron job expression ", // can not be changed
                SimpleStringConverter.class,
                null,
                "The cron job expresssion for the import queue. The format is" +
                        " <sec.> <min.> <hour> <day of month> <month> <day of week>." +
                        " The default is \"0 30 6 * * ?\" which is every day, 6:30 in the" +
                        " morning." +
                        "An empty value will import never",
                        "0 30 6 * * ?" // no default values through code, all configs should go here!
                );

        _failedImportResultRecipient = container.defineFinalProperty(
                "Settings/Migration/Import/failed import result recipient", // can not be changed
                SimpleStringConverter.class,
                null,
                "E-Mail address of the user that should be notified should the import fail.",
                "" // no default values through code, all configs should go here!
                );

        // LongConverter parses "1000", and getMigrationBatchSize narrows it with asInt, giving
        // 1000.
        _migrationBatchSize = container.defineFinalProperty(
                "Settings/Migration/migration batch size", // can not be changed
                LongConverter.class,
                null,
                "The batch size for fetching persons for the  export and import",
                "1000" // no default values through code, all configs should go here!
                );
        // Only the switch is defined here. The day count and cron expression below are separate
        // properties with their own getters.
        _deactivateNotImportedUsersEnabled = container.defineFinalProperty(
                "Settings/Migration/Import/deactivate not imported users enabled", // can not be changed
                BooleanConverter.class,
                null,
                "Should users that have not been imported for a specific time (see \"deactivate not imported users after days\")" +
                        " be deactivated?",
                        "false" // no default values through code, all configs should go here!
                        );
        // The default "30" reaches callers as the int 30 via asInt.
        _deactivateNotImportedUsersAfterDays = container.defineFinalProperty(
                "Settings/Migration/Import/deactivate not imported users after days", // can not be changed
                LongConverter.class,
                null,
                "The number of days after which users that are no longer imported should be deactivated.",
                "30" // no default values through code, all configs should go here!
                );
        _deactivateNotImportedUsersCronJobExpression = container.defineFinalProperty(
                "Settings/Migration/Import/deactivate not imported users cron", // can not be changed
                SimpleStringConverter.class,
                null,
                "The cron job expresssion for deactivating users that are no longer imported.\n" +
                        "The format is <sec.> <min.> <hour> <day of month> <month> <day of week>.\n" +
                        "The default is \"0 0 6 * * ?\" which is every day, 6 o'clock in the morning.\n" +
                        "An empty value will run never.\n",
                        "0 0 6 * * ?" // no default values through code, all configs should go here!
                );

        // The additional-terms and terms switches are independent booleans; neither definition
        // refers to the other.
        _additionalTermsAcceptanceRequired = container.defineFinalProperty(
                PATH_REGISTRATION + "/additional terms acceptance required", // can not be changed
                BooleanConverter.class,
                null,
                "Switch to make the acceptance of additional terms " +
                        "within the registration mandatory.",
                        "false" // no default values through code, all configs should go here!
                        );

        _termsAcceptanceRequired = container.defineFinalProperty(
                PATH_REGISTRATION + "/terms acceptance required", // can not be changed
                BooleanConverter.class,
                null,
                "Switch to make the acceptance terms within the registration mandatory.",
                "false" // no default values through code, all configs should go here!
                );

        // The default "false" is given without the usual trailing remark, but it is handled like
        // every other boolean default.
        _activationViaOptInEnabled = container.defineFinalProperty(
                PATH_REGISTRATION + "/activation via opt-in enabled", // can not be changed
                BooleanConverter.class,
                null,
                "Switch to enable the activation via opt-in for a new registered account. " +
                        "If set to true, the user" +
                        "must click on the link in the received activation email to activate his account after registration.",
                        "false"
                );

        _isClientLoggingEnable = container.defineFinalProperty(
                "Settings/client logging", // can not be changed
                BooleanConverter.class,
                null,
                "True, if you want get javascript logging on client side",
                "false" // no default values through code, all configs should go here!
                );

        // Read through getStringValue by defaultLanguage(), so the text "de" reaches callers
        // without the String cast used in asString.
        _defaultLanguage = container.defineFinalProperty(
                "Settings/default language", // can not be changed
                SimpleStringConverter.class,
                null,
                "The default language we used, if we got an unknown language",
                "de" // no default values through code, all configs should go here!
                );

        // getFavIconImageType derives a MIME type from this URL's file extension, so the extension
        // of the configured value decides the content type it reports.
        _favIcon = container.defineFinalProperty(
                "Settings/favIcon/url", // can not be changed
                SimpleStringConverter.class,
                null,
                "The Url of the favIcon",
                "/default-favicon.png"
                );

        // An empty default, read by asList. The same non-null precondition on the converted
        // collection applies here as for the static roles.
        _modificationRestrictedPersonFields =
                container.defineFinalProperty(
                        PATH_PROFILE + "/modificationRestrictedPersonFields", //can not be changed
                        CollectionConverter.class,
                        null,
                        "Contains the list of person fields that are not allowed to be modified by the user.\n" +
                                "as defined in de.braretix.onx.person.model.PersonFields.",
                                ""
                );

        // The two string literals are joined at compile time. The comma after
        // "person.current-country" is what separates it from "person.title", so it must stay when
        // the list is edited.
        _hiddenPersonFields =
                container.defineFinalProperty(
                        PATH_PROFILE + "/hiddenPersonFields", // can not be changed
                        CollectionConverter.class,
                        null,
                        "Contains a list of person fields that are not visible to users.",
                        "person.home-city,person.current-city,person.home-country,person.current-country,"
                        + "person.title,person.additionalTitle,person.timezone"
                );

        // Read through asBoolean, so if the value is missing or is not a Boolean, password reset
        // reads as disabled rather than throwing.
        _isPasswordResetEnabled =
                container.defineFinalProperty(
                        PATH_LOGIN + "/isPasswordResetEnabled", // can not be changed
                        BooleanConverter.class,
                        null,
                        "Set this property to true if password reset functionality is enabled.",
                        "true"
                );

        // The default is a single role name. getMailReceivingRolesWhenProfileBlockedList returns
        // it as an ImmutableList typed as List.
        _mailReceivingRolesWhenProfileBlockedList =
                container.defineFinalProperty(
                        PATH_PROFILE + "/mailReceiversWhenProfileIsSetBlocked",
                        CollectionConverter.class,
                        null,
                        "A list of role names. All persons who are in at least one of these roles will receive a notification email\n" +
                                "when an arbitrary person is set blocked.\n" +
                                "The role names to be entered must match the role names as stated in database table 'person_roles'.",
                                "SUPERADMIN"
                );

        // The cron text is stored as a string and returned as the raw Property; callers read and
        // schedule it themselves.
        _newChatMessagesEmailSenderCronExpr =
                container.defineFinalProperty(
                        PATH_CHAT + "/newChatMessagesEmailSenderCronExpr", // can not be changed
                        SimpleStringConverter.class,
                        null,
                        "The cron job expression for the unread chat message email sender (seconds minutes hours day_of_month month day_of_week)" +
                                "\n" +
                                "See also: " + "http://www.quartz-scheduler.org/documentation/quartz-1.8.6/tutorials/TutorialLesson06",
                                "0 0 7 * * ?" // no default values through code, all configs should go here!
                );
        _cleanupChatsAfter = container.defineFinalProperty(
                PATH_CHAT + "/cleanupChatsAfter", // can not be changed
                SimpleStringConverter.class,
                null,
                "Cleanup deleted Opticon Chats after x days",
                "90" // no default values through code, all configs should go here!
                );
        // The meaning of negative, zero and positive values is described only in the description
        // text. Nothing in this class checks or converts the value.
        _cleanupWikiAfter = container.defineFinalProperty(
                PATH_WIKI + "/cleanupWikiAfter", // can not be changed
                SimpleStringConverter.class,
                null,
                "Cleanup deleted Wiki Articles/Chapters/Wikis:\n" +
                        "negative values = disabled\n" +
                        "0 value = enabled and delete immediately\n" +
                        "positive values = enabled and delete after x days",
                        "-1" // no default values through code, all configs should go here!
                );

        // Read with asList, so the column order given here is the order callers iterate through
        // getCSVExportColumns.
        _csvExportColumns =
                container.defineFinalProperty(
                        "Settings/CSV export columns", // can not be changed
                        CollectionConverter.class,
                        null,
                        "Defines the list of fields that shall be exported into the CSV file that can be generated in the member settings of each entity",
                        "ENTITY_NAME,PERSON_ID,PERSON_FIRST_NAME,PERSON_LAST_NAME,BASIC.profileStatusLabel,PERSON_IS_ACTIVE,MEMBER_STATUS,email,tel,mobile,fax,room,building,street,plz,city"
                );

        // Read with asList, which keeps order; the description relies on that to let
        // administrators reorder the fields.
        _registerPersonFields =
                container.defineFinalProperty(
                        PATH_REGISTRATION + "/available person fields", // can not be changed
                        CollectionConverter.class,
                        null,
                        "A list of person fields, that the user may enter during the registration.\n" +
                                "The user may always enter the following fields. Those fields, however,\n" +
                                "may be included in the list below, to change their order.\n" +
                                "  person.firstname\n" +
                                "  person.lastname\n" +
                                "  person.birthday\n" +
                                "  person.email\n" +
                                "  person.password",
                                "person.firstname,person.lastname,person.email,person.password");

        // A plain boolean switch, exposed by isBlockUserAfterRegistrationEnabled.
        _blockUserAfterRegistration =
                container.defineFinalProperty(
                        PATH_REGISTRATION + "/block user after registration", // can not be changed
                        BooleanConverter.class,
                        null,
                        "Indicates whether newly registered users should be blocked. This is useful when " +
                                "users should get activated manually by an administrator.",
                                "false"
                );

        // 60 * 24 * 90L is computed as a long because of the L suffix: 60 × 24 = 1440, and 1440 ×
        // 90 = 129600. String.valueOf turns this into the default "129600", which asInt later
        // returns unchanged because it fits in an int.
        _dataRetentionMinimumTime =
                container.defineFinalProperty(
                        PATH_DATA_RETENTION + "/minimum time", // can not be changed
                        LongConverter.class,
                        null,
                        "Define the minimum time in minutes data should be kept in the shadow tables.\n" +
                                "To never store data in the shadow tables, i.e. to delete all data immediately, set the amount to 0.\n",
                                String.valueOf(60 * 24 * 90L) // no default values through code, all configs should go here!
                );
        // The value goes back to callers as the raw Property, unlike the notification cron below,
        // which also has a String getter.
        _dataRetentionDeleteTaskCronExpr =
                container.defineFinalProperty(
                        PATH_DATA_RETENTION + "/Delete task cron expression", // can not be changed
                        SimpleStringConverter.class,
                        null,
                        "The cron job expresssion for the task deleting old data from the shadow tables (seconds minutes hours day_of_month month day_of_week)" +
                                "\n" +
                                "See also: " + "http://www.quartz-scheduler.org/documentation/quartz-1.8.6/tutorials/TutorialLesson06",
                                "0 0 6 * * ?" // no default values through code, all configs should go here!
                );

        // Exposed twice: getNotificationMailCron casts the value with asString, and
        // getNotificationMailCronProperty returns the handle.
        _notificationMailCron =
                container.defineFinalProperty(
                        PATH_NOTIFICATION + "/mail cron", // can not be changed
                        SimpleStringConverter.class,
                        null,
                        "Cron expression to schedule job to send unread notifications by mail." +
                                "\n" +
                                "See also: " + "http://www.quartz-scheduler.org/documentation/quartz-1.8.6/tutorials/TutorialLesson06",
                                "0 0 7 * * ?" // no default values through code, all configs should go here!
                );

        _sendPasswordResetCodeMailAfterRegistration =
                container.defineFinalProperty(
                        PATH_REGISTRATION + "/send password reset code after registration", // can not be changed
                        BooleanConverter.class,
                        null,
                        "If set to true, an email containing a password reset code link will be sent after successful registration.",
                        "false"
                );

        // The default "250MB" is text. Nothing here parses it into bytes, and the description's
        // no-whitespace rule is not checked in this class.
        _driveUploadMaxFileSize =
                container.defineFinalProperty(
                        PATH_DRIVE + "/maximum upload file size", // can not be changed
                        SimpleStringConverter.class,
                        null,
                        "The maximum file size allowed for upload. Specify as data size, e.g. 1GB or 50MB. " +
                                "Please note that the value must NOT contain whitespace.",
                                "250MB"
                );

        // An empty default; the description gives it the meaning that every file type is allowed.
        _driveUploadAllowedMimeTypes =
                container.defineFinalProperty(
                        PATH_DRIVE + "/allowed mime-types for upload", // can not be changed
                        SimpleStringConverter.class,
                        null,
                        "The mime-types of files that are allowed for upload (e.g. image/*,video/* if only images and videos are allowed). " +
                                "default empty, to allow all files.",
                                ""
                );

        // The default cron runs weekly on Saturday. The closing parenthesis sits on the default's
        // line, but the call has the same five arguments as the others.
        _historyCompactorCron =
                container.defineFinalProperty(
                        PATH_DRIVE + "/drive history compactor cron", // can not be changed
                        SimpleStringConverter.class,
                        null,
                        "Cron expression to schedule job for compacting Drive history. " +
                                "Leave empty to deactivate.",
                                "0 0 5 * * SAT"); // no default values through code, all configs should go here!

        // Returned as a boolean by isDeviceLockRequired, defaulting to "true".
        _deviceLockRequired =
                container.defineFinalProperty(
                        PATH_MOBILE + "/require device lock to use app", // can not be changed
                        BooleanConverter.class,
                        null,
                        "Prevent usage of our mobile apps if there is no device lock enabled on the user's phone.",
                        "true"
                );

        // Defined with defineFinalProperty like the rest, although its key lacks the usual
        // trailing remark. It is exposed only as the raw Property.
        _isAdaSSOConfigEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/admin/sso config enabled",
                BooleanConverter.class,
                null,
                "toggle HOIC / SSO / OpenId Connect config in ada",
                "true");


        _isUserImpersonationEnabled = container.defineFinalProperty(
                PATH_LOGIN + "/user impersonation enabled",
                BooleanConverter.class,
                null,
                "When enabled, we can configure an oauth-client that will be allowed to issue JWTs " +
                        "for any non-admin user, effectively allowing to 'become' that user.",
                        "false");

        // The default "90d" is a string with a unit suffix. The news delay below uses the same
        // form, and both getters return the Property for callers to parse.
        _driveDeletionDelay = container.defineFinalProperty(
                PATH_DRIVE + "/deletionDelay",
                SimpleStringConverter.class,
                null,
                "Cleanup deleted Shares after configured time (default 90d)",
                "90d"
                );

        _newsDeletionDelay = container.defineFinalProperty(
                PATH_NEWS + "/deletionDelay",
                SimpleStringConverter.class,
                null,
                "Cleanup deleted News items after configured time (default 90d)",
                "90d"
                );

        _aiAssistantAllowed = container.defineFinalProperty(
                "Settings/allow ai assistant", // can not be changed
                BooleanConverter.class,
                null,
                "Activates an option in the Admin UI to connect an external AI service.",
                "false" // no default values through code, all configs should go here!
                );

        _isPublicApiMenuEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/admin/public api menu enabled", // can not be changed
                BooleanConverter.class,
                null,
                "Shows the Public API UI in ADA to add/edit/delete Public API clients",
                "false" // no default values through code, all configs should go here!
                );
        _isAntivirusEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/antivirus enabled", // can not be changed
                BooleanConverter.class,
                null,
                "Enables antivirus feature.",
                "false" // no default values through code, all configs should go here!
                );
        _isEventPartyFeatureEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/event participation enabled", // can not be changed
                BooleanConverter.class,
                null,
                "news feature development toggle: Separation of poll/participation for events",
                "false" // no default values through code, all configs should go here!
                );
        _isBrowserHistoryEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/browser history enabled", // can not be changed
                BooleanConverter.class,
                null,
                "enables the new basepath /just and activates real deeplinks instead of the Schweinegatter 🐷# ",
                "false" // no default values through code, all configs should go here!
                );
        _isMobileEditWikiArticleEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/mobile edit wiki article enabled", // can not be changed
                BooleanConverter.class,
                null,
                "Feature toggle for editing wiki articles in the mobile webclient ",
                "false" // no default values through code, all configs should go here!
                );
        _isTenantScopedEmailUniquenessEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/tenant scoped email uniqueness enabled", // can not be changed
                BooleanConverter.class,
                null,
                "When enabled, an email address must be unique within a tenant only, not on the whole platform.",
                "false" // no default values through code, all configs should go here!
                );
        _isSubdomainsEnabled = container.defineFinalProperty(
                PATH_FEATURE_TOGGLE + "/subdomains enabled", // can not be changed
                BooleanConverter.class,
                null,
                "When enabled, the links of a tenant point to the tenant's subdomain of the system domain.",
                "false" // no default values through code, all configs should go here!
                );
        // LongConverter parses the digit string. getImageMaxFileSize reads the value as a long so
        // that it is never narrowed.
        _imageMaxFileSize = container.defineFinalProperty(
                "Settings/Image/maximum image file size", // can not be changed
                LongConverter.class,
                null,
                "The maximum size in bytes of an uploaded image, e.g. a profile image.",
                "10485760" // no default values through code, all configs should go here!
                );
    }

    /**
     * Casts the stored value to Number and narrows it with intValue. A long outside the int range
     * wraps according to Java's narrowing rules. A null value throws a NullPointerException, and a
     * non-numeric value throws a ClassCastException.
     */
    private static int asInt(@Nonnull final Property property) {
        return ((Number) property.getValue()).intValue();
    }

    /**
     * A plain cast: a null value comes back as null, which is why the result is marked
     * CheckForNull. A non-String value throws a ClassCastException.
     */
    @CheckForNull
    private static String asString(@Nonnull final Property property) {
        return (String) property.getValue();
    }

    /**
     * Boolean.TRUE.equals returns false for null or for any non-Boolean value, so a missing
     * setting reads as false instead of throwing.
     */
    private static boolean asBoolean(@Nonnull final Property property) {
        return Boolean.TRUE.equals(property.getValue());
    }

    @Nonnull
    private static <T> ImmutableSet<T> asSet(@Nonnull final Property property) {
        // An unchecked cast. Because T is erased, the element types are not checked here, and a
        // mismatch shows up only where callers use the elements. copyOf throws on a null
        // collection or null elements. Repeated elements collapse to their first occurrence,
        // keeping the order in which they were first met.
        final Collection<T> collection = (Collection<T>) property.getValue();
        return ImmutableSet.copyOf(collection);
    }

    @Nonnull
    private static <T> ImmutableList<T> asList(@Nonnull final Property property) {
        // Unlike asSet, the copy keeps every element in order, repeats included. A null collection
        // or null element still makes copyOf throw.
        final Collection<T> collection = (Collection<T>) property.getValue();
        return ImmutableList.copyOf(collection);
    }

    @Override
    public String getDefaultSiteTitle() {
        // Returns null when the stored value is null, because asString passes null through.
        return asString(_defaultSiteTitle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmailEnabled() {
        return asBoolean(_emailEnabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Property getImportPersonsEnabledProperty() {
        // Returns the handle rather than a boolean. isImportPersonsEnabled below offers the
        // converted value of the same property.
        return _importPersonsEnabled;
    }

    @Override
    public TimeZone getDefaultTimeZone() {
        // Falls back to TimeZone.GERMANY when the stored value is null or does not name a
        // constant. See asEnum for each case.
        return asEnum(_defaultTimeZone, TimeZone.GERMANY);
    }

    @Override
    public String getRegisterEmailPattern() {
        return asString(_registerEmailPattern);
    }

    @Override
    public Pattern getRegisterEmailPatternRegEx() {
        // Builds a new Pattern from the current text on every call; nothing is cached. Frequent
        // callers pay for the conversion each time.
        return RegExUtilServer.wildcardsListToRegEx(getRegisterEmailPattern());
    }

    @Override
    public String getEmailPattern() {
        // An alias for getRegisterEmailPattern. Both pattern getters therefore work from the same
        // stored text.
        return getRegisterEmailPattern();
    }

    @Override
    public Pattern getEmailPatternRegEx() {
        return RegExUtilServer.wildcardsListToRegEx(getEmailPattern());
    }

    @Override
    public boolean isImportPersonsEnabled() {
        return asBoolean(_importPersonsEnabled);
    }

    @Override
    public ImmutableSet<String> getImportDefaultStaticRoles() {
        return asSet(_importDefaultStaticRoles);
    }

    @Override
    public boolean isImportUserGroupsEnabled() {
        return asBoolean(_importUserGroupsEnabled);
    }

    @Override
    public Property getImportUserGroupsEnabled() {
        return _importUserGroupsEnabled;
    }

    @Override
    public String getImportQueueCronJobExpression() {
        // Uses the Property's own getStringValue instead of the cast in asString. The Property
        // form of this setting is available from the next getter.
        return _importQueueCronJobExpression.getStringValue();
    }

    @Override
    public Property getImportQueueCronJobExpressionProperty() {
        return _importQueueCronJobExpression;
    }

    @Override
    public String getFailedImportResultRecipient() {
        // The default "" comes back as an empty string, not null, unless the stored value itself
        // is null.
        return asString(_failedImportResultRecipient);
    }

    @Override
    public boolean isAdditionalTermsAcceptanceRequired() {
        return asBoolean(_additionalTermsAcceptanceRequired);
    }

    @Override
    public boolean isActivationViaOptInEnabled() {
        return asBoolean(_activationViaOptInEnabled);
    }

    @Override
    public boolean isTermsAcceptanceRequired() {
        return asBoolean(_termsAcceptanceRequired);
    }

    @Override
    public boolean isClientLoggingEnable() {
        return asBoolean(_isClientLoggingEnable);
    }

    @Override
    public String defaultLanguage() {
        // Reads through getStringValue, like the import cron expression, rather than through
        // asString.
        return _defaultLanguage.getStringValue();
    }

    @Override
    public String getFavIconUrl() {
        return _favIcon.getStringValue();
    }

    /**
     * Strings.nullToEmpty keeps a null URL from reaching MediaTypeFactory. When there is no URL or
     * no known extension, the empty Optional falls through to orElse, giving "image/x-icon".
     */
    @Override
    public String getFavIconImageType() {
        // The MIME type follows the file name of the favicon URL, e.g. image/png for "/default-favicon.png".
        return MediaTypeFactory.getMediaType(Strings.nullToEmpty(getFavIconUrl())).map(MediaType::toString)
                .orElse("image/x-icon");
    }

    @Override
    public int getMigrationBatchSize() {
        // asInt narrows the long parsed by LongConverter. For the default, 1000 comes back as
        // 1000.
        return asInt(_migrationBatchSize);
    }

    @Override
    public boolean isDeactivateNotImportedUsersEnabled() {
        return asBoolean(_deactivateNotImportedUsersEnabled);
    }

    @Override
    public int getDeactivateNotImportedUsersAfterDays() {
        // The long parsed from "30" is narrowed to the int 30.
        return asInt(_deactivateNotImportedUsersAfterDays);
    }

    @Override
    public Property getDeactivateNotImportedUsersCronJobExpressionProperty() {
        return _deactivateNotImportedUsersCronJobExpression;
    }

    @Override
    public ImmutableList<String> getModificationRestrictedPersonFields() {
        // Returns a List in configured order. The hidden fields below come back as a Set instead.
        return asList(_modificationRestrictedPersonFields);
    }

    @Override
    public ImmutableSet<String> getHiddenPersonFields() {
        // Duplicates in the configured list are dropped. The first occurrence keeps its position.
        return asSet(_hiddenPersonFields);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isPasswordResetEnabled() {
        return asBoolean(_isPasswordResetEnabled);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getMailReceivingRolesWhenProfileBlockedList() {
        // Declared as List but backed by an ImmutableList, so callers that try to modify it get an
        // UnsupportedOperationException.
        return asList(_mailReceivingRolesWhenProfileBlockedList);
    }

    @Override
    public Property getNewChatMessagesEmailSenderCronExpr() {
        return _newChatMessagesEmailSenderCronExpr;
    }

    @Override
    public Property getCleanupChatsAfter() {
        return _cleanupChatsAfter;
    }

    @Override
    public Property getCleanupWikiAfter() {
        return _cleanupWikiAfter;
    }

    /**
     * Turns a stored value into an enum constant, tolerating null, an enum value and a name
     * string.
     */
    @Nonnull
    private static <E extends Enum<E>> E asEnum(
            final Property property, @Nonnull final E defaultValue) {
        // getDeclaringClass is used because getClass returns an anonymous subclass for constants
        // that have their own bodies, and Enum.valueOf would then not find the name.
        final Class<E> enumClz = defaultValue.getDeclaringClass();
        final Object result = property.getValue();
        // A value that is missing entirely yields the default with no lookup.
        if (result == null) {
            return defaultValue;
        }
        // If the container already holds an instance of the enum type, it is returned as is. The
        // isAssignableFrom check is what makes the unchecked cast hold.
        if (enumClz.isAssignableFrom(result.getClass())) {
            return (E) result;
        }
        // Otherwise the value is looked up by its string form: "GERMANY" yields TimeZone.GERMANY.
        // An unknown name throws an IllegalArgumentException and a null name a
        // NullPointerException. Both are caught below and turned into the default.
        try {
            return (Enum.valueOf(enumClz, property.getStringValue()));
        } catch (final RuntimeException e) {
            return defaultValue;
        }
    }

    @Override
    public Iterable<String> getCSVExportColumns() {
        // The ImmutableList is returned under the wider Iterable type, so callers can only
        // iterate, in configured order.
        return asList(_csvExportColumns);
    }

    @Override
    public ImmutableList<String> getConfiguredRegisterPersonFields() {
        // Order matters here: the list is returned exactly as configured, so administrators can
        // reorder the registration fields.
        return asList(_registerPersonFields);
    }

    @Override
    public boolean isBlockUserAfterRegistrationEnabled() {
        return asBoolean(_blockUserAfterRegistration);
    }

    @Override
    public boolean isDeviceLockRequired() {
        return asBoolean(_deviceLockRequired);
    }

    @Override
    public int getDataRetentionMinimumTime() {
        // Narrowed with asInt. The default of 129600 minutes fits easily, but a value above
        // Integer.MAX_VALUE would wrap.
        return asInt(_dataRetentionMinimumTime);
    }

    @Override
    public Property getDataRetentionDeleteTaskCronExpr() {
        return _dataRetentionDeleteTaskCronExpr;
    }

    @Override
    public boolean sendPasswordResetCodeMailAfterRegistration() {
        // Reads false for a missing or non-Boolean value, as every asBoolean getter does.
        return asBoolean(_sendPasswordResetCodeMailAfterRegistration);
    }

    @Override
    public Property driveUploadMaxFileSize() {
        return _driveUploadMaxFileSize;
    }

    @Override
    public Property driveUploadAllowedMimeTypes() {
        return _driveUploadAllowedMimeTypes;
    }

    @Override
    public Property getHistoryCompactorCron() {
        return _historyCompactorCron;
    }

    @Override
    public String getNotificationMailCron() {
        // Can return null if nothing is stored, because asString does not substitute a default.
        return asString(_notificationMailCron);
    }

    @Override
    public Property getNotificationMailCronProperty() {
        return _notificationMailCron;
    }

    @Override
    public Property getAdaSSOConfigEnabled() {
        return _isAdaSSOConfigEnabled;
    }

    @Override
    public boolean isUserImpersonationEnabled() {
        return asBoolean(_isUserImpersonationEnabled);
    }

    @Override
    public Property getNewsDeletionDelay() {
        return _newsDeletionDelay;
    }

    @Override
    public Property getDriveDeletionDelay() {
        return _driveDeletionDelay;
    }

    @Override
    public Property isScimEnabled() {
        // Despite its boolean-style name, returns the Property handle; callers convert the value
        // themselves.
        return _isScimEnabled;
    }

    @Override
    public boolean isNewNotificationCenterEnabled() {
        return asBoolean(_isNewNotificationCenterEnabled);
    }

    @Override
    public Property getAiAssistantAllowedProperty() {
        // This handle and isAiAssistantAllowed below read the same property. One returns the
        // handle, the other a boolean.
        return _aiAssistantAllowed;
    }

    @Override
    public boolean isAiAssistantAllowed() {
        return asBoolean(_aiAssistantAllowed);
    }

    @Override
    public Property getIsPublicApiMenuEnabled() {
        return _isPublicApiMenuEnabled;
    }

    /**
     * Like isScimEnabled, an is-named method that returns the Property rather than a boolean.
     */
    @Override
    public Property isAntivirusEnabled() {
        return _isAntivirusEnabled;
    }

    @Override
    public Property isEventPartyFeatureEnabled() {
        return _isEventPartyFeatureEnabled;
    }

    @Override
    public Property isBrowserHistoryEnabledProperty() {
        // Paired with isBrowserHistoryEnabled below; both read the same property.
        return _isBrowserHistoryEnabled;
    }

    @Override
    public boolean isBrowserHistoryEnabled() {
        return asBoolean(_isBrowserHistoryEnabled);
    }

    @Override
    public boolean isMobileEditWikiArticleEnabled() {
        return asBoolean(_isMobileEditWikiArticleEnabled);
    }

    @Override
    public boolean isTenantScopedEmailUniquenessEnabled() {
        return asBoolean(_isTenantScopedEmailUniquenessEnabled);
    }

    @Override
    public boolean isSubdomainsEnabled() {
        return asBoolean(_isSubdomainsEnabled);
    }

    @Override
    public long getImageMaxFileSize() {
        // Casts to Number and takes longValue directly, bypassing asInt. A null value throws a
        // NullPointerException.
        return ((Number) _imageMaxFileSize.getValue()).longValue();
    }

}
