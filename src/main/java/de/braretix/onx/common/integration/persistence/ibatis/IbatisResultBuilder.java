package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ImmutableTable;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.util.Numbers;

import java.util.ArrayList;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * helper class to return the result of the query in different collections.
 *
 */
@ParametersAreNonnullByDefault
public abstract class IbatisResultBuilder {
    /**
     * Every as*, execute* and consume* method calls this once, so each of them runs the statement
     * again.
     */
    protected abstract void executeWithRowHandler(IbatisDAOUtil.TypedRowHandler<?> rowHandler);

    @Nonnull
    public <R, C, V> ImmutableTable<R, C, V> asTable(final String rowColumn, final String colColumn, @Nullable final String valColumn) {
        return asTable(IbatisDAOUtil.singlePropertyFunction(rowColumn),
                IbatisDAOUtil.singlePropertyFunction(colColumn),
                IbatisDAOUtil.singlePropertyFunction(valColumn));
    }

    /**
     * Rows that are null, or whose row, column or value comes out null, are skipped.
     * ImmutableTable.Builder rejects a repeated row/column pair on build, so each pair must occur
     * once.
     */
    @Nonnull
    public <R, C, V, O> ImmutableTable<R, C, V> asTable(final Function<O, R> rowFunction, final Function<O, C> colFunction, final Function<O, V> valFunction) {
        final ImmutableTable.Builder<R, C, V> builder = ImmutableTable.builder();
        this.executeWithRowHandler((final O valueObject) -> {
            if (valueObject != null) {
                final R row = rowFunction.apply(valueObject);
                final C col = colFunction.apply(valueObject);
                final V val = valFunction.apply(valueObject);
                if (row != null && col != null && val != null) {
                    builder.put(row, col, val);
                }
            }
        });
        return builder.build();
    }

    @Nonnull
    public <K, V> ImmutableMap<K, V> asMap(final String keyProperty, @Nullable final String valueProperty) {
        return asMap(IbatisDAOUtil.singlePropertyFunction(keyProperty), IbatisDAOUtil.singlePropertyFunction(valueProperty));
    }

    /**
     * The row object itself becomes the value, keyed by keyFunction.
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public <K, V> ImmutableMap<K, V> asMap(final Function<? super V, K> keyFunction) {
        return asMap(keyFunction, (Function<V, V>) Function.identity());
    }

    /**
     * Rows with a null key or value are dropped. A repeated key makes ImmutableMap.Builder.build
     * throw IllegalArgumentException, so keys must be unique across the whole result.
     */
    @Nonnull
    public <K, V, O> ImmutableMap<K, V> asMap(final Function<? super O, K> keyFunction, final Function<? super O, V> valueFunction) {
        final ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
        this.executeWithBiConsumer(keyFunction, valueFunction, new BiConsumer<K, V>() {
            @Override
            public void accept(final K key, final V value) {
                builder.put(key, value);
            }
        });
        return builder.build();
    }

    @Nonnull
    public <K> ImmutableMultiset<K> asMultiset(final String keyProperty, @Nullable final String countProperty) {
        return asMultiset(IbatisDAOUtil.singlePropertyFunction(keyProperty),
                IbatisDAOUtil.singlePropertyFunction(countProperty));
    }

    /**
     * setCount sets rather than adds, so a key seen twice keeps its last count, and a negative
     * count throws. Rows with a null key or count are dropped.
     */
    @Nonnull
    public <K, O> ImmutableMultiset<K> asMultiset(final Function<? super O, K> keyFunction, final Function<? super O, Integer> countFunction) {
        final ImmutableMultiset.Builder<K> builder = ImmutableMultiset.builder();
        this.executeWithBiConsumer(keyFunction, countFunction, new BiConsumer<K, Integer>() {
            @Override
            public void accept(final K key, final Integer count) {
                builder.setCount(key, count);
            }
        });
        return builder.build();
    }

    @Nonnull
    public <K, V> ImmutableListMultimap<K, V> asListMultimap(final String keyColumn, @Nullable final String valueColumn) {
        return asListMultimap(IbatisDAOUtil.singlePropertyFunction(keyColumn),
                IbatisDAOUtil.singlePropertyFunction(valueColumn));
    }

    /**
     * Keeps every pair in row order, duplicates included.
     */
    @Nonnull
    public <K, V, O> ImmutableListMultimap<K, V> asListMultimap(final Function<O, K> keyFunction, final Function<O, V> valueFunction) {
        final ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
        this.executeWithBiConsumer(keyFunction, valueFunction, new BiConsumer<K, V>() {
            @Override
            public void accept(final K key, final V value) {
                builder.put(key, value);
            }
        });
        return builder.build();
    }

