/*
 * Runs an iBatis select, named by the IbatisSelectParamBuilder with the parameter given here, and
 * returns the rows as a FluentIterable, returns a single object, or streams the rows to a row
 * handler. The paging methods convert their arguments into a skip count and a maximum row count,
 * and all of them end in limit(skip, max). Each SQLException is rethrown as a DAOException tagged
 * "select" with the statement name.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.integration.persistence.DAOException;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Add result filters to an iBatis select call.
 */
public final class IbatisStandardResultBuilder extends IbatisResultBuilder
{
    private final IbatisSelectParamBuilder _builder;

    /**
     * Passed unchanged to every query and may be null.
     */
    private final Object _param;

    IbatisStandardResultBuilder(@Nonnull final IbatisSelectParamBuilder ibatisQueryBuilder, @Nullable final Object param)
    {
        _builder = ibatisQueryBuilder;
        _param = param;
    }

    /**
     * Hands each row to the handler as it is read instead of collecting the rows into a list.
     */
    @Override
    protected void executeWithRowHandler(final IbatisDAOUtil.TypedRowHandler<?> rowHandler)
    {
        try
        {
            _builder._sqlMapClient.queryWithRowHandler(_builder._name, _param, rowHandler);
        }
        catch (final SQLException e)
        {
            throw new DAOException("select", _builder._name, e);
        }
    }

    @Nonnull
    public <T> FluentIterable<T> limit(final int max)
    {
        return limit(0, max);
    }

    /**
     * Pages start at zero: page 2 with pagesize 10 skips 20 rows and returns at most 10.
     */
    @Nonnull
    public <T> FluentIterable<T> page(final int page, final int pagesize)
    {
        return limit(page * pagesize, pagesize);
    }

    /**
     * start is inclusive and end is exclusive, so sublist(5, 8) skips 5 rows and returns up to 3.
     * If end is not greater than start, the result is empty.
     */
    @Nonnull
    public <T> FluentIterable<T> sublist(final int start, final int end)
    {
        return limit(start, end - start);
    }

    @Nonnull
    public <T> FluentIterable<T> limit(final int skip, final int max)
    {
        // A zero or negative maximum returns an empty list without touching the database.
        if (max <= 0)
        {
            return FluentIterable.from(ImmutableList.<T> of());
        }
        try
        {
            @SuppressWarnings("unchecked") final List<T> result =
                (List<T>) _builder._sqlMapClient.queryForList(_builder._name, _param, skip, max);
            return FluentIterable.from(result);
        }
        catch (final SQLException e)
        {
            throw new DAOException("select", _builder._name, e);
        }
    }

    /**
     * Returns null when the query yields no row, as the annotation allows.
     */
    @CheckForNull
    public <T> T singleObject()
    {
        try
        {
            @SuppressWarnings("unchecked")
            final T result = (T) _builder._sqlMapClient.queryForObject(_builder._name, _param);
            return result;
        }
        catch (final SQLException e)
        {
            throw new DAOException("select", _builder._name, e);
        }
    }
}
