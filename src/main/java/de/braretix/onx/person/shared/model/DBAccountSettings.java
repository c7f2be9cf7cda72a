/*
 * Mutable bean for the account data a person can edit: contact email, a second email value, name
 * parts and a password change. Every value is set through its own setter. The name getters fulfil
 * NameSettings, so the bean can be used wherever name settings are read. The @Field ids tie the
 * editable values to form fields and mark first and last name as required. _personId, _email and
 * _oldPassword carry no @Field.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

/**
 * Basic account information that can be edited.
 *
 */
public class DBAccountSettings implements NameSettings, Serializable
{
	private static final long serialVersionUID = 1L;

	private PersonId _personId;

	private String _email;

	/**
	 * Kept apart from _email, so the current address stays unchanged while a different one is
	 * entered here.
	 */
	@Field(id = "person.new.email") private String _newmail;

	@Field(id = "person.title") private String _title;

	@Field(id = "person.firstname", required = true) private String _firstName;

	@Field(id = "person.lastname", required = true) private String _lastName;

	private String _oldPassword;

	@Field(id = "person.password") private String _newPassword;

	@Field(id = "person.additionalTitle") private String _additionalTitle;

	public PersonId getPersonId()
	{
		return _personId;
	}

	public void setPersonId(final PersonId personId)
	{
		_personId = personId;
	}

	public String getEmail()
	{
		return _email;
	}

	public void setEmail(final String email)
	{
		_email = email;
	}

	public String getNewmail()
	{
		return _newmail;
	}

	public void setNewmail(final String newmail)
	{
		_newmail = newmail;
	}

	@Override public String getTitle()
	{
		return _title;
	}

	public void setTitle(final String title)
	{
		_title = title;
	}

	@Override public String getFirstName()
	{
		return _firstName;
	}

	public void setFirstName(final String firstName)
	{
		_firstName = firstName;
	}

	@Override public String getLastName()
	{
		return _lastName;
	}

	public void setLastName(final String lastName)
	{
		_lastName = lastName;
	}

	public String getOldPassword()
	{
		return _oldPassword;
	}

	public void setOldPassword(final String oldPassword)
	{
		_oldPassword = oldPassword;
	}

	public String getNewPassword()
	{
		return _newPassword;
	}

	public void setNewPassword(final String newPassword)
	{
		_newPassword = newPassword;
	}

	@Override public String getAdditionalTitle()
	{
		return _additionalTitle;
	}

	public void setAdditionalTitle(final String additionalTitle)
	{
		_additionalTitle = additionalTitle;
	}

	@Override
	public String toString()
	{
		// Both password fields are left out, so strings built here never show password values.
		// Every other field is listed.
		return MoreObjects.toStringHelper(this)
			.add("personId", _personId)
			.add("email", _email)
			.add("newmail", _newmail)
			.add("title", _title)
			.add("firstName", _firstName)
			.add("lastName", _lastName)
			.add("additionalTitle", _additionalTitle)
			.toString();
	}
}
