/*
 * Holds one page of results together with a flag that says whether more items exist. With fromList
 * and five items, a limit of 3 keeps three items with hasMore true, while a limit of 5 keeps all
 * five with false.
 */
package de.braretix.onx.common.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HasMoreList<T> {

  private final ImmutableList<T> _subList;
  private final boolean _hasMore;

  public HasMoreList(final ImmutableList<T> subList, final boolean hasMore) {
    _subList = subList;
    _hasMore = hasMore;
  }

  @Nonnull
  public ImmutableList<T> getSubList() {
    return _subList;
  }

  public boolean isHasMore() {
    return _hasMore;
  }

  @Nonnull
  public static <I> HasMoreList<I> fromList(final ImmutableList<I> items, final int intendedLimit) {
    final int size = items.size();
    // A negative limit makes subList throw.
    return new HasMoreList<>(items.subList(0, Math.min(intendedLimit, size)), size > intendedLimit);
  }

  @Override
  public String toString() {
    // Only the size is printed, not the elements.
    return MoreObjects.toStringHelper(this).add("subList", _subList.size()).add("hasMore", _hasMore).toString();
  }
}
