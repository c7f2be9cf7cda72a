/*
 * Runs a named delete statement, either once with one parameter object or over a set of values
 * split into partitions. Both calls return the Integer that IbatisDAOUtil reports.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;

import java.util.Set;

import javax.annotation.Nonnull;

/**
 * builder helper class for ibatis statements. Only "delete" operations can be
 * handled here.
 *
 */
public class IbatisDeleteParamBuilder extends IbatisParamBuilder<Integer, Integer> {

    IbatisDeleteParamBuilder(@Nonnull final IbatisStatementBuilder ibatisStatementBuilder, @Nonnull final String name) {
        super(ibatisStatementBuilder, name);
    }

    @Override
    public <T> Integer partition(final Set<? extends T> data, final Function<Iterable<? extends T>, ?> parameterFunction) {
        // Each partition is turned into a statement parameter by parameterFunction before the
        // delete runs.
        return IbatisDAOUtil.wrappedPartitionDelete(this._sqlMapClient, this._name, data, parameterFunction);
    }

    @Override
    public Integer param(final Object param) {
        return IbatisDAOUtil.wrappedDelete(this._sqlMapClient, this._name, param);
    }
}
