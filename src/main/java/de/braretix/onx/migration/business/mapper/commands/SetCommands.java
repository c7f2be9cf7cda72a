/*
 * Shared helpers that turn the raw value lists given to set commands into strings, booleans and
 * decoded integers. Strings pass through one converter that rejects non-string values and maps
 * blank text to null, so callers only need to test for null.
 */
package de.braretix.onx.migration.business.mapper.commands;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public final class SetCommands
{
	private static final Logger LOG = LoggerFactory.getLogger(SetCommands.class);
	/**
	 * Throws IllegalArgumentException for any non-null input that is not a String. Trimming turns
	 * both "  " and "" into null.
	 */
	private static final Function<Object, String> OBJECT_TO_STRING = input -> {
		if (input != null && !(input instanceof String))
		{
			throw new IllegalArgumentException("Type mismatch: Expected string attribute, got " + input.getClass().getName());
		}

		return StringUtils.trimToNull((String)input);
	};

	private SetCommands()
	{
	}

	@CheckForNull
	public static String getSingleString(final List<Object> values)
	{
		// Only the first element is read, and an empty list yields null rather than an exception.
		return OBJECT_TO_STRING.apply(Iterables.getFirst(values, null));
	}

	@Nonnull
	public static ImmutableList<String> getMultipleString(final List<Object> values)
	{
		// Null and blank entries are dropped, so [" a ", "", null] becomes ["a"].
		return values.stream().map(OBJECT_TO_STRING).filter(Objects::nonNull).collect(ImmutableList.toImmutableList());
	}

	@Nonnull
	public static Predicate<Object> getSaveValuePredicate(final boolean synchronize)
	{
		// With synchronize set, every value passes, null included; otherwise only non-null values
		// pass.
		return input -> input != null || synchronize;
	}

	// A missing or undecodable value counts as disabled.
	public static boolean isDisabledByInactiveBitValue(final List<Object> values, final String inactiveBitParamValue)
	{
		final String value = getSingleString(values);

		if (value == null)
		{
			return true;
		}
		else
		{
			final Integer inactiveBitValue = decode(inactiveBitParamValue);
			final Integer intValue = decode(value);

			if (inactiveBitValue != null && intValue != null)
			{
				// Every bit of the mask must be set. Mask 0x6 with value 5 gives 5 & 6 = 4, which
				// is not 6, so the value is not disabled.
				return (intValue & inactiveBitValue) == inactiveBitValue;
			}
			else
			{
				return true;
			}
		}
	}

	public static boolean getByBooleanValue(final List<Object> values)
	{
		// Strings are not trimmed here, so " true" parses to false. Empty lists and other types
		// also give false.
		final Object value = Iterables.getFirst(values, null);
		if (value instanceof Boolean)
		{
			return (Boolean)value;
		}
		else if (value instanceof String)
		{
			return Boolean.parseBoolean((String)value);
		}
		else
		{
			return false;
		}
	}

	@CheckForNull
	public static Integer decode(final String value)
	{
		try
		{
			// Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so "010" decodes
			// to 8. A failure logs a warning and returns null.
			return Integer.decode(value);
		}
		catch (NumberFormatException e)
		{
			LOG.warn("Could not decode value {}", value);
			return null;
		}
	}
}
