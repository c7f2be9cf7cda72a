/*
 * Deletes leftover Kafka topics once at startup, after Spring has injected the bootstrap servers.
 * It lists all topics within a ten-second limit, keeps those whose lowercased name starts with any
 * prefix in the cleanup list, and deletes them in one request. With no bootstrap servers
 * configured it does nothing, and interruption, execution failure or listing timeout is only
 * logged, so startup continues.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.base.Strings;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.KafkaAdminClient;
import org.apache.kafka.clients.admin.ListTopicsResult;
import org.apache.kafka.clients.admin.TopicListing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

/**
 * Deletes old Kafka topics on startup.
 */
@Service
@ParametersAreNonnullByDefault
@Profile("!integration-test")
public class KafkaTopicCleanupService implements InitializingBean {
    /**
     * Seconds to wait for the topic listing.
     */
    public static final int LISTING_TIMEOUT = 10;
    private static final Logger LOG = LoggerFactory.getLogger(KafkaTopicCleanupService.class);
    /**
     * Prefixes rather than exact names, written in lowercase so the lowercased comparison below
     * can match them.
     */
    private static final List<String> TOPICS_TO_CLEANUP = List.of(
            "just.migration.documents",
            "just.toro.migration.tenants",
            "just.notification.push",
            "just.toro.migration.news");
    private final String _bootstrapServers;

    /**
     * Defaults to the empty string when the property is absent, which disables the cleanup.
     */
    public KafkaTopicCleanupService(
            @Value("${kafka.bootstrapServers:}")
            String bootstrapServers
            ) {
        _bootstrapServers = bootstrapServers;
    }

    @SuppressWarnings("null")
    @SuppressFBWarnings(
            value = "RCN_REDUNDANT_NULLCHECK_WOULD_HAVE_BEEN_A_NPE",
            justification = "https://github.com/spotbugs/spotbugs/issues/756")
    @Override
    public void afterPropertiesSet() {
        if (Strings.isNullOrEmpty(_bootstrapServers)) {
            return;
        }
        final Map<String, Object> config = Map.of(
                AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServers);
        // try-with-resources closes the admin client on every exit path.
        try (AdminClient adminClient = KafkaAdminClient.create(config)) {
            ListTopicsResult result = adminClient.listTopics();
            // Example: "Just.Notification.Push.Old" lowercases to "just.notification.push.old",
            // which starts with "just.notification.push" and is deleted; "just.notifications"
            // matches no prefix and stays.
            List<String>
                    topicsToDelete =
                    result.listings()
                            .get(LISTING_TIMEOUT, TimeUnit.SECONDS)
                            .stream()
                            .map(TopicListing::name)
                            .filter(s -> TOPICS_TO_CLEANUP.stream()
                                    .anyMatch(s.toLowerCase(Locale.ENGLISH)::startsWith))
                            .collect(Collectors.toList());
            if (!topicsToDelete.isEmpty()) {
                LOG.info("Will delete the following old topics:");
                topicsToDelete.forEach(LOG::info);
                // Waits for all deletions without a time limit; a failed deletion surfaces as an
                // ExecutionException and is caught below.
                adminClient.deleteTopics(topicsToDelete).all().get();
                LOG.info("Topics deleted successfully");
            }
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            LOG.error("Error when trying to delete old topics", e);
        }
    }
}
