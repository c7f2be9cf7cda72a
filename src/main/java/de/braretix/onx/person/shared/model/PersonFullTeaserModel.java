/*
 * A mutable bean that implements PersonTeaserModel. Each setter stores its value unchecked, and
 * each getter returns it unchanged. isVisible and isInvitationPending ignore the fields and return
 * constants. toString shows only the id, the full name and the three status flags.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

/**
 * The teaser of a person whose profile may be read: all fields are filled from the person.
 */
public class PersonFullTeaserModel implements PersonTeaserModel {

	/**
	 * Fixed serialization version number for this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until setId is called; nothing here checks for a missing id.
	 */
	private PersonId _id;

	/**
	 * The short and full names are stored apart from firstname and lastname, and nothing in this
	 * class derives one from the other.
	 */
	private String _shortName;

	private String _fullName;

	/**
	 * Returned exactly as set; this class does not interpret it.
	 */
	private String _logo;

	private boolean _active;

	private String _languageId;

	private boolean _blocked;

	private boolean _deleted;

	/**
	 * Kept separately from the fullName text.
	 */
	private String _firstname;

	private String _lastname;

	@Override
	public PersonId getId() {
		return _id;
	}

	public void setId(final PersonId id) {
		_id = id;
	}

	@Override
	public String getShortName() {
		return _shortName;
	}

	public void setShortName(final String shortName) {
		_shortName = shortName;
	}

	@Override
	public String getFullName() {
		return _fullName;
	}

	public void setFullName(final String fullName) {
		_fullName = fullName;
	}

	@Override
	public String getLogo() {
		return _logo;
	}

	public void setLogo(final String logo) {
		_logo = logo;
	}

	@Override
	public boolean isActive() {
		return _active;
	}

	public void setActive(final boolean active) {
		_active = active;
	}

	@Override
	public String getLanguageId() {
		return _languageId;
	}

	public void setLanguageId(final String languageId) {
		_languageId = languageId;
	}

	@Override
	public boolean isBlocked() {
		return _blocked;
	}

	public void setBlocked(final boolean blocked) {
		_blocked = blocked;
	}

	@Override
	public boolean isDeleted() {
		return _deleted;
	}

	public void setDeleted(final boolean deleted) {
		_deleted = deleted;
	}

	@Override
	public String getFirstname() {
		return _firstname;
	}

	public void setFirstname(final String firstname) {
		_firstname = firstname;
	}

	@Override
	public String getLastname() {
		return _lastname;
	}

	public void setLastname(final String lastname) {
		_lastname = lastname;
	}

	@Override
	public boolean isVisible() {
		// the profile may be read, else a placeholder is given
		return true;
	}

	@Override
	public boolean isInvitationPending() {
		// A constant, independent of every field.
		return false;
	}

	@Override
	public String toString() {
		// Leaves out shortName, logo, languageId and both name parts.
		return MoreObjects.toStringHelper(this).add("id", _id).add("fullName", _fullName).add("active", _active)
			.add("blocked", _blocked).add("deleted", _deleted).toString();
	}
}
