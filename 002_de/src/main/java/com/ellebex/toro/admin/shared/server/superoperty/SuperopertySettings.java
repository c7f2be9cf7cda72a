/*
 * Builds a typed view of the platform settings on top of a SuperopertyContainer. The constructor
 * asks the container for one Property per setting, giving a path under "Settings/", a converter
 * class, an optional converter argument (an enum class name, a list provider class name or a
 * regular expression), a help text and a default in text form. Getters read a Property's current
 * value on each call and turn it into the type the Settings interface expects, using small static
 * helpers that supply fallbacks for null or unparsable values. Other getters return the Property
 * itself, so callers can read it later or attach change listeners.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.container.CollectionConverter;
import com.ellebex.superoperty.container.DateTimeConverter;
import com.ellebex.superoperty.container.EnumConverter;
import com.ellebex.superoperty.container.FilterTypeCollectionConverter;
import com.ellebex.superoperty.container.MenulinksConverter;
import com.ellebex.superoperty.converter.BooleanConverter;
import com.ellebex.superoperty.converter.ListConverter;
import com.ellebex.superoperty.converter.LongConverter;
import com.ellebex.superoperty.converter.RegexpCheckConverter;
import com.ellebex.superoperty.converter.SimpleStringConverter;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.business.superoperty.PeriodConverter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.server.util.RegExUtilServer;
import de.braretix.onx.container.server.shared.model.EntityPreviewAmount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.server.model.CustomMenuLinkDefinition;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.menu.shared.model.ExpandStatus;
import de.braretix.onx.menu.shared.model.MenuLinkLevel;
import de.braretix.onx.person.business.ShowBirthdayOption;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.workstream.shared.model.WorkstreamReadConfig;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Period;

/**
 * Implements Settings with one final Property field per configurable value, plus a few fixed
 * values. There are no setters, so the Property references stay fixed after construction while the
 * values they hold are read afresh by each getter.
 */
public class SuperopertySettings implements Settings {

    /**
     * Builds the pattern that the RegexpCheckConverter receives for the birthday setting by
     * joining each enum constant's toString with '|' and putting one extra '|' in front. For an
     * enum with constants A and B the result is "|A|B", so the empty string is the first
     * alternative, followed by every constant.
     */
    private static String regexForEnum(@Nonnull Class<? extends Enum<?>> enumClz) {
        return '|' + Joiner.on('|').join(enumClz.getEnumConstants());
    }

    private static final String PATH_STARTPAGE = "Settings/Startpage";
    private static final String PATH_LOGIN = "Settings/login";
    private static final String PATH_SEARCH = "Settings/Search";
    private static final String PATH_MENU = "Settings/Menu";
    private static final String PATH_EMAIL_PATTERN = "Settings/EmailPattern";
    private static final String PATH_REGISTRATION = "Settings/Registration";
    private static final String PATH_WORKSTREAM = "Settings/Workstream";
    private static final String PATH_BREADCRUMB = "Settings/Breadcrumb";
    private static final String PATH_PROFILE = "Settings/profile";
    private static final String PATH_CHAT = "Settings/Chat";
    private static final String PATH_WIKI = "Settings/Wiki";
    private static final String PATH_SUBSCRIPTIONS = "Settings/subscriptions";
    private static final String PATH_MOBILE = "Settings/mobile";
    private static final String PATH_RECOMMENDATION = "Settings/Recommendation";
    private static final String PATH_ADA = "Settings/Admin";
    private static final String PATH_DRIVE = "Settings/Drive";
    private static final String PATH_REST = "Settings/rest";
    private static final String PATH_ICONS = "Settings/Icons";
    private static final String PATH_DATA_RETENTION = "Settings/Data Retention";
    private static final String PATH_FEATURE_TOGGLE = "Settings/Feature Toggle";
    private static final String PATH_MAIL = "Settings/Mail";
    private static final String PATH_PIWIK = "Settings/Piwik";
    private static final String PATH_INVITATION = "Settings/Invitation";
    private static final String PATH_NOTIFICATION = "Settings/Notification";
    private static final String PATH_NEWS = "Settings/News";
    private static final String PATH_COOKIES = "Settings/Cookies";

    /**
     * Small-icon dimensions returned as-is by getImageIconSmallSizeX and getImageIconSmallSizeY.
     * The container does not hold them, so changing them needs a code change rather than a
     * settings change.
     */
    private static final int IMAGE_ICON_SMALL_SIZE_X = 16;
    private static final int IMAGE_ICON_SMALL_SIZE_Y = 16;

    /**
     * Each Property field is assigned exactly once in the constructor, which Java requires of
     * final fields. A new setting therefore needs both a field here and a defineFinalProperty call
     * there. Getters call getValue every time and keep no copy, so each read reflects whatever the
     * Property holds at that moment.
     */
    private final Property _workstreamAggregateTimeLimit;
    private final Property _clientPollingInterval;
    private final Property _smtpServer;
    private final Property _smtpUsername;
    private final Property _smtpPassword;
    private final Property _smtpSender;
    private final Property _enableTls;
    private final Property _emailEnabled;
    private final Property _listUnsubscribeUrls;
    private final Property _smtpPort;
    private final Property _defaultTimeZone;
    private final Property _isProfileImageLegalAgreementRequired;
    private final Property _searchIndexFetchSize;
    private final Property _searchIndexQueueMaxminutesInProcess;
    private final Property _learnToRankEnabled;
    private final Property _learnToRankReRankDocCount;
    private final Property _indexPath;
    private final Property _searchSuggestQueryFields;
    private final Property _myContentTeaserCount;
    private final Property _pageMenuLinks;
    private final Property _showIcons;
    private final Property _mobileTrackingEnabled;
    private final Property _registerEmailPattern;
    private final Property _emailBlacklist;
    private final Property _inviteEmailMaxMessageLength;
    private final Property _defaultSiteTitle;
    private final Property _systemMinDateYear;
    private final Property _systemMaxDateYear;
    private final Property _importPersonsEnabled;
    private final Property _importUserGroupsEnabled;
    private final Property _importQueueCronJobExpression;
    private final Property _failedImportResultRecipient;
    private final Property _importPassiveSubscriptionDefaultEntityIds;
    private final Property _importRecommendedSubscriptionDefaultEntityIds;
    private final Property _importMembershipDefaultEntityIds;
    private final Property _importDefaultStaticRoles;
    private final Property _migrationLdapExportCronJobExpression;
    private final Property _migrationBatchSize;
    private final Property _deactivateNotImportedUsersEnabled;
    private final Property _deactivateNotImportedUsersAfterDays;
    private final Property _termsAcceptanceRequired;
    private final Property _additionalTermsAcceptanceRequired;
    private final Property _activationViaOptInEnabled;
    private final Property _defaultEntityId;
    private final Property _registrationAutoJoinEntityIds;
    private final Property _activeFilterTypes;
    private final Property _collapseToRestrictingFilters;
    private final Property _alwaysShowSearchContextFilter;
    private final Property _googleAnalyticsAccount;
    private final Property _registrationAutoJoinForParentEntitiesEnabled;
    private final Property _isClientLoggingEnable;
    private final Property _defaultLanguage;
    private final Property _favIcon;
    private final Property _searchContextShown;
    private final Property _showFooterPageTermsInSameWindow;
    private final Property _showFooterPageDataProtectionInSameWindow;
    private final Property _showFooterPageHelpInSameWindow;
    private final Property _showFooterPageImprintInSameWindow;
    private final Property _showFooterPagePressInSameWindow;
    private final Property _showFooterPageAboutInSametWindow;
    private final Property _showFooterPageArticleOfAssociationInSameWindow;
    private final Property _displayEntityTypeInBreadCrumbs;
    private final Property _modificationRestrictedPersonFields;
    private final Property _hiddenPersonFields;
    private final Property _newProfilesEnabled;
    private final Property _newAccountSettingsEnabled;
    private final Property _isPasswordResetEnabled;
    private final Property _adfsEnabled;
    private final Property _defaultPowerBarOption;
    private final Property _newChatMessagesEmailSenderCronExpr;
    private final Property _cleanupChatsAfter;
    private final Property _cleanupWikiAfter;
    private final Property _ordinaryUsersMayInviteMembers;
    private final Property _ordinaryUsersMayRecommendToMembers;
    private final Property _personIdForAdminTransfer;
    private final Property _mailReceivingRolesWhenProfileBlockedList;
    private final Property _inheritedSubscriptionForMembersOnJoin;
    private final Property _inheritedSubscriptionForAdminsOnJoin;
    private final Property _inheritedSubscriptionForMembersOnEntityUpdate;
    private final Property _inheritedSubscriptionForAdminsOnEntityUpdate;
    private final Property _showBirthdaysOnStartPage;
    private final Property _csvExportColumns;
    private final Property _registerPersonFields;
    private final Property _blockUserAfterRegistration;
    private final Property _workstreamReadPollingConfig;
    private final Property _workstreamReadMinDate;
    private final Property _workstreamReadPollRatio;
    private final Property _dataRetentionMinimumTime;
    private final Property _dataRetentionDeleteTaskCronExpr;
    private final Property _entityPreviewAmount;
    private final Property _sendPasswordResetCodeMailAfterRegistration;
    private final Property _drivePublicLinksEnabled;
    private final Property _driveDocumentMigrationDate;
    private final Property _driveUploadMaxFileSize;
    private final Property _driveUploadAllowedMimeTypes;
    private final Property _historyCompactorCron;
    private final Property _piwikUrl;
    private final Property _piwikSiteId;
    private final Property _piwikTokenAuth;
    private final Property _deviceLockRequired;
    private final Property _mobileSupportedLegacyEntityTypes;
    private final Property _entityTypesToAddUsersAsMembersOnRecommendationTask;
    private final Property _notificationMailCron;
    private final Property _isListAppEnabled;
    private final Property _isPageAppEnabled;
    private final Property _isAdaSSOConfigEnabled;
    private final Property _isTenantTrackingEnabled;
    private final Property _isUserImpersonationEnabled;
    private final Property _driveDeletionDelay;
    private final Property _newsDeletionDelay;
    private final Property _isCookieBannerEnabled;
    private final Property _isScimEnabled;

