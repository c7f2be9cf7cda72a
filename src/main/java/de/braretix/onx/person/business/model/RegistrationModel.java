/*
 * Holds the data of one registration in mutable fields that are set one by one and read back
 * through plain getters. Most fields carry a @Field id, and four of them are marked required. The
 * string fields, birthday and tenant id start null, and the profile attribute setter never stores
 * null. toString builds a view for logging that hides the password value and reports only how many
 * profile attributes there are.
 */
package de.braretix.onx.person.business.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.profile.model.ProfileAttributeBlock;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RegistrationModel {

	@Field(id = "person.title")
	private String _title;
	/**
	 * Only firstname, lastname, email and password set required = true; title, birthday, the terms
	 * flags and additionalTitle leave it at its default.
	 */
	@Field(id = "person.firstname", required = true)
	private String _firstname;
	@Field(id = "person.lastname", required = true)
	private String _lastname;
	@Field(id = "person.birthday")
	private DateWithoutTimezone _birthday;
	@Field(id = "person.email", required = true)
	private String _email;
	@Field(id = "person.password", required = true)
	private String _password;
	@Field(id = "person.terms")
	private boolean _termsAccepted;
	@Field(id = "person.additionalTerms")
	private boolean _additionalTermsAccepted;
	private String _inviterHash;
	@Field(id = "person.additionalTitle")
	private String _additionalTitle;
	private TenantId _tenantId;

	/**
	 * Starts empty so getProfileAttributes never returns null, even if setProfileAttributes is
	 * never called.
	 */
	private ImmutableMap<String, ProfileAttributeBlock> _profileAttributes = ImmutableMap.of();

	/**
	 * All fields start null or false; only profileAttributes starts as an empty map.
	 */
	public RegistrationModel() {

	}

	@CheckForNull
	public String getFirstname() {
		return _firstname;
	}

	/**
	 * Each setter stores its argument as given, with no trimming or checking, and passing null
	 * clears the field again.
	 */
	public void setFirstname(@Nullable final String firstname) {
		_firstname = firstname;
	}

	@CheckForNull
	public String getLastname() {
		return _lastname;
	}

	public void setLastname(@Nullable final String lastname) {
		_lastname = lastname;
	}

	@CheckForNull
	public DateWithoutTimezone getBirthday() {
		return _birthday;
	}

	public void setBirthday(@Nullable final DateWithoutTimezone birthday) {
		_birthday = birthday;
	}

	@CheckForNull
	public String getEmail() {
		return _email;
	}

	public void setEmail(@Nullable final String email) {
		_email = email;
	}

	@CheckForNull
	public String getPassword() {
		return _password;
	}

	public void setPassword(@Nullable final String password) {
		_password = password;
	}

	/**
	 * A boolean field starts false, so the terms count as not accepted until set.
	 */
	public boolean isTermsAccepted() {
		return _termsAccepted;
	}

	public void setTermsAccepted(final boolean termsAccepted) {
		_termsAccepted = termsAccepted;
	}

	/**
	 * Starts false like the main terms flag and is set independently of it, so either flag can be
	 * true while the other is false.
	 */
	public boolean isAdditionalTermsAccepted() {
		return _additionalTermsAccepted;
	}

	public void setAdditionalTermsAccepted(final boolean additionalTermsAccepted) {
		_additionalTermsAccepted = additionalTermsAccepted;
	}

	@CheckForNull
	public String getInviterHash() {
		return _inviterHash;
	}

	public void setInviterHash(@Nullable final String inviterHash) {
		_inviterHash = inviterHash;
	}

	@Nonnull
	public TenantId getTenantId() {
		return _tenantId;
	}

	public void setTenantId(final TenantId tenantId) {
		_tenantId = tenantId;
	}

	@CheckForNull
	public String getAdditionalTitle() {
		return _additionalTitle;
	}

	public void setAdditionalTitle(@Nullable final String additionalTitle) {
		_additionalTitle = additionalTitle;
	}

	@CheckForNull
	public String getTitle() {
		return _title;
	}

	public void setTitle(@Nullable final String title) {
		_title = title;
	}

	@Nonnull
	public ImmutableMap<String, ProfileAttributeBlock> getProfileAttributes() {
		return _profileAttributes;
	}

	/**
	 * Null is stored as an empty map, which keeps the non-null contract of getProfileAttributes.
	 */
	public void setProfileAttributes(@Nullable final ImmutableMap<String, ProfileAttributeBlock> profileAttributes) {
		if (profileAttributes != null) {
			_profileAttributes = profileAttributes;
		} else {
			_profileAttributes = ImmutableMap.of();
		}
	}

	/**
	 * Profile attributes appear only as a count, not as their content.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("title", _title)
				.add("firstname", _firstname)
				.add("lastname", _lastname)
				.add("birthday", _birthday)
				.add("email", _email)
				.add("password", _password == null ? null : "***")
				.add("termsAccepted", _termsAccepted)
				.add("additionalTermsAccepted", _additionalTermsAccepted)
				.add("inviterHash", _inviterHash)
				.add("tenantId", _tenantId)
				.add("additionalTitle", _additionalTitle)
				.add("profileAttributes", _profileAttributes == null ? null : _profileAttributes.size())
				.toString();
	}
}
