/*
 * Models a stored person with identity, tenant, name parts, contact data, birthday, locale,
 * account flags and audit dates as a mutable bean. Static Guava Functions, Predicates and an
 * Ordering let callers map, filter and sort collections of persons. getFullName and getShortName
 * combine the name parts, and canLogin combines the active, blocked and deleted flags. The
 * birthday, modify and create dates pass through Dates.clone in their getters and setters, and the
 * copy constructor carries over every field.
 */
package de.braretix.onx.person.model;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.Ordering;

import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBPerson implements Identifiable<PersonId>, Serializable {

	/**
	 * Each NullPermeableFunction subclass here implements only applySafe, which reads one property
	 * of the person.
	 */
	public static final Function<DBPerson,String> TO_FULL_NAME = new NullPermeableFunction<DBPerson,String>() {
		@Override
		public String applySafe(final DBPerson person) {
			return person.getFullName();
		}
	};

	public static final Function<DBPerson,String> TO_LAST_NAME = new NullPermeableFunction<DBPerson,String>() {
		@Override
		public String applySafe(final DBPerson person) {
			return person.getLastName();
		}
	};

	public static final Function<DBPerson,String> TO_EMAIL = new NullPermeableFunction<DBPerson,String>() {
		@Override
		public String applySafe(final DBPerson person) {
			return person.getEmail();
		}
	};
	
	public static final Function<DBPerson,String> TO_SHORTNAME = new NullPermeableFunction<DBPerson,String>() {
		@Override
		public String applySafe(final DBPerson person) {
			return person.getShortName();
		}
	};

	/**
	 * Delegates to canLogin, so a person passes only when active, not blocked and not deleted.
	 */
	public static final Predicate<DBPerson> CAN_LOGIN = new NullIsFalsePredicate<DBPerson>() {
		@Override
		protected boolean applySafe(final DBPerson input) {
			return input.canLogin();
		}
	};

	/**
	 * Predicate which checks if a Person is not deleted. Returns false when a
	 * person is null.
	 */
	public static final Predicate<? super DBPerson> NOT_DELETED = new NullIsFalsePredicate<DBPerson>() {
		@Override
		protected boolean applySafe(final DBPerson input) {
			return !input.isDeleted();
		}
	};

	/**
	 * Predicate which checks if a Person is active. Returns false when a
	 * person is null.
	 */
	public static final Predicate<? super DBPerson> IS_ACTIVE = new NullIsFalsePredicate<DBPerson>() {
		@Override
		protected boolean applySafe(final DBPerson input) {
			return input.isActive();
		}
	};

	/**
	 * The result may be null, as getLanguageId is marked CheckForNull.
	 */
	public static final Function<DBPerson,String> GET_LANGUAGE = new NullPermeableFunction<DBPerson,String>() {
		@Override
		protected String applySafe(final DBPerson input) {
			return input.getLanguageId();
		}
	};

	/**
	 * Compares last names with Guava's natural ordering, which throws a NullPointerException when
	 * either last name is null; a null person also throws, from getLastName.
	 */
	public static final Ordering<DBPerson> BY_LASTNAME_ASC = new Ordering<DBPerson>() {
		@Override
		public int compare(final DBPerson left, final DBPerson right) {
			return Ordering.natural().compare(left.getLastName(), right.getLastName());
		}
	};

	private static final long serialVersionUID = 1L;

	private PersonId _id;

	private UUID _uid;

	private TenantId _tenantId;

	@Field(id= "person.title")
	private String _title;

	/**
	 * First name, last name and email are the only fields whose Field annotation sets required =
	 * true; the birthday's sets it to false.
	 */
	@Field(id= "person.firstname", required = true)
	private String _firstName;

	@Field(id= "person.lastname", required = true)
	private String _lastName;

	@Field(id= "person.email", required = true)
	private String _email;

	private String _newmail;

	@Field(id= "person.birthday", required = false)
	private DateWithoutTimezone _birthday;
	private BirthdayVisibility _birthdayVisibility;

	private String _image;

	private String _languageId;

	private TimeZone _timeZone;

	/**
	 * Primitive flags start as false, so a person built with the no-argument constructor cannot
	 * log in until setActive(true) is called.
	 */
	private boolean _active;
	
	/**
	 * A Boolean reference is necessary to check if a Person has accepted the terms yet.
	 */
	@Field(id= "person.terms")
	private Boolean _termsAccepted;

	private String _tags;

	private String _passwordHash;

	private boolean _blocked;

	private DateWithoutTimezone _lastLoginDate;

	@Field(id= "person.additionalTitle")
	private String _additionalTitle;

	private Date _modifyDate;
	private Date _createDate;

	private boolean _deleted = false;

	/**
	 * Creates an empty Person object.
	 */
	public DBPerson() {
	}

	/**
	 * Creates a copy of the given object; the modify and create dates are cloned.
	 *
	 * @param from the existing object to copy from
	 */
	public DBPerson(@Nonnull final DBPerson from) {
		// Copies each declared field, so a field added to the class must be added here too or
		// copies lose it. Only the modify and create dates are cloned; other object references are
		// shared with the source.
		_modifyDate = Dates.clone(from._modifyDate);
		_createDate = Dates.clone(from._createDate);
		_id = from._id;
		_uid = from._uid;
		_tenantId = from._tenantId;
		_timeZone = from._timeZone;
		_firstName = from._firstName;
		_lastName = from._lastName;
		_email = from._email;
		_newmail = from._newmail;
		_birthday = from._birthday;
		_birthdayVisibility = from._birthdayVisibility;
		_image = from._image;
		_languageId = from._languageId;
		_active = from._active;
		_termsAccepted = from._termsAccepted;
		_tags = from._tags;
		_passwordHash = from._passwordHash;
		_blocked = from._blocked;
		_lastLoginDate = from._lastLoginDate;
		_additionalTitle = from._additionalTitle;
		_deleted = from._deleted;
		_title = from._title;
	}

	@Override
	public final PersonId getId() {
		return _id;
	}

	public final void setId(final PersonId id) {
		_id = id;
	}

	public final UUID getUid() {
		return _uid;
	}

	public final void setUid(final UUID uid) {
		_uid = uid;
	}

	@CheckForNull
	public final TenantId getTenantId() {
		return _tenantId;
	}

	public final void setTenantId(final TenantId tenantId) {
		_tenantId = tenantId;
	}

	/**
	 * @return the title of the Person
	 */
	public final String getTitle() {
		return _title;
	}

	/**
	 * @param title title of Person
	 */
	public final void setTitle(final String title) {
		_title = title;
	}

	public final String getFirstName() {
		return _firstName;
	}

	public final void setFirstName(final String firstName) {
		_firstName = firstName;
	}

	public final String getLastName() {
		return _lastName;
	}

	public final void setLastName(final String lastName) {
		_lastName = lastName;
	}

	public String getEmail() {
		return _email;
	}

	public final void setEmail(final String email) {
		_email = email;
	}

	@CheckForNull
	public final DateWithoutTimezone getBirthday() {
		// Returns a value run through Dates.clone, as the setter also does on the way in, so the
		// held birthday is not the caller's object.
		return Dates.clone(_birthday);
	}

	/**
	 * @param birthday the birthday of person
	 */
	public final void setBirthday(@Nullable final DateWithoutTimezone birthday) {
		_birthday = Dates.clone(birthday);
	}

	@CheckForNull
	public final String getImage() {
		return _image;
	}

	public final void setImage(final String image) {
		_image = image;
	}

	@CheckForNull
	public final String getLanguageId() {
		return _languageId;
	}

	public final void setLanguageId(final String languageId) {
		_languageId = languageId;
	}

	@CheckForNull
	public final TimeZone getTimeZone() {
		return _timeZone;
	}

	public final void setTimeZone(final TimeZone timeZone) {
		_timeZone = timeZone;
	}

	public final String getTags() {
		return _tags;
	}

	public final void setTags(final String tags) {
		_tags = tags;
	}

	public final boolean isActive() {
		return _active;
	}

	public final void setActive(final boolean active) {
		_active = active;
	}

	/**
	 * Null means no answer is recorded yet; unboxing this into a boolean without a null check
	 * throws.
	 */
	public final Boolean getTermsAccepted() {
		return _termsAccepted;
	}

	public final void setTermsAccepted(final Boolean termsAccepted) {
		_termsAccepted = termsAccepted;
	}

	@Nonnull
	public final String getFullName() {
		// For title "Dr", first name "Ann", last name "Lee" and additional title "PhD" the result
		// is "Dr Ann Lee, PhD"; with a blank title and no additional title it is "Ann Lee".
		final StringBuilder result = new StringBuilder();
		// A null or whitespace-only title is left out together with its trailing space.
		if ((_title != null) && (_title.trim().length() > 0)) {
			result.append(_title);
			result.append(" ");
		}
		// First and last name are appended unchecked, so a null one shows up as the text "null".
		result.append(_firstName).append(" ").append(_lastName);
		if ((_additionalTitle != null) && (_additionalTitle.trim().length() > 0)) {
			result.append(", ").append(_additionalTitle);
		}
		return result.toString();
	}

	public final String getShortName() {
		// Same as getFullName without title and additional title; string concatenation also
		// renders a null name as "null".
		return _firstName + " " + _lastName;
	}

	public final BirthdayVisibility getBirthdayVisibility() {
		return _birthdayVisibility;
	}

	public final void setBirthdayVisibility(final BirthdayVisibility birthdayVisibility) {
		_birthdayVisibility = birthdayVisibility;
	}



	public final String getPasswordHash() {
		return _passwordHash;
	}



	public final void setPasswordHash(final String passwordHash) {
		_passwordHash = passwordHash;
	}

	public final String getNewmail() {
		return _newmail;
	}

	public final void setNewmail(final String newmail) {
		_newmail = newmail;
	}

	public final boolean isBlocked() {
		return _blocked;
	}

	public final void setBlocked(final boolean blocked) {
		_blocked = blocked;
	}

	public final DateWithoutTimezone getLastLoginDate() {
		return _lastLoginDate;
	}

	public final void setLastLoginDate(final DateWithoutTimezone lastLoginDate) {
		_lastLoginDate = lastLoginDate;
	}

	public final String getAdditionalTitle() {
		return _additionalTitle;
	}

	public final void setAdditionalTitle(final String additionalTitle) {
		_additionalTitle = additionalTitle;
	}

	public final Date getModifyDate() {
		// Hands out a value run through Dates.clone, the same helper the copy constructor uses to
		// clone this date.
		return Dates.clone(_modifyDate);
	}

	public final void setModifyDate(final Date modifyDate) {
		_modifyDate = Dates.clone(modifyDate);
	}

	public final Date getCreateDate() {
		return Dates.clone(_createDate);
	}

	public final void setCreateDate(final Date createDate) {
		_createDate = Dates.clone(createDate);
	}

	public final boolean isDeleted() {
		return _deleted;
	}

	public final void setDeleted(final boolean deleted) {
		_deleted = deleted;
	}

	public boolean canLogin() {
		// Example: active true, blocked false and deleted false give true; setting blocked or
		// deleted to true, or active to false, gives false.
		return  _active &&
				!_blocked &&
				!_deleted;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("id", _id)
			.add("uid", _uid)
			.add("tenantId", _tenantId)
			.add("title", _title)
			.add("firstName", _firstName)
			.add("lastName", _lastName)
			.add("email", _email)
			.add("newmail", _newmail)
			.add("birthday", _birthday)
			.add("birthdayVisibility", _birthdayVisibility)
			.add("image", _image)
			.add("languageId", _languageId)
			.add("timeZone", _timeZone)
			.add("active", _active)
			.add("termsAccepted", _termsAccepted)
			.add("tags", _tags)
			// the hash itself is masked so it does not end up in logs
			.add("passwordHash", _passwordHash == null ? null : "****")
			.add("blocked", _blocked)
			.add("lastLoginDate", _lastLoginDate)
			.add("additionalTitle", _additionalTitle)
			.add("modifyDate", _modifyDate)
			.add("createDate", _createDate)
			.add("deleted", isDeleted())
			.toString();
	}

}
