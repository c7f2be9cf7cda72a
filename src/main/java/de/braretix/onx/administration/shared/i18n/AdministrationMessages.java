package de.braretix.onx.administration.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import de.braretix.propeye.property.Properties.DefaultValue;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Property keys for these texts share the Administration/Messages/ prefix. A {0} in a default text
 * is filled from the method's argument, and a literal apostrophe is written doubled (''), as
 * syncConversationNodesHelp does.
 */
@Properties.KeyPrefix(value = "Administration/Messages/")
@DynamicI18n.DynamicI18nDictionaryName(value = "AdministrationMessages")
@ParametersAreNonnullByDefault
public interface AdministrationMessages extends DynamicPropertyMessages {

  /**
   * @return the headline
   */
  @Nonnull
  @DefaultValue(value = "System settings")
  String administration();

  /**
   * @return the headline
   */
  @Nonnull
  @DefaultValue(value = "Default design")
  String administrateDefaultDesign();

  /**
   * @return the text displayed if the search indexing was triggered successfully
   */
  @Nonnull
  @DefaultValue(value = "Search Indexing successfully triggered.")
  String searchIndexingSuccessfullyTriggered();

  /**
   * @return title of import/export panel
   */
  @Nonnull
  @DefaultValue(value = "Import / Export")
  String importExportHeader();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Import Users")
  String importUsers();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Import done.")
  String importDone();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Upload CSV import file")
  String uploadCSVImportFile();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Download CSV import file")
  String downloadCSVImportFile();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Download CSV of created accounts")
  String downloadCSVAccountsFile();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Misc")
  String miscHeader();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Update Visibilities")
  String updateVisibilities();

  /**
   * @return the text displayed if the indexing visibilities was triggered successfully
   */
  @Nonnull
  @DefaultValue(value = "Indexing Visibilities successfully triggered.")
  String updateVisibilitiesStarted();

  /**
   * @return the button title
   */
  @Nonnull
  @DefaultValue(value = "Sync all Jabber contacts")
  String syncAllJabberContacts();

  /**
   * @return text displayed when the sync was started
   */
  @Nonnull
  @DefaultValue(value = "Syncing is running in the background now.")
  String syncAllJabberContactsStarted();

  /**
   * @return the button title
   */
  @Nonnull
  @DefaultValue(value = "Adjust entity status")
  String adjustEntityStatus();

  /**
   * @return text displayed when the adjust entity status was triggered to finish
   */
  @Nonnull
  @DefaultValue(value = "Entity status for all active entity types adjusted.")
  String adjustEntityStatusDone();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Search")
  String searchHeader();

  /**
   * @return Reindex everything for search index
   */
  @Nonnull
  @DefaultValue(value = "Reindex Everything")
  String reindexEverything();
  
  /**
   * Caption of the button that reindexes documents for search.
   */
  @Nonnull
  @DefaultValue(value = "Reindex Documents")
  String reindexDocuments();
  
  /**
   * Caption of the button that reindexes Drive for search.
   */
  @Nonnull
  @DefaultValue(value = "Reindex Drive")
  String reindexDrive();
  
  /**
   * Caption of the button that reindexes only Drive metadata, separate from reindexDrive.
   */
  @Nonnull
  @DefaultValue(value = "Reindex Drive Metadata")
  String reindexDriveMetadata();
  
  /**
   * Caption of the button that reindexes People for search.
   */
  @Nonnull
  @DefaultValue(value = "Reindex People")
  String reindexPeople();
  
  /**
   * Caption of the button that reindexes News for search.
   */
  @Nonnull
  @DefaultValue(value = "Reindex News")
  String reindexNews();
  
  /**
   * Caption of the button that reindexes chats.
   */
  @Nonnull
  @DefaultValue(value = "Reindex Chats")
  String reindexChats();

