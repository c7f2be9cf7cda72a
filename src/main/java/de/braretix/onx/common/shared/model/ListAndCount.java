package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * An ArrayList derivate that additionally carries a maximum count.
 * 
 * @param <T>
 *            the list type
 */
@SuppressFBWarnings(
		value = "EQ_DOESNT_OVERRIDE_EQUALS",
		justification = "unclear what side effects will appear if adding equals and hashcode after so many years...")
public class ListAndCount<T> extends ArrayList<T> {

	private static final long serialVersionUID = 8839539381779271974L;

	/**
	 * the maximum count.
	 */
	private int _maxCount = 0;

	/**
	 * maxCount is stored as given and need not match the number of elements.
	 */
	public ListAndCount(final int maxCount, final Collection<? extends T> data) {
		super(data);
		_maxCount = maxCount;
	}

	/**
	 * Reached only for arguments that are not Collections, since a Collection picks the more
	 * specific overload above.
	 */
	public ListAndCount(final int maxCount, @Nonnull final Iterable<? extends T> data) {
		this(maxCount);
		_maxCount = maxCount;
		Iterables.addAll(this, data);
	}

	/**
	 * Constructs an empty list with {@code maxCount} set to 0
	 */
	public ListAndCount() {
		super();
	}

	public ListAndCount(final int initialCapazity) {
		super(initialCapazity);
	}

	// contructs a sublist with the data of originalList starting at index
	// "offset" with at most "count" elements
	//
	public ListAndCount(@Nonnull final List<? extends T> originalList, final int offset, final int count) {
		// A negative count makes the ArrayList constructor throw before the range check.
		super(count);
		// maxCount is the size of the whole original list, not of the slice.
		_maxCount = originalList.size();
		if ((offset < _maxCount) && (count > 0)) {
			// Example: a list of 10 with offset 8 and count 5 copies elements 8 and 9, and
			// maxCount is 10. A negative offset makes subList throw.
			addAll(originalList.subList(offset, Math.min(offset + count, _maxCount)));
		}
	}

	public int getMaxCount() {
		return _maxCount;
	}

	public void setMaxCount(final int maxCount) {
		_maxCount = maxCount;
	}

	/**
	 *
	 * @return Returns a {@code ListAndCount} with 0 elements and a {@code maxCount} of 0
	 */
	public static <T> ListAndCount<T> emptyListAndCount() {
		final ListAndCount<T> result = new ListAndCount<>(0);
		result.setMaxCount(0);
		return result;
	}

	//CHECKSTYLE:OFF

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("super", super.toString())
			.add("maxCount", _maxCount)
			.toString();
	}

	//CHECKSTYLE:ON

	/**
	 * Transforms the input into a new {@link ListAndCount}, of the same maxCount, by applying the same function onto each element as {@link Lists#transform(java.util.List, com.google.common.base.Function)} would.
	 *
	 * Updates to the {@code input} may not be visible ot the result.
	 *
	 * @param input
	 * @param function
	 * @param <I>
	 * @param <O>
	 * @return Returns a {@link ListAndCount} with the same {@code maxCount} but the elements of {@code input} transformed by {@link Lists#transform(java.util.List, com.google.common.base.Function)}
	 */
	@Nonnull
	public static <I, O> ListAndCount<O> transform(@Nonnull final ListAndCount<I> input, @Nonnull final Function<? super I, ? extends O>
		function) {
		// Lists.transform returns a lazy view. Being a Collection, it goes to the copying
		// constructor, so the function runs once per element here.
		return new ListAndCount<>(input._maxCount, Lists.transform(input, function));
	}
}
