/*
 * Wraps calls on an iBatis 2 SqlMapClient so that callers get typed lists, sets, maps and
 * multimaps, and a DAOException naming the statement instead of a checked SQLException. The
 * collecting methods feed rows through a TypedRowHandler into a builder or map, leaving out null
 * rows, keys and values. The partition methods copy a set of ids into chunks, build one parameter
 * per chunk with the caller's function, such as createParameterFunctionForIdsWithMapData, and run
 * the statement once per chunk into one shared result. executeInBatch groups the element callbacks
 * into JDBC batches and ends each batch even when a callback fails.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.ibatis.common.beans.ProbeFactory;
import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibatis.sqlmap.client.event.RowHandler;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.StringId;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Static helpers around an iBatis 2 {@link SqlMapClient}: every wrapped* method turns an
 * {@link SQLException} into a {@link DAOException}; the partition methods run a statement once per
 * chunk of {@link #PARTITION_SIZE} values, so that "IN" lists stay small.
 */
@ParametersAreNonnullByDefault
public final class IbatisDAOUtil {

    /** Number of values one chunk of a partitioned statement gets. */
    public static final int PARTITION_SIZE = 1000;

    /** Turns ids into the plain values the database knows (Long, String, UUID); other values stay. */
    public static final Function<Iterable<?>, List<Object>> IDS_TO_IBATIS_LIST = new Function<Iterable<?>, List<Object>>() {
        @Override
        public List<Object> apply(@Nullable final Iterable<?> input) {
            // Each id becomes its plain value through idValue, in input order, and a null id stays
            // null.
            final List<Object> result = Lists.newArrayList();
            for (final Object id : input) {
                result.add(idValue(id));
            }
            return result;
        }
    };

    /** Passes the values as they are, as a list for an iBatis iterate. */
    public static final Function<Iterable<?>, List<Object>> OBJECTS_TO_IBATIS_LIST = new Function<Iterable<?>, List<Object>>() {
        @Override
        public List<Object> apply(@Nullable final Iterable<?> input) {
            // Returns a fresh ArrayList copy, so iBatis iterates a List whatever Iterable the
            // caller passed.
            return toIbatisList(input);
        }
    };

    private IbatisDAOUtil() {
    }

    /** Row handler typed on its row objects. */
    @FunctionalInterface
    public interface TypedRowHandler<T> extends RowHandler {

        void handleTypedRow(T row);

        @Override
        @SuppressWarnings("unchecked")
        default void handleRow(final Object valueObject) {
            // The cast is unchecked because T is erased, so a row of the wrong type passes this
            // line.
            handleTypedRow((T) valueObject);
        }
    }

    /** Work done for one element inside a batch of {@link #executeInBatch}. */
    @FunctionalInterface
    public interface BatchCallback<T> {
        /**
         * executeInBatch ignores the return value; what counts is the statements the callback adds
         * to the batch through client.
         */
        Object execute(SqlMapExecutor client, T element) throws SQLException;
    }

    @CheckForNull
    private static Object idValue(@Nullable final Object id) {
        // Known id types are unwrapped: a LongId to its long value, a StringId to its string and a
        // UUID-based id to its getId result; anything else, null included, passes unchanged.
        if (id instanceof LongId) {
            return ((LongId) id).idAsLongValue();
        }
        if (id instanceof StringId) {
            return ((StringId) id).getId();
        }
        if (id instanceof AbstractUUIDBasedId) {
            return ((AbstractUUIDBasedId) id).getId();
        }
        return id;
    }

    @Nonnull
    public static <T> List<T> toIbatisList(final Iterable<? extends T> values) {
        // Copies into a new mutable ArrayList in iteration order.
        return Lists.newArrayList(values);
    }

    /**
     * The value of a property (map key or bean property) of a row; null for a null row.
     */
    @CheckForNull
    public static Object probe(@Nullable final Object row, final String property) {
        if (row == null) {
            return null;
        }
        // Map rows are read by key, and other rows go through the iBatis bean probe, which reads
        // the named property.
        if (row instanceof Map) {
            return ((Map<?, ?>) row).get(property);
        }
        return ProbeFactory.getProbe(row).getObject(row, property);
    }

    /**
     * A function reading one property of a row; a null property name gives the row itself.
     */
    @Nonnull
    @SuppressWarnings("unchecked")
    public static <O, V> Function<O, V> singlePropertyFunction(@Nullable final String property) {
        return new Function<O, V>() {
            @Override
            public V apply(@Nullable final O input) {
                // Example: the property name on a row map holding name=x gives x, while a null
                // property gives the row itself, which lets a value function keep whole rows.
                return (V) (property == null ? input : probe(input, property));
            }
        };
    }

