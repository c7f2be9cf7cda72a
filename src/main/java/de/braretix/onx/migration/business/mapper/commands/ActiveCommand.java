/*
 * Sets a person import model's active flag from the first mapped value, and which parameter is
 * configured decides how that value is read. The "active" parameter is checked first, then
 * "inactive", then "inactive.bit". With none of them set, the value is read as a boolean, and
 * SetCommands does the value parsing.
 */
package de.braretix.onx.migration.business.mapper.commands;

import com.google.common.base.Strings;

import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ActiveCommand implements SetCommand<PersonImportModel<?>>
{

	@Override
	public void set(final PersonImportModel<?> object, final List<Object> values, final ParameterAccessor parameterAccess)
	{
		final String activeParameterValue = parameterAccess.getParameter("active");
		final boolean active;

		// An empty parameter counts as unset, so a blank "active" falls through to the next
		// option.
		if (Strings.isNullOrEmpty(activeParameterValue))
		{
			final String inactiveParameterValue = parameterAccess.getParameter("inactive");
			if (Strings.isNullOrEmpty(inactiveParameterValue))
			{
				final String inactiveBitParameterValue = parameterAccess.getParameter("inactive.bit");

				if (Strings.isNullOrEmpty(inactiveBitParameterValue))
				{
					active = SetCommands.getByBooleanValue(values);
				}
				else
				{
					// The bit test reports "disabled", so its result is negated here. With "0x2"
					// and value "6", 6 & 2 = 2, so the person is inactive.
					active = !SetCommands.isDisabledByInactiveBitValue(values, inactiveBitParameterValue);
				}
			}
			else
			{
				active = getByInactiveParameterValue(values, inactiveParameterValue);
			}
		}
		else
		{
			active = getByActiveParameterValue(values, activeParameterValue);
		}

		object.setActive(active);
	}

	/**
	 * True only on an exact match with the trimmed value, e.g. parameter "Y" and value " Y ". An
	 * empty list or a blank value gives false.
	 */
	private boolean getByActiveParameterValue(final List<Object> values, final String active)
	{
		return active.equals(SetCommands.getSingleString(values));
	}

	/**
	 * The inverse of the check above: any value other than the marker, including a missing one,
	 * means active.
	 */
	private boolean getByInactiveParameterValue(final List<Object> values, final String inactive)
	{
		return !inactive.equals(SetCommands.getSingleString(values));
	}



}
