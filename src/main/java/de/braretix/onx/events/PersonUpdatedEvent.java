/*
 * Server event announcing that a person was updated, with a shared function for building such
 * events from person ids.
 */
package de.braretix.onx.events;

import com.google.common.base.Function;

import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

/**
 * An event signifying that a person has been updated.
 */
public class PersonUpdatedEvent implements ServerEvent
{
	/**
	 * Guava Function over PersonId that builds each event in applySafe. Handling of null input is
	 * left to NullPermeableFunction.
	 */
	public static final Function<PersonId, PersonUpdatedEvent> FROM_PERSON_ID = new NullPermeableFunction<PersonId, PersonUpdatedEvent>()
	{
		@Override
		public PersonUpdatedEvent applySafe(final PersonId input)
		{
			return new PersonUpdatedEvent(input);
		}
	};

	private final PersonId _personId;

	public PersonUpdatedEvent(final @Nonnull PersonId personId)
	{
		super();
		this._personId = personId;
	}

	public @Nonnull
	PersonId getPersonId()
	{
		return this._personId;
	}
}