    /**
     * Obtains every Property from the container through defineFinalProperty, passing path,
     * converter class, converter argument, help text and default text. The second-to-last argument
     * is shown to administrators, and the last is parsed by the converter named in the second
     * argument. The order of the calls has no effect on the getters, because each getter reads
     * only its own field.
     */
    public SuperopertySettings(final SuperopertyContainer container) {

        // Uses EnumConverter, whose extra argument is the enum's class name. The default is the
        // ENABLED constant's name. getWorkstreamReadConfig still falls back to DISABLED when the
        // stored value is null.
        this._workstreamReadPollingConfig = container.defineFinalProperty("Settings/Workstream/Workstream read polling config",
                                                                           EnumConverter.class,
                                                                           WorkstreamReadConfig.class.getName(),
                                                                           "Configure if clients shall actively poll for unread workstream entries, mark entities as unread in the UI only or if it is completely disabled. Consider setting \"Workstream read min date\" to current date, when enabling this from complete disabled state.",
                                                                           WorkstreamReadConfig.ENABLED.name());

        // The ratio is stored through LongConverter and read back with asInt. The default "1"
        // becomes 1, so every poll event counts as a workstream read poll.
        this._workstreamReadPollRatio = container.defineFinalProperty("Settings/Workstream/Workstream read poll ratio",
                                                                       LongConverter.class,
                                                                       null,
                                                                       "This ratio defines how many poll events are needed for a workstream read poll.",
                                                                       "1");

        // The default is not a fixed literal. A fresh DateTimeConverter turns the current time
        // into text when the constructor runs, so each instance built without a stored value uses
        // its own construction instant as the lower bound for unread messages.
        this._workstreamReadMinDate = container.defineFinalProperty("Settings/Workstream/Workstream read min date",
                                                                     DateTimeConverter.class,
                                                                     null,
                                                                     "This is the lower bound for workstream messages which are shown as unread. Change this value to current date, if you turn polling on or if you want to test.",
                                                                     new DateTimeConverter().convertFromObject(new DateTime()));

        // The period text defaults to "12h". getWorkstreamAggregateTimeLimit turns the resulting
        // Period into a Duration; 12 hours becomes 43,200,000 milliseconds.
        this._workstreamAggregateTimeLimit = container.defineFinalProperty("Settings/Workstream/Workstream aggregate time limit",
                                                                            PeriodConverter.class,
                                                                            null,
                                                                            "Do not aggregate workstream messages when more than the specified period has passed between creation of the two message.",
                                                                            "12h");

        // Stored as a long and narrowed by asInt. With the default "60", getClientPollingInterval
        // returns 60, and per the help text a value of 0 turns polling off. The Property is also
        // exposed for callers that need to watch it.
        this._clientPollingInterval = container.defineFinalProperty("Settings/Client polling interval",
                                                                     LongConverter.class,
                                                                     null,
                                                                     "The interval for polling from the client (in seconds). An interval of 0 deactivates the polling completely.",
                                                                     "60");

        // The SMTP host defaults to the loopback address, so mail goes to a relay on the same
        // machine until an administrator sets another host.
        this._smtpServer = container.defineFinalProperty("Settings/SMTP Server",
                                                          SimpleStringConverter.class,
                                                          null,
                                                          "The SMTP server to be used for sending mail",
                                                          "127.0.0.1");

        // The port is stored by LongConverter. getSmtpPort returns it through Long.class.cast
        // instead of asInt, so callers get a boxed Long, which is null when no value is held.
        this._smtpPort = container.defineFinalProperty("Settings/SMTP Port",
                                                        LongConverter.class,
                                                        null,
                                                        "The SMTP PORT to be used for sending mail",
                                                        "25");

        // An empty string is the default. getSmtpUsername returns the text exactly as stored, and
        // the help text says an empty value means no SMTP authentication.
        this._smtpUsername = container.defineFinalProperty("Settings/SMTP Username",
                                                            SimpleStringConverter.class,
                                                            null,
                                                            "The username for the SMTP server. Leave empty for no authorization",
                                                            "");

        // The password defaults to empty text, and getSmtpPassword returns whatever text is stored
        // without any transformation.
        this._smtpPassword = container.defineFinalProperty("Settings/SMTP Password",
                                                            SimpleStringConverter.class,
                                                            null,
                                                            "The password for the SMTP server",
                                                            "");

        // The sender text fills the mail "From" field as given, with an optional display name
        // before the bracketed address, and getSmtpSender passes it through unchanged.
        this._smtpSender = container.defineFinalProperty("Settings/SMTP Sender",
                                                          SimpleStringConverter.class,
                                                          null,
                                                          "The email address that appears in the \"From\" field",
                                                          "Acme Portal <no-reply@portal.example>");

        // BooleanConverter turns the text "false" into a Boolean. isEnableTls reads it through
        // asBoolean, so a missing value also means no TLS.
        this._enableTls = container.defineFinalProperty("Settings/enableTls",
                                                         BooleanConverter.class,
                                                         null,
                                                         "enableTls",
                                                         "false");

        // This is the global mail switch, defaulting to "true". isEmailEnabled returns false only
        // when the stored value is not Boolean.TRUE.
        this._emailEnabled = container.defineFinalProperty("Settings/email enabled",
                                                         BooleanConverter.class,
                                                         null,
                                                         "true, if the system should send emails (e.g. notification emails etc.)",
                                                         "true");

        // CollectionConverter holds a list of URLs with one default entry. getListUnsubscribeUrls
        // copies it into an ImmutableSet, so repeated URLs appear once in the header list.
        this._listUnsubscribeUrls = container.defineFinalProperty("Settings/Mail/listUnsubscibeHeader",
                                                 CollectionConverter.class,
                                                 null,
                                                 "This List of URLs is appended to the E-Mail header to help bypassing spam filters. You can add multple URLs here, or make it empty.",
                                                 "https://support.portal.example/hc/de/articles/115003298865");

        // A boolean switch for requiring a legal agreement before profile images are used, off by
        // default and read through asBoolean.
        this._isProfileImageLegalAgreementRequired
            = container.defineFinalProperty("Settings/enableProfileImageLegalAgreement",
                                             BooleanConverter.class,
                                             null,
                                             "enableProfileImageLegalAgreement",
                                             "false");

        // The maximum number of entries fetched per indexing round, stored as a long and narrowed
        // to int by getSearchIndexFetchSize. The default is 1000.
        this._searchIndexFetchSize = container.defineFinalProperty("Settings/Search/max indexing fetch size",
                                                                    LongConverter.class,
                                                                    null,
                                                                    "Max fetch size of entries used during indexing solr",
                                                                    "1000");

        // The number of minutes an item may stay in process before the indexer retries it. The
        // default is 60, read through asInt.
        this._searchIndexQueueMaxminutesInProcess
            = container.defineFinalProperty("Settings/Search/max minutes in process",
                                             LongConverter.class,
                                             null,
                                             "Max time in minutes an item should be in process before the search indexer will retry to index this item",
                                             "60");

        // The default is ENABLED, but getLearnToRankEnabled passes DISABLED to asEnum. A missing
        // or unparsable stored value therefore turns the feature off rather than on.
        this._learnToRankEnabled = container.defineFinalProperty("Settings/Search/learn to rank enabled",
                                                                  EnumConverter.class,
                                                                  LearnToRankToggleValue.class.getName(),
                                                                  "Enable the learn to rank search feature. If enabled, user identifiable search tracking is also enabled.",
                                                                  LearnToRankToggleValue.ENABLED.name());

        // The number of top documents to re-rank, 1000 by default, read through asInt.
        this._learnToRankReRankDocCount
            = container.defineFinalProperty("Settings/Search/learn to rank re-rank document count",
                                             LongConverter.class,
                                             null,
                                             "Define the count of the top documents we want to re-rank during applying learn to rank.",
                                             "1000");

        // The path search toggle is off by default. The help text warns of a heavy performance
        // cost, so enabling it is a deliberate administrator choice.
        this._indexPath = container.defineFinalProperty("Settings/Search/index path",
                                                         BooleanConverter.class,
                                                         null,
                    "Enable the ability to search in the path (taxonomy) of elements. "
                        + "Activating this feature may severely impact performance (aka deadly sin)!",
                                                         "false");

        // Holds the raw query-fields string for typeahead searches as space-separated field names,
        // two by default. getSuggestSearchQueryFields returns it unparsed, so the text must
        // already be in the form the search query expects.
        this._searchSuggestQueryFields = container.defineFinalProperty("Settings/Search/suggest query fields",
                                                                        SimpleStringConverter.class,
                                                                        null,
                    "Defines the qf-Parameter of the solr search that is executed for typeahead searches in Acme Portal. "
                        + "Only change this value, if you know what you are doing.",
                                                                        "name name_substring");

        // The default is built in code rather than written as text. The static
        // MenulinksConverter.convertFromObject serialises two level-0, always-expanded link
        // definitions, each visible to "LOGGED_IN", using the link icon, a hash route and German
        // and English labels. getPageMenuLinks returns the parsed list in stored order.
        this._pageMenuLinks = container.defineFinalProperty("Settings/Menu/menu links",
                                                             MenulinksConverter.class,
                                                             null,
                                                             "A list of links which are shown in the upper part of the left navigation of the Page/News app.",
                                                             MenulinksConverter.convertFromObject(ImmutableList.of(
                new CustomMenuLinkDefinition(new MenuLinkLevel(0, ExpandStatus.ALWAYS_EXPANDED),
                                             ImmutableSet.of("LOGGED_IN"),
                                             IconType.LINK,
                                             "#/people/users",
                                             ImmutableMap.of("de", "Nutzer",
                                                             "en", "Users")),
                new CustomMenuLinkDefinition(new MenuLinkLevel(0, ExpandStatus.ALWAYS_EXPANDED),
                                             ImmutableSet.of("LOGGED_IN"),
                                             IconType.LINK,
                                             "#/people/groups",
                                             ImmutableMap.of("de", "Gruppen",
                                                             "en", "Groups"))
                )));

        // Whether first-level menu icons and origin-type icons are shown. Off by default and read
        // by showIcons through asBoolean.
        this._showIcons = container.defineFinalProperty("Settings/Icons/show icons",
                                                         BooleanConverter.class,
                                                         null,
                                                "Should Juco display first level menu icons and icons "
                                                    + "for the origin type in microblog header?",
                                                         "false");

        // The mobile tracking toggle is off by default. It is exposed both as a boolean and as the
        // Property itself, for callers that react to changes.
        this._mobileTrackingEnabled =
            container.defineFinalProperty("Settings/mobile/tracking enabled", BooleanConverter.class, null,
                                          "Toggle to en-/disable tracking in the mobile web page or app.", "false");

        // ListConverter takes the name of TimeZoneListProvider as its extra argument, and the
        // default is the GERMANY constant's name. getDefaultTimeZone parses the value with asEnum,
        // using GERMANY as the fallback too.
        this._defaultTimeZone = container.defineFinalProperty("Settings/Default Timezone",
                                                       ListConverter.class,
                                                       TimeZoneListProvider.class.getName(),
                                                       "defines the default timezone of the platform",
                                                       TimeZone.GERMANY.name());

        // The wildcard list of allowed registration addresses, defaulting to "*".
        // getRegisterEmailPatternRegEx and getEmailPatternRegEx both compile this same text.
        this._registerEmailPattern = container.defineFinalProperty("Settings/EmailPattern/register email pattern",
                                                               SimpleStringConverter.class,
                                                               null,
                                                               "defines which email addresses are allowed to sign up. "
                    + "Use '*' and '?' as wildcards and ' ', ',' or ';'\n"
                    + "to separate emails. e.g. '*@portal.example' or '*@*google.com, *@yahoo.com, jane.doe@company.example'.\n"
                    + "Use '*' to allow every email or '' to allow no email.",
                                                               "*");

        // The blacklist defaults to empty text. getEmailBlacklistPattern returns null for null or
        // empty text, so an empty blacklist yields no Pattern rather than one that matches
        // nothing.
        this._emailBlacklist = container.defineFinalProperty("Settings/EmailPattern/invite email blacklist",
                                                               SimpleStringConverter.class,
                                                               null,
                                                               "defines which email addresses are filtered out when sending external invites. "
                                                               + "Use '*' and '?' as wildcards and ' ', ',' or ';'\n"
                                                               + "to separate emails. e.g. '*@example.com' Use '' to disable the blacklist. ",
                                                               "");

        // The maximum invitation message length, 10000 by default, read through asInt. It is
        // separate from getMaxDirectMessageLength, which is a fixed 10000 that does not come from
        // the container.
        this._inviteEmailMaxMessageLength
            = container.defineFinalProperty("Settings/Invitation/invite email max message length",
                                             LongConverter.class,
                                             null,
                                             "The maximum number of characters in an invitation email. "
                                             + "Default is 10000, but should be much lower for open platforms like cloud.portal.example",
                                             "10000");


        // The platform title used when nothing more specific is set. getDefaultSiteTitle returns
        // it as stored text.
        this._defaultSiteTitle = container.defineFinalProperty("Settings/Default Title",
                                                                SimpleStringConverter.class,
                                                                null,
                                                                "The default title of platform",
                                                                "Acme Portal");

        // The lower year limit for date selection widgets, defaulting to 1950.
        // getSystemMinDateYear uses asInteger, so a missing value reaches callers as null instead
        // of causing an exception.
        this._systemMinDateYear = container.defineFinalProperty("Settings/min selectable system date Year",
                                                                 LongConverter.class,
                                                                 null,
                                                                 "The min. year we are accepted in the date time select Widgets.\n"
                                                                 + "These Widgets are use in appointments during creating and filtering.",
                                                                 "1950");

        // The upper year limit, defaulting to 2050 and read through asInteger like the lower
        // limit. The two values are not checked against each other here.
        this._systemMaxDateYear = container.defineFinalProperty("Settings/max selectable system date Year",
                                                                 LongConverter.class,
                                                                 null,
                                                                 "The max. year we are accepted in the date time select Widgets.\n"
                                                                 + "These Widgets are use in appointments during creating and filtering.",
                                                                 "2050");

        // The default is entity 1. getDefaultEntityId turns every negative value into null, so the
        // help text's -1 and any other negative number both mean no default entity.
        this._defaultEntityId = container.defineFinalProperty("Settings/Registration/Default Entity Id",
                                                               LongConverter.class,
                                                               null,
                                                               "Defines the default entity id for registration.\n"
                    + "A new registered user without an explicitly selected entity will become a member of this entity.\n"
                    + "If you don't want to define a default entity, use the id -1.",
                                                               "1");

        // Entries may be numeric ids or entity type names such as NETWORK.
        // getRegistrationAutoJoinEntityIds returns the raw strings as a set and leaves their
        // interpretation to callers.
        this._registrationAutoJoinEntityIds = container.defineFinalProperty("Settings/registration auto join entities",
                                                                           CollectionConverter.class,
                                                                           null,
                "Your can define entity id in this list. \n"
                    + "Users who will register a new account will automatically join \n"
                    + "the entities you have define here. If you want to automatically join to all entities of type network,\n"
                    + "enter NETWORK instead an entity id. Attion: only use the all NETWORK or other entity type options, "
                    + "if you are\n"
                    + "sure, that the amount of this entity type is not too big. Too much automatically invitation may cause\n"
                    + "performance issues. Available entity types are:\n"
                    + "NETWORK, GROUP, WIKI, APPOINTMENT, PUBLICATION",
                                                                           "");

        // FilterTypeCollectionConverter stores the comma-separated names, with three by default.
        // getActiveFilterTypes maps each name through FilterTypes.VALUE_OF_FUNCTION and drops
        // names that map to null. Listeners can be registered for changes through
        // registerActiveFilterTypesChangedListener.
        this._activeFilterTypes = container.defineFinalProperty("Settings/Search/active filter types",
                                                                 FilterTypeCollectionConverter.class,
                                                                 null,
                    "A comma separated list of filter types available for the search. The values defined here are always shown to the user in the filter box. \n"
                        + "Possible values are: \n"
                        + "ALL,PROFILES,DOCUMENTS,POST,WORKSTREAMS,CHATS,ENTITY_*.\n"
                        + "To include certain entity types in this list use the notation ENTITY_* and replace '*' with the entity name defined in the configuration file.",
                                                                 "ALL,PROFILES,DOCUMENTS");

        // Chooses whether "show less" collapses only the filters that do not restrict the result
        // (true) or all filters (false). Off by default.
        this._collapseToRestrictingFilters
            = container.defineFinalProperty("Settings/Search/collapse to restricting filters",
                                             BooleanConverter.class,
                                             null,
                    "If enabled the show less link in the search filter panel "
                        + "will collapse all unrestricting filters and show only filters which are limiting the result. "
                        + "If disabled collapse will hide all filters.",
                                             "false");

        // When true, both the personal and the entity search context filters are always shown. Off
        // by default and read through asBoolean.
        this._alwaysShowSearchContextFilter
            = container.defineFinalProperty("Settings/Search/always show search context filter",
                                             BooleanConverter.class,
                                             null,
                                             "If enabled: Always show my search context filter and the entity search context filter",
                                             "false");

        // The master switch for importing persons, off by default. It is exposed both as a boolean
        // and as a Property.
        this._importPersonsEnabled = container.defineFinalProperty("Settings/Migration/Import/import persons enabled",
                                                                    BooleanConverter.class,
                                                                    null,
                                                                    "Switch for enabling a data import of persons from external sources.",
                                                                    "false");

        // An empty default gives an empty set. getImportMembershipDefaultEntityIds parses each
        // stored string with EntityId.parse, so an entry parse turns into null is dropped silently
        // rather than failing the import.
        this._importMembershipDefaultEntityIds
            = container.defineFinalProperty("Settings/Migration/Import/person import membership default entity ids",
                                             CollectionConverter.class,
                                             null,
                                             "Specifies a list of entity ids that are used as defaultEntities in membership imports (if not explicitly deactivated in membership import). Example: 1,4711.",
                                             "");

        // Default entity ids for passive subscription imports. They are parsed like the membership
        // ids through asEntityIdSet, and the default is empty.
        this._importPassiveSubscriptionDefaultEntityIds
             = container.defineFinalProperty("Settings/Migration/Import/person import passive subscription default entity ids",
                                             CollectionConverter.class,
                                             null,
                                             "Specifies a list of entity ids that are used as defaultEntities in passive subsciption imports (if not explicitly deactivated in subscription import). Example: 1,4711.",
                                             "");

        // Default entity ids for recommended subscription imports. They go through the same
        // parsing and null-dropping as the other two id lists.
        this._importRecommendedSubscriptionDefaultEntityIds
             = container.defineFinalProperty("Settings/Migration/Import/person import recommended subscription default entity ids",
                                             CollectionConverter.class,
                                             null,
                                             "Specifies a list of entity ids that are used as defaultEntities in recommended subsciption imports (if not explicitly deactivated in subscription import). Example: 1,4711.",
                                             "");

        // Static role names are returned as plain strings, deduplicated by asSet, with no
        // conversion to a role type here.
        this._importDefaultStaticRoles
            = container.defineFinalProperty("Settings/Migration/Import/person import default static roles",
                                             CollectionConverter.class,
                                             null,
                                             "Specifies a list of static roles that are used as default roles in static role imports. Example: INTERN.",
                                             "");

        // The switch for importing user groups, off by default and read through asBoolean.
        this._importUserGroupsEnabled = container.defineFinalProperty("Settings/Migration/Import/import user groups enabled",
                                                                       BooleanConverter.class,
                                                                       null,
                                                                       "Switch for enabling a data import of user groups from external sources.",
                                                                       "false");

        // The SCIM toggle is off by default. isScimEnabled returns the Property itself rather than
        // a boolean, so callers read its value themselves.
        this._isScimEnabled = container.defineFinalProperty("Settings/Migration/Import/scim enabled",
                                                                BooleanConverter.class,
                                                                null,
                                                                "Enables SCIM endpoints/configuration",
                                                                "false");

        // The path text ends with a space and is passed to the container exactly as written. The
        // six-field default, seconds first, fires at 03:00:00 every day, and per the help text an
        // empty value disables the import.
        this._importQueueCronJobExpression
            = container.defineFinalProperty("Settings/Migration/Import/import queue cron job expression ",
                                             SimpleStringConverter.class,
                                             null,
                    "The cron job expresssion for the import queue. The format is <sec.> <min.> <hour> <day of month> <month> <day of week>. "
                        + "The default is \"0 0 3 * * ?\" which is every day, 3 o'clock in the morning.An empty value will import never",
                                             "0 0 3 * * ?");

        // The address notified when an import fails, empty by default.
        // getFailedImportResultRecipient returns it as stored, and no address check happens here.
        this._failedImportResultRecipient
            = container.defineFinalProperty("Settings/Migration/Import/failed import result recipient",
                                             SimpleStringConverter.class,
                                             null,
                                             "E-Mail address of the user that should be notified should the import fail.",
                                             "");

        // The page size used when fetching persons for export and import, 1000 by default,
        // narrowed to int by getMigrationBatchSize.
        this._migrationBatchSize = container.defineFinalProperty("Settings/Migration/migration batch size",
                                                                  LongConverter.class,
                                                                  null,
                                                                  "The batch size for fetching persons for the  export and import",
                                                                  "1000");

        // Together with the following day count, decides whether users missing from recent imports
        // are deactivated. Off by default.
        this._deactivateNotImportedUsersEnabled
            = container.defineFinalProperty("Settings/Migration/Import/deactivate not imported users enabled",
                                             BooleanConverter.class,
                                             null,
                                "Should users that have not been imported for a specific time "
                                    + "(see \"deactivate not imported users after days\") be deactivated?",
                                             "false");

        // The number of days without an import before a user is deactivated, 30 by default. It
        // only matters when the switch above is true.
        this._deactivateNotImportedUsersAfterDays
            = container.defineFinalProperty("Settings/Migration/Import/deactivate not imported users after days",
                                             LongConverter.class,
                                             null,
                                             "The number of days after which users that are no longer imported should be deactivated.",
                                             "30");

        // The path also ends with a space. The default "0 * 8-22 * * ?" fires at second 0 of every
        // minute from 08:00 through 22:59, every day, and an empty value disables the export.
        this._migrationLdapExportCronJobExpression
            = container.defineFinalProperty("Settings/Migration/Export/ldap export cron job expression ",
                                             SimpleStringConverter.class,
                                             null,
                                             "The cron job expression for the ldap export (s m h dom mon dow). Empty to disable.",
                                             "0 * 8-22 * * ?");

        // The analytics account id, empty by default. getGoogleAnalyticsAccount reads it through
        // getStringValue rather than through the asString cast.
        this._googleAnalyticsAccount
            = container.defineFinalProperty("Settings/google analytics account",
                                             SimpleStringConverter.class,
                                             null,
                                             "Enter your google analytics account here (e.g. 'UA-0000000-0')",
                                             "");

        // Makes accepting additional terms mandatory during registration, off by default.
        this._additionalTermsAcceptanceRequired
            = container.defineFinalProperty("Settings/Registration/additional terms acceptance required",
                                             BooleanConverter.class,
                                             null,
                                             "Switch to make the acceptance of additional terms within the registration mandatory.",
                                             "false");

        // Makes accepting the main terms mandatory during registration, off by default.
        this._termsAcceptanceRequired = container.defineFinalProperty("Settings/Registration/terms acceptance required",
                                                                       BooleanConverter.class,
                                                                       null,
                                                "Switch to make the acceptance terms within the registration mandatory.",
                                                                       "false");

        // When true, a new account is activated only after the user follows the emailed activation
        // link. Off by default.
        this._activationViaOptInEnabled
            = container.defineFinalProperty("Settings/Registration/activation via opt-in enabled",
                                             BooleanConverter.class,
                                             null,
                                             "Switch to enable the activation via opt-in for a new registered account. "
                                             + "If set to true, the user"
                                             + "must click on the link in the received activation email to activate "
                                             + "his account after registration.",
                                             "false");

        // Unlike most registration switches, this one defaults to "true", so users join parent
        // entities during registration unless it is turned off.
        this._registrationAutoJoinForParentEntitiesEnabled
            =  container.defineFinalProperty("Settings/Registration/registration auto join for parent entities enabled",
                                             BooleanConverter.class,
                                             null,
                                             "Switch to enable automatic join to parent entities during registration.",
                                             "true");

        // Enables logging on the browser side, off by default and read through
        // isClientLoggingEnable.
        this._isClientLoggingEnable = container.defineFinalProperty("Settings/client logging",
                                                                    BooleanConverter.class,
                                                                    null,
                                                                    "True, if you want get javascript logging on client side",
                                                                    "false");

        // The language code used when a requested language is unknown, "de" by default, returned
        // through getStringValue.
        this._defaultLanguage = container.defineFinalProperty("Settings/default language",
                                                                    SimpleStringConverter.class,
                                                                    null,
                                                                    "The default language we used, if we got an unknown language",
                                                                    "de");

        // The favicon location as a path relative to the server root by default, returned unparsed
        // through getStringValue.
        this._favIcon = container.defineFinalProperty("Settings/favIcon/url",
                                                      SimpleStringConverter.class,
                                                      null,
                                                      "The Url of the favIcon",
                                                      "/toro/www/favicon.png");

        // Whether the search page shows the search context, off by default and read by
        // getSearchContextShown through asBoolean.
        this._searchContextShown
            = container.defineFinalProperty("Settings/Search/show search context",
                                             BooleanConverter.class,
                                             null,
                                             "Show the search context on the search page?",
                                             "false");

        // The first of seven footer link switches, each defaulting to "true" so that the linked
        // page opens in the same browser window. Each has its own getter.
        this._showFooterPageTermsInSameWindow
            = container.defineFinalProperty("Settings/footer/show terms in same window",
                                             BooleanConverter.class,
                                             null,
                                             "True if you want to open the terms page in the same browser window.",
                                             "true");

        // The footer switch for the data protection page, defaulting to the same window.
        this._showFooterPageDataProtectionInSameWindow
            = container.defineFinalProperty("Settings/footer/show data protection in same window",
                                             BooleanConverter.class,
                                             null,
                                            "True if you want to open the data protection page in the same browser window.",
                                             "true");

        // The footer switch for the help page, defaulting to the same window.
        this._showFooterPageHelpInSameWindow
            = container.defineFinalProperty("Settings/footer/show help page in same window",
                                             BooleanConverter.class,
                                             null,
                                             "True if you want to open the help page in the same browser window.",
                                             "true");

        // The footer switch for the imprint page, defaulting to the same window.
        this._showFooterPageImprintInSameWindow
            = container.defineFinalProperty("Settings/footer/show imprint page in same window",
                                             BooleanConverter.class,
                                             null,
                                            "True if you want to open the imprint page in the same browser window.",
                                             "true");

        // The footer switch for the press page, defaulting to the same window.
        this._showFooterPagePressInSameWindow
            = container.defineFinalProperty("Settings/footer/show press page in same window",
                                             BooleanConverter.class,
                                             null,
                                             "True if you want to open the press page in the same browser window.",
                                             "true");

        // The footer switch for the about page. isShowFooterPageAboutInSameWindow reads this
        // field.
        this._showFooterPageAboutInSametWindow
            = container.defineFinalProperty("Settings/footer/show about page in same window",
                                             BooleanConverter.class,
                                             null,
                                             "True if you want to open the about page in the same browser window.",
                                             "true");

        // The footer switch for the article of association page, the last of the seven, also
        // defaulting to the same window.
        this._showFooterPageArticleOfAssociationInSameWindow
            = container.defineFinalProperty("Settings/footer/show article of association page in same window",
                                             BooleanConverter.class,
                                             null,
                                             "True if you want to open the article of association page "
                                             + "in the same browser window.",
                                             "true");

        // Adds the entity type to the breadcrumbs on entity pages when true. Off by default.
        this._displayEntityTypeInBreadCrumbs = container.defineFinalProperty("Settings/Breadcrumb/display entity type in breadcrumbs",
                                                                BooleanConverter.class,
                                                                null,
                                                                "True if you want to display the entity type in the breadcrumbs of entities pages",
                                                                "false");

        // getModificationRestrictedPersonFields reads the stored field names through asList, so
        // their order and any repeats are kept. The default is empty, so all fields can be edited.
        this._modificationRestrictedPersonFields = container.defineFinalProperty("Settings/profile/modificationRestrictedPersonFields",
                                                CollectionConverter.class,
                                                null,
                                                "Contains the list of person fields that are not allowed to be modified by the user.\n"
                                                + "as defined in de.braretix.onx.person.model.PersonFields.",
                                                "");

        // The default hides eight location, title, timezone and birthday fields.
        // getHiddenPersonFields returns them as a set, so order is not meaningful to callers.
        this._hiddenPersonFields = container.defineFinalProperty("Settings/profile/hiddenPersonFields",
                                                CollectionConverter.class,
                                                null,
                                                "Contains a list of person fields that are not visible to users.",
                                                  "person.home-city,person.current-city,person.home-country,person.current-country,person.title,person.additionalTitle,person.timezone,person.birthday");

        // A feature toggle for the newer profile frontend, on by default.
        this._newProfilesEnabled = container.defineFinalProperty("Settings/Feature Toggle/people/new profiles enabled",
                BooleanConverter.class,
                null,
                "Does not need GWT for profiles anymore and uses the new profile frontend in the People App.",
                "true");

        // A feature toggle for the newer account settings page, off by default.
        this._newAccountSettingsEnabled = container.defineFinalProperty("Settings/Feature Toggle/people/new account settings page enabled",
                                                                        BooleanConverter.class,
                                                                        null,
                                                                        "Does not need GWT for account settings anymore and uses the new profile "
                                                                            + "frontend in the People App.",
                                                                        "false");

        // Whether users can reset their password, on by default and read through asBoolean.
        this._isPasswordResetEnabled = container.defineFinalProperty("Settings/login/isPasswordResetEnabled",
                                                                     BooleanConverter.class,
                                                                     null,
                                                                "Set this property to true if password reset functionality is enabled.",
                                                                     "true");

        // Single sign-on switch, off by default. Both getAdfsEnabledProperty and
        // isAdfsEnabledProperty return this same Property.
        this._adfsEnabled = container.defineFinalProperty("Settings/login/ADFS enabled",
                                                                     BooleanConverter.class,
                                                                     null,
                                                                     "Set this property to true, to enable ADFS SSO",
                                                                     "false");

        // The initial power bar state for profiles, false by default, returned by
        // defaultPowerBarOption.
        this._defaultPowerBarOption = container.defineFinalProperty("Settings/profile/defaultPowerBarOption",
                                                                     BooleanConverter.class,
                                                                     null,
                                                                     "defines the default setting of the powerbar",
                                                                     "false");

        // When false, only entity admins and the super-admin may invite all members of an entity
        // into another. The default true lets every member do so.
        this._ordinaryUsersMayInviteMembers
            = container.defineFinalProperty("Settings/ordinary users may invite members",
                                             BooleanConverter.class,
                                             null,
                    "Indicates whether non-admins of an entity may invite all the members of that entity into another entity. "
                        + "If false then only admins and the super-admin may do this.",
                                             "true");

        // Stored as a long with the default -1. getPersonIdForAdminTransfer returns null for
        // exactly -1, and returns a PersonId for every other stored value.
        this._personIdForAdminTransfer = container.defineFinalProperty("Settings/profile/personIdForAdminTransfer",
                                                                LongConverter.class,
                                                                null,
                                                                "The id of the person to transfer the admin rights to "
                                                                  + "when deleting a person with admin rights.\n"
                                                                  + "If = -1 no transfer will be performed.",
                                                                "-1");

        // Role names whose holders are notified when a person is blocked, defaulting to the single
        // role SUPERADMIN. The getter keeps order and repeats through asList.
        this._mailReceivingRolesWhenProfileBlockedList
                   = container.defineFinalProperty("Settings/profile/mailReceiversWhenProfileIsSetBlocked",
                                                   CollectionConverter.class,
                                                   null,
                                                   "A list of role names. All persons who are in at least one of these"
                                                   + " roles will receive a notification email\n"
                                                   + "when an arbitrary person is set blocked.\n"
                                                  + "The role names to be entered must match the role names "
                                                  + "as stated in database table 'person_roles'.",
                                                   "SUPERADMIN");

        // Exposed only as a Property, so the scheduler can read it and watch it for changes. The
        // default "0 0/30 * * * ?" fires at minutes 0 and 30 of every hour.
        this._newChatMessagesEmailSenderCronExpr
            = container.defineFinalProperty("Settings/Chat/newChatMessagesEmailSenderCronExpr",
                                             SimpleStringConverter.class,
                                             null,
                                             "The cron job expresssion for the unread chat message email sender "
                                             + "(seconds minutes hours day_of_month month day_of_week)\n"
                                             + "See also: http://www.quartz-scheduler.org/documentation/"
                                             + "quartz-1.8.6/tutorials/TutorialLesson06",
                                             "0 0/30 * * * ?");

        // Stored as text, not as a number, so the value "90" (days) reaches callers of
        // getCleanupChatsAfter as a string they parse themselves.
        this._cleanupChatsAfter = container.defineFinalProperty("Settings/Chat/cleanupChatsAfter",
                                             SimpleStringConverter.class,
                                             null,
                                             "Cleanup deleted Opticon Chats after x days",
                                             "90");

        // Also stored as text with the default "-1". Per the help text, a negative value disables
        // cleanup, 0 deletes at once and a positive number gives the delay in days.
        this._cleanupWikiAfter = container.defineFinalProperty("Settings/Wiki/cleanupWikiAfter",
                                                                SimpleStringConverter.class,
                                                                null,
                                                                "Cleanup deleted Wiki Articles/Chapters/Wikis:\n"
                                                                + "negative values = disabled\n"
                                                                + "0 value = enabled and delete immediately\n"
                                                                + "positive values = enabled and delete after x days",
                                                                "-1");

        // The first of four subscription inheritance switches, all off by default. This one covers
        // new members at join time.
        this._inheritedSubscriptionForMembersOnJoin
            = container.defineFinalProperty("Settings/subscriptions/auto/member/on join",
                                             BooleanConverter.class,
                                             null,
                                             "Defines whether a new member of an entity should be subscribed to "
                                             + "all entities that inherit this new member as well",
                                             "false");

        // Covers new admins and co-admins at join time, off by default.
        this._inheritedSubscriptionForAdminsOnJoin
            = container.defineFinalProperty("Settings/subscriptions/auto/admin/on join",
                                             BooleanConverter.class,
                                             null,
                                             "Defines whether a new admin or co-admin of an entity should be subscribed to "
                                             + "all entities that inherit this new co-admin as well",
                                             "false");

        // Covers members who become inherited when the entity tree changes, off by default.
        this._inheritedSubscriptionForMembersOnEntityUpdate
            = container.defineFinalProperty("Settings/subscriptions/auto/member/on entity update",
                                             BooleanConverter.class,
                                             null,
                                "Defines whether a change to the inheritence tree of entities should also "
                                    + "subscribe any newly inherited members",
                                             "false");

        // Covers co-admins who become inherited when the entity tree changes, off by default.
        this._inheritedSubscriptionForAdminsOnEntityUpdate
            = container.defineFinalProperty("Settings/subscriptions/auto/admin/on entity update",
                                             BooleanConverter.class,
                                             null,
                                             "Defines whether a change to the inheritence tree of entities "
                                             + "should also subscribe any newly inherited co-admins",
                                             "false");

        // RegexpCheckConverter receives the pattern from regexForEnum, which allows the empty
        // string or any constant of ShowBirthdayOption. The default is PLATFORM, but
        // getShowBirthdaysOnStartPage falls back to FRIENDS when the stored value is missing or
        // does not parse.
        this._showBirthdaysOnStartPage = container.defineFinalProperty("Settings/Startpage/showBirthdaysOnStartPage",
                                                                     RegexpCheckConverter.class,
                                                                     regexForEnum(ShowBirthdayOption.class),
                                                                     "define which users can be shown in the birthday widget, "
                                                                     + "possible values are:\n"
                                                                     + "PLATFORM - all users of the platform are shown\n"
                                                                     + "FRIENDS - only friends are shown\n"
                                                                     + "NONE - the widget is not shown\n",
                                                                     "PLATFORM");

        // How many teasers the "my contents" menu section shows, 100 by default, narrowed by
        // asInt.
        this._myContentTeaserCount
            = container.defineFinalProperty("Settings/Menu/'my contents' teaser count",
                                            LongConverter.class,
                                            null,
                                            "Defines how many teasers are displayed in the 'my contents' section of the left menu.",
                                            "100");
        // The CSV column list in the order the columns are written. getCSVExportColumns uses
        // asList, so order and repeats are kept, and the last part of the default is continued
        // across the string concatenation.
        this._csvExportColumns
            = container.defineFinalProperty("Settings/CSV export columns",
                                            CollectionConverter.class,
                                            null,
                                            "Defines the list of fields that shall be exported into the CSV file "
                                            + "that can be generated in the member settings of each entity",
                                            "ENTITY_NAME,PERSON_ID,PERSON_FIRST_NAME,PERSON_LAST_NAME,BASIC."
                                            + "profileStatusLabel,PERSON_IS_ACTIVE,MEMBER_STATUS,"
                                            + "email,tel,mobile,fax,room,building,street,plz,city");

        // The recommendation counterpart of the invite switch. The default true lets non-admins
        // recommend an entity to all members of another.
        this._ordinaryUsersMayRecommendToMembers
            = container.defineFinalProperty("Settings/Recommendation/ordinary users may recommend to members",
                                             BooleanConverter.class,
                                             null,
                                             "Indicates whether non-admins of an entity may recommend another entity "
                                             + "to all the members of that entity. If\n false then only admins and "
                                             + "the super-admin may do this.",
                                             "true");

        // Type names are converted by asEntityTypeSet, which drops names
        // EntityType.getEntityTypeByName does not resolve. The empty default means recommended
        // users are never added as members.
        this._entityTypesToAddUsersAsMembersOnRecommendationTask
            = container.defineFinalProperty("Settings/Recommendation/entities to add users as members upon recommendation task",
                                             CollectionConverter.class,
                                             null,
                                             "If an entity of the types listed here is recommended to users, "
                                             + "who are not allowed to see the recommended entity,\n"
                                             + "these users are added to the member list of the recommended entity.\n"
                                             + "This is done in order to ensure that the users can see the entity.\n"
                                             + "They are not added if they can already read the entity details "
                                             + "without membership.\n"
                                             + "Be careful with this setting as the adding of new members might "
                                             + "not be obvious to the users of the recommendation feature.\n"
                                             + "The list is comma separated, e.g. NETWORK,GROUP\n"
                                             + "By default users are not added as members for any entity type.",
                                             "");

        // The order of the stored field names is kept by asList and is the order the registration
        // form uses. The default lists four fields.
        this._registerPersonFields
            = container.defineFinalProperty("Settings/Registration/available person fields",
                                            CollectionConverter.class,
                                            null,
                                            "A list of person fields, that the user may enter during the registration.\n"
                + "The user may always enter the following fields. Those fields, however,\n"
                + "may be included in the list below, to change their order.\n"
                + "  person.firstname\n"
                + "  person.lastname\n"
                + "  person.birthday\n"
                + "  person.email\n"
                + "  person.password",
                                            "person.firstname,person.lastname,person.email,person.password");

        // When true, newly registered users start blocked until an administrator activates them.
        // Off by default.
        this._blockUserAfterRegistration = container.defineFinalProperty("Settings/Registration/block user after registration",
                                                                          BooleanConverter.class,
                                                                          null,
                                                                          "Indicates whether newly registered users should be blocked. This is useful when users should get activated manually by an administrator.",
                                                                          "false");

        // The default is Integer.MAX_VALUE as text, 2147483647 minutes or about four thousand
        // years, which asInt returns unchanged because it fits in an int. Per the help text, 0
        // deletes shadow data at once.
        this._dataRetentionMinimumTime = container.defineFinalProperty("Settings/Data Retention/minimum time",
                                                                        LongConverter.class,
                                                                        null,
                                                                        "Define the minimum time in minutes data should be kept in the shadow tables.\n"
                                                                        + "To never store data in the shadow tables, i.e. to delete all data immediately, set the amount to 0.\n",
                                                                        String.valueOf(Integer.MAX_VALUE));

        // Exposed as a Property for the delete task. The default "0 0 6 * * ?" fires at 06:00:00
        // every day.
        this._dataRetentionDeleteTaskCronExpr
            = container.defineFinalProperty("Settings/Data Retention/Delete task cron expression",
                                             SimpleStringConverter.class,
                                             null,
                                             "The cron job expresssion for the task deleting old data from the shadow tables "
                                             + "(seconds minutes hours day_of_month month day_of_week)\n"
                                             + "See also: http://www.quartz-scheduler.org/documentation/"
                                             + "quartz-1.8.6/tutorials/TutorialLesson06",
                                             "0 0 6 * * ?");

        // EnumConverter uses the EntityPreviewAmount class name. The default BASIC is also the
        // fallback in entityPreviewAmount, so missing and unparsable values behave the same.
        this._entityPreviewAmount
            = container.defineFinalProperty("Settings/rest/entity preview amount",
                                            EnumConverter.class,
                                            EntityPreviewAmount.class.getName(),
                                            "The default amount of entity preview data to return from the REST API "
                                            + "(/entity/<ID>/preview",
                                            EntityPreviewAmount.BASIC.name());

        // The default "0 0 0 * * ?" runs the unread notification mail job at midnight each day. It
        // is available both as a string and as a Property.
        this._notificationMailCron
            = container.defineFinalProperty("Settings/Notification/mail cron",
                                            SimpleStringConverter.class,
                                            null,
                                            "Cron expression to schedule job to send unread notifications by mail.",
                                            "0 0 0 * * ?");

        // When true, a password reset code mail follows a successful registration. Off by default.
        this._sendPasswordResetCodeMailAfterRegistration
            = container.defineFinalProperty("Settings/Registration/send password reset code after registration",
                                            BooleanConverter.class,
                                            null,
                                            "If set to true, an email containing a password reset code link will be "
                                            + "sent after successful registration.",
                                            "false");

        // Exposed only as a Property through drivePublicLinksEnabled. Per the help text, switching
        // it off also blocks links that already exist.
        this._drivePublicLinksEnabled
            = container.defineFinalProperty("Settings/drive public links enabled",
                                            BooleanConverter.class,
                                            null,
                                            "Set to true, if users shall be able to share DRIVE files via publicly "
                                            + "accessible links. When this is set to false, then already generated "
                                            + "links are also not accessible, anymore.",
                                            "true");

        // This is the only setting whose default is null rather than text, so
        // getDriveDocumentMigrationDate returns null until an administrator sets a date.
        this._driveDocumentMigrationDate = container.defineFinalProperty("Settings/Drive/document migration date",
                                                                                                        DateTimeConverter.class,
                                                                                                        null,
                                                                                                        "The date of the document migration. This value is used to publish all entity document versions which are created before that timestamp. Only needed if all document-versions migrated from the old documents module must be marked as public.",
                                                                                                        null);

        // The size limit is kept as text such as "250MB" and returned as a Property. Whoever reads
        // it parses the unit, and the help text forbids whitespace inside the value.
        this._driveUploadMaxFileSize
            = container.defineFinalProperty("Settings/Drive/maximum upload file size",
                                            SimpleStringConverter.class,
                                            null,
                                            "The maximum file size allowed for upload. Specify as data size, e.g. 1GB or 50MB. Please note that the value must NOT contain whitespace.",
                                            "250MB");

        // A comma-separated list of mime types, which may use wildcards. The empty default allows
        // every file type, and the value is returned as a Property.
        this._driveUploadAllowedMimeTypes
            = container.defineFinalProperty("Settings/Drive/allowed mime-types for upload",
                                            SimpleStringConverter.class,
                                            null,
                                            "The mime-types of files that are allowed for upload (e.g. image/*,video/* "
                                            + "if only images and videos are allowed). default empty, to allow all files.",
                                            "");

        // The default "0 0 5 * * SAT" runs history compaction at 05:00:00 every Saturday, and an
        // empty value turns the job off per the help text.
        this._historyCompactorCron
                        = container.defineFinalProperty("Settings/Drive/drive history compactor cron",
                                                        SimpleStringConverter.class,
                                                        null,
                                                        "Cron expression to schedule job for compacting Drive history. Leave empty to deactivate.",
                                                        "0 0 5 * * SAT");

        // The base URL of the analytics tracking server, returned both as a string and as a
        // Property.
        this._piwikUrl = container.defineFinalProperty("Settings/Piwik/piwik url",
                                                       SimpleStringConverter.class,
                                                       null,
                                                       "The base URL of the Piwik Server, e.g. https://piwik.portal.example.",
                                                       "https://piwik.portal.example");

        // The tracking site id is stored as text even though it is an integer. The empty default
        // leaves it unset.
        this._piwikSiteId = container.defineFinalProperty("Settings/Piwik/site id",
                                                          SimpleStringConverter.class,
                                                          null,
                                                          "The ID of the site to track as defined by Piwik. The ID is an integer number.",
                                                          "");

        // The tracking auth token has no String getter. It is reachable only through
        // getPiwikTokenAuthProperty, and the default is empty.
        this._piwikTokenAuth = container.defineFinalProperty("Settings/Piwik/token auth",
                                                             SimpleStringConverter.class,
                                                             null,
                                                             "The authentication token of a Piwik user with admin rights for the site. "
                                                             + "Can be found by clicking Administration (top of the page),"
                                                             + "then API in the left menu. "
                                                             + "You can find the token_auth value there, "
                                                             + "e.g. 00000000000000000000000000000000",
                                                             "");

        // When true, the mobile apps refuse to run on a phone without a device lock. Off by
        // default.
        this._deviceLockRequired = container.defineFinalProperty("Settings/mobile/require device lock to use app",
                                                                 BooleanConverter.class,
                                                                 null,
                                                                 "Prevent usage of our mobile apps if there is no device lock enabled on the user's phone.",
                                                                 "false");

        // Legacy entity type names supported in the mobile web client.
        // getSupportedLegacyEntityTypes only reads this list when the page app switch is on.
        this._mobileSupportedLegacyEntityTypes = container.defineFinalProperty("Settings/mobile/supported legacy entity types",
                                                                               CollectionConverter.class,
                                                                               null,
                                                                               "Entity types of the legacy Wiki/Social app that are supported in the mobile webclient",
                                                                               "");

        // Shows the legacy list app on the home screen when true. Off by default, with both a
        // Property and a boolean getter.
        this._isListAppEnabled = container.defineFinalProperty("Settings/Admin/list app enabled",
                                                               BooleanConverter.class,
                                                               null,
                                                               "Show the legacy core-app List aka Task on the home-screen",
                                                               "false");

        // Besides showing the legacy page app, this switch decides whether
        // getSupportedLegacyEntityTypes returns anything. While it is false, that getter returns
        // an empty set whatever the list above holds.
        this._isPageAppEnabled = container.defineFinalProperty("Settings/Admin/page app enabled",
                                                               BooleanConverter.class,
                                                               null,
                                                               "Show the legacy core-app Page aka Events aka Connect aka Toro on the home-screen",
                                                               "false");

        // A feature toggle for single sign-on configuration in the admin area, on by default and
        // exposed as a Property.
        this._isAdaSSOConfigEnabled = container.defineFinalProperty("Settings/Feature Toggle/admin/sso config enabled",
                                                                    BooleanConverter.class,
                                                                    null,
                                                                    "toggle HOIC / SSO / OpenId Connect config in ada",
                                                                    "true");
        // A feature toggle for tenant-based tracking configuration, on by default, with both
        // Property and boolean getters.
        this._isTenantTrackingEnabled = container.defineFinalProperty("Settings/Feature Toggle/admin/tenant tracking enabled",
                                                                      BooleanConverter.class,
                                                                      null,
                                                                      "toggle tenant based tracking config in ada",
                                                                      "true");

        // When true, a configured client may issue tokens for any non-admin user. Off by default.
        this._isUserImpersonationEnabled = container.defineFinalProperty("Settings/login/user impersonation enabled",
                                                                         BooleanConverter.class,
                                                                         null,
                                                                         "When enabled, we can configure an oauth-client that will be allowed to issue JWTs for any non-admin user, effectively allowing to 'become' that user.",
                                                                         "false");

        // The deletion delay for shares is kept as text, "90d" by default, and returned as a
        // Property for the caller to parse.
        this._driveDeletionDelay = container.defineFinalProperty("Settings/Drive/deletionDelay",
                                                              SimpleStringConverter.class,
                                                              null,
                                                              "Cleanup deleted Shares after configured time (default 90d)",
                                                              "90d");

        // The deletion delay for news items is kept as text in the same form, "90d" by default.
        this._newsDeletionDelay = container.defineFinalProperty("Settings/News/deletionDelay",
                                                                 SimpleStringConverter.class,
                                                                 null,
                                                                 "Cleanup deleted News items after configured time (default 90d)",
                                                                 "90d");

        // Shows a cookie banner after login when true. Off by default, with both a boolean and a
        // Property getter.
        this._isCookieBannerEnabled = container.defineFinalProperty("Settings/Cookies/banner enabled",
                                                                   BooleanConverter.class,
                                                                   null,
                                                                   "When enabled, a cookie banner is displayed after the user is logged in",
                                                                   "false");
    }

