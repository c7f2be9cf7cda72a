/*
 * REST client for the chat service's internal API. Each method appends a fixed path to the
 * configured base URL and calls RestOperations. Plain POST triggers, whose returned location is
 * ignored, cover resyncs, permission publishing, reindexing and drive sync. Most calls log a
 * RestClientException and rethrow it as ServiceException through logAndThrow. checkHealth and
 * getVersion wrap only HttpStatusCodeException and do not log it, and isAvailable turns any
 * exception from checkHealth into false.
 */
package de.braretix.onx.chat.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service("chatServiceInternalApiConnector")
@ParametersAreNonnullByDefault
public class ChatServiceInternalApiConnectorImpl implements ChatServiceInternalApiConnector {

  private static final Logger LOGGER = LoggerFactory.getLogger(ChatServiceInternalApiConnectorImpl.class);

  private final String _chatServiceInternalApiUrl;

  private final RestOperations _restTemplate;

  /**
   * The base URL comes from configuration, and every path appended below starts with "/".
   */
  @Autowired
  public ChatServiceInternalApiConnectorImpl(@Value("${just-chat-service.internalApi.url}") final String chatServiceInternalApiUrl,
      @Qualifier("defaultRestTemplate") final RestOperations restTemplate) {
    _chatServiceInternalApiUrl = chatServiceInternalApiUrl;
    _restTemplate = restTemplate;
  }

  @Override
  public void clearAndSyncChatNodes() {
    try {
      _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/xmpp/resyncChatNodes", null);
    } catch (RestClientException e) {
      throw logAndThrow("Failed to resync chat nodes via chat-service internal api.", e);
    }
  }

  @Override
  public boolean isAvailable() {
    // Catches Exception rather than only ServiceException, so connection errors that checkHealth
    // lets through also report false.
    try {
      checkHealth();
      return true;
    } catch (final Exception e) {
      return false;
    }
  }

  @Override
  public void publishAllPermissions() {
    try {
      _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/publish/permissions", null);
    } catch (RestClientException e) {
      throw logAndThrow("Failed to publish all chat participants permission via chat-service internal api.", e);
    }
  }

  @Override
  public void reindexChatCore() {
    try {
      _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/search/reindexChatCore", null);
    } catch (RestClientException e) {
      throw logAndThrow("Failed to reindex the chat core via chat-service internal api.", e);
    }
  }

  @Override
  public void syncDriveChatItems() {
    try {
      _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/drive/syncChatItems", null);
    } catch (RestClientException e) {
      throw logAndThrow("Failed to sync drive items for chat via chat-service internal api.", e);
    }
  }

  @Override
  public void checkHealth() {
    try {
      // The JSON body is ignored; only whether the call fails matters. Only
      // HttpStatusCodeException is converted, so other RestClientExceptions reach the caller
      // unwrapped.
      _restTemplate.getForEntity(_chatServiceInternalApiUrl + "/monitoring/health", JsonNode.class);
    } catch (final HttpStatusCodeException e) {
      throw new ServiceException("Chat-Service health check returned status: " + e.getMessage() + " ("
          + e.getResponseBodyAsString() + ")");
    }
  }

  @Override
  public Map<PersonId, Boolean> getChatEmailNotificationSettings(final Set<PersonId> personIds) {
    // An empty set short-circuits without any HTTP request and returns an empty mutable map.
    if (personIds.isEmpty()) {
      return new HashMap<>();
    } else {
      try {
        final ParameterizedTypeReference<HashMap<Long, Boolean>> responseType
            = new ParameterizedTypeReference<HashMap<Long, Boolean>>() {};
        // The request body is the list of raw long ids, and the response is read as a map keyed by
        // those long ids.
        final RequestEntity<List<Long>> request = RequestEntity.post(URI.create(_chatServiceInternalApiUrl + "/settings/chatNotifications"))
            .accept(MediaType.APPLICATION_JSON)
            .body(personIds.stream().map(LongId::idAsLongValue).collect(Collectors.toList()));

        final Map<PersonId, Boolean> resultMap = new HashMap<>();
        final Map<Long, Boolean> chatNotificationSettings = _restTemplate.exchange(request, responseType).getBody();
        // A null body gives an empty result; ids missing from the response are simply absent from
        // the map.
        if (chatNotificationSettings != null) {
          // For example, a response {"42": true} is put into the result as PersonId.valueOf(42L)
          // mapped to true.
          chatNotificationSettings.forEach((key, value) -> resultMap.put(PersonId.valueOf(key), value));
        }

        return resultMap;

      } catch (RestClientException e) {
        throw logAndThrow("Failed to retrieve chat notification settings via chat-service internal api.", e);
      }
    }
  }

  @Override
  public void enableChatEmailNotifications(final PersonId personId) {
    try {
      // For example, person id 7 posts to the base URL plus
      // "/settings/chatNotifications/7/enable".
      _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/settings/chatNotifications/" + personId.idAsLongValue() + "/enable", null);
    } catch (RestClientException e) {
      throw logAndThrow("Failed to enable chat notifications via chat-service internal api.", e);
    }
  }

  @Override
  public void disableChatEmailNotifications(final PersonId personId) {
    try {
      _restTemplate.postForLocation(_chatServiceInternalApiUrl + "/settings/chatNotifications/" + personId.idAsLongValue() + "/disable", null);
    } catch (RestClientException e) {
      throw logAndThrow("Failed to disable chat notifications via chat-service internal api.", e);
    }
  }

  @Override
  public String getVersion() {
    try {
      return _restTemplate.getForEntity(_chatServiceInternalApiUrl + "/just/version", String.class).getBody();
    } catch (final HttpStatusCodeException e) {
      throw new ServiceException("Chat-Service just version request failed. Returned status: " + e.getMessage() + " ("
          + e.getResponseBodyAsString() + ")");
    }
  }

  @Nonnull
  private static ServiceException logAndThrow(final String msg, @Nullable final Throwable e) {
    LOGGER.error(msg, e);
    return new ServiceException(msg + "See log for more details.", e);
  }
}
