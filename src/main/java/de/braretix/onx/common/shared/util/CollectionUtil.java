package de.braretix.onx.common.shared.util;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class CollectionUtil {

    private CollectionUtil() {
    }

    /**
     * True for null and for an iterable without elements.
     */
    public static boolean isEmpty(@Nullable final Iterable<?> iterable) {
        return iterable == null || Iterables.isEmpty(iterable);
    }

    public static boolean isEmpty(@Nullable final Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * Null for null and for an empty collection, else the collection itself.
     */
    @CheckForNull
    public static <C extends Collection<?>> C emptyToNull(@Nullable final C collection) {
        return collection == null || collection.isEmpty() ? null : collection;
    }

    @Nonnull
    public static <T> ImmutableList<T> nonNullImmutableList(@Nullable final Iterable<? extends T> iterable) {
        return iterable == null ? ImmutableList.of() : ImmutableList.copyOf(iterable);
    }

    @Nonnull
    public static <T> ImmutableSet<T> nonNullImmutableSet(@Nullable final Iterable<? extends T> iterable) {
        return iterable == null ? ImmutableSet.of() : ImmutableSet.copyOf(iterable);
    }

    /**
     * The part of the list from fromIndex to toIndex, both cut to the list's bounds, so an offset
     * behind the end gives an empty list.
     */
    @Nonnull
    public static <T> List<T> subList(@Nonnull final List<T> list, final int fromIndex, final int toIndex) {
        final int to = Math.max(0, Math.min(toIndex, list.size()));
        final int from = Math.max(0, Math.min(fromIndex, to));
        return list.subList(from, to);
    }
}
