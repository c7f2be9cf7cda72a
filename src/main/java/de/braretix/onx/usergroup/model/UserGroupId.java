package de.braretix.onx.usergroup.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import de.braretix.onx.common.shared.model.TenantManagerId;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.IdParseException;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * <p>
 * An ID for a user group.
 * </p>
 */
@ParametersAreNonnullByDefault
public class UserGroupId extends AbstractUUIDBasedId implements TenantManagerId {

	/**
	 * The type identified for user groups.
	 */
	public static final String USER_GROUP_TYPE = "USER_GROUP";

	/**
	 * The separator used to create an ID String for this ID.
	 */
	public static final String USER_GROUP_TYPE_SEPARATOR = ",";

	/**
	 * The complete prefix used for this ID.
	 */
	public static final String USER_GROUP_PREFIX = USER_GROUP_TYPE + USER_GROUP_TYPE_SEPARATOR;

	/**
	 * The id text always has the form "USER_GROUP," followed by the UUID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * <p>
	 * Needed for jackson.
	 * </p>
	 * 
	 * @deprecated use constructor
	 */
	@Deprecated
	public UserGroupId() {
		super();
	}

	/**
	 * @param uuid Wrapped uuid
	 */
	public UserGroupId(final UUID uuid) {
		super(uuid);
	}

	/**
	 * <p>
	 * Parse the string into a {@link UserGroupId}.
	 * </p>
	 * 
	 * @param from input string
	 * @return {@link UserGroupId} if string was compatible. Empty if not.
	 */
	public static @Nonnull Optional<UserGroupId> parse(@Nullable final String from) {
		if (from == null) {
			return Optional.empty();
		}
		try {
			return Optional.of(parseOrThrow(from));
		} catch (IdParseException e) {
			return Optional.empty();
		}
	}

	/**
	 * @param input The String that represents the id.
	 * @return The new UserGroupId.
	 * @throws IdParseException if input is not of expected format
	 */
	@JsonCreator
	public static @Nonnull UserGroupId parseOrThrow(@Nonnull final String input) {
		// Surrounding whitespace is allowed, but the prefix must come first and is case sensitive.
		String trimmed = input.trim();
		if (!trimmed.startsWith(USER_GROUP_PREFIX)) {
			throw new IdParseException(String.format("Input '%s' has wrong format. Must be of format '%sUUID'", input,
					USER_GROUP_PREFIX));
		}
		try {
			// Whatever follows the prefix must be a complete UUID, and UUID.fromString's
			// IllegalArgumentException is rewrapped as IdParseException.
			return new UserGroupId(UUID.fromString(trimmed.substring(USER_GROUP_PREFIX.length())));
		} catch (IllegalArgumentException iae) {
			throw new IdParseException(iae);
		}
	}

	/**
	 * <p>
	 * Parses the UUID of the given user group id.
	 * </p>
	 * 
	 * @param input the user group id to be parsed
	 * @return the parsed user group id
	 */
	@Nonnull
	public static UserGroupId fromString(final String input) {
		// This is more lenient than parseOrThrow: the prefix is optional and is removed wherever
		// it occurs. A bad UUID surfaces as IllegalArgumentException rather than IdParseException.
		String normalizedId = input.replace(USER_GROUP_PREFIX, "").strip();
		return new UserGroupId(UUID.fromString(normalizedId));
	}

	/**
	 * @return a new, random id.
	 */
	public static @Nonnull UserGroupId random() {
		return new UserGroupId(UUID.randomUUID());
	}

	/**
	 * Jackson writes this prefixed form, which is the same form parseOrThrow reads back.
	 */
	@JsonValue
	@Override
	public String toString() {
		return USER_GROUP_PREFIX + getId();
	}

}
