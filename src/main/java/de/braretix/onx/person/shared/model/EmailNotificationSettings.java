package de.braretix.onx.person.shared.model;

/**
 * Which e-mail notifications a person gets.
 */
public interface EmailNotificationSettings
{
	/**
	 * Mails about notifications that concern the person.
	 */
	boolean isEmailNotificationConcernMe();

	boolean isChatEmailNotificationEnabled();
}
