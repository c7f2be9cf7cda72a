/*
 * Decides whether a profile field is restricted or hidden, given a collection of blocked field
 * IDs. Both methods apply the same checks in the same order. An empty collection blocks nothing,
 * "*" blocks every field, and any listed wildcard blocks the field. After that comes the exact
 * field ID, and finally the ID with a trailing list index removed.
 */
package de.braretix.onx.person.shared.util;

import de.braretix.onx.common.shared.util.CollectionUtil;

import java.util.Collection;
import java.util.Set;

public final class PersonUtil {

	public static boolean isRestricted(final String fieldId, final Collection<String> restrictedFields, final String... wildCards) {
		if (CollectionUtil.isEmpty(restrictedFields)) {
			return false;
		}

		if (restrictedFields.contains("*")) {
			return true;
		}

		// A null varargs array is treated the same as passing no wildcards.
		if (wildCards != null) {
			for (final String wildCard : wildCards) {
				if (restrictedFields.contains(wildCard)) {
					return true;
				}
			}
		}

		if (fieldId != null) {
			if (restrictedFields.contains(fieldId)) {
				return true;
			}

		}
		// strip a trailing list index ("_<n>") to match the field of a list entry
		final String fieldIdForListEntry = fieldId != null ? fieldId.replaceAll("_\\d+$", "") : null;
		if (restrictedFields.contains(fieldIdForListEntry)) {
			return true;
		}

		return false;
	}

	/**
	 * Applies the same rules as isRestricted, but takes a Set of hidden field IDs.
	 */
	public static boolean isHidden(final String fieldId, final Set<String> hiddenFields, final String... wildCards) {
		if (CollectionUtil.isEmpty(hiddenFields)) {
			return false;
		}

		if (hiddenFields.contains("*")) {
			return true;
		}

		if (wildCards != null) {
			for (final String wildCard : wildCards) {
				if (hiddenFields.contains(wildCard)) {
					return true;
				}
			}
		}

		if (fieldId != null) {
			if (hiddenFields.contains(fieldId)) {
				return true;
			}
		}

		// strip a trailing list index ("_<n>") to match the field of a list entry
		final String fieldIdForListEntry = fieldId != null ? fieldId.replaceAll("_\\d+$", "") : null;
		if (hiddenFields.contains(fieldIdForListEntry)) {
			return true;
		}

		return false;
	}

}
