package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.ellebex.toro.admin.shared.server.superoperty.css.CssSettings;
import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.container.server.shared.model.EntityPreviewAmount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.menu.server.model.MenuLinkDefinition;
import de.braretix.onx.person.business.ShowBirthdayOption;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.workstream.shared.model.WorkstreamReadConfig;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.joda.time.DateTime;
import org.joda.time.Duration;

/**
 * Site Settings
 */
public interface Settings extends CssSettings, MigrationSettings, FavIconSettings, FileSettings {
	/**
	 * Root for settings paths. MigrationSettings builds its paths from this value, so changing it
	 * moves those paths as well.
	 */
	String BASEPATH = "Settings";

	int MAX_IMAGE_DIMENSIONS = 4000;

	String getSmtpPassword();

	String getSmtpSender();

	String getSmtpServer();

	String getSmtpUsername();
	
	boolean isEnableTls();

	boolean isEmailEnabled();

	ImmutableSet<String> getListUnsubscribeUrls();

	Long getSmtpPort();

	/**
	 * Gets the default time zone.
	 *
	 * @return the configured time zone
	 */
	@Nonnull
	TimeZone getDefaultTimeZone();

	/**
	 * Regex fuer Email-Adressen, die bei der Registration oder beim Aendern des
	 * Profils erlaubt sind.
	 */
	String getRegisterEmailPattern();

	/**
	 * Regex fuer Email-Adressen, die bei Invitations erlaubt sind
	 */
	String getEmailPattern();

	/**
	 * Regex for Email-Addresses that are not allowed at all.
	 */
	@CheckForNull
	String getEmailBlacklist();

	/**
	 * Nullable like getEmailBlacklist, so callers must check for null before matching an address
	 * against it.
	 */
	@CheckForNull
	Pattern getEmailBlacklistPattern();

	int getInviteEmailMaxMessageLength();

	/**
	 * Regex fuer Email-Adressen, die bei der Registration oder beim Aendern des
	 * Profils erlaubt sind.
	 */
	Pattern getRegisterEmailPatternRegEx();

	/**
	 * Regex fuer Email-Adressen, die bei Invitations erlaubt sind
	 */
	Pattern getEmailPatternRegEx();

	String getDefaultSiteTitle();

	EntityId getDefaultEntityId();

	Integer getSystemMaxDateYear();

	Integer getSystemMinDateYear();

	boolean isAdditionalTermsAcceptanceRequired();

	boolean isActivationViaOptInEnabled();

	/**
	 * Returns a list of entityIds that a newly registered user will automatically join.
	 * @return list of entityIds
	 */
	Collection<String> getRegistrationAutoJoinEntityIds();
	/**
	 * Returns true if entities in the parent or grandparent hierarchy
	 * are configured to auto-join newly registered users.
	 */
	boolean isRegistrationAutoJoinForParentEntitiesEnabled();

	/**
	 * Never null, but may be empty; callers iterate it without a null check.
	 */
	@Nonnull
	Iterable<FilterType> getActiveFilterTypes();

	boolean isCollapseToRestrictingFilters();

	boolean isAlwaysShowSearchContextFilter();

	String getGoogleAnalyticsAccount();

	boolean isClientLoggingEnable();

	/**
	 * Returns the internal default language of the application.
	 * 
	 * Possible values are any language codes of language files located in de.braretix.onx.client.public.i18n
	 */
	@Nonnull
	String defaultLanguage();

	int getMaxDirectMessageLength();

	/**
	 * @return links to pages in the footer menu
	 */
	@Nonnull
	ImmutableList<MenuLinkDefinition> getPageMenuLinks();

	/**
	 * @return true if footer link icons are displayed
	 */
	boolean showIcons();

	/**
	 * Property accessors return the setting object itself, while the matching boolean getters such
	 * as isAdfsEnabled return only its value.
	 */
	@Nonnull
	Property getAdfsEnabledProperty();

	@Nonnull
	Property getImportPersonsEnabledProperty();

    @Nonnull
    Property getMobileTrackingEnabledProperty();

	boolean isMobileTrackingEnabled();

    boolean isShowFooterPageArticleOfAssociationInSameWindow();

    boolean isShowFooterPageAboutInSameWindow();

    boolean isShowFooterPagePressInSameWindow();

    boolean isShowFooterPageImprintInSameWindow();

    boolean isShowFooterPageHelpInSameWindow();

    boolean isShowFooterPageDataProtectionInSameWindow();

    boolean isShowFooterPageTermsInSameWindow();

    /**
     * Determines whether the search context (workstreams) is shown on the start page.
     */
    boolean getSearchContextShown();

	/**
	 * Determines whether the entity type in searchresult and background style is displayed on openNodes.
	 */
	boolean isDisplayEntityTypeInBreadCrumbs();

	/**
	 * Determines whether the terms of usage are to accepted by the user when registering
	 */
    boolean isTermsAcceptanceRequired();

	/**
	 * Returned as a list, so order and duplicates are kept; the hidden fields below are a set.
	 */
	ImmutableList<String> getModificationRestrictedPersonFields();
	ImmutableSet<String> getHiddenPersonFields();


