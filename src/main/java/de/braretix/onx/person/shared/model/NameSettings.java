package de.braretix.onx.person.shared.model;

/**
 * The name fields of a person.
 */
public interface NameSettings
{
	String getFirstName();

	String getLastName();

	String getTitle();

	String getAdditionalTitle();
}
