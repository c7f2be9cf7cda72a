package de.braretix.onx.common.shared.util;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Streams;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Utility methods for dealing with {@link Multimaps}. See also {@link Multimaps}
 */
@ParametersAreNonnullByDefault
public final class Multimaps2 {

    private Multimaps2() {
    }

    /**
     * Groups values by key, with each key's values sorted by the comparator. A null value throws
     * NullPointerException.
     */
    @Nonnull
    public static <K, V> ImmutableListMultimap<K, V> indexWithOrderedValues(
        final Iterable<? extends V> values, final Function<? super V, K> keyFunction,
        final Comparator<V> comparator) {
        Preconditions.checkNotNull(keyFunction);
        Preconditions.checkNotNull(comparator);
        final ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
        // The comparator sorts values within each key only. Keys keep the order in which they
        // first appear.
        builder.orderValuesBy(comparator);
        for (final Iterator<? extends V> valuesIterator = values.iterator(); valuesIterator.hasNext(); ) {
            final V value = valuesIterator.next();
            Preconditions.checkNotNull(value);
            builder.put(keyFunction.apply(value), value);
        }
        return builder.build();
    }

    /**
     * Returns the joined multimap entries as a string.
     *
     * @param entryJoiner Joiner between two entries. Must be tied to null
     * @param keyValueJoiner Field joiner inside a single entry. Must be tied to null
     */
    @CheckForNull
    public static
        String
        joinMultimap(final Multimap<String, String> multimap, final Joiner entryJoiner,
            final Joiner keyValueJoiner) {
        return joinMultimap(multimap.entries(), entryJoiner, keyValueJoiner);
    }


    /**
     * Returns the joined multimap entries as a string.
     *
     * @param entryJoiner Joiner between two entries. Must be tied to null
     * @param keyValueJoiner Field joiner inside a single entry. Must be tied to null
     */
    @CheckForNull
    public static
        String
        joinMultimap(final Iterable<Map.Entry<String, String>> multimapEntries, final Joiner entryJoiner,
            final Joiner keyValueJoiner) {
        // A null entry becomes a null element, and each key or value may be null. Joiner throws on
        // nulls unless it is set to replace them, which is why both joiners must handle null.
        return entryJoiner.join(Streams.stream(multimapEntries)
            .map(e -> e != null ? keyValueJoiner.join(e.getKey(), e.getValue()) : null).iterator());
    }

    @Nonnull
    public static <K, V> ImmutableSetMultimap<K, V> newImmutableSetMultimap(
        Map<? extends K, ? extends Iterable<? extends V>> map) {
        // Duplicate values under a key collapse here, while the list variant below keeps them.
        return putMap(ImmutableSetMultimap.<K, V>builder(), map).build();
    }

    @Nonnull
    public static <K, V> ImmutableListMultimap<K, V> newImmutableListMultimap(
        Map<? extends K, ? extends Iterable<? extends V>> map) {
        return putMap(ImmutableListMultimap.<K, V>builder(), map).build();
    }

    @Nonnull
    public static <K, V, B extends ImmutableMultimap.Builder<K, V>> B putMap(B builder,
        Map<? extends K, ? extends Iterable<? extends V>> map) {
        for (java.util.Map.Entry<? extends K, ? extends Iterable<? extends V>> e : map.entrySet()) {
            builder.putAll(e.getKey(), e.getValue());
        }
        return builder;
    }

    /**
     * Splits the multimap into parts which have as maximum entries as defined in limit.
     */
    @Nonnull
    public static <K, V> Iterable<ImmutableSetMultimap<K, V>> partition(final SetMultimap<K, V> multimap,
            final int limit) {
        // Example: 5 entries with limit 2 give parts of 2, 2 and 1, and one key's values may be
        // split across parts. A limit below 1 throws IllegalArgumentException.
        return FluentIterable
                .from(Iterables.partition(multimap.entries(), limit))
                .transform(entries -> ImmutableSetMultimap.copyOf(entries));
    }

    @Nonnull
    public static <K, V> SetMultimap<K, V> difference(final SetMultimap<K, V> a, final Multimap<?, ?> b) {
        // Returns a live view of a's key-value pairs that are not in b. Example: a {k=[1,2]} and b
        // {k=[2]} give {k=[1]}.
        return Multimaps.filterEntries(a, Predicates.not(Predicates.in(b.entries())));
    }

}