    /**
     * Reads a numeric setting as int. The value must be non-null, because calling intValue on null
     * throws NullPointerException, and it must be within int range to come back unchanged; for
     * example, 2147483647 passes intact.
     */
    private static int asInt(@Nonnull Property property) {
        return ((Number) property.getValue()).intValue();
    }

    /**
     * The long counterpart of asInt. It keeps the full 64-bit value from the Number and has the
     * same non-null precondition.
     */
    private static long asLong(@Nonnull Property property) {
        return ((Number) property.getValue()).longValue();
    }

    /**
     * Like asInt, but a null value is returned as null instead of causing an exception. This is
     * why the year limit getters return Integer rather than int.
     */
    @CheckForNull
    private static Integer asInteger(@Nonnull Property property) {
        Object value = property.getValue();
        if (value == null) {
            return null;
        }
        return ((Number) value).intValue();
    }

    /**
     * Casts the value to String, so a null value comes back as null. A value of another type
     * raises ClassCastException.
     */
    @CheckForNull
    private static String asString(@Nonnull Property property) {
        return (String) property.getValue();
    }

    /**
     * Only Boolean.TRUE gives true, so a string such as "true" or any other non-Boolean value also
     * reads as false.
     */
    private static boolean asBoolean(@Nonnull Property property) {
        // Use TRUE.equals instead of casting
        // to a boolean at it could be null
        return Boolean.TRUE.equals(property.getValue());
    }

