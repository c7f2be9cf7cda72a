/*
 * Combines a fixed list of boolean futures, copied at construction, into one future. Every method
 * walks that list in order. get waits for each future in turn and ANDs the results, where a null
 * result counts as false. With an empty list, get returns true at once and isDone is true.
 */
package de.braretix.common.concurent;

import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;

/**
 * One future over several: done when all are done, true when all gave true.
 */
public class CollectedBooleanFuture implements Future<Boolean> {

	private final ImmutableList<Future<Boolean>> _futures;

	public CollectedBooleanFuture(@Nonnull final Collection<? extends Future<Boolean>> futures) {
		_futures = ImmutableList.copyOf(futures);
	}

	@Override
	public boolean cancel(final boolean mayInterruptIfRunning) {
		// cancel is attempted on every future even after one attempt fails, because &= does not
		// short-circuit. The result is true only if every cancel succeeded.
		boolean result = true;
		for (final Future<Boolean> future : _futures) {
			result &= future.cancel(mayInterruptIfRunning);
		}
		return result;
	}

	@Override
	public boolean isCancelled() {
		// The combined future counts as cancelled as soon as any one future is, while isDone
		// requires all of them to be done.
		for (final Future<Boolean> future : _futures) {
			if (future.isCancelled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isDone() {
		for (final Future<Boolean> future : _futures) {
			if (!future.isDone()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public Boolean get() throws InterruptedException, ExecutionException {
		boolean result = true;
		for (final Future<Boolean> future : _futures) {
			// An exception from any future ends the loop and propagates, so later futures are not
			// awaited.
			result &= Boolean.TRUE.equals(future.get());
		}
		return result;
	}

	@Override
	public Boolean get(final long timeout, final TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		// All futures share one deadline, and each gets only the time left. With a 100 ms timeout
		// and 70 ms spent on the first future, the second may wait 30 ms. Once the deadline has
		// passed, later futures are polled with a zero wait.
		final long end = System.nanoTime() + unit.toNanos(timeout);
		boolean result = true;
		for (final Future<Boolean> future : _futures) {
			result &= Boolean.TRUE.equals(future.get(Math.max(0, end - System.nanoTime()), TimeUnit.NANOSECONDS));
		}
		return result;
	}
}
