/*
 * Sets a person import model's blocked flag with the same precedence as the active flag. The
 * "blocked", "unblocked" and "inactive.bit" parameters are tried in that order, and a plain
 * boolean reading of the first value comes last.
 */
package de.braretix.onx.migration.business.mapper.commands;

import com.google.common.base.Strings;

import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class BlockedCommand implements SetCommand<PersonImportModel<?>>
{
	@Override
	public void set(final PersonImportModel<?> object, final List<Object> values, final ParameterAccessor parameterAccess)
	{
		final String blockedParameterValue = parameterAccess.getParameter("blocked");
		final boolean blocked;
		if (Strings.isNullOrEmpty(blockedParameterValue))
		{
			final String unblockedParameterValue = parameterAccess.getParameter("unblocked");
			if (Strings.isNullOrEmpty(unblockedParameterValue))
			{
				final String inactiveBitParameterValue = parameterAccess.getParameter("inactive.bit");
				if (Strings.isNullOrEmpty(inactiveBitParameterValue))
				{
					blocked = SetCommands.getByBooleanValue(values);
				}
				else
				{
					// Unlike the active flag, the bit result is used as it is. A set inactive bit,
					// a missing value or an undecodable one all mean blocked.
					blocked = SetCommands.isDisabledByInactiveBitValue(values, inactiveBitParameterValue);
				}
			}
			else
			{
				// Any value except the unblocked marker, including none, yields blocked.
				blocked = !unblockedParameterValue.equals(SetCommands.getSingleString(values));
			}
		}
		else
		{
			blocked = blockedParameterValue.equals(SetCommands.getSingleString(values));
		}

		object.setBlocked(blocked);
	}
}