    /**
     * Copies the stored collection into an ImmutableSet, so callers get a snapshot that later
     * changes to the Property do not affect.
     */
    @Nonnull
    private static <T> ImmutableSet<T> asSet(@Nonnull Property property) {
        @SuppressWarnings("unchecked")
        final Collection<T> collection = (Collection<T>) property.getValue();
        // copyOf keeps the first occurrence of each element in its original position and drops
        // later duplicates; a null collection or null element makes it throw NullPointerException.
        return ImmutableSet.copyOf(collection);
    }

    /**
     * The list counterpart of asSet. It keeps order and duplicates, which matters for settings
     * whose order is meaningful, such as menu links, CSV columns and registration fields.
     */
    @Nonnull
    private static <T> ImmutableList<T> asList(@Nonnull Property property) {
        @SuppressWarnings("unchecked")
        final Collection<T> collection = (Collection<T>) property.getValue();
        return ImmutableList.copyOf(collection);
    }

    /**
     * Narrows the stored long through asInt. The default gives 60, and 0 means no polling per the
     * help text.
     */
    @Override
    public int getClientPollingInterval() {
        return asInt(this._clientPollingInterval);
    }

    /**
     * Returns the live Property so a caller can re-read the interval or register for changes
     * instead of using a one-time int.
     */
    @Override
    public Property getClientPollingIntervalProperty() {
        return this._clientPollingInterval;
    }

