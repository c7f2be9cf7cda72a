// Stand-in for the notification client library of the notification service: called members only.
package de.braretix.notificationclient.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A notification for a set of receivers, serialised to JSON by its getters.
 */
public final class Notification {

    private final UUID _id;
    private final UUID _tenantId;
    private final String _appId;
    private final String _title;
    private final String _text;
    private final NotificationType _type;
    private final ImmutableSet<String> _receivers;
    private final Instant _timestamp;
    private final ImmutableMap<Locale, String> _localizedTitle;
    private final ImmutableMap<Locale, String> _localizedText;
    private final String _targetId;

    private Notification(final Builder b) {
        _id = UUID.randomUUID();
        _tenantId = b._tenantId;
        _appId = b._appId;
        _title = b._title;
        _text = b._text;
        _type = b._type;
        _receivers = ImmutableSet.copyOf(b._receivers);
        _timestamp = b._timestamp != null ? b._timestamp : Instant.now();
        _localizedTitle = ImmutableMap.copyOf(b._localizedTitle);
        _localizedText = ImmutableMap.copyOf(b._localizedText);
        _targetId = b._targetId;
    }

    @Nonnull
    public static Builder builder(@Nonnull final UUID tenantId, @Nonnull final String appId, @Nonnull final String title,
            @Nonnull final String text, @Nonnull final NotificationType type) {
        return new Builder(tenantId, appId, title, text, type);
    }

    public UUID getId() {
        return _id;
    }

    public UUID getTenantId() {
        return _tenantId;
    }

    public String getAppId() {
        return _appId;
    }

    public String getTitle() {
        return _title;
    }

    public String getText() {
        return _text;
    }

    public NotificationType getType() {
        return _type;
    }

    public Set<String> getReceivers() {
        return _receivers;
    }

    public Instant getTimestamp() {
        return _timestamp;
    }

    public Map<Locale, String> getLocalizedTitle() {
        return _localizedTitle;
    }

    public Map<Locale, String> getLocalizedText() {
        return _localizedText;
    }

    @CheckForNull
    public String getTargetId() {
        return _targetId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("tenantId", _tenantId).add("appId", _appId)
                .add("type", _type).add("receivers", _receivers).add("targetId", _targetId).toString();
    }

    /**
     * Builder of a {@link Notification}.
     */
    public static final class Builder {
        private final UUID _tenantId;
        private final String _appId;
        private final String _title;
        private final String _text;
        private final NotificationType _type;
        private Set<String> _receivers = ImmutableSet.of();
        private Instant _timestamp;
        private Map<Locale, String> _localizedTitle = ImmutableMap.of();
        private Map<Locale, String> _localizedText = ImmutableMap.of();
        private String _targetId;

        private Builder(final UUID tenantId, final String appId, final String title, final String text,
                final NotificationType type) {
            _tenantId = tenantId;
            _appId = appId;
            _title = title;
            _text = text;
            _type = type;
        }

        public Builder withReceivers(@Nonnull final Set<String> receivers) {
            _receivers = receivers;
            return this;
        }

        public Builder withTimestamp(@Nonnull final Instant timestamp) {
            _timestamp = timestamp;
            return this;
        }

        public Builder withLocalizedTitle(@Nonnull final Map<Locale, String> localizedTitle) {
            _localizedTitle = localizedTitle;
            return this;
        }

        public Builder withLocalizedText(@Nonnull final Map<Locale, String> localizedText) {
            _localizedText = localizedText;
            return this;
        }

        public Builder withTargetId(@Nonnull final String targetId) {
            _targetId = targetId;
            return this;
        }

        public Notification build() {
            return new Notification(this);
        }
    }
}
