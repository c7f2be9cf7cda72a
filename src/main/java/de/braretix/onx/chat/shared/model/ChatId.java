package de.braretix.onx.chat.shared.model;

import com.fasterxml.jackson.annotation.JsonCreator;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.IdParseException;

import java.util.UUID;

import javax.annotation.Nonnull;

public class ChatId extends AbstractUUIDBasedId {
  private static final String CHAT_TYPE_PREFIX = "CHAT,";
  private static final long serialVersionUID = 1L;

  public ChatId(final UUID id) {
    super(id);
  }

  @Nonnull
  public static ChatId parseNonnull(@Nonnull final String string) throws IdParseException {
    return parseOrThrow(string);
  }

  /**
   * Parses a chat id and rejects strings that are not in the expected format.
   *
   * @param string a representation of a ChatId in the format: CHAT,UUID
   * @return a chat id created out of the given string.
   * @throws IdParseException if the string can't be parsed
   */
  @Nonnull
  @JsonCreator
  public static ChatId parseOrThrow(final String string) {
    // Surrounding whitespace is trimmed before the prefix check, so " CHAT,<uuid> " parses. A null
    // string fails here with NullPointerException.
    String trimmed = string.trim();
    // The prefix match is case-sensitive, so "chat,<uuid>" is rejected.
    if (!trimmed.startsWith(CHAT_TYPE_PREFIX)) {
      throw new IdParseException(
          String.format("Input '%s' has wrong format. Must be of format '%sUUID'", string, CHAT_TYPE_PREFIX));
    }
    try {
      return new ChatId(UUID.fromString(trimmed.substring(CHAT_TYPE_PREFIX.length())));
    } catch (IllegalArgumentException exc) {
      // Wrapping the malformed-UUID error keeps IdParseException the only exception for non-null
      // bad input.
      throw new IdParseException(exc);
    }
  }

  @Nonnull
  public static ChatId fromString(final String value) {
    // More lenient than parseOrThrow: every occurrence of the prefix is removed, so a bare UUID is
    // also accepted. A bad UUID throws IllegalArgumentException unwrapped.
    String s = value.replace(CHAT_TYPE_PREFIX, "").strip();
    return new ChatId(UUID.fromString(s));
  }

}