    @Override
    public String getDefaultSiteTitle() {
        return asString(this._defaultSiteTitle);
    }

    @Override
    public String getSmtpPassword() {
        return asString(this._smtpPassword);
    }

    @Override
    public String getSmtpSender() {
        return asString(this._smtpSender);
    }

    @Override
    public String getSmtpServer() {
        return asString(this._smtpServer);
    }

    @Override
    public String getSmtpUsername() {
        return asString(this._smtpUsername);
    }

    @Override
    public boolean isEnableTls() {
        return asBoolean(this._enableTls);
    }

    @Override
    public boolean isEmailEnabled() {
        return asBoolean(this._emailEnabled);
    }

    @Override
    public ImmutableSet<String> getListUnsubscribeUrls() {
        return asSet(this._listUnsubscribeUrls);
    }

    /**
     * Long.class.cast returns null when the value is null and throws ClassCastException when the
     * value is some other type. That is why this getter returns a boxed Long rather than a
     * primitive.
     */
    @Override
    public Long getSmtpPort() {
        return Long.class
            .cast(this._smtpPort.getValue());
    }

    /**
     * asList keeps the stored order of link definitions, and the menu shows them in that order.
     */
    @Override
    public ImmutableList<MenuLinkDefinition> getPageMenuLinks() {
        return asList(this._pageMenuLinks);
    }

