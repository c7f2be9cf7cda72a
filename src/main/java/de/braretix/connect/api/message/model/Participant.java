/*
 * Immutable conversation participant built either from JSON or from database values, adding
 * optional first and last names to the person teaser data held by the superclass. Both static
 * factories funnel into one protected constructor, so neither path runs its own checks.
 */
package de.braretix.connect.api.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;

import de.braretix.connect.api.person.model.PersonTeaser;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.concurrent.Immutable;

import org.jspecify.annotations.Nullable;

/**
 * A conversation participant.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Participant extends PersonTeaser {

	/**
	 * Maps a participant to its profile id for use with Guava function-based transforms; the
	 * per-element logic is the single getId call in applySafe.
	 */
	public static final Function<Participant, ProfileId> TO_PROFILE_ID =
			new NullPermeableFunction<Participant, ProfileId>() {
				@Override
				protected ProfileId applySafe(final Participant p) {
					return p.getId();
				}
			};

	private static final long serialVersionUID = 1L;

	private final @Nullable String _firstname;
	private final @Nullable String _lastname;

	protected Participant(final ProfileId id, final String name, final @Nullable String firstname, final @Nullable String lastname,
	                      final @Nullable String imageUrl, final @Nullable String imageUrlPattern, final boolean deleted,
						  final @Nullable Boolean blocked, final @Nullable Boolean activated) {
		super(id, name, imageUrl, imageUrlPattern, deleted, blocked, activated, null);
		_firstname = firstname;
		_lastname = lastname;
	}

	/**
	 * The JSON form has no firstname or lastname properties, so participants read this way always
	 * carry null for both, and unknown JSON properties are ignored.
	 */
	@JsonCreator
	public static Participant fromJson(@JsonProperty("id") final ProfileId id, @JsonProperty("name") final String name,
			@JsonProperty("imageUrl") final @Nullable String imageUrl,
			@JsonProperty("imageUrlPattern") final @Nullable String imageUrlPattern, @JsonProperty("deleted") final boolean deleted,
			@JsonProperty("blocked") final @Nullable Boolean blocked, @JsonProperty("activated") final @Nullable Boolean activated) {
		return new Participant(id, name, null, null, imageUrl, imageUrlPattern, deleted, blocked, activated);
	}

	/**
	 * Takes activated before blocked, the reverse of the constructor, and hands them over in
	 * constructor order; callers must follow this factory's order, since both are Boolean and a
	 * swapped call still compiles.
	 */
	public static Participant fromDB(final ProfileId id, final String name, final @Nullable String firstname, final @Nullable String lastname,
			final @Nullable String imageUrl, final @Nullable String imageUrlPattern, final boolean deleted, final @Nullable Boolean activated,
			final @Nullable Boolean blocked) {
		return new Participant(id, name, firstname, lastname, imageUrl, imageUrlPattern, deleted, blocked, activated);
	}

	public @Nullable String getFirstname() {
		return _firstname;
	}

	public @Nullable String getLastname() {
		return _lastname;
	}
}
