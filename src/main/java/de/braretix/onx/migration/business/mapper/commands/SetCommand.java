package de.braretix.onx.migration.business.mapper.commands;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Sets the imported values of one field on an object.
 */
@FunctionalInterface
public interface SetCommand<T> {

	void set(T object, List<Object> values, ParameterAccessor parameterAccess);

	/**
	 * Access to the parameters of the field and to the import mode.
	 */
	interface ParameterAccessor {

		@Nullable
		String getParameter(String parameterName);

		/**
		 * Whether blank values overwrite existing ones.
		 */
		boolean synchronize();
	}
}