    @Override
    public boolean showIcons() {
        return asBoolean(this._showIcons);
    }

    @Override
    public Property getAdfsEnabledProperty() {
        return this._adfsEnabled;
    }

    @Override
    public Property getImportPersonsEnabledProperty() {
        return this._importPersonsEnabled;
    }

    @Override
    public Property getMobileTrackingEnabledProperty() {
        return this._mobileTrackingEnabled;
    }

    @Override
    public boolean isMobileTrackingEnabled() {
        return asBoolean(this._mobileTrackingEnabled);
    }

    /**
     * asEnum returns the value directly if it is already a TimeZone, otherwise parses its string
     * form, and uses GERMANY when the value is null or does not name a constant.
     */
    @Override
    public TimeZone getDefaultTimeZone() {

        return asEnum(this._defaultTimeZone, TimeZone.GERMANY);
    }

    @Override
    public String getEmailBlacklist() {
        return asString(this._emailBlacklist);
    }

    /**
     * An empty or null blacklist yields null, so callers must check for null before matching. A
     * non-empty wildcard list is handed to RegExUtilServer.wildcardsListToRegEx.
     */
    @Override
    public Pattern getEmailBlacklistPattern() {
        final String blacklistString = getEmailBlacklist();
        return Strings.isNullOrEmpty(blacklistString)
                   ? null
                   : RegExUtilServer.wildcardsListToRegEx(blacklistString);
    }

    @Override
    public int getInviteEmailMaxMessageLength() {
        return asInt(this._inviteEmailMaxMessageLength);
    }

    @Override
    public String getRegisterEmailPattern() {
        return asString(this._registerEmailPattern);
    }

    /**
     * Unlike the blacklist, an empty value is not turned into null here; the text, empty or not,
     * goes straight to the wildcard converter.
     */
    @Override
    public Pattern getRegisterEmailPatternRegEx() {
        return RegExUtilServer.wildcardsListToRegEx(getRegisterEmailPattern());
    }

    /**
     * Returns the same stored text as getRegisterEmailPattern; the interface names two getters for
     * one setting.
     */
    @Override
    public String getEmailPattern() {
        return getRegisterEmailPattern();
    }

    /**
     * Compiles the same text as getRegisterEmailPatternRegEx, so both methods yield equivalent
     * patterns.
     */
    @Override
    public Pattern getEmailPatternRegEx() {
        return RegExUtilServer.wildcardsListToRegEx(getEmailPattern());
    }

    @Override
    public Integer getSystemMaxDateYear() {
        return asInteger(this._systemMaxDateYear);
    }

    @Override
    public Integer getSystemMinDateYear() {
        return asInteger(this._systemMinDateYear);
    }

