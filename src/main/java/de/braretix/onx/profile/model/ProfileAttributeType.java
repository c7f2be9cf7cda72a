package de.braretix.onx.profile.model;

/**
 * How a profile attribute is entered and shown.
 */
public enum ProfileAttributeType {
  TEXT, TEXTAREA, TEXT_PHONE, SELECT, CHECKRADIO, MONTH_YEAR_PERIOD, DESCRIPTION
}
