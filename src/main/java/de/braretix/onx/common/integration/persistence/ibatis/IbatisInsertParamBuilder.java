/*
 * Runs a named insert statement, either once with a parameter or over a partitioned set, and wraps
 * the result in a Guava Optional.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;
import com.google.common.base.Optional;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * builder helper class for ibatis statements. Only "insert" operations can be
 * handled here.
 */
public final class IbatisInsertParamBuilder<I> extends IbatisParamBuilder<Optional<I>, Optional<I>> {

    IbatisInsertParamBuilder(@Nonnull final IbatisStatementBuilder ibatisStatementBuilder, @Nonnull final String name) {
        super(ibatisStatementBuilder, name);
    }

    @Override
    public <T> Optional<I> partition(final Set<? extends T> data, final Function<Iterable<? extends T>, ?> parameterFunction) {
        IbatisDAOUtil.wrappedPartitionInsert(this._sqlMapClient, this._name, data, parameterFunction);
        // Partitioned inserts yield no single value, so this always returns absent.
        return Optional.absent();
    }

    @Override
    public Optional<I> param(final Object param) {
        // fromNullable turns a null result from wrappedInsert into absent rather than failing.
        return Optional.fromNullable(IbatisDAOUtil.wrappedInsert(this._sqlMapClient, this._name, param));
    }
}
