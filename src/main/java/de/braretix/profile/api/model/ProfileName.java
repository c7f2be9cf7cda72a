/*
 * Immutable JSON-mapped name of a profile: its id, first and last name, and an optional title and
 * additional title. Only the constructor sets values; the getters return them unchanged, and
 * toString lists all five.
 */
package de.braretix.profile.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ProfileId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The name of a profile, it contains the name and id.
 */
@ParametersAreNonnullByDefault
public class ProfileName {
	private final ProfileId _id;
	private final String _title;
	private final String _firstname;
	private final String _lastname;
	private final String _additionalTitle;

	/**
	 * id, firstname and lastname must be present in the JSON; title and additionalTitle may be
	 * missing and are then stored as null.
	 */
	@JsonCreator
	public ProfileName(
			@JsonProperty(value = "id", required = true) final ProfileId id,
			@JsonProperty(value = "title", required = false) @Nullable final String title,
			@JsonProperty(value = "firstname", required = true) final String firstname,
			@JsonProperty(value = "lastname", required = true) final String lastname,
			@JsonProperty(value = "additionalTitle", required = false) @Nullable final String additionalTitle) {
		_id = id;
		_title = title;
		_firstname = firstname;
		_lastname = lastname;
		_additionalTitle = additionalTitle;
	}

	@Nonnull
	public ProfileId getId() {
		return _id;
	}

	@CheckForNull
	public String getTitle() {
		return _title;
	}

	@Nonnull
	public String getFirstname() {
		return _firstname;
	}

	@Nonnull
	public String getLastname() {
		return _lastname;
	}

	@CheckForNull
	public String getAdditionalTitle() {
		return _additionalTitle;
	}

	@Override
	public String toString() {
		// Guava's helper prints null fields too, so a name without titles renders as
		// ProfileName{id=..., title=null, firstname=..., lastname=..., additionalTitle=null}.
		return MoreObjects.toStringHelper(getClass())
				.add("id", _id)
				.add("title", _title)
				.add("firstname", _firstname)
				.add("lastname", _lastname)
				.add("additionalTitle", _additionalTitle)
				.toString();
	}
}
