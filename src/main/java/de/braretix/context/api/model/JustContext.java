/*
 * Immutable snapshot of the per-user values the clients read. One constructor takes all fifteen
 * values in a fixed order and stores them in final fields; the getters return them unchanged, and
 * toString lists every field. Tenant id, tenant name and translation language may be null, while
 * the other references are marked non-null. Nothing is validated or copied here, so the caller
 * decides every value.
 */
package de.braretix.context.api.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.translation.model.TranslationLanguage;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The context of the current user as the clients need it: locale, user, server version, tenant and
 * the switches of the features the clients show.
 */
@ParametersAreNonnullByDefault
public class JustContext {

  private final String _locale;
  private final PersonId _userId;
  private final String _serverVersion;
  private final TenantId _tenantId;
  private final String _tenantName;
  /**
   * Maps a feature name to whether it is on. The given ImmutableMap is kept as is, so no one can
   * change it through this object.
   */
  private final ImmutableMap<String, Boolean> _featureToggles;
  private final Boolean _microsoftTeamsEnabled;
  private final boolean _newNotificationCenterEnabled;
  private final boolean _translationEnabled;
  private final TranslationLanguage _translationLanguage;
  private final String _siteTitle;
  /**
   * A long, so limits above Integer.MAX_VALUE fit. No unit or range is checked here.
   */
  private final long _maxUploadFileSize;
  private final boolean _aiAssistantAllowed;
  /**
   * Passed in separately from aiAssistantAllowed, and this class never combines the two.
   */
  private final boolean _tenantAiSettingsEnabled;
  private final boolean _browserHistoryEnabled;

  /**
   * The parameter order matches the field order. Many adjacent parameters are booleans, so
   * swapping two of them still compiles but mixes up the switches, for example passing
   * translationEnabled where newNotificationCenterEnabled belongs.
   */
  public JustContext(final String locale, final PersonId userId, final String serverVersion,
                     @Nullable final TenantId tenantId, @Nullable final String tenantName,
                     final ImmutableMap<String, Boolean> featureToggles, final Boolean microsoftTeamsEnabled,
                     final boolean newNotificationCenterEnabled, final boolean translationEnabled,
                     @Nullable final TranslationLanguage translationLanguage, final String siteTitle,
                     final long maxUploadFileSize, final boolean aiAssistantAllowed,
                     final boolean tenantAiSettingsEnabled, final boolean browserHistoryEnabled) {
    _locale = locale;
    _userId = userId;
    _serverVersion = serverVersion;
    _tenantId = tenantId;
    _tenantName = tenantName;
    _featureToggles = featureToggles;
    _microsoftTeamsEnabled = microsoftTeamsEnabled;
    _newNotificationCenterEnabled = newNotificationCenterEnabled;
    _translationEnabled = translationEnabled;
    // Null when the caller passes none. getTranslationLanguage then returns null whatever
    // isTranslationEnabled says.
    _translationLanguage = translationLanguage;
    _siteTitle = siteTitle;
    _maxUploadFileSize = maxUploadFileSize;
    _aiAssistantAllowed = aiAssistantAllowed;
    _tenantAiSettingsEnabled = tenantAiSettingsEnabled;
    _browserHistoryEnabled = browserHistoryEnabled;
  }

  @Nonnull
  public String getLocale() {
    return _locale;
  }

  @Nonnull
  public PersonId getUserId() {
    return _userId;
  }

  @Nonnull
  public String getServerVersion() {
    return _serverVersion;
  }

  @CheckForNull
  public TenantId getTenantId() {
    return _tenantId;
  }

  @CheckForNull
  public String getTenantName() {
    return _tenantName;
  }

  @Nonnull
  public ImmutableMap<String, Boolean> getFeatureToggles() {
    return _featureToggles;
  }

  @Nonnull
  public Boolean getMicrosoftTeamsEnabled() {
    return _microsoftTeamsEnabled;
  }

  public boolean isNewNotificationCenterEnabled() {
    return _newNotificationCenterEnabled;
  }

  public boolean isTranslationEnabled() {
    return _translationEnabled;
  }

  @CheckForNull
  public TranslationLanguage getTranslationLanguage() {
    return _translationLanguage;
  }

  @Nonnull
  public String getSiteTitle() {
    return _siteTitle;
  }

  public long getMaxUploadFileSize() {
    return _maxUploadFileSize;
  }

  public boolean isAiAssistantAllowed() {
    return _aiAssistantAllowed;
  }

  public boolean isTenantAiSettingsEnabled() {
    return _tenantAiSettingsEnabled;
  }

  public boolean isBrowserHistoryEnabled() {
    return _browserHistoryEnabled;
  }

  /**
   * Guava's toStringHelper prints null fields as "null", for example tenantId=null. A new field
   * appears here only if it is added to this chain.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(getClass())
        .add("locale", _locale)
        .add("userId", _userId)
        .add("serverVersion", _serverVersion)
        .add("tenantId", _tenantId)
        .add("tenantName", _tenantName)
        .add("featureToggles", _featureToggles)
        .add("microsoftTeamsEnabled", _microsoftTeamsEnabled)
        .add("newNotificationCenterEnabled", _newNotificationCenterEnabled)
        .add("translationEnabled", _translationEnabled)
        .add("translationLanguage", _translationLanguage)
        .add("siteTitle", _siteTitle)
        .add("maxUploadFileSize", _maxUploadFileSize)
        .add("aiAssistantAllowed", _aiAssistantAllowed)
        .add("tenantAiSettingsEnabled", _tenantAiSettingsEnabled)
        .add("browserHistoryEnabled", _browserHistoryEnabled)
        .toString();
  }
}
