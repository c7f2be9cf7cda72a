/*
 * Read-only snapshot of a person's name parts (title, first name, last name, additional title)
 * plus the person id. The main constructor copies each part from any NameSettings, which lets
 * values from an editable source such as DBAccountSettings be passed around unchanged. The @Field
 * ids match those used in DBAccountSettings, and first and last name are again marked required.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.Field;
import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Container for the name settings of a person.
 * 
 *
 */
public class NameSettingsBean implements NameSettings, Serializable
{
	private static final long serialVersionUID = 1L;

	@Field(id = "person.additionalTitle") private String _additionalTitle;

	@Field(id = "person.firstname", required = true) private String _firstName;


	/**
	 * Backs getTitle; only the Java field name differs, while the form id "person.title" is the
	 * same as in DBAccountSettings.
	 */
	@Field(id = "person.title") private String _userTitle;

	@Field(id = "person.lastname", required = true) private String _lastName;

	private PersonId _personId;

	/**
	 * Leaves every field null, and there are no setters to fill them later.
	 */
	@Deprecated
	/**
	 * For serialization
	 */
	public NameSettingsBean()
	{
		super();
	}

	/**
	 * Creates a new bean with values set to person's ones.
	 */
	public NameSettingsBean(@Nonnull final PersonId personId, @Nonnull final NameSettings nameSettings)
	{
		// Takes the values once, at construction. Because Strings are immutable, later changes to
		// the source object are not reflected in this bean.
		_firstName = nameSettings.getFirstName();
		_userTitle = nameSettings.getTitle();
		_lastName = nameSettings.getLastName();
		_additionalTitle = nameSettings.getAdditionalTitle();
		_personId = personId;
	}

	public PersonId getPersonId()
	{
		return _personId;
	}

	@Override public String getLastName()
	{
		return _lastName;
	}

	@Override public String getTitle()
	{
		return _userTitle;
	}

	@Override public String getFirstName()
	{
		return _firstName;
	}

	@Override public String getAdditionalTitle()
	{
		return _additionalTitle;
	}

	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
			.add("additionalTitle", _additionalTitle) 
			.add("firstName", _firstName)
			.add("userTitle", _userTitle)
			.add("lastName", _lastName)
			.add("personId", _personId)
			.toString();
	}
}