    /**
     * Parameter function for partitioned statements: a map with the chunk (as plain id values) under
     * idsKey and the other data.
     */
    @Nonnull
    public static <T> Function<Iterable<? extends T>, Map<String, Object>> createParameterFunctionForIdsWithMapData(final String idsKey,
            final Map<String, ?> otherData) {
        return new Function<Iterable<? extends T>, Map<String, Object>>() {
            @Override
            public Map<String, Object> apply(@Nullable final Iterable<? extends T> input) {
                // A new map per chunk copies the other data, so each chunk's parameter is separate
                // and otherData is not changed; idsKey replaces any entry of otherData under the
                // same key.
                final Map<String, Object> result = new HashMap<>(otherData);
                result.put(idsKey, IDS_TO_IBATIS_LIST.apply(input));
                return result;
            }
        };
    }

    @Nonnull
    public static <T> Iterable<List<T>> partition(@Nullable final Set<? extends T> data) {
        if (data == null) {
            // A null set gives no chunks, so the partition methods run no statement.
            return ImmutableList.of();
        }
        // The set is copied to a list in its iteration order and then cut into views of at most
        // PARTITION_SIZE: 2500 ids give chunks of 1000, 1000 and 500, and an empty set gives none.
        return Iterables.partition(ImmutableList.<T> copyOf(data), PARTITION_SIZE);
    }

    @CheckForNull
    public static <T> T wrappedQueryForObject(final SqlMapClient client, final String id) {
        return wrappedQueryForObject(client, id, null);
    }

    @CheckForNull
    @SuppressWarnings("unchecked")
    public static <T> T wrappedQueryForObject(final SqlMapClient client, final String id, @Nullable final Object param) {
        try {
            // queryForObject gives null when no row matches; the cast to T is unchecked.
            return (T) client.queryForObject(id, param);
        } catch (final SQLException e) {
            throw new DAOException("select", id, e);
        }
    }

    @Nonnull
    @SuppressWarnings("unchecked")
    public static <T> List<T> wrappedQueryForList(final SqlMapClient client, final String id, @Nullable final Object param) {
        try {
            // The raw list from iBatis is returned unchecked as List<T>, without a copy.
            return client.queryForList(id, param);
        } catch (final SQLException e) {
            throw new DAOException("select", id, e);
        }
    }

    @Nonnull
    public static <T> ImmutableList<T> wrappedQueryForImmutableList(final SqlMapClient client, final String id, @Nullable final Object param) {
        final ImmutableList.Builder<T> builder = ImmutableList.builder();
        // Rows go one at a time into the builder, so no intermediate list is made; null rows are
        // skipped because ImmutableList rejects null.
        wrappedQueryWithRowHandler(client, id, param, (final T row) -> {
            if (row != null) {
                builder.add(row);
            }
        });
        return builder.build();
    }

    @Nonnull
    public static <T> ImmutableSet<T> wrappedQueryForImmutableSet(final SqlMapClient client, final String id) {
        return wrappedQueryForImmutableSet(client, id, null);
    }

    @Nonnull
    public static <T> ImmutableSet<T> wrappedQueryForImmutableSet(final SqlMapClient client, final String id, @Nullable final Object param) {
        final ImmutableSet.Builder<T> builder = ImmutableSet.builder();
        // The set keeps the first of equal rows, in row order, and drops nulls because
        // ImmutableSet rejects them.
        wrappedQueryWithRowHandler(client, id, param, (final T row) -> {
            if (row != null) {
                builder.add(row);
            }
        });
        return builder.build();
    }

    /**
     * Rows keyed by keyProperty with valueProperty as value (the row itself if null); null keys or
     * values are left out.
     */
    @Nonnull
    public static <K, V> ImmutableMap<K, V> wrappedQueryForMap(final SqlMapClient client, final String id, @Nullable final Object param,
            final String keyProperty, @Nullable final String valueProperty) {
        final Map<K, V> result = new HashMap<>();
        // On a repeated key, the later row's value replaces the earlier one in the HashMap before
        // the copy.
        wrappedQueryWithRowHandler(client, id, param, mapCollector(result, keyProperty, valueProperty));
        return ImmutableMap.copyOf(result);
    }

    @Nonnull
    public static <K, V> ImmutableSetMultimap<K, V> wrappedQueryForSetMultiMap(final SqlMapClient client, final String id,
            final String keyProperty, @Nullable final String valueProperty, @Nullable final Object param) {
        // The key property becomes a function so that the general overload serves both; a null
        // keyProperty keys by the row itself.
        return wrappedQueryForSetMultiMap(client, id, IbatisDAOUtil.<Object, K> singlePropertyFunction(keyProperty), valueProperty, param);
    }

