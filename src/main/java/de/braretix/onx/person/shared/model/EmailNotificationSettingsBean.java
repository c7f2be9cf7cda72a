/*
 * Carries a person's email notification choices to the caller: a "concern me" flag, a chat
 * notification flag, and whether the settings may be changed at all. Constructors copy values from
 * another EmailNotificationSettings, from DBEmailNotificationSettings, or from plain booleans.
 * Only the visibility flag has a setter, and no constructor sets it, so it is false until
 * setEmailNotificationsVisible is called.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class EmailNotificationSettingsBean implements EmailNotificationSettings, Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Read through isEmailNotificationConcernMe. DBEmailNotificationSettings stores it as
	 * isEmailNotificationsActivated.
	 */
	private boolean _emailNotificationConcernMe;

	/**
	 * Indicates whether it is possible to change email notification settings.
	 */
	private boolean _emailNotificationsVisible;

	/**
	 * Only the constructors that receive a chat value set this field. Otherwise it stays false.
	 */
	private boolean _chatEmailNotificationsEnabled;

	private PersonId _personId;

	@Deprecated
	/**
	 * For serialization
	 */
	public EmailNotificationSettingsBean()
	{
		super();
	}

	/**
	 * Copies both notification flags from the given settings; visibility starts false.
	 */
	public EmailNotificationSettingsBean(@Nonnull final PersonId personId,
		@Nonnull final EmailNotificationSettings settings)
	{
		_personId = personId;
		_emailNotificationConcernMe = settings.isEmailNotificationConcernMe();
		_chatEmailNotificationsEnabled = settings.isChatEmailNotificationEnabled();
	}

	/**
	 * The stored settings carry no chat flag, so _chatEmailNotificationsEnabled stays false here.
	 * Use the two-argument variant below to supply it.
	 */
	public EmailNotificationSettingsBean(@Nonnull final DBEmailNotificationSettings settings)
	{
		_personId = settings.getPersonId();
		_emailNotificationConcernMe = settings.isEmailNotificationsActivated();
	}

	public EmailNotificationSettingsBean(
		@Nonnull final PersonId personId,
		final boolean concernMe,
		final boolean chatEmailNotificationsEnabled)
	{
		_personId = personId;
		_emailNotificationConcernMe = concernMe;
		_chatEmailNotificationsEnabled = chatEmailNotificationsEnabled;
	}

	/**
	 * Combines the stored "concern me" flag with a chat flag supplied separately.
	 */
	public EmailNotificationSettingsBean(
		@Nonnull final DBEmailNotificationSettings settings,
		final boolean chatEmailNotificationsEnabled)
	{
		_personId = settings.getPersonId();
		_emailNotificationConcernMe = settings.isEmailNotificationsActivated();
		_chatEmailNotificationsEnabled = chatEmailNotificationsEnabled;
	}

	/**
	 * @see de.braretix.onx.person.shared.model.EmailNotificationSettings#isEmailNotificationConcernMe()
	 */
	@Override
	public boolean isEmailNotificationConcernMe()
	{
		return _emailNotificationConcernMe;
	}

	/**
	 * @see de.braretix.onx.person.shared.model.EmailNotificationSettings#isChatEmailNotificationEnabled()
	 */
	@Override
	public boolean isChatEmailNotificationEnabled()
	{
		return _chatEmailNotificationsEnabled;
	}

	/**
	 * @return the personId
	 */
	@Nonnull
	public PersonId getPersonId()
	{
		return _personId;
	}

	/**
	 * @return the emailNotificationsVisible
	 */
	public boolean isEmailNotificationsVisible()
	{
		return _emailNotificationsVisible;
	}

	/**
	 * @param emailNotificationsVisible
	 *            the emailNotificationsVisible to set
	 */
	public void setEmailNotificationsVisible(final boolean emailNotificationsVisible)
	{
		_emailNotificationsVisible = emailNotificationsVisible;
	}

	@Override
	public String toString()
	{
		// Lists all four fields, including the visibility flag that no constructor sets.
		return MoreObjects.toStringHelper(this)
			.add("emailNotificationConcernMe", _emailNotificationConcernMe)
			.add("emailNotificationsVisible", _emailNotificationsVisible)
			.add("chatEmailNotificationsEnabled", _chatEmailNotificationsEnabled)
			.add("personId", _personId)
			.toString();
	}
}
