/*
 * Sets a person's birthday visibility from one imported value by looking up the enum constant name
 * after upper-casing.
 */
package de.braretix.onx.migration.business.mapper.commands;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;

import de.braretix.onx.person.model.DBPerson;

import java.util.List;

/**
 * Sets the birthday visibility by the name of the visibility.
 */
public class BirthdayVisibilityCommand extends DBPersonImportCommand
{
	@Override
	protected void setValue(final DBPerson person, final List<Object> values, final ParameterAccessor parameterAccess)
	{
		final String value = SetCommands.getSingleString(values);
		// The synchronize mode chooses the predicate, and the value is written only when it
		// passes. A null value that passes clears the visibility.
		if (SetCommands.getSaveValuePredicate(parameterAccess.synchronize()).test(value))
		{
			// Example: "abc" is looked up as "ABC"; a name with no matching constant makes valueOf
			// throw IllegalArgumentException.
			person.setBirthdayVisibility(value == null ? null : BirthdayVisibility.valueOf(value.toUpperCase()));
		}
	}
}