    @Nonnull
    public static <K, V> ImmutableSetMultimap<K, V> wrappedQueryForSetMultiMap(final SqlMapClient client, final String id,
            final java.util.function.Function<Object, K> keyFunction, @Nullable final String valueProperty, @Nullable final Object param) {
        final Function<Object, V> valueFunction = singlePropertyFunction(valueProperty);
        final ImmutableSetMultimap.Builder<K, V> builder = ImmutableSetMultimap.builder();
        // The set multimap keeps an equal key and value pair only once, and rows with a null key
        // or value are skipped.
        wrappedQueryWithRowHandler(client, id, param, (final Object row) -> {
            final K key = keyFunction.apply(row);
            final V value = valueFunction.apply(row);
            if (key != null && value != null) {
                builder.put(key, value);
            }
        });
        return builder.build();
    }

    public static void wrappedQueryWithRowHandler(final SqlMapClient client, final String id, @Nullable final Object param,
            final TypedRowHandler<?> rowHandler) {
        try {
            // iBatis calls handleRow for each row as the result set is read, so the handler sees
            // rows in query order.
            client.queryWithRowHandler(id, param, rowHandler);
        } catch (final SQLException e) {
            throw new DAOException("select", id, e);
        }
    }

    /**
     * Runs the select once per chunk of ids (the parameter made by parameterFunction) into the one
     * row handler. Null or empty ids run nothing.
     */
    public static <T> void wrappedPartitionQuery(final SqlMapClient client, final String id, @Nullable final Set<? extends T> ids,
            final TypedRowHandler<?> rowHandler, final Function<Iterable<? extends T>, ?> parameterFunction) {
        // The same handler receives the rows of all chunks, one chunk's statement after another.
        for (final List<T> chunk : IbatisDAOUtil.<T> partition(ids)) {
            wrappedQueryWithRowHandler(client, id, parameterFunction.apply(chunk), rowHandler);
        }
    }

    @Nonnull
    public static <T, R> ImmutableSet<R> wrappedPartitionQueryForImmutableSet(final SqlMapClient client, final String id,
            @Nullable final Set<? extends T> ids, final Function<? super Iterable<? extends T>, ?> parameterFunction) {
        final ImmutableSet.Builder<R> builder = ImmutableSet.builder();
        for (final List<T> chunk : IbatisDAOUtil.<T> partition(ids)) {
            // Rows of all chunks go into one builder, so a row found by two chunks appears once.
            wrappedQueryWithRowHandler(client, id, parameterFunction.apply(chunk), (final R row) -> {
                if (row != null) {
                    builder.add(row);
                }
            });
        }
        return builder.build();
    }

    @Nonnull
    public static <T, K, V> ImmutableMap<K, V> wrappedPartitionQueryForMap(final SqlMapClient client, final String id, final String keyProperty,
            @Nullable final String valueProperty, @Nullable final Set<? extends T> ids,
            final Function<? super Iterable<? extends T>, ?> parameterFunction) {
        final Map<K, V> result = new HashMap<>();
        for (final List<T> chunk : IbatisDAOUtil.<T> partition(ids)) {
            // One map collects all chunks, so a key found in a later chunk replaces the value from
            // an earlier one.
            wrappedQueryWithRowHandler(client, id, parameterFunction.apply(chunk), mapCollector(result, keyProperty, valueProperty));
        }
        return ImmutableMap.copyOf(result);
    }

    /**
     * Rows (the whole row objects) grouped by their keyProperty, in row order.
     */
    @Nonnull
    public static <T, K, V> ImmutableListMultimap<K, V> wrappedPartitionQueryForMultimap(final SqlMapClient client, final String id,
            final String keyProperty, @Nullable final Set<? extends T> ids, final Function<? super Iterable<? extends T>, ?> parameterFunction) {
        final Function<V, K> keyFunction = singlePropertyFunction(keyProperty);
        final ImmutableListMultimap.Builder<K, V> builder = ImmutableListMultimap.builder();
        for (final List<T> chunk : IbatisDAOUtil.<T> partition(ids)) {
            // keyFunction reads the key before the null check; a null row gives a null key through
            // probe and is skipped.
            wrappedQueryWithRowHandler(client, id, parameterFunction.apply(chunk), (final V row) -> {
                final K key = keyFunction.apply(row);
                if (row != null && key != null) {
                    builder.put(key, row);
                }
            });
        }
        return builder.build();
    }

    @Nonnull
    private static <K, V> TypedRowHandler<Object> mapCollector(final Map<K, V> result, final String keyProperty,
            @Nullable final String valueProperty) {
        final Function<Object, K> keyFunction = singlePropertyFunction(keyProperty);
        final Function<Object, V> valueFunction = singlePropertyFunction(valueProperty);
        // The handler writes into the caller's map, which the partitioned map method shares across
        // chunks; null keys and values are left out because ImmutableMap.copyOf rejects them.
        return (final Object row) -> {
            final K key = keyFunction.apply(row);
            final V value = valueFunction.apply(row);
            if (key != null && value != null) {
                result.put(key, value);
            }
        };
    }

