/*
 * Base for commands that write into the person entity held by an import model. set fetches that
 * person and passes it, with the values and parameters, to the subclass's setValue.
 */
package de.braretix.onx.migration.business.mapper.commands;

import de.braretix.onx.migration.shared.server.model.PersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;

import javax.annotation.Nonnull;

public abstract class DBPersonImportCommand implements SetCommand<PersonImportModel<?>>
{
	@Override
	public void set(final PersonImportModel<?> object, final List<Object> value, final ParameterAccessor parameterAccess)
	{
		setValue(object.getPerson(), value, parameterAccess);
	}

	protected abstract void setValue(@Nonnull DBPerson person, @Nonnull List<Object> values, @Nonnull ParameterAccessor parameterAccess);
}
