package de.braretix.onx.common.shared.server.util;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import org.springframework.util.ReflectionUtils;

/**
 * Various util methods for serverside beans.
 *
 */
public final class BeanUtil
{
	private BeanUtil()
	{
	}

	/**
	 * Creates an instance of the U type and uses ReflectionUtils#shallowCopyFieldState to copy all members from childBean
	 * to a U instance
	 *
	 */
	@SuppressWarnings("ClassNewInstance")
	@SuppressFBWarnings(value = "REFLC_REFLECTION_MAY_INCREASE_ACCESSIBILITY_OF_CLASS",
			justification = "Should really not be used but suppress for now")
	public static <T, U extends T> U createBeanFromChildBean(final Class<U> targetClass, final T childBean)
	{
		try
		{
			// Requires an accessible no-arg constructor; failures are rethrown as
			// IllegalArgumentException.
			U result = targetClass.newInstance();
			// A shallow copy, so objects referenced by fields are shared between childBean and the
			// result.
			ReflectionUtils.shallowCopyFieldState(childBean, result);
			return result;
		}
		catch (InstantiationException | IllegalAccessException e)
		{
			throw new IllegalArgumentException(e);
		}
	}
}