    boolean newProfilesEnabled();

	boolean newAccountSettingsEnabled();

	/**
	 * @return true if resetting of a password is enabled.
	 */
	boolean isPasswordResetEnabled();

	boolean isAdfsEnabled();

	/**
	 * Returns the same type as getAdfsEnabledProperty, a Property, despite the boolean-style name.
	 */
	Property isAdfsEnabledProperty();

	boolean defaultPowerBarOption();
	
	boolean isOrdinaryUsersMayInviteMembers();

	/**
	 * May be null, so callers must handle the case where no person is returned before starting a
	 * transfer.
	 */
	@CheckForNull
	PersonId getPersonIdForAdminTransfer();

    Property getNewChatMessagesEmailSenderCronExpr();

    Property getCleanupChatsAfter();

    Property getCleanupWikiAfter();

	@Nonnull
	ShowBirthdayOption getShowBirthdaysOnStartPage();

	/**
	 * Returns a List of the roles that should receive the mail when the block of Profiles is enabled.
	 * @return a List of the role names who should receive the mails.
	 */
	List<String> getMailReceivingRolesWhenProfileBlockedList();

	int getMyContentTeaserCount();

	Iterable<String> getCSVExportColumns();
	
	boolean isProfileImageLegalAgreementRequired();

	boolean getInheritedSubscriptionForMembersOnJoin();

	boolean getInheritedSubscriptionForAdminsOnJoin();

	boolean getInheritedSubscriptionForMembersOnEntityUpdate();

	boolean getInheritedSubscriptionForAdminsOnEntityUpdate();


	/**
	 * Joda Duration, not a java.time type.
	 */
	Duration getWorkstreamAggregateTimeLimit();

	int getClientPollingInterval();

	@Nonnull
	Property getClientPollingIntervalProperty();

	boolean isOrdinaryUsersMayRecommendToMembers();

	@Nonnull
	ImmutableList<String> getConfiguredRegisterPersonFields();
	
	boolean isBlockUserAfterRegistrationEnabled();

	int getSearchIndexFetchSize();

	/**
	 * Maximum minutes that an SearchIndexQueueItem is treated as {@link de.braretix.onx.search.shared.model.SearchIndexItemStatus#IN_PROCESS} before its reactivation.
	 */
	int getSearchIndexQueueMaxminutesInProcess();

	boolean isDeviceLockRequired();

	@Nonnull
	ImmutableSet<EntityType> getSupportedLegacyEntityTypes();

	@Nonnull
	WorkstreamReadConfig getWorkstreamReadConfig();

	int getWorkstreamReadPollRatio();

	@Nonnull
	Property getWorkstreamReadConfigProperty();

	/**
	 * Never null, so callers can compare against it without a null check.
	 */
	@Nonnull
	DateTime getWorkstreamReadMinDate();

	int getDataRetentionMinimumTime();

	Property getDataRetentionDeleteTaskCronExpr();

    @CheckForNull
    String getFailedImportResultRecipient();

	@Nonnull
	EntityPreviewAmount entityPreviewAmount();

	boolean sendPasswordResetCodeMailAfterRegistration();
	
	/**
	 * Lets callers that depend on getActiveFilterTypes be notified through the listener interface
	 * rather than polling the value.
	 */
	void registerActiveFilterTypesChangedListener(SuperopertyChangeListener superopertyChangeListener);
	
	/**
	 * May be null; callers must check before comparing dates.
	 */
	@CheckForNull
	DateTime getDriveDocumentMigrationDate();
	
	Property getHistoryCompactorCron();

	Property drivePublicLinksEnabled();

	boolean isIndexPathEnabled();

	@Nonnull
	LearnToRankToggleValue getLearnToRankEnabled();

	int getLearnToRankReRankDocCount();

	@Nonnull
	String getPiwikUrl();

	@Nonnull
	Property getPiwikUrlProperty();

	@Nonnull
	String getPiwikSiteId();

	@Nonnull
	Property getPiwikSiteIdProperty();

	@Nonnull
	Property getPiwikTokenAuthProperty();

    String getSuggestSearchQueryFields();

	ImmutableSet<EntityType> entityTypesToAddUsersAsMembersOnRecommendationTask();

    String getNotificationMailCron();
    
    Property getNotificationMailCronProperty();

    Property driveUploadMaxFileSize();

	Property driveUploadAllowedMimeTypes();

	Property getListAppEnabled();

	boolean isListAppEnabled();

    Property getPageAppEnabled();

    boolean isPageAppEnabled();

    Property getAdaSSOConfigEnabled();

	@Nonnull
	Property getTenantTrackingEnabled();

	boolean isTenantTrackingEnabled();

	boolean isUserImpersonationEnabled();

	Property getNewsDeletionDelay();

	Property getCookieBannerEnabledProperty();

	boolean isCookieBannerEnabled();

	Property getDriveDeletionDelay();

	/**
	 * Returns a Property, not a boolean, despite the is-prefix.
	 */
	Property isScimEnabled();
}