  /**
   * Caption of the button that reindexes the chat core. It is a separate action from reindexChats.
   */
  @Nonnull
  @DefaultValue(value = "Reindex chat core")
  String reindexChatCore();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Entity Workflows")
  String memberMigrationWorkflowHeader();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Main")
  String mainHeader();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Flush caches")
  String flushCaches();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Should the caches be flushed? This can result in a temporary "
      + "higher database load.")
  String flushCachesQuestion();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Caches flushed.")
  String flushCachesDone();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Reload override.less")
  String reloadOverrideLess();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Reload config file")
  String reloadConfigFile();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Config file was reloaded.")
  String reloadConfigFileDone();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Export Platform Members as CSV")
  String exportPlatformMembersCsv();
  
  /**
   * Headline of the license section. The texts below make up its lines.
   */
  @Nonnull
  @DefaultValue(value = "License Information")
  String licenseInformation();
  
  /**
   * {0} is filled with the tenantId argument passed in.
   */
  @Nonnull
  @DefaultValue(value = "License for Domains: {0}")
  String licenseForDomains(String tenantId);
  
  /**
   * Takes the date already formatted as a string.
   */
  @Nonnull
  @DefaultValue(value = "License Expiration Date: {0}")
  String licenseExpirationDate(String date);
  
  /**
   * Takes a string rather than a number, so the caller formats the value.
   */
  @Nonnull
  @DefaultValue(value = "Total User License: {0}")
  String totalUserLicense(String number);
  
  /**
   * Unlike the total and remaining texts, this takes an int, so the message formats the number
   * itself.
   */
  @Nonnull
  @DefaultValue(value = "Used User License: {0}")
  String usedUserLicense(int number);
  
  /**
   * Takes a string, like totalUserLicense, so the caller formats the value.
   */
  @Nonnull
  @DefaultValue(value = "Remaining User License: {0}")
  String remainingUserLicense(String number);
  
  /**
   * Text for a license that has no limit.
   */
  @Nonnull
  @DefaultValue(value = "Unlimited")
  String licenseUnlimited();
  
  /**
   * Text shown when there is no license.
   */
  @Nonnull
  @DefaultValue(value = "Unlicensed")
  String unlicensed();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Import started")
  String importStarted();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Reindex all entity anchors")
  String indexEntityAnchors();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Reindex of all entity anchors started.")
  String indexEntityAnchorsStarted();
  
  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Reindex People user groups")
  String reindexPeopleUserGroups();
  
  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Reindex of People user groups started.")
  String reindexPeopleUserGroupsStarted();

  /** @return the string */
  @Nonnull
  @DefaultValue(value = "Reindex Wiki Articles")
  String reindexWikiArticles();

  /** @return the string */
  @Nonnull
  @DefaultValue(value = "Reindex of Wiki Articles started.")
  String reindexWikiArticlesStarted();

  
  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Reindex Wiki")
  String reindexWiki();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Reindex of Wiki started.")
  String reindexWikiStarted();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Synchronize tenants")
  String republishAllTenants();

  /**
   * @return the string
   */
  @Nonnull
  @DefaultValue(value = "Import external user groups")
  String importExternalUserGroups();

  /**
   * @return caption for the button to trigger the drive history compaction job
   */
  @Nonnull
  @DefaultValue(value = "Compress Drive history")
  String runDriveHistoryCompactionJob();

  /**
   * @return info message that the drive history compaction job has started
   */
  @Nonnull
  @DefaultValue(value = "Job to compress Drive history successfully started.")
  String driveHistoryCompactionJobStarted();
  
  /**
   * @return title of synchronization panel
   */
  @Nonnull
  @DefaultValue(value = "Dr. Superadmin TM")
  String syncHeader();
  
  /**
   * @return title of synchronization button
   */
  @Nonnull
  @DefaultValue(value = "Sync Permissions")
  String syncPermissions();

  /**
   * Caption of the chat counterpart to syncPermissions. Its help text is syncChatPermissionsHelp.
   */
  @Nonnull
  @DefaultValue(value = "Sync Chat Permissions")
  String syncChatPermissions();
  
  /**
   * @return help text for synchronization button
   */
  @Nonnull
  @DefaultValue(value = "Press if users are not allowed to see e.g. Wikis, Documents or UserGroups they should see.")
  String syncPermissionsHelp();

  /**
   * Help text shown with the syncChatPermissions button.
   */
  @Nonnull
  @DefaultValue(value = "Press if users are not allowed to see Chat they should see.")
  String syncChatPermissionsHelp();

  /**
   * @return success message that is shown after the permissions are synced
   */
  @Nonnull
  @DefaultValue(value = "Done.")
  String done();
  
  /**
   * @return title of synchronization permissions people
   */
  @Nonnull
  @DefaultValue(value = "Sync People")
  String syncJustPeople();

  /**
   * @return help text for synchronization of people
   */
  @Nonnull
  @DefaultValue(value = "Press if users or their attributes are not visible in people.")
  String syncJustPeopleHelp();
  
  /**
   * @return title of sync conversation nodes
   */
  @Nonnull
  @DefaultValue(value = "Sync Conversation Nodes")
  String syncConversationNodes();
  
  /**
   * @return help text for sync conversations nodes
   */
  @Nonnull
  @DefaultValue(value = "Press if users don''t get real time conversation updates. If conversations with user groups are used, also press \"Sync Permissions\"-button to ensure that all user groups participants will get real time conversations updates.")
  String syncConversationNodesHelp();

}
