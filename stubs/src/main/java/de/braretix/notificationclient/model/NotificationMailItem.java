// Stand-in for the notification client library of the notification service: called members only.
package de.braretix.notificationclient.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableMap;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * One notification of a {@link NotificationMail}. Localized texts are keyed by locale ("de", "en").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class NotificationMailItem {

    private final String _appId;
    private final Instant _timestamp;
    private final NotificationType _type;
    private final String _targetId;
    private final String _payload;
    private final String _defaultTitle;
    private final ImmutableMap<Locale, String> _localizedTitle;
    private final String _defaultText;
    private final ImmutableMap<Locale, String> _localizedText;
    private final String _defaultMailReplacementText;
    private final ImmutableMap<Locale, String> _localizedMailReplacementText;
    private final String _mailAuthorName;
    private final String _defaultMailContainerName;
    private final ImmutableMap<Locale, String> _localizedMailContainerName;
    private final String _defaultSecondaryText;
    private final ImmutableMap<Locale, String> _localizedSecondaryText;

    @JsonCreator
    public NotificationMailItem(@JsonProperty("appId") final String appId,
            @JsonProperty("timestamp") final Instant timestamp,
            @JsonProperty("type") final NotificationType type,
            @JsonProperty("targetId") final String targetId,
            @JsonProperty("payload") final String payload,
            @JsonProperty("defaultTitle") final String defaultTitle,
            @JsonProperty("localizedTitle") final Map<Locale, String> localizedTitle,
            @JsonProperty("defaultText") final String defaultText,
            @JsonProperty("localizedText") final Map<Locale, String> localizedText,
            @JsonProperty("defaultMailReplacementText") final String defaultMailReplacementText,
            @JsonProperty("localizedMailReplacementText") final Map<Locale, String> localizedMailReplacementText,
            @JsonProperty("mailAuthorName") final String mailAuthorName,
            @JsonProperty("defaultMailContainerName") final String defaultMailContainerName,
            @JsonProperty("localizedMailContainerName") final Map<Locale, String> localizedMailContainerName,
            @JsonProperty("defaultSecondaryText") final String defaultSecondaryText,
            @JsonProperty("localizedSecondaryText") final Map<Locale, String> localizedSecondaryText) {
        _appId = appId;
        _timestamp = timestamp != null ? timestamp : Instant.now();
        _type = type != null ? type : NotificationType.OTHER;
        _targetId = targetId;
        _payload = payload;
        _defaultTitle = defaultTitle;
        _localizedTitle = copy(localizedTitle);
        _defaultText = defaultText;
        _localizedText = copy(localizedText);
        _defaultMailReplacementText = defaultMailReplacementText;
        _localizedMailReplacementText = copy(localizedMailReplacementText);
        _mailAuthorName = mailAuthorName;
        _defaultMailContainerName = defaultMailContainerName;
        _localizedMailContainerName = copy(localizedMailContainerName);
        _defaultSecondaryText = defaultSecondaryText;
        _localizedSecondaryText = copy(localizedSecondaryText);
    }

    private static ImmutableMap<Locale, String> copy(final Map<Locale, String> map) {
        return map == null ? ImmutableMap.of() : ImmutableMap.copyOf(map);
    }

    public String getAppId() {
        return _appId;
    }

    @Nonnull
    public Instant getTimestamp() {
        return _timestamp;
    }

    @Nonnull
    public NotificationType getType() {
        return _type;
    }

    @CheckForNull
    public String getTargetId() {
        return _targetId;
    }

    @CheckForNull
    public String getPayload() {
        return _payload;
    }

    public String getDefaultTitle() {
        return _defaultTitle;
    }

    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedTitle() {
        return _localizedTitle;
    }

    public String getDefaultText() {
        return _defaultText;
    }

    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedText() {
        return _localizedText;
    }

    @CheckForNull
    public String getDefaultMailReplacementText() {
        return _defaultMailReplacementText;
    }

    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedMailReplacementText() {
        return _localizedMailReplacementText;
    }

    @CheckForNull
    public String getMailAuthorName() {
        return _mailAuthorName;
    }

    @CheckForNull
    public String getDefaultMailContainerName() {
        return _defaultMailContainerName;
    }

    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedMailContainerName() {
        return _localizedMailContainerName;
    }

    @CheckForNull
    public String getDefaultSecondaryText() {
        return _defaultSecondaryText;
    }

    @Nonnull
    public ImmutableMap<Locale, String> getLocalizedSecondaryText() {
        return _localizedSecondaryText;
    }
}
