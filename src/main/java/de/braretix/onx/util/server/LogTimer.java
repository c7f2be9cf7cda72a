package de.braretix.onx.util.server;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;

/**
 * <p>
 * A utility class for measuring and logging the execution time of a piece of code.
 * </p>
 * 
 */

public class LogTimer {
	protected final Logger _logger;

	/**
	 * A null value means finish has not run yet, and finish uses it to reject a second call.
	 */
	protected Long _totalDuration = null;

	protected final String _name;

	private final Map<String, Long> _stops = new HashMap<String, Long>();

	private final long _start;

	protected LogTimer(final String name, final Logger logger) {
		_name = name;
		_logger = logger;
		_start = System.currentTimeMillis();
	}

	/**
	 * @param name Arbitrary name
	 * @param logger logger to write the timing to
	 * @return a new timer, silent if debug logging is disabled
	 */
	public static LogTimer getTimer(final String name, final Logger logger) {
		// With debug off, every caller shares a singleton that records and logs nothing.
		if (!logger.isDebugEnabled()) {
			return SilentTimer.INSTANCE;
		}
		return new LogTimer(name, logger);
	}

	/**
	 * @param name Arbitrary name
	 * @param logger logger to write the timing to
	 * @param maxMillis logs an error if the timer took longer
	 * @return a new timer
	 */
	public static LogTimer getTimer(final String name, final Logger logger, final int maxMillis) {
		// This timer is always a real one, even with debug off, so the threshold check still runs.
		return new LogTimerWithThreshold(name, logger, maxMillis);
	}

	/**
	 * Records the time elapsed since the start under the given name.
	 * 
	 * @param stopName name of the stop, ignored if empty
	 */
	public void makeStop(final String stopName) {
		if (StringUtils.isEmpty(stopName)) {
			return;
		}
		// Times are in milliseconds since construction, and reusing a stop name overwrites the
		// earlier time.
		_stops.put(stopName, System.currentTimeMillis() - _start);
	}

	/**
	 * finish and print timer
	 */
	public void finish() {
		if (_totalDuration != null) {
			throw new IllegalArgumentException("Timer already finished. Must not be called twice");
		}
		final long currentTimeMillis = System.currentTimeMillis();
		_totalDuration = currentTimeMillis - _start;
		if (_logger.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder();
			if (!_stops.isEmpty()) {
				sb.append("Stops: ");
				sb.append(_stops.toString());
			}
			sb.append("Timer " + _name + " took " + _totalDuration + " in total.");
			_logger.debug(sb.toString());
		}
	}

	private static final class LogTimerWithThreshold extends LogTimer {
		private final Integer _maxMillis;

		private LogTimerWithThreshold(final String name, final Logger logger, final Integer maxMillis) {
			super(name, logger);
			_maxMillis = maxMillis;
		}

		@Override
		public void finish() {
			// super.finish must run first because it sets _totalDuration, which is read below.
			super.finish();

			// The error is logged only when the time strictly exceeds the threshold. A time
			// exactly equal to it is not reported.
			if (_totalDuration > _maxMillis) {
				_logger.error("LogTimer: " + _name + " took longer than " + _maxMillis + " ms!");
			}
		}
	}

	private static final class SilentTimer extends LogTimer {

		/**
		 * This timer has no name or logger, so both methods are overridden. The shared instance
		 * can be finished any number of times.
		 */
		static final LogTimer.SilentTimer INSTANCE = new LogTimer.SilentTimer();

		private SilentTimer() {
			// No logger, no name --> Silent
			super(null, null);
		}

		@Override
		public void makeStop(final String stopName) {
			// NOP
		}

		@Override
		public void finish() {
			// NOP
		}
	}
}
