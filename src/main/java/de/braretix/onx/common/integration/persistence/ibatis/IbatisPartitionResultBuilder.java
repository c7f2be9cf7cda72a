/*
 * Holds a partitioned select until a collection method of IbatisResultBuilder asks for rows. At
 * that point it runs the statement once per partition of the id set.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class IbatisPartitionResultBuilder<T> extends IbatisResultBuilder {
    /**
     * May be null; it is passed on to wrappedPartitionQuery unchanged.
     */
    private final Set<? extends T> _ids;

    private final IbatisSelectParamBuilder _builder;

    private final Function<Iterable<? extends T>, ?> _parameterFunction;

    IbatisPartitionResultBuilder(@Nonnull final IbatisSelectParamBuilder builder, @Nullable final Set<? extends T> ids,
                                 @Nonnull final Function<Iterable<? extends T>, ?> parameterFunction) {
        this._builder = builder;
        this._ids = ids;
        this._parameterFunction = parameterFunction;
    }

    @Override
    protected void executeWithRowHandler(final IbatisDAOUtil.TypedRowHandler<?> rowHandler) {
        // One row handler is passed for the whole partitioned query, so rows from every partition
        // go to the same handler.
        IbatisDAOUtil.wrappedPartitionQuery(this._builder._sqlMapClient, this._builder._name, this._ids, rowHandler, this._parameterFunction);
    }
}
