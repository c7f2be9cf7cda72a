/*
 * Prepares named select statements. param and partition only return result builders; the caller
 * then chooses the collection that the rows are gathered into.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.google.common.base.Function;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * builder helper class for ibatis statements. Only "select" operations can be
 * handled here.
 *
 */
public final class IbatisSelectParamBuilder extends IbatisParamBuilder<IbatisPartitionResultBuilder<?>, IbatisStandardResultBuilder> {

    IbatisSelectParamBuilder(@Nonnull final IbatisStatementBuilder ibatisStatementBuilder, @Nonnull final String name) {
        super(ibatisStatementBuilder, name);
    }

    @Override
    public <T> IbatisPartitionResultBuilder<T> partition(final Set<? extends T> data, final Function<Iterable<? extends T>, ?> parameterFunction) {
        // Nothing runs here; the query starts only when a result method of the returned builder is
        // called.
        return new IbatisPartitionResultBuilder<T>(this, data, parameterFunction);
    }

    @Override
    public IbatisStandardResultBuilder param(final Object param) {
        // Passes this builder so that the result builder can reach the client and the namespaced
        // statement name.
        return new IbatisStandardResultBuilder(this, param);
    }
}
