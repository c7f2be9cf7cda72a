/*
 * Counts the updates passed to a wrapped MyBatis executor and flushes its queued statements when
 * the count reaches batchSize, and before a query, cursor or commit whenever updates are pending.
 * The counter _pending is the only state it adds; each flushStatements call and each rollback set
 * it back to 0. Every other Executor call goes straight to the delegate.
 */
package com.ellebex.toro.mybatis.toolbox;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.cursor.Cursor;
import org.apache.ibatis.executor.BatchResult;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.apache.ibatis.transaction.Transaction;

/**
 * Wraps a (batch) executor and flushes the queued statements once batchSize updates are pending, and
 * before every query, cursor and commit, so that a query sees the writes before it. MyBatis's
 * BatchExecutor flushes there as well, but only a flush through this wrapper restarts its count of
 * pending updates.
 */
@ParametersAreNonnullByDefault
public class AutoFlushExecutor implements Executor {

	private final Executor _delegate;

	private final int _batchSize;

	/**
	 * Updates sent to the delegate since the last flush or rollback through this wrapper; it is
	 * read and written without synchronisation.
	 */
	private int _pending;

	public AutoFlushExecutor(final Executor delegate, final int batchSize) {
		_delegate = delegate;
		_batchSize = batchSize;
	}

	@Override
	public int update(final MappedStatement ms, final Object parameter) throws SQLException {
		final int result = _delegate.update(ms, parameter);
		// The count rises only after the delegate call returns, so a failing update is not
		// counted. E.g. batchSize 3 flushes on the third update and starts again at 0; a batchSize
		// of 1 or less flushes after every update.
		if (++_pending >= _batchSize) {
			flushStatements();
		}
		return result;
	}

	@Override
	public <E> List<E> query(final MappedStatement ms, final Object parameter, final RowBounds rowBounds, final ResultHandler resultHandler,
			final CacheKey cacheKey, final BoundSql boundSql) throws SQLException {
		// Flushing first makes the queued writes visible to the query; with nothing pending, the
		// delegate is called directly.
		flushPending();
		return _delegate.query(ms, parameter, rowBounds, resultHandler, cacheKey, boundSql);
	}

	@Override
	public <E> List<E> query(final MappedStatement ms, final Object parameter, final RowBounds rowBounds, final ResultHandler resultHandler)
			throws SQLException {
		flushPending();
		return _delegate.query(ms, parameter, rowBounds, resultHandler);
	}

	@Override
	public <E> Cursor<E> queryCursor(final MappedStatement ms, final Object parameter, final RowBounds rowBounds) throws SQLException {
		flushPending();
		return _delegate.queryCursor(ms, parameter, rowBounds);
	}

	private void flushPending() throws SQLException {
		if (_pending > 0) {
			flushStatements();
		}
	}

	@Override
	public List<BatchResult> flushStatements() throws SQLException {
		// The count is reset before the delegate call, so it is 0 even when flushing throws.
		_pending = 0;
		return _delegate.flushStatements();
	}

	@Override
	public void commit(final boolean required) throws SQLException {
		flushPending();
		_delegate.commit(required);
	}

	@Override
	public void rollback(final boolean required) throws SQLException {
		// Pending updates are not flushed before a rollback; the count simply restarts at 0.
		_pending = 0;
		_delegate.rollback(required);
	}

	@Override
	public CacheKey createCacheKey(final MappedStatement ms, final Object parameterObject, final RowBounds rowBounds, final BoundSql boundSql) {
		return _delegate.createCacheKey(ms, parameterObject, rowBounds, boundSql);
	}

	@Override
	public boolean isCached(final MappedStatement ms, final CacheKey key) {
		return _delegate.isCached(ms, key);
	}

	@Override
	public void clearLocalCache() {
		_delegate.clearLocalCache();
	}

	@Override
	public void deferLoad(final MappedStatement ms, final MetaObject resultObject, final String property, final CacheKey key,
			final Class<?> targetType) {
		_delegate.deferLoad(ms, resultObject, property, key, targetType);
	}

	@Override
	public Transaction getTransaction() {
		return _delegate.getTransaction();
	}

	@Override
	public void close(final boolean forceRollback) {
		_delegate.close(forceRollback);
	}

	@Override
	public boolean isClosed() {
		return _delegate.isClosed();
	}

	@Override
	public void setExecutorWrapper(final Executor executor) {
		_delegate.setExecutorWrapper(executor);
	}
}
