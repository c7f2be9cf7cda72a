/*
 * Gives a type a long id, and TO_ID boxes that id for Guava transforms, mapping a null input to
 * null.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

public interface EnumWithLongId {
	long getId();

	Function<EnumWithLongId, Long> TO_ID = new Function<EnumWithLongId, Long>() {

		@Override
		public Long apply(final EnumWithLongId input) {
			return (input != null) ? Long.valueOf(input.getId()) : null;
		}
	};
}