    /**
     * A stored 1 returns EntityId 1, while -1, any other negative number or a missing value
     * returns null. Because of that, callers can test for null to mean "no default entity".
     */
    @Override
    public EntityId getDefaultEntityId() {
        final Long entityId = (Long) this._defaultEntityId.getValue();
        if ((entityId != null) && (entityId >= 0)) {
            return new EntityId(entityId.longValue());
        }

        return null;
    }

    /**
     * Returns raw strings. Numeric ids and entity type names such as NETWORK are not told apart or
     * parsed here.
     */
    @Override
    public Collection<String> getRegistrationAutoJoinEntityIds() {
        return asSet(this._registrationAutoJoinEntityIds);
    }

    /**
     * The result is a lazy view, so the mapping and null filtering run each time the Iterable is
     * traversed.
     */
    @Override
    public Iterable<FilterType> getActiveFilterTypes() {
        return asFilterTypeIterable(this._activeFilterTypes);
    }

    /**
     * Adds the listener to the active filter types Property only. Changes to other settings do not
     * reach it.
     */
    @Override
    public void registerActiveFilterTypesChangedListener(final SuperopertyChangeListener listener) {
        this._activeFilterTypes.addSuperopertyChangeListener(listener);
    }

    @Override
    public boolean isCollapseToRestrictingFilters() {
        return asBoolean(this._collapseToRestrictingFilters);
    }

    @Override
    public boolean isAlwaysShowSearchContextFilter() {
        return asBoolean(this._alwaysShowSearchContextFilter);
    }

    /**
     * Iterables.transform and Iterables.filter are lazy Guava views over the collection read at
     * call time. A name VALUE_OF_FUNCTION maps to null is skipped, so a stored "ALL,UNKNOWN"
     * yields only the ALL filter type, provided UNKNOWN maps to null.
     */
    @Nonnull
    private static Iterable<FilterType> asFilterTypeIterable(@Nonnull Property property) {
        @SuppressWarnings("unchecked")
        final Iterable<String> value = (Iterable<String>) property.getValue();

        return Iterables.filter(Iterables.transform(value, FilterTypes.VALUE_OF_FUNCTION), Predicates.notNull());
    }

    /**
     * Uses the Property's own getStringValue instead of the asString cast that most string getters
     * here use.
     */
    @Override
    public String getGoogleAnalyticsAccount() {
        return this._googleAnalyticsAccount.getStringValue();
    }

    @Override
    public boolean isImportPersonsEnabled() {
        return asBoolean(this._importPersonsEnabled);
    }

    /**
     * Parses the membership id list through asEntityIdSet, so unparsable entries disappear from
     * the result.
     */
    @Override
    public ImmutableSet<EntityId> getImportMembershipDefaultEntityIds() {
        return asEntityIdSet(this._importMembershipDefaultEntityIds);
    }

    @Override
    public ImmutableSet<String> getImportDefaultStaticRoles() {
        return asSet(this._importDefaultStaticRoles);
    }

    /**
     * Returns the cron text itself; the Property getter below lets a scheduler watch for changes.
     */
    @Override
    public String getLdapExportCronJobExpression() {
        return this._migrationLdapExportCronJobExpression.getStringValue();
    }

    @Override
    public Property getLdapExportCronJobExpressionProperty() {
        return this._migrationLdapExportCronJobExpression;
    }

    @Override
    public ImmutableSet<EntityId> getImportPassiveSubscriptionDefaultEntityIds() {
        return asEntityIdSet(this._importPassiveSubscriptionDefaultEntityIds);
    }

    @Override
    public ImmutableSet<EntityId> getImportRecommendedSubscriptionDefaultEntityIds() {
        return asEntityIdSet(this._importRecommendedSubscriptionDefaultEntityIds);
    }

    /**
     * Reads the strings as a set, then maps each through EntityId::parse and drops nulls. For
     * example, stored entries "1", "4711" and "x" give the ids 1 and 4711, if parse maps "x" to
     * null. Duplicates collapse twice: once in asSet and again in the collected ImmutableSet.
     */
    @Nonnull
    private ImmutableSet<EntityId> asEntityIdSet(final Property  entityIdsProperty) {
        ImmutableSet<String> stringSet = asSet(entityIdsProperty);
        return stringSet.stream()
                        .map(EntityId::parse)
                        .filter(Objects::nonNull)
                        .collect(ImmutableSet.toImmutableSet());
    }

    @Override
    public boolean isImportUserGroupsEnabled() {
        return asBoolean(this._importUserGroupsEnabled);
    }

    /**
     * Returns the import queue cron text; an empty string means no import per the help text.
     */
    @Override
    public String getImportQueueCronJobExpression() {
        return this._importQueueCronJobExpression.getStringValue();
    }

    @Override
    public Property getImportQueueCronJobExpressionProperty() {
        return this._importQueueCronJobExpression;
    }

    @Override
    public String getFailedImportResultRecipient() {
        return asString(this._failedImportResultRecipient);
    }

    @Override
    public boolean isAdditionalTermsAcceptanceRequired() {
        return asBoolean(this._additionalTermsAcceptanceRequired);
    }

    @Override
    public boolean isActivationViaOptInEnabled() {
        return asBoolean(this._activationViaOptInEnabled);
    }

    @Override
    public boolean isTermsAcceptanceRequired() {
        return asBoolean(this._termsAcceptanceRequired);
    }

    @Override
    public boolean isRegistrationAutoJoinForParentEntitiesEnabled() {
        return asBoolean(this._registrationAutoJoinForParentEntitiesEnabled);
    }

    @Override
    public boolean isClientLoggingEnable() {
        return asBoolean(this._isClientLoggingEnable);
    }

    /**
     * Returns the fallback language code through getStringValue, "de" unless changed.
     */
    @Override
    public String defaultLanguage() {
        return this._defaultLanguage.getStringValue();
    }

    @Override
    public String getFavIconUrl() {
        return this._favIcon.getStringValue();
    }

    /**
     * Narrows the stored batch size with asInt; the default is 1000.
     */
    @Override
    public int getMigrationBatchSize() {
        return asInt(this._migrationBatchSize);
    }

    @Override
    public boolean isDeactivateNotImportedUsersEnabled() {
        return asBoolean(this._deactivateNotImportedUsersEnabled);
    }

    /**
     * Narrows the day count with asInt; the default is 30.
     */
    @Override
    public int getDeactivateNotImportedUsersAfterDays() {
        return asInt(this._deactivateNotImportedUsersAfterDays);
    }

    /**
     * A constant, not backed by any Property, so administrators cannot change it through the
     * container.
     */
    @Override
    public int getMaxDirectMessageLength() {
        return 10000;
    }

    @Override
    public boolean getSearchContextShown() {
        return asBoolean(this._searchContextShown);
    }

    @Override
    public boolean isShowFooterPageTermsInSameWindow() {
        return asBoolean(this._showFooterPageTermsInSameWindow);
    }

    @Override
    public boolean isShowFooterPageDataProtectionInSameWindow() {
        return asBoolean(this._showFooterPageDataProtectionInSameWindow);
    }

    @Override
    public boolean isShowFooterPageHelpInSameWindow() {
        return asBoolean(this._showFooterPageHelpInSameWindow);
    }

    @Override
    public boolean isShowFooterPageImprintInSameWindow() {
        return asBoolean(this._showFooterPageImprintInSameWindow);
    }

    @Override
    public boolean isShowFooterPagePressInSameWindow() {
        return asBoolean(this._showFooterPagePressInSameWindow);
    }

    /**
     * Reads the about-page switch, whose field name differs in spelling from this getter's name.
     */
    @Override
    public boolean isShowFooterPageAboutInSameWindow() {
        return asBoolean(this._showFooterPageAboutInSametWindow);
    }

    @Override
    public boolean isShowFooterPageArticleOfAssociationInSameWindow() {
        return asBoolean(this._showFooterPageArticleOfAssociationInSameWindow);
    }

    @Override
    public boolean isDisplayEntityTypeInBreadCrumbs() {
        return asBoolean(this._displayEntityTypeInBreadCrumbs);
    }

    /**
     * Keeps the stored order and duplicates of restricted field names through asList.
     */
    @Override
    public ImmutableList<String> getModificationRestrictedPersonFields() {
        return asList(this._modificationRestrictedPersonFields);
    }

    /**
     * Returns hidden field names as a set; duplicates in the stored list collapse.
     */
    @Override
    public ImmutableSet<String> getHiddenPersonFields() {
        return asSet(this._hiddenPersonFields);
    }

    @Override
    public boolean newProfilesEnabled() {
        return asBoolean(this._newProfilesEnabled);
    }

    @Override
    public boolean newAccountSettingsEnabled() {
        return asBoolean(this._newAccountSettingsEnabled);
    }

    @Override
    public boolean isPasswordResetEnabled() {
        return asBoolean(this._isPasswordResetEnabled);
    }

    /**
     * Reads the same Property that getAdfsEnabledProperty and isAdfsEnabledProperty return, so all
     * three always agree.
     */
    @Override
    public boolean isAdfsEnabled() {
        return asBoolean(_adfsEnabled);
    }

    @Override
    public Property isAdfsEnabledProperty() {
        return _adfsEnabled;
    }

    @Override
    public boolean defaultPowerBarOption() {
        return asBoolean(this._defaultPowerBarOption);
    }

    @Override
    public boolean isOrdinaryUsersMayInviteMembers() {
        return asBoolean(this._ordinaryUsersMayInviteMembers);
    }

    /**
     * Only the exact value -1 maps to null. Other values, including other negatives, go to
     * PersonId.valueOf; for example, 42 gives the person with id 42.
     */
    @Override
    public PersonId getPersonIdForAdminTransfer() {
        final Long configuredId = (Long) this._personIdForAdminTransfer.getValue();
        return Long.valueOf(-1L).equals(configuredId) ? null : PersonId.valueOf(configuredId);
    }

    @Override
    public List<String> getMailReceivingRolesWhenProfileBlockedList() {
        return asList(this._mailReceivingRolesWhenProfileBlockedList);
    }

    /**
     * Returns the cron Property instead of its text, so the sender job can re-read or watch it.
     */
    @Override
    public Property getNewChatMessagesEmailSenderCronExpr() {
        return this._newChatMessagesEmailSenderCronExpr;
    }

    /**
     * Returns the text Property; the value "90" has to be parsed by the caller.
     */
    @Override
    public Property getCleanupChatsAfter() {
        return this._cleanupChatsAfter;
    }

    /**
     * Returns the text Property; callers parse it and treat negative, zero and positive values as
     * described in its help text.
     */
    @Override
    public Property getCleanupWikiAfter() {
        return this._cleanupWikiAfter;
    }

    @Override
    public boolean getInheritedSubscriptionForMembersOnJoin() {
        return asBoolean(this._inheritedSubscriptionForMembersOnJoin);
    }

    @Override
    public boolean getInheritedSubscriptionForAdminsOnJoin() {
        return asBoolean(this._inheritedSubscriptionForAdminsOnJoin);
    }

    @Override
    public boolean getInheritedSubscriptionForMembersOnEntityUpdate() {
        return asBoolean(this._inheritedSubscriptionForMembersOnEntityUpdate);
    }

