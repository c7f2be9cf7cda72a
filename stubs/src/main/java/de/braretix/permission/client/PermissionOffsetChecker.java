// Stand-in for the permission service client library: waits until the permission service has consumed
// the Kafka records the program sent (asks POST {just-permission.api.url}/offsets/reached with
// {"topic:partition": offset} until it answers true).
package de.braretix.permission.client;

import java.time.Duration;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.kafka.common.TopicPartition;
import org.springframework.web.client.RestTemplate;

public class PermissionOffsetChecker {

  private static final Duration TIMEOUT = Duration.ofSeconds(30);
  private static final long POLL_MILLIS = 100;

  private final String _url;
  private final RestTemplate _restTemplate;

  public PermissionOffsetChecker(final String permissionApiUrl, final RestTemplate restTemplate) {
    _url = permissionApiUrl.endsWith("/") ? permissionApiUrl.substring(0, permissionApiUrl.length() - 1) : permissionApiUrl;
    _restTemplate = restTemplate;
  }

  /**
   * Blocks until the permission service has consumed every given offset.
   *
   * @throws IllegalStateException if it has not within 30 seconds
   */
  public void waitForOffsets(final Map<TopicPartition, Long> offsets) {
    if (offsets.isEmpty()) {
      return;
    }
    final Map<String, Long> request = offsets.entrySet().stream()
        .collect(Collectors.toMap(e -> e.getKey().topic() + ':' + e.getKey().partition(), Map.Entry::getValue));
    final long end = System.nanoTime() + TIMEOUT.toNanos();
    while (!Boolean.TRUE.equals(_restTemplate.postForObject(_url + "/offsets/reached", request, Boolean.class))) {
      if (System.nanoTime() > end) {
        throw new IllegalStateException("permission service did not consume offsets " + request);
      }
      try {
        Thread.sleep(POLL_MILLIS);
      } catch (final InterruptedException e) {
        Thread.currentThread().interrupt();
        throw new IllegalStateException(e);
      }
    }
  }
}
