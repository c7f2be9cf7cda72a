/*
 * Deletes retired Kafka topics once at startup, after Spring has injected the bootstrap server
 * list. It lists all broker topics, keeps those whose name starts with one of the configured
 * prefixes, and deletes them in one request through a short-lived AdminClient. The bean is skipped
 * under the integration-test profile and does nothing when no bootstrap servers are configured.
 * Listing or deletion failures are logged and do not stop the application.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.base.Strings;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.admin.AdminClient;
import org.apache.kafka.clients.admin.AdminClientConfig;
import org.apache.kafka.clients.admin.ListTopicsResult;
import org.apache.kafka.clients.admin.TopicListing;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
@Profile("!integration-test")
public class KafkaTopicCleanupService
        implements InitializingBean
{
    /**
     * Seconds to wait for the topic listing before it fails with a TimeoutException.
     */
    public static final int LISTING_TIMEOUT = 10;

    private static final Logger LOG = LoggerFactory.getLogger(KafkaTopicCleanupService.class);

    /**
     * Entries are matched as name prefixes, so a topic such as just.roles.archive is deleted along
     * with just.roles.
     */
    private static final List<String> TOPICS_TO_CLEANUP = List.of(
            "just.persons.tenantIds",
            "just.browserpush.dispatch",
            "just.wiki.drive-file-migration",
            "just.drive.wiki-drive-file-migration.results",
            "just.item.visibilityChanged",
            "just.news.searchIndexQueue",
            "just.search.index.parents",
            "just.search.index.subscribers",
            "just.search.index.visibilities",
            "just.search.ltr.tracking",
            "just.export.memberRoleUpdates",
            "just.export.memberGroupUpdates",
            "just.entity.anchor",
            "just.drive.shares.members",
            "just.drive.documents",
            "just.drive.changes",
            "just.roles",
            "just.migration.item",
            "just.drive.shares.accessRequests");

    private final String _bootstrapServers;

    public KafkaTopicCleanupService(@Value("${kafka.bootstrapServers:}") final String bootstrapServers)
    {
        _bootstrapServers = bootstrapServers;
    }

    @Override
    public void afterPropertiesSet()
    {
        if (Strings.isNullOrEmpty(_bootstrapServers)) {
            return;
        }

        final Map<String, Object> config = Map.of(
                AdminClientConfig.BOOTSTRAP_SERVERS_CONFIG, _bootstrapServers
        );
        // try-with-resources closes the admin client even when listing or deletion throws.
        try (final AdminClient adminClient = AdminClient.create(config)) {
            final ListTopicsResult result = adminClient.listTopics();
            final List<String> topicsToDelete = result.listings().get(LISTING_TIMEOUT, TimeUnit.SECONDS)
                    .stream()
                    .map(TopicListing::name)
                    .filter(s -> TOPICS_TO_CLEANUP.stream().anyMatch(s::startsWith))
                    .collect(Collectors.toList());
            if (!topicsToDelete.isEmpty()) {
                LOG.info("Will delete the following old topics:");
                topicsToDelete.forEach(LOG::info);
                // Blocks until the broker has finished every deletion; a failure for any topic
                // surfaces as ExecutionException.
                adminClient.deleteTopics(topicsToDelete).all().get();
                LOG.info("Topics deleted successfully");
            }
        }
        catch (InterruptedException | ExecutionException | TimeoutException e) {
            // Errors are logged and swallowed, so startup proceeds and some old topics may still
            // exist.
            LOG.error("Error when trying to delete old topics", e);
        }
    }
}
