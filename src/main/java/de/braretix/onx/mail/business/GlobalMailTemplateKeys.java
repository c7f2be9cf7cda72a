package de.braretix.onx.mail.business;

/**
 * The keys the mail templates share; templates see each under its name, e.g. $PERSON.
 */
public enum GlobalMailTemplateKeys implements MailTemplateKey {
  RECIPIENT,
  BASIC_CONSTANTS,
  BASIC_MESSAGES,
  SETTINGS,
  STARTPAGE_URI,
  DOMAIN_URI,
  PERSON,
  PROFILE_URI
}
