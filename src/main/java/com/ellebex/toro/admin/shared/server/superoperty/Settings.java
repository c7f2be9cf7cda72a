/*
 * Declares the read-only settings contract for the admin server, combining its own accessors with
 * those inherited from MigrationSettings, FavIconSettings and FileSettings. Some options are
 * exposed as plain values such as booleans, strings or lists, others as Property objects, and a
 * few options offer both forms, so callers pick whichever the call site needs.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.Property;
import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.TimeZone;

import java.util.List;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface Settings extends MigrationSettings, FavIconSettings, FileSettings {

	String BASEPATH = "Settings";
	int MAX_IMAGE_DIMENSIONS = 4000;

	boolean isEmailEnabled();

	/**
	 * Annotated non-null, so callers may use the returned time zone without a null check.
	 */
	@Nonnull TimeZone getDefaultTimeZone();

	String getRegisterEmailPattern();

	String getEmailPattern();

	/**
	 * Pattern counterpart of getRegisterEmailPattern; the interface exposes both a string and a
	 * Pattern, and implementations decide how the two relate.
	 */
	Pattern getRegisterEmailPatternRegEx();

	Pattern getEmailPatternRegEx();

	String getDefaultSiteTitle();

	boolean isAdditionalTermsAcceptanceRequired();

	boolean isActivationViaOptInEnabled();

	boolean isClientLoggingEnable();

	@Nonnull String defaultLanguage();

	@Nonnull Property getImportPersonsEnabledProperty();

	boolean isTermsAcceptanceRequired();

	ImmutableList<String> getModificationRestrictedPersonFields();

	ImmutableSet<String> getHiddenPersonFields();

	boolean isPasswordResetEnabled();

	Property getNewChatMessagesEmailSenderCronExpr();

	Property getCleanupChatsAfter();

	Property getCleanupWikiAfter();

	List<String> getMailReceivingRolesWhenProfileBlockedList();

	Iterable<String> getCSVExportColumns();

	@Nonnull ImmutableList<String> getConfiguredRegisterPersonFields();

	boolean isBlockUserAfterRegistrationEnabled();

	boolean isDeviceLockRequired();

	int getDataRetentionMinimumTime();

	Property getDataRetentionDeleteTaskCronExpr();

	Property getImportUserGroupsEnabled();

	/**
	 * May return null, so callers must check it before using it as a mail recipient.
	 */
	@CheckForNull String getFailedImportResultRecipient();


	boolean sendPasswordResetCodeMailAfterRegistration();

	Property getHistoryCompactorCron();

	String getNotificationMailCron();

	Property getNotificationMailCronProperty();

	Property driveUploadMaxFileSize();

	Property driveUploadAllowedMimeTypes();

	Property getAdaSSOConfigEnabled();

	boolean isUserImpersonationEnabled();

	Property getNewsDeletionDelay();

	Property getDriveDeletionDelay();

	/**
	 * Despite the is prefix, this and the similar flags below return a Property rather than a
	 * boolean, so callers read the value through the Property.
	 */
	Property isScimEnabled();

	boolean isNewNotificationCenterEnabled();

	Property getAiAssistantAllowedProperty();

	boolean isAiAssistantAllowed();

	Property getIsPublicApiMenuEnabled();

	Property isAntivirusEnabled();

	Property isEventPartyFeatureEnabled();

	Property isBrowserHistoryEnabledProperty();

	boolean isBrowserHistoryEnabled();

	boolean isMobileEditWikiArticleEnabled();

	/**
	 * True if an email address must be unique within its tenant only.
	 */
	boolean isTenantScopedEmailUniquenessEnabled();

	boolean isSubdomainsEnabled();
}
