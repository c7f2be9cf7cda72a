/*
 * Provides a PersonTeaserModel that shows a fixed secret profile text in place of a person's real
 * name. The constructor stores the id, the text and three flags, and the getters return them as
 * given. Full name, short name and last name all return the text, and first name returns an empty
 * string. Logo and language are null, and visibility and pending invitation are always false.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

/**
 * {@link PersonTeaserModel} standing in for a person, showing only the given
 * secret profile text as its name.
 */
public class PersonPlaceholderTeaserModel implements PersonTeaserModel {

	private static final long serialVersionUID = 3L;

	private PersonId _personId;

	private String _secretProfile;

	private boolean _deleted;

	private boolean _active;

	private boolean _blocked;

	/**
	 * Leaves every field unset; only serialization fills them in afterwards.
	 */
	@SuppressWarnings("unused")
	@Deprecated
	protected PersonPlaceholderTeaserModel() {
	    // serialization constructor
	}

	public PersonPlaceholderTeaserModel(@Nonnull final PersonId personId,
	    @Nonnull final String secretProfile, final boolean deleted,
	    final boolean active, final boolean blocked) {

		_personId = personId;
		_secretProfile = secretProfile;
		_deleted = deleted;
		_active = active;
		_blocked = blocked;
	}

	@Override
	public String getLogo() {
        // No logo exists for a placeholder, so callers must handle null here.
        return null;
    }

	@Override
    public boolean isActive() {
        return _active;
    }

	@Override
    public String getLanguageId() {
        // Null as well; callers that need a language cannot take it from this model.
        return null;
    }

	@Override
    public boolean isVisible() {
        // Always false, so code that filters on visibility hides placeholders whatever the active,
        // blocked and deleted flags say.
        return false;
    }

	@Override
	public PersonId getId() {
		// Delegates to getPersonId, so both methods always return the same id.
		return getPersonId();
	}

	@Override
	public String getFullName() {
		return _secretProfile;
	}

	@Override
	public String getShortName() {
		return _secretProfile;
	}

	@Override
    public String getFirstname() {
        // An empty first name, not null, so code that joins first and last name gets only the
        // secret profile text with no "null" in it.
        return "";
    }

    @Override
    public String getLastname() {
        return _secretProfile;
    }

	@Override
	public boolean isBlocked() {
		return _blocked;
	}

	@Override
	public boolean isDeleted() {
		return _deleted;
	}

	@Nonnull
	public PersonId getPersonId() {
		return _personId;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("personId", _personId).add("secretProfile", _secretProfile)
		    .add("deleted", _deleted).add("active", _active).add("blocked", _blocked).toString();
	}

	@Override
	public boolean isInvitationPending() {
		return false;
	}

}