    @Nonnull
    public <K, V> ImmutableSetMultimap<K, V> asSetMultimap(final String keyColumn, @Nullable final String valueColumn) {
        return asSetMultimap(IbatisDAOUtil.singlePropertyFunction(keyColumn),
                IbatisDAOUtil.singlePropertyFunction(valueColumn));
    }

    /**
     * Equal key/value pairs collapse into one entry.
     */
    @Nonnull
    public <K, V, O> ImmutableSetMultimap<K, V> asSetMultimap(final Function<O, K> keyFunction, final Function<O, V> valueFunction) {
        final ImmutableSetMultimap.Builder<K, V> builder = ImmutableSetMultimap.builder();
        this.executeWithBiConsumer(keyFunction, valueFunction, new BiConsumer<K, V>() {
            @Override
            public void accept(final K key, final V value) {
                builder.put(key, value);
            }
        });
        return builder.build();
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public <V> ImmutableSet<V> asSet() {
        return asSet((Function<? super V, V>) Function.identity());
    }

    @Nonnull
    public <V> ImmutableSet<V> asSet(final String valueColumn) {
        return asSet(IbatisDAOUtil.singlePropertyFunction(valueColumn));
    }

    /**
     * Null rows and null values are skipped. Duplicates collapse and the first occurrence keeps
     * its place.
     */
    @Nonnull
    public <O, V> ImmutableSet<V> asSet(final Function<? super O, V> valueFunction) {
        final ImmutableSet.Builder<V> builder = ImmutableSet.builder();
        this.executeWithConsumer(valueFunction, new Consumer<V>() {
            @Override
            public void accept(final V value) {
                builder.add(value);
            }
        });
        return builder.build();
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public <V> ImmutableList<V> asList() {
        return asList((Function<? super V, V>) Function.identity());
    }

    @Nonnull
    public <V> ImmutableList<V> asList(final String valueColumn) {
        return asList(IbatisDAOUtil.singlePropertyFunction(valueColumn));
    }

    /**
     * Keeps row order and duplicates; null rows and null values are skipped.
     */
    @Nonnull
    public <O, V> ImmutableList<V> asList(final Function<? super O, V> valueFunction) {
        final ImmutableList.Builder<V> builder = ImmutableList.builder();
        this.executeWithConsumer(valueFunction, new Consumer<V>() {
            @Override
            public void accept(final V value) {
                builder.add(value);
            }
        });
        return builder.build();
    }

    /**
     * Null rows are ignored. With no non-null row the result is null; a second non-null row throws
     * DAOException naming both values.
     */
    @CheckForNull
    public <V> V asObject() {
        final AtomicReference<V> result = new AtomicReference<>();
        this.executeWithRowHandler((final V value) -> {
            if (value == null) {
                return;
            }
            final V existing = result.getAndSet(value);
            if (existing != null) {
                throw new DAOException(
                        String.format("expected only a single result but got multiples, first was %s, second was %s", existing, value));
            }
        });
        return result.get();
    }

    /**
     * The single result must be a Number, or the cast throws ClassCastException.
     */
    public int asCount() {
        return Numbers.intValue((Number)asObject());
    }

    @Nonnull
    public <V> Optional<V> asOptional() {
        // Same single-row rule as asObject; no row gives Optional.empty().
        return Optional.ofNullable(this.<V> asObject());
    }

    /**
     * Returns the number of rows handed over, null rows included.
     */
    public <T> int executeWithConsumer(final Consumer<T> consumer) {
        AtomicInteger counter = new AtomicInteger(0);
        executeWithRowHandler((final T t) -> {
            counter.incrementAndGet();
            consumer.accept(t);
        });
        return counter.get();
    }
    
    /**
     * The count includes rows skipped because the row or its value is null, so it can exceed the
     * number of consumer calls.
     */
    public <O, T> int executeWithConsumer(final Function<? super O, T> valueFunction, final Consumer<T> consumer) {
        return executeWithConsumer((final O o) -> {
            if (o != null) {
                final T t = valueFunction.apply(o);
                if (t != null) {
                    consumer.accept(t);
                }
            }
        });
    }

    public <T, U> int executeWithBiConsumer(final String leftColumn, final String rightColumn, final BiConsumer<T, U> consumer) {
        return executeWithBiConsumer(IbatisDAOUtil.singlePropertyFunction(leftColumn),
                IbatisDAOUtil.singlePropertyFunction(rightColumn), consumer);
    }

    /**
     * A row reaches consumer only when the row, key and value are all non-null, but the returned
     * count still includes skipped rows.
     */
    public <O, K, V> int executeWithBiConsumer(final Function<? super O, K> keyFunction, final Function<? super O, V> valueFunction, final BiConsumer<K, V> consumer) {
        return executeWithConsumer((final O o) -> {
            if (o != null) {
                final K key = keyFunction.apply(o);
                final V value = valueFunction.apply(o);
                if (key != null && value != null) {
                    consumer.accept(key, value);
                }
            }
        });
    }

    /**
     * Consumes the records in chunked lists of the given size
     * @param <T> the type of items to consume
     * @param chunkSize the maximum number of items in a chunk
     * @param consumer the consumer that accepts the chunks
     * @return the number of items that have been consumed
     */
    private <T> int consumeChunked(final int chunkSize, final Consumer<? super ArrayList<T>> consumer) {
        // The same list is passed on every time and cleared right after consumer returns, so a
        // consumer that keeps it must copy it. A negative chunkSize makes this constructor throw.
        final ArrayList<T> queue = new ArrayList<>(chunkSize);
        final int result = executeWithConsumer((final T t) -> {
            queue.add(t);
            // With 5 rows and chunkSize 2, chunks of 2 and 2 go out here and the last 1 goes out
            // below. A chunkSize of 0 behaves like 1.
            if (queue.size() >= chunkSize) {
                consumer.accept(queue);
                queue.clear();
            }
        });
        // Flushes the final partial chunk; with no rows the consumer is never called.
        if (queue.size() > 0) {
            consumer.accept(queue);
        }
        return result;
    }

    /**
     * Consumes the records in chunked lists of the given size
     * @param <T> the type of items to consume
     * @param chunkSize the maximum number of items in a chunk
     * @param consumer the consumer that accepts the chunks
     * @return the number of items that have been consumed
     */
    public <T> int consumeChunkedList(final int chunkSize, final Consumer<? super ImmutableList<T>> consumer) {
        // The copy is needed because the chunk list is cleared afterwards. ImmutableList.copyOf
        // throws on a null row.
        return consumeChunked(chunkSize, (final ArrayList<T> l) -> consumer.accept(ImmutableList.copyOf(l)));
    }

    /**
     * Consumes the records in chunked sets of the given size
     * @param <T> the type of items to consume
     * @param chunkSize the maximum number of items in a chunk
     * @param consumer the consumer that accepts the chunks
     * @return the number of items that have been consumed
     */
    public <T> int consumeChunkedSet(final int chunkSize, final Consumer<? super ImmutableSet<T>> consumer) {
        // Duplicates within a chunk collapse, so a set can hold fewer than chunkSize items;
        // duplicates across chunks are not detected.
        return consumeChunked(chunkSize, (final ArrayList<T> l) -> consumer.accept(ImmutableSet.copyOf(l)));
    }

    /**
     * Consumes the records in chunked maps of the given size
     * @param <K> the key type of the maps
     * @param <V> the value type of the maps
     * @param chunkSize the maximum number of items in a chunk
     * @param consumer the consumer that accepts the chunks
     * @return the number of items that have been consumed
     */
    public <O, K, V> int consumeChunkedMap(final int chunkSize, final Function<? super O, K> keyFunction, final Function<? super O, V> valueFunction,
                                           final Consumer<? super ImmutableMap<K, V>> consumer) {
        // Rows here are not null-filtered. toImmutableMap throws on a repeated key within one
        // chunk and on a null key or value, while the same key in different chunks passes.
        return consumeChunked(chunkSize, (final ArrayList<O> entries) -> consumer.accept(entries.stream().collect(ImmutableMap.toImmutableMap(keyFunction, valueFunction))));
    }

    /**
     * Consumes the records in chunked maps of the given size
     * @param <K> the key type of the maps
     * @param <V> the value type of the maps
     * @param chunkSize the maximum number of items in a chunk
     * @param consumer the consumer that accepts the chunks
     * @return the number of items that have been consumed
     */
    public <K, V> int consumeChunkedMap(final int chunkSize, final String keyProperty, final String valueProperty,
                                        final Consumer<? super ImmutableMap<K, V>> consumer) {
        return consumeChunkedMap(chunkSize, IbatisDAOUtil.singlePropertyFunction(keyProperty),
                IbatisDAOUtil.singlePropertyFunction(valueProperty), consumer);
    }
}
