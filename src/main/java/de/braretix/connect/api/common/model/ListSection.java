/*
 * Immutable slice of a list together with the full list's size, built directly or by slicing a
 * parent list.
 */
package de.braretix.connect.api.common.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import org.jspecify.annotations.Nullable;

public class ListSection<T> {

	private final ImmutableList<T> _subList;

	private final int _totalSize;

	public ListSection(final Iterable<T> subList, final int totalSize) {
		// copyOf snapshots the elements, so later changes to the source do not show; Guava rejects
		// null elements here.
		_subList = ImmutableList.copyOf(subList);
		_totalSize = totalSize;
	}

	public ImmutableList<T> getSubList() {
		return _subList;
	}

	public int getTotalSize() {
		return _totalSize;
	}

	public static <T> ListSection<T> from(final @Nullable List<T> parent, final int offset, final int max) {
		if (parent == null) {
			return emptySection();
		}

		final int size = parent.size();
		// max is an end index, not a count, and both bounds are clamped to size. For size 10,
		// offset 5 and max 8, elements 5 to 7 are kept with total 10, while offset 12 and max 20
		// give an empty slice. subList throws when the clamped offset exceeds the clamped max or a
		// value is negative.
		return new ListSection<T>(parent.subList(Math.min(offset, size), Math.min(max, size)), size);
	}

	public static <T> ListSection<T> emptySection() {
		return new ListSection<T>(ImmutableList.<T> of(), 0);
	}
}
