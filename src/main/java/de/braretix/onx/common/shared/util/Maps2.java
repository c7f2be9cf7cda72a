/*
 * Static helpers that build maps from other maps or from streams: one copies only the present
 * Optional values, two return live views filtered by the runtime type of the values or keys, and
 * three join overloads all feed the Iterator version, which keeps the first value seen for each
 * key. A collector keys stream elements by a function.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collector;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Maps2 {

    @Nonnull
    public static <K, V> ImmutableMap<K, V> onlyPresentValues(final Map<? extends K, ? extends Optional<? extends V>> map) {
        final ImmutableMap.Builder<K, V> result = ImmutableMap.builder();
        for (Map.Entry<? extends K, ? extends Optional<? extends V>> entry : map.entrySet()) {
            K k = entry.getKey();
            Optional<? extends V> ov = entry.getValue();
            // Entries with a null key, a null Optional or an absent value are skipped, not
            // rejected; e.g. {a=Optional.of(1), b=absent} gives {a=1}.
            if (k != null && ov != null && ov.isPresent()) {
                result.put(k, ov.get());
            }
        }
        return result.build();
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> filterValues(final Map<K, ?> unfiltered,
                                                final Class<V> type) {
        // Returns a live view of the entries whose values are instances of type. Changes to
        // unfiltered show through.
        return (Map<K, V>) Maps.filterValues(unfiltered, Predicates.instanceOf(type));
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> filterKeys(final Map<?, V> unfiltered,
                                                final Class<K> type) {
        // The unchecked cast holds for reads because the predicate admits only keys that are
        // instances of type.
        return (Map<K, V>) Maps.filterKeys(unfiltered, Predicates.instanceOf(type));
    }

    @Nonnull
    @SafeVarargs
    public static <K, V> ImmutableMap<K, V> join(final Map<? extends K, ? extends V>... ms) {
        // Argument order matters: for a key held by several maps, the earliest argument supplies
        // its value.
        return join(Iterators.forArray(ms));
    }

    @Nonnull
    public static <K, V> ImmutableMap<K, V> join(Iterable<? extends Map<? extends K, ? extends V>> ms) {
        return join(ms.iterator());
    }

    /**
     * The first map that holds a key wins, and later values for that key are ignored. Example:
     * join({a=1}, {a=2, b=3}) gives {a=1, b=3}. A null value makes the builder throw.
     */
    @Nonnull
    public static <K, V> ImmutableMap<K, V> join(final Iterator<? extends Map<? extends K, ? extends V>> ms) {
        // Tracks keys already added, because the builder throws on a duplicate key when build is
        // called.
        final Set<K> s = new HashSet<K>();
        final ImmutableMap.Builder<K, V> result = ImmutableMap.builder();
        ms.forEachRemaining(m -> m.entrySet().forEach(e -> {
            final K k = e.getKey();
            // add returns false for a key seen in an earlier map or entry, so that later value is
            // dropped.
            if (s.add(k)) {
                result.put(k, e.getValue());
            }
        }));
        return result.build();
    }

    /**
     * Each element becomes its own value under the key computed from it; e.g. strings "ab" and "c"
     * with length as the key give {2=ab, 1=c}.
     */
    @Nonnull
    public static <K, V> Collector<V, ?, ImmutableMap<K, V>> toMap(
        final Function<? super V, ? extends K> keyFunction) {
        // Duplicate keys make the collector throw IllegalArgumentException.
        return ImmutableMap.toImmutableMap(keyFunction, com.google.common.base.Functions.<V>identity());
    }

}
