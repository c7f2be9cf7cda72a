/*
 * Declares the application's Kafka topics as NewTopic beans, which Spring Kafka's KafkaAdmin
 * collects and creates on the broker at startup when they do not already exist. Most topics go
 * through topicFactory, so they share one partition, a replication factor of 1 and a compacted
 * configuration. The tracking topic uses size-bounded retention instead, and the change-version
 * topic takes the broker defaults. The class is inactive under the integration-test profile.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.collect.ImmutableMap;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.admin.NewTopic;
import org.apache.kafka.common.config.TopicConfig;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

// Class is instantiated by Spring
@Configuration
@ParametersAreNonnullByDefault
@Profile("!integration-test")
public class KafkaTopicConfiguration
{
    /**
     * 7 days is 604800000 ms; topic configs take it as a string.
     */
    private static final String SEVEN_DAYS_IN_MS = String.valueOf(
            TimeUnit.DAYS.toMillis(7));

    /**
     * Compaction keeps the latest record per key. delete.retention.ms keeps deletion markers for 7
     * days, and segment.ms rolls a new log segment at least every 7 days so that older segments
     * become eligible for compaction.
     */
    private static final ImmutableMap<String, String> DEFAULT_TOPIC_CONFIG = ImmutableMap.of(
            TopicConfig.DELETE_RETENTION_MS_CONFIG, SEVEN_DAYS_IN_MS,
            TopicConfig.SEGMENT_MS_CONFIG, SEVEN_DAYS_IN_MS,
            TopicConfig.CLEANUP_POLICY_CONFIG, TopicConfig.CLEANUP_POLICY_COMPACT
    );


    @Nonnull
    private static NewTopic topicFactory(final String topicName)
    {
        // One partition keeps all records of a topic in a single total order.
        return topicFactory(topicName, 1);
    }


    @Nonnull
    private static NewTopic topicFactory(final String topicName, final int partitions)
    {
        // Replication factor 1 means each partition has a single copy on one broker.
        final NewTopic topic = new NewTopic(topicName, partitions, (short) 1);
        return topic.configs(DEFAULT_TOPIC_CONFIG);
    }


    @Nonnull
    @Bean
    public NewTopic tenantsTopic()
    {
        return topicFactory(KafkaTopics.TENANTS_TOPIC);
    }


    @Nonnull
    @Bean
    public NewTopic taskAssignmentTopic()
    {
        return topicFactory(KafkaTopics.TASK_ASSIGNMENTS_TOPIC);
    }


    @Nonnull
    @Bean
    public NewTopic taskCompletionsTopic()
    {
        return topicFactory(KafkaTopics.TASK_COMPLETIONS_TOPIC);
    }


    @Nonnull
    @Bean
    public NewTopic taskListsTopic()
    {
        return topicFactory(KafkaTopics.TASK_LISTS_TOPIC);
    }


    @Nonnull
    @Bean
    public NewTopic personsTopic()
    {
        return topicFactory(KafkaTopics.PERSONS_TOPIC);
    }


    @Nonnull
    @Bean
    public NewTopic personsExternalIdTopic()
    {
        return topicFactory(KafkaTopics.PERSONS_EXTERNAL_ID_TOPIC);
    }


    @Nonnull
    @Bean
    public NewTopic personsProfileAttributesTopic()
    {
        return topicFactory(KafkaTopics.PROFILE_ATTRIBUTES_TOPIC);
    }


    @Nonnull
    @Bean
    public NewTopic personsProfileAttributesConfigTopic()
    {
        return topicFactory(KafkaTopics.PROFILE_ATTRIBUTES_CONFIG_TOPIC);
    }


    @Nonnull
    @Bean
    public NewTopic itemActionsTopic()
    {
        return topicFactory(KafkaTopics.ITEM_ACTIONS_TOPIC);
    }


    @Nonnull
    @Bean
    public NewTopic itemsTopic()
    {
        return topicFactory(KafkaTopics.ITEMS_TOPIC);
    }


    @Nonnull
    @Bean
    public NewTopic trackingTopic()
    {
        // No cleanup policy is set here, so the broker's policy applies, and retention is bounded
        // by size instead of age.
        final NewTopic topic = new NewTopic(KafkaTopics.TRACKING_TOPIC, 1, (short) 1);

        // A retention.ms of -1 removes the time limit, so old segments are deleted only once the
        // size limit is exceeded.
        final ImmutableMap<String, String> config = ImmutableMap.of(
                TopicConfig.RETENTION_MS_CONFIG, "-1",
                TopicConfig.RETENTION_BYTES_CONFIG, "2147483648", // 2 GiB overall size limit
                TopicConfig.SEGMENT_BYTES_CONFIG, "209715200" // 200 MiB segment file size
        );

        return topic.configs(config);
    }


    @Nonnull
    @Bean
    public NewTopic changeVersionTopic()
    {
        // uses Kafka's default topic config
        return new NewTopic(KafkaTopics.CHANGE_VERSION_TOPIC, 1, (short) 1);
    }


    @Nonnull
    @Bean
    public NewTopic fieldMappingTopic()
    {
        return topicFactory(KafkaTopics.SCIM_FIELD_MAPPING_TOPIC);
    }

    @Nonnull
    @Bean
    public NewTopic mappedProfileAttributeTopic()
    {
        return topicFactory(KafkaTopics.SCIM_MAPPED_ATTRIBUTES_TOPIC);
    }


    @Nonnull
    private Map<String, String> configForJustExportTopics()
    {
        final String oneMonthInMs = String.valueOf(Long.parseLong(SEVEN_DAYS_IN_MS) * 4);
        return ImmutableMap.of(
                TopicConfig.DELETE_RETENTION_MS_CONFIG, oneMonthInMs,
                TopicConfig.SEGMENT_MS_CONFIG, oneMonthInMs,
                TopicConfig.CLEANUP_POLICY_CONFIG, TopicConfig.CLEANUP_POLICY_DELETE
        );
    }
}
