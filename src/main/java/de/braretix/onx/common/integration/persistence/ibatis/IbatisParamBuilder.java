/*
 * Base for fluent builders that bind one named iBatis statement to its parameters. The constructor
 * takes the SqlMapClient from IbatisStatementBuilder and prefixes the statement name with its
 * namespace. Subclasses implement two entry points: one takes a set and a function that turns each
 * partition into a parameter object, and the other takes a single parameter object. Every other
 * overload only builds that parameter, as a list or an immutable key-value map, and then
 * delegates, so the result types come from the subclass.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ellebex.toro.common.shared.util.ObjectUtil;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * builder helper class for ibatis statements.
 */
@ParametersAreNonnullByDefault
public abstract class IbatisParamBuilder<PARTITION, PARAM> {
    /**
     * Package-private so that subclasses and the result builders they create can run the statement
     * on the same client.
     */
    final SqlMapClient _sqlMapClient;

    final String _name;

    IbatisParamBuilder(final IbatisStatementBuilder ibatisStatementBuilder, final String name) {
        _sqlMapClient = ibatisStatementBuilder._sqlMapClient;
        // Plain concatenation: namespace "user." and name "find" give "user.find", so any
        // separator must already be part of the namespace.
        _name = ibatisStatementBuilder._namespace + name;
    }

    @Nonnull
    public <T> PARTITION partition(@Nullable final Set<? extends T> data) {
        // The default function hands each partition to the statement as a list built by
        // toIbatisList.
        return partition(data, new Function<Iterable<? extends T>, List<?>>() {
            @Override
            public List<? extends Object> apply(final Iterable<? extends T> input) {
                return IbatisDAOUtil.toIbatisList(ObjectUtil.checkNotNull(input));
            }
        });
    }

    @Nonnull
    public <T> PARTITION partition(final String partitionKey, @Nullable final Set<? extends T> data, final Map<String, ?> otherParamData) {
        // IbatisDAOUtil builds each partition's parameter from partitionKey and the fixed map
        // otherParamData.
        return partition(data, IbatisDAOUtil.createParameterFunctionForIdsWithMapData(partitionKey, otherParamData));
    }

    @Nonnull
    public <T> PARTITION partition(final String partitionKey, @Nullable final Set<? extends T> data, final String k1, final Object v1) {
        // ImmutableMap.of throws NullPointerException for a null key or value, so v1 must not be
        // null.
        return partition(partitionKey, data, ImmutableMap.of(k1, v1));
    }

    @Nonnull
    public <T> PARTITION partition(final String partitionKey, @Nullable final Set<? extends T> data, final String k1,
                                   final Object v1, final String k2, final Object v2) {
        // Duplicate keys make ImmutableMap.of throw IllegalArgumentException, so k1 and k2 must
        // differ.
        return partition(partitionKey, data, ImmutableMap.of(k1, v1, k2, v2));
    }

    @Nonnull
    public abstract <T> PARTITION partition(@Nullable final Set<? extends T> data, final Function<Iterable<? extends T>, ?> parameterFunction);

    @Nonnull
    public abstract PARAM param(@Nullable final Object param);

    @Nonnull
    public PARAM noParam() {
        // The statement runs with a null parameter object.
        return param(null);
    }

    @Nonnull
    public PARAM param(final String k1, final Object v1) {
        // Each key and value must be non-null, as with the partition overloads.
        return param(ImmutableMap.of(k1, v1));
    }

    @Nonnull
    public PARAM param(final String k1, final Object v1, final String k2, final Object v2) {
        return param(ImmutableMap.of(k1, v1, k2, v2));
    }

    @Nonnull
    public PARAM param(final String k1, final Object v1, final String k2, final Object v2, final String k3, final Object v3) {
        return param(ImmutableMap.of(k1, v1, k2, v2, k3, v3));
    }

    @Nonnull
    public PARAM param(final String k1, final Object v1, final String k2, final Object v2,
                       final String k3, final Object v3, final String k4, final Object v4) {
        // Keys must be distinct; a repeated key fails inside ImmutableMap.of before the statement
        // runs.
        return param(ImmutableMap.of(k1, v1, k2, v2, k3, v3, k4, v4));
    }

    @Nonnull
    public PARAM param(final String k1, final Object v1, final String k2, final Object v2,
                       final String k3, final Object v3, final String k4, final Object v4, final String k5, final Object v5) {
        // Five pairs is the largest overload; more values need a map passed to param(Object).
        return param(ImmutableMap.of(k1, v1, k2, v2, k3, v3, k4, v4, k5, v5));
    }
}
