/*
 * Builds iBatis statements for one SqlMapClient. Each factory method wraps a statement name in an
 * update, insert, select or delete parameter builder, and that builder keeps a reference back to
 * this object. The DbSpecific variants differ from the plain ones only in adding a suffix to the
 * name first. batch runs a caller's operations inside a single JDBC batch on the same client.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;

import java.sql.SQLException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class IbatisStatementBuilder
{

    final SqlMapClient _sqlMapClient;

    /**
     * Stored with a trailing dot, so the namespace "orders" is kept as "orders.".
     */
    final String _namespace;

    public IbatisStatementBuilder(final SqlMapClient sqlMapClient, final String namespace)
    {
        _sqlMapClient = sqlMapClient;
        _namespace = namespace + ".";
    }

    /**
     * Always appends the same suffix, so "findAll" becomes "findAll-postgresql".
     */
    @Nonnull
    private String appendJdbcDBType(final String name)
    {
        // TODO: How to detect this?
        return name + "-postgresql";
    }

    /**
     * Each call returns a new builder and passes the name on unchanged.
     */
    @Nonnull
    public IbatisUpdateParamBuilder update(final String name)
    {
        return new IbatisUpdateParamBuilder(this, name);
    }

    @Deprecated
    @Nonnull
    public IbatisUpdateParamBuilder updateDbSpecific(final String name)
    {
        return new IbatisUpdateParamBuilder(this, appendJdbcDBType(name));
    }

    @Nonnull
    public <I> IbatisInsertParamBuilder<I> insert(final String name)
    {
        return new IbatisInsertParamBuilder<I>(this, name);
    }

    @Deprecated
    @Nonnull
    public <I> IbatisInsertParamBuilder<I> insertDbSpecific(final String name)
    {
        return new IbatisInsertParamBuilder<I>(this, appendJdbcDBType(name));
    }

    @Nonnull
    public IbatisSelectParamBuilder select(final String name)
    {
        return new IbatisSelectParamBuilder(this, name);
    }

    @Deprecated
    @Nonnull
    public IbatisSelectParamBuilder selectDbSpecific(final String name)
    {
        return new IbatisSelectParamBuilder(this, appendJdbcDBType(name));
    }

    @Nonnull
    public IbatisDeleteParamBuilder delete(final String name)
    {
        return new IbatisDeleteParamBuilder(this, name);
    }

    @Deprecated
    @Nonnull
    public IbatisDeleteParamBuilder deleteDbSpecific(final String name)
    {
        return new IbatisDeleteParamBuilder(this, appendJdbcDBType(name));
    }

    /**
     * Execute a batch operation. Allows to perform multiple inserts/updates/deletes at once.
     * 
     * @param callback
     *            the batch operation in which the operations are performed.
     * @return the result returned by {@link SqlMapClient#executeBatch()} the number of rows modified.
     */
    public int batch(final BatchCallback callback)
    {
        // True only from a successful startBatch until the callback returns normally. If the
        // callback throws, whether a SQLException or an unchecked exception, the finally block
        // leaves the batch quietly.
        boolean batchOpen = false;
        try
        {
            _sqlMapClient.startBatch();
            batchOpen = true;
            callback.execute(_sqlMapClient);
            // Cleared before executeBatch, so a failure inside executeBatch is not followed by
            // leaveBatchQuietly.
            batchOpen = false;
            return _sqlMapClient.executeBatch();
        }
        catch (final SQLException e)
        {
            // This DAOException carries only a message and the cause, without a statement name.
            throw new DAOException("batch operation failed", e);
        }
        finally
        {
            if (batchOpen)
            {
                IbatisDAOUtil.leaveBatchQuietly(_sqlMapClient);
            }
        }
    }

    /**
     * FunctionalInterface for the {@link IbatisStatementBuilder#batch(BatchCallback)} method.
     */
    @FunctionalInterface
    public interface BatchCallback
    {
        /**
         * The function to execute that contains all operations that should be batched.
         * 
         * @param sqlMapClient
         *            the iBatis client to use
         */
        void execute(@Nonnull SqlMapClient sqlMapClient)
            throws SQLException;
    }
}