    @Override
    public boolean getInheritedSubscriptionForAdminsOnEntityUpdate() {
        return asBoolean(this._inheritedSubscriptionForAdminsOnEntityUpdate);
    }

    /**
     * The fallback is FRIENDS even though the stored default is PLATFORM, so a missing or
     * unparsable value narrows the birthday widget to friends.
     */
    @Override
    public ShowBirthdayOption getShowBirthdaysOnStartPage() {
        return asEnum(this._showBirthdaysOnStartPage, ShowBirthdayOption.FRIENDS);
    }

    /**
     * Takes the enum class from defaultValue.getDeclaringClass, so constants with their own class
     * bodies still resolve to their enum type. It returns the default for null, returns the value
     * as-is if it is already a constant, and otherwise parses getStringValue with Enum.valueOf.
     * For example, "NONE" gives the NONE constant and "none" gives the default, because
     * Enum.valueOf is case-sensitive.
     */
    @Nonnull
    private static <E extends Enum<E>> E asEnum(final Property property, @Nonnull E defaultValue) {

        @SuppressWarnings("unchecked")
        final Class<E> enumClz = (Class<E>) defaultValue.getDeclaringClass();

        final Object result = property.getValue();
        if (result == null) {
            return defaultValue;
        }
        if (enumClz.isAssignableFrom(result.getClass())) {
            @SuppressWarnings("unchecked")
            final E casted = (E) result;
            return casted;
        }

        // Any RuntimeException from valueOf, such as IllegalArgumentException for an unknown name
        // or NullPointerException for a null string, is caught, and the default is returned.
        try {
            return Enum.valueOf(enumClz, property.getStringValue());
        } catch (@SuppressWarnings("unused") final RuntimeException e) {
            return defaultValue;
        }
    }

    /**
     * Returns the fixed small-icon width constant rather than a container value.
     */
    @Override
    public int getImageIconSmallSizeX() {
        return IMAGE_ICON_SMALL_SIZE_X;
    }

    @Override
    public int getImageIconSmallSizeY() {
        return IMAGE_ICON_SMALL_SIZE_Y;
    }

    /**
     * Narrows the teaser count with asInt; the default is 100.
     */
    @Override
    public int getMyContentTeaserCount() {
        return asInt(this._myContentTeaserCount);
    }

    /**
     * Backed by an ImmutableList, so the export columns come out in stored order.
     */
    @Override
    public Iterable<String> getCSVExportColumns() {
        return asList(this._csvExportColumns);
    }

    @Override
    public boolean isProfileImageLegalAgreementRequired() {
        return asBoolean(this._isProfileImageLegalAgreementRequired);
    }

    @Override
    public boolean isOrdinaryUsersMayRecommendToMembers() {
        return asBoolean(this._ordinaryUsersMayRecommendToMembers);
    }

    /**
     * Keeps the stored order, which sets the order of registration fields.
     */
    @Override
    public ImmutableList<String> getConfiguredRegisterPersonFields() {
        return asList(this._registerPersonFields);
    }

    @Override
    public boolean isBlockUserAfterRegistrationEnabled() {
        return asBoolean(this._blockUserAfterRegistration);
    }

    @Override
    public int getSearchIndexFetchSize() {
        return asInt(this._searchIndexFetchSize);
    }

    /**
     * Casts the stored DateTime directly; the default is the instant at which the constructor ran.
     */
    @Override
    public DateTime getWorkstreamReadMinDate() {
        return (DateTime) this._workstreamReadMinDate.getValue();
    }

    @Override
    public int getSearchIndexQueueMaxminutesInProcess() {
        return asInt(this._searchIndexQueueMaxminutesInProcess);
    }

    @Override
    public boolean isDeviceLockRequired() {
        return asBoolean(this._deviceLockRequired);
    }

    /**
     * Consults the page app switch on every call. While it is off, the result is an empty set even
     * if the legacy type list has entries.
     */
    @Override
    public ImmutableSet<EntityType> getSupportedLegacyEntityTypes() {
        return isPageAppEnabled()
                   ? asEntityTypeSet(this._mobileSupportedLegacyEntityTypes)
                   : ImmutableSet.of();
    }

    /**
     * Resolves each stored name with EntityType.getEntityTypeByName and drops names that return
     * null. For example, "NETWORK,UNKNOWN" gives only NETWORK if UNKNOWN is not a known type.
     */
    @Nonnull
    private ImmutableSet<EntityType> asEntityTypeSet(final Property entityTypesProperty) {
        ImmutableSet<String> strings = asSet(entityTypesProperty);
        return strings.stream()
                      .map(EntityType::getEntityTypeByName)
                      .filter(Objects::nonNull)
                      .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * MoreObjects.firstNonNull returns DISABLED when the stored value is null, even though the
     * property's default is ENABLED.
     */
    @Override
    public WorkstreamReadConfig getWorkstreamReadConfig() {
        return MoreObjects.firstNonNull((WorkstreamReadConfig) this._workstreamReadPollingConfig.getValue(),
                                        WorkstreamReadConfig.DISABLED);
    }

    /**
     * Narrows the ratio with asInt; the default is 1.
     */
    @Override
    public int getWorkstreamReadPollRatio() {
        return asInt(this._workstreamReadPollRatio);
    }

    @Override
    public Property getWorkstreamReadConfigProperty() {
        return _workstreamReadPollingConfig;
    }

    /**
     * Period.toStandardDuration assumes 24-hour days and 7-day weeks and throws when the period
     * has months or years. A 12-hour period gives 43,200,000 milliseconds.
     */
    @Override
    public Duration getWorkstreamAggregateTimeLimit() {
        return ((Period) this._workstreamAggregateTimeLimit.getValue()).toStandardDuration();
    }

    /**
     * Returns the retention time in minutes, defaulting to Integer.MAX_VALUE.
     */
    @Override
    public int getDataRetentionMinimumTime() {
        return asInt(this._dataRetentionMinimumTime);
    }

    @Override
    public Property getDataRetentionDeleteTaskCronExpr() {
        return this._dataRetentionDeleteTaskCronExpr;
    }

    /**
     * Falls back to BASIC, which is also the stored default, so the result is never null.
     */
    @Override
    public EntityPreviewAmount entityPreviewAmount() {
        return asEnum(this._entityPreviewAmount, EntityPreviewAmount.BASIC);
    }

    @Override
    public boolean sendPasswordResetCodeMailAfterRegistration() {
        return asBoolean(this._sendPasswordResetCodeMailAfterRegistration);
    }

    @Override
    public Property drivePublicLinksEnabled() {
        return this._drivePublicLinksEnabled;
    }

    /**
     * Returns null when no migration date is set, because the stored default is null.
     */
    @Override
    public DateTime getDriveDocumentMigrationDate() {
        return (DateTime) this._driveDocumentMigrationDate.getValue();
    }

    @Override
    public Property driveUploadMaxFileSize() {
        return this._driveUploadMaxFileSize;
    }

    @Override
    public Property driveUploadAllowedMimeTypes() {
        return this._driveUploadAllowedMimeTypes;
    }

    @Override
    public Property getHistoryCompactorCron() {
        return this._historyCompactorCron;
    }

    /**
     * Falls back to DISABLED for a missing or unparsable value, not to the stored default ENABLED.
     */
    @Override
    public LearnToRankToggleValue getLearnToRankEnabled() {
        return asEnum(this._learnToRankEnabled, LearnToRankToggleValue.DISABLED);
    }

    /**
     * Narrows the re-rank count with asInt; the default is 1000.
     */
    @Override
    public int getLearnToRankReRankDocCount() {
        return asInt(this._learnToRankReRankDocCount);
    }

    @Override
    public boolean isIndexPathEnabled() {
        return asBoolean(this._indexPath);
    }

    @Override
    public String getPiwikUrl() {
        return asString(this._piwikUrl);
    }

    @Override
    public Property getPiwikUrlProperty() {
        return this._piwikUrl;
    }

    @Override
    public String getPiwikSiteId() {
        return asString(this._piwikSiteId);
    }

    @Override
    public Property getPiwikSiteIdProperty() {
        return this._piwikSiteId;
    }

    @Override
    public Property getPiwikTokenAuthProperty() {
        return this._piwikTokenAuth;
    }

    @Override
    public String getSuggestSearchQueryFields() {
        return asString(this._searchSuggestQueryFields);
    }

    /**
     * Resolves the stored type names through asEntityTypeSet; the empty default gives an empty
     * set.
     */
    @Override
    public ImmutableSet<EntityType> entityTypesToAddUsersAsMembersOnRecommendationTask() {
        return asEntityTypeSet(this._entityTypesToAddUsersAsMembersOnRecommendationTask);
    }

    /**
     * Returns the notification cron text; the default fires daily at midnight.
     */
    @Override
    public String getNotificationMailCron() {
        return asString(this._notificationMailCron);
    }

    @Override
    public Property getNotificationMailCronProperty() {
        return this._notificationMailCron;
    }

    /**
     * Returns the Property for the list app switch; isListAppEnabled reads its value.
     */
    @Override
    public Property getListAppEnabled() {
        return this._isListAppEnabled;
    }

    @Override
    public boolean isListAppEnabled() {
        return asBoolean(this._isListAppEnabled);
    }

    /**
     * Returns the Property for the page app switch, which also gates
     * getSupportedLegacyEntityTypes.
     */
    @Override
    public Property getPageAppEnabled() {
        return this._isPageAppEnabled;
    }

    @Override
    public boolean isPageAppEnabled() {
        return asBoolean(this._isPageAppEnabled);
    }

    /**
     * Only the Property is exposed for this toggle; there is no boolean getter for it.
     */
    @Override
    public Property getAdaSSOConfigEnabled() {
        return this._isAdaSSOConfigEnabled;
    }

    @Override
    public Property getTenantTrackingEnabled() {
        return this._isTenantTrackingEnabled;
    }

    /**
     * Reads the tenant tracking switch through asBoolean; the default is true.
     */
    @Override
    public boolean isTenantTrackingEnabled() {
        return asBoolean(this._isTenantTrackingEnabled);
    }

    /**
     * Reads the impersonation switch; a missing value counts as false.
     */
    @Override
    public boolean isUserImpersonationEnabled() {
        return asBoolean(this._isUserImpersonationEnabled);
    }

    /**
     * Returns the text Property holding the news deletion delay, "90d" by default.
     */
    @Override
    public Property getNewsDeletionDelay() {
        return this._newsDeletionDelay;
    }

    @Override
    public boolean isCookieBannerEnabled() {
        return asBoolean(this._isCookieBannerEnabled);
    }

    @Override
    public Property getCookieBannerEnabledProperty() {
        return this._isCookieBannerEnabled;
    }

    /**
     * Returns the text Property holding the share deletion delay, "90d" by default.
     */
    @Override
    public Property getDriveDeletionDelay() {
        return this._driveDeletionDelay;
    }

    /**
     * Despite the boolean-style name, this returns the Property; callers read its Boolean value
     * themselves.
     */
    @Override
    public Property isScimEnabled() {
        return this._isScimEnabled;
    }
}
