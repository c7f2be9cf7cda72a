/*
 * A single shared Future<Boolean> that is complete from the start and reports true, so cache
 * writes that finish at once can return a result. It cannot be cancelled, and both get methods
 * return true without waiting.
 */
package com.ellebex.toro.cache;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A future that is done from the start, with the value true.
 */
public final class TrueFuture implements Future<Boolean> {

	public static final TrueFuture INSTANCE = new TrueFuture();

	private TrueFuture() {
	}

	@Override
	public boolean cancel(final boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public Boolean get() {
		return Boolean.TRUE;
	}

	@Override
	public Boolean get(final long timeout, final TimeUnit unit) {
		return Boolean.TRUE;
	}
}
