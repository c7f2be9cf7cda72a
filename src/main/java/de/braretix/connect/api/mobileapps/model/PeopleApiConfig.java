/*
 * Immutable set of three feature flags that Jackson reads from JSON through the annotated
 * constructor.
 */
package de.braretix.connect.api.mobileapps.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Unknown JSON properties are skipped instead of failing deserialization, so extra fields in the
 * response do not break this class. Under Jackson's default settings, a missing boolean property
 * is bound as false.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PeopleApiConfig {

	private final boolean _isAbsenceNoteEnabled;
	private final boolean _isAbsenceStatusEnabled;
	private final boolean _isBirthdayListEnabled;

	public PeopleApiConfig(@JsonProperty("isAbsenceNoteEnabled") final boolean isAbsenceNoteEnabled,
							@JsonProperty("isAbsenceStatusEnabled") final boolean isAbsenceStatusEnabled,
							@JsonProperty("isBirthdayListEnabled") final boolean isBirthdayListEnabled) {
		_isAbsenceNoteEnabled = isAbsenceNoteEnabled;
		_isAbsenceStatusEnabled = isAbsenceStatusEnabled;
		_isBirthdayListEnabled = isBirthdayListEnabled;
	}

	public boolean isAbsenceNoteEnabled() {
		return _isAbsenceNoteEnabled;
	}

	public boolean isAbsenceStatusEnabled() {
		return _isAbsenceStatusEnabled;
	}

	public boolean isBirthdayListEnabled() {
		return _isBirthdayListEnabled;
	}
}
