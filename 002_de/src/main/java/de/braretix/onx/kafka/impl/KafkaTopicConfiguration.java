/*
 * Declares the Kafka topics the application uses as Spring beans, each a NewTopic with a name,
 * partition count, replication factor and optional config. Most go through topicFactory, which
 * gives one partition, one replica and compaction. The export and migration topics replace that
 * with time-based deletion, the tracking topic has size-bounded retention, and three infra topics
 * carry no config. None of these beans exist under the integration-test profile.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.admin.NewTopic;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@ParametersAreNonnullByDefault
@Profile("!integration-test")
public class KafkaTopicConfiguration {

    /**
     * Public so other classes can refer to the same topic name.
     */
    public static final String MIGRATION_ITEM_TOPIC = "just.migration.item";
    public static final String SEARCH_LTR_TRACKING_TOPIC = "just.search.ltr.tracking";

    /**
     * 7 days × 24 h × 60 min × 60 s × 1000 ms = 604,800,000 ms; kept as a string because topic
     * configs are string maps.
     */
    private static final String SEVEN_DAYS_IN_MS = "604800000";

    /**
     * Default for all topics:
     * Aggressive compaction that just keeps the latest version for each message key.
     */
    private static final ImmutableMap<String, String>
            DEFAULT_TOPIC_CONFIG =
            ImmutableMap.of("delete.retention.ms", SEVEN_DAYS_IN_MS, "segment.ms", SEVEN_DAYS_IN_MS, "cleanup.policy",
                    "compact");

    /**
     * Creates a topic with the default configuration
     */
    @Nonnull
    private static NewTopic topicFactory(String topicName) {
        // Single-partition shortcut for the overload below.
        return topicFactory(topicName, 1);
    }

    /**
     * Creates a topic with the default configuration
     */
    @Nonnull
    private static NewTopic topicFactory(String topicName, int partitions) {
        // Replication factor 1 keeps a single copy of each partition.
        NewTopic t = new NewTopic(topicName, partitions, (short) 1);
        return t.configs(DEFAULT_TOPIC_CONFIG);
    }

    /* *************\
     * Core topics *
     \* ************ */

    @Nonnull
    @Bean
    public NewTopic tenantsTopic() {
        return topicFactory(KafkaTopics.TENANTS);
    }

    @Nonnull
    @Bean
    public NewTopic taskAssignmentTopic() {
        return topicFactory("just.tasks.assignments");
    }

    @Nonnull
    @Bean
    public NewTopic taskCompletionsTopic() {
        return topicFactory("just.tasks.completions");
    }

    @Nonnull
    @Bean
    public NewTopic taskListsTopic() {
        return topicFactory("just.tasks.lists");
    }

    @Nonnull
    @Bean
    public NewTopic personsTopic() {
        return topicFactory("just.persons");
    }

    @Nonnull
    @Bean
    public NewTopic personsExternalIdTopic() {
        return topicFactory("just.persons.externalId");
    }

    @Nonnull
    @Bean
    public NewTopic personsProfileAttributesTopic() {
        return topicFactory("just.persons.profileAttributes");
    }

    @Nonnull
    @Bean
    public NewTopic personsProfileAttributesConfigTopic() {
        return topicFactory("just.persons.profileAttributesConfig");
    }

    @Nonnull
    @Bean
    public NewTopic personsTenantIdsTopic() {
        return topicFactory(KafkaTopics.PERSON_TENANTS);
    }

    @Nonnull
    @Bean
    public NewTopic itemActionsTopic() {
        return topicFactory("just.item.actions");
    }

    @Nonnull
    @Bean
    public NewTopic itemsTopic() {
        return topicFactory("just.items");
    }

    @Nonnull
    @Bean
    public NewTopic searchIndexParentsTopic() {
        return topicFactory("just.search.index.parents");
    }

    @Nonnull
    @Bean
    public NewTopic searchIndexSubscribersTopic() {
        return topicFactory("just.search.index.subscribers");
    }

    @Nonnull
    @Bean
    public NewTopic searchIndexVisibilitiesTopic() {
        return topicFactory("just.search.index.visibilities");
    }

    /*
     * Topic used for user generated event tracking (add event on button click etc.)
     * Use this topic only for that.
     *
     * Unlimited retention time, limited by size (2GB, 200MB segments).
     */
    @Nonnull
    @Bean
    public NewTopic trackingTopic() {
        NewTopic t = new NewTopic("tracking", 1, (short) 1);
        // The 2L forces long arithmetic: 2 × 1024³ = 2,147,483,648, one more than
        // Integer.MAX_VALUE, so an int product would overflow; the segment size 200 × 1024 × 1024
        // = 209,715,200 fits in an int. A retention.ms of -1 means Kafka applies no time limit.
        ImmutableMap<String, String>
                config =
                ImmutableMap.of("retention.ms", "-1", "retention.bytes", String.valueOf(2L * 1024 * 1024 * 1024),
                        "segment.bytes", String.valueOf(200 * 1024 * 1024));
        return t.configs(config);
    }

    /* **********************\
     * Internal infra topics *
     \* *********************** */

    @Nonnull
    @Bean
    public NewTopic entityAnchorTopic() {
        // Built without topicFactory, so no topic config is set and broker defaults apply; the
        // same holds for the two topics below.
        return new NewTopic("just.entity.anchor", 1, (short) 1);
    }

    @Nonnull
    @Bean
    public NewTopic changeVersionTopic() {
        return new NewTopic("just.change.version", 1, (short) 1);
    }

    @Nonnull
    @Bean
    public NewTopic rolesTopic() {
        return new NewTopic("just.roles", 1, (short) 1);
    }

    @Nonnull
    @Bean
    public NewTopic memberRoleUpdatesTopic() {
        // Must match MemberRoleExportUpdateConsumer.TOPIC; the second configs call sets all three
        // keys again, so the topic ends up deleting data after 28 days instead of compacting.
        return topicFactory("just.export.memberRoleUpdates")
                .configs(configForJustExportTopics());
    }

    @Nonnull
    @Bean
    public NewTopic memberGroupUpdatesTopic() {
        // Must match MemberGroupExportUpdateConsumer.TOPIC; it uses the same export config as the
        // topic above.
        return topicFactory("just.export.memberGroupUpdates")
                .configs(configForJustExportTopics());
    }

    @Nonnull
    @Bean
    public NewTopic migrationItemTopic() {
        // Keeps the default's seven-day timings but sets cleanup.policy to delete, so old segments
        // are removed instead of compacted.
        return topicFactory(MIGRATION_ITEM_TOPIC)
                .configs(ImmutableMap
                        .of("delete.retention.ms", SEVEN_DAYS_IN_MS, "segment.ms", SEVEN_DAYS_IN_MS, "cleanup.policy",
                                "delete"));
    }

    /**
     * The topics with this config are emptied regularly.
     *
     * @return The configuration flags for a Kafka topic
     */
    @Nonnull
    private Map<String, String> configForJustExportTopics() {
        // 604,800,000 × 4 = 2,419,200,000 ms, which is 28 days; parsed as a long because the
        // product exceeds the int range.
        String oneMonthInMs = String.valueOf(Long.parseLong(SEVEN_DAYS_IN_MS) * 4);
        return ImmutableMap
                .of("delete.retention.ms", oneMonthInMs, "segment.ms", oneMonthInMs, "cleanup.policy", "delete");
    }

}
