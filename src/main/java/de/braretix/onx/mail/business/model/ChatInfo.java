/*
 * Immutable, serializable value describing one chat by its id, an optional title and an unread
 * message count. Jackson builds instances through the annotated constructor from the JSON
 * properties chatId, title and unreadMessageCount. Equality and hashing use all three fields.
 */
package de.braretix.onx.mail.business.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatInfo implements Serializable {

  private static final long  serialVersionUID = 1L;

  private final String _chatId;
  private final String _title;
  private final int _unreadMessageCount;

  /**
   * Constructor.
   */
  @JsonCreator
  public ChatInfo(@JsonProperty("chatId") final String chatId,
                  @JsonProperty("title") final String title,
                  @JsonProperty("unreadMessageCount") final int unreadMessageCount) {
    _chatId = chatId;
    _title = title;
    _unreadMessageCount = unreadMessageCount;
  }

  @CheckForNull
  public String getTitle() {
    return _title;
  }

  @Nonnull
  public String getChatId() {
    return _chatId;
  }

  /**
   * The count is stored as an int and widened to long here, so equals compares the widened values.
   */
  public long getUnreadMessageCount() {
    return _unreadMessageCount;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
            .add("title", _title)
            .add("chatId", _chatId)
            .add("unreadMessageCount", _unreadMessageCount)
            .toString();
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ChatInfo)) {
      return false;
    }
    final ChatInfo that = (ChatInfo) o;
    // Title is compared with Objects.equals because it may be null, while the chat id is compared
    // directly because it is declared non-null.
    return getUnreadMessageCount() == that.getUnreadMessageCount()
            && Objects.equals(getTitle(), that.getTitle())
            && getChatId().equals(that.getChatId());
  }

  @Override
  public int hashCode() {
    // Hashes the same three fields that equals compares, so equal instances get equal hash codes;
    // the count is boxed as a Long first.
    return Objects.hash(getTitle(), getChatId(), getUnreadMessageCount());
  }
}