    /** Returns what the statement's selectKey gives, else null. */
    @CheckForNull
    @SuppressWarnings("unchecked")
    public static <T> T wrappedInsert(final SqlMapClient client, final String id, @Nullable final Object param) {
        try {
            return (T) client.insert(id, param);
        } catch (final SQLException e) {
            throw new DAOException("insert", id, e);
        }
    }

    public static int wrappedUpdate(final SqlMapClient client, final String id, @Nullable final Object param) {
        try {
            // Returns the number of rows the statement changed, as iBatis reports it.
            return client.update(id, param);
        } catch (final SQLException e) {
            throw new DAOException("update", id, e);
        }
    }

    public static int wrappedDelete(final SqlMapClient client, final String id) {
        return wrappedDelete(client, id, null);
    }

    public static int wrappedDelete(final SqlMapClient client, final String id, @Nullable final Object param) {
        try {
            return client.delete(id, param);
        } catch (final SQLException e) {
            throw new DAOException("delete", id, e);
        }
    }

    /** Runs the insert once per chunk; null or empty data runs nothing. */
    public static <T> void wrappedPartitionInsert(final SqlMapClient client, final String id, @Nullable final Set<? extends T> data,
            final Function<? super Iterable<? extends T>, ?> parameterFunction) {
        for (final List<T> chunk : IbatisDAOUtil.<T> partition(data)) {
            // Each chunk's insert result is discarded, so no generated key comes back.
            wrappedInsert(client, id, parameterFunction.apply(chunk));
        }
    }

    /** Runs the update once per chunk and returns the sum of the changed rows. */
    public static <T> int wrappedPartitionUpdate(final SqlMapClient client, final String id, @Nullable final Set<? extends T> data,
            final Function<? super Iterable<? extends T>, ?> parameterFunction) {
        int result = 0;
        for (final List<T> chunk : IbatisDAOUtil.<T> partition(data)) {
            // Example: two chunks that change 1000 and 300 rows return 1300.
            result += wrappedUpdate(client, id, parameterFunction.apply(chunk));
        }
        return result;
    }

    /** Runs the delete once per chunk and returns the sum of the deleted rows. */
    public static <T> int wrappedPartitionDelete(final SqlMapClient client, final String id, @Nullable final Set<? extends T> data,
            final Function<? super Iterable<? extends T>, ?> parameterFunction) {
        int result = 0;
        for (final List<T> chunk : IbatisDAOUtil.<T> partition(data)) {
            // Each chunk's count is added, so chunks of 1000, 1000 and 500 ids that each delete
            // one row per id return 2500.
            result += wrappedDelete(client, id, parameterFunction.apply(chunk));
        }
        return result;
    }

    /**
     * Calls the callback for every element, sending the statements to the database as one JDBC
     * batch per batchSize elements. Returns the number of rows the batches changed.
     */
    public static <T> int executeInBatch(final SqlMapClient client, final List<T> elements, final int batchSize,
            final BatchCallback<? super T> callback) {
        int result = 0;
        try {
            // Lists.partition gives views of batchSize elements with a shorter last one: 250
            // elements at 100 give batches of 100, 100 and 50, and a batchSize below 1 throws
            // IllegalArgumentException before any statement runs.
            for (final List<T> part : Lists.partition(elements, batchSize)) {
                // Statements that the callback sends after startBatch are queued on the thread's
                // session until executeBatch sends them together.
                client.startBatch();
                boolean batchOpen = true;
                try {
                    for (final T element : part) {
                        callback.execute(client, element);
                    }
                    // The flag is cleared before executeBatch, which ends the batch itself, so the
                    // finally block leaves only a batch that a callback broke off with a runtime
                    // exception or SQLException.
                    batchOpen = false;
                    // executeBatch returns the rows changed by this batch, and the sum over all
                    // batches is the result.
                    result += client.executeBatch();
                } finally {
                    if (batchOpen) {
                        leaveBatchQuietly(client);
                    }
                }
            }
        } catch (final SQLException e) {
            // An SQLException from a callback, startBatch or executeBatch stops the remaining
            // batches.
            throw new DAOException("batch operation failed", e);
        }
        return result;
    }

    /** Takes the thread's session out of batch mode after a callback failed; its exception is the one reported. */
    public static void leaveBatchQuietly(final SqlMapClient client) {
        try {
            // executeBatch is the call that ends batch mode here, sending whatever the callback
            // queued before it failed.
            client.executeBatch();
        } catch (final SQLException ignored) {
            // the callback's exception is already propagating
        }
    }
}
