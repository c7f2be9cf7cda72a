/*
 * Holds one link between a person and that person's identifier in one external system, as three
 * mutable fields filled by the full constructor or the setters. The no-argument constructor leaves
 * all three fields null, so the @Nonnull getters return null until every setter has run.
 */
package de.braretix.onx.integration.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class DBExternalIdentification
{
	private PersonId _personId;
	private ExternalPersonId _externalPersonId;
	private ExternalSystemId _externalSystemId;

	public DBExternalIdentification(@Nonnull final PersonId personId,
			@Nonnull final ExternalPersonId personExternalId, @Nonnull final ExternalSystemId externalSystemId)
	{
		_personId = personId;
		_externalPersonId = personExternalId;
		_externalSystemId = externalSystemId;
	}

	/**
	 * Leaves every field null; a caller using it must set all three fields before reading any of
	 * them.
	 */
	@Deprecated
	public DBExternalIdentification()
	{
	}

	@Nonnull
	public ExternalSystemId getExternalSystemId()
	{
		return _externalSystemId;
	}

	public void setExternalSystemId(@Nonnull final ExternalSystemId externalSystemId)
	{
		_externalSystemId = externalSystemId;
	}

	@Nonnull
	public ExternalPersonId getExternalPersonId()
	{
		return _externalPersonId;
	}

	public void setExternalPersonId(@Nonnull final ExternalPersonId personExternalId)
	{
		_externalPersonId = personExternalId;
	}

	@Nonnull
	public PersonId getPersonId()
	{
		return _personId;
	}

	public void setPersonId(@Nonnull final PersonId personId)
	{
		_personId = personId;
	}

	/**
	 * Prints all three fields through their own toString, including null for any field not yet
	 * set.
	 */
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
				.add("personId", _personId)
				.add("externalPersonId", _externalPersonId)
				.add("externalSystemId", _externalSystemId)
				.toString();
	}
}
