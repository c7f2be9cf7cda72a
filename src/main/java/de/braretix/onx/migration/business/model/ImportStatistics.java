/*
 * Collects counts and error records for an import run and renders them as a log message or an
 * ImportResult. There are two families of counters: per-entry counts (processed, inserted,
 * updated, skipped, failed) and import-level counts (successful, failed, skipped imports). Each
 * counter is an AtomicInteger, so concurrent increments are not lost. Error records build up in a
 * multimap builder keyed by ImportErrorType. merge combines partial statistics by summing the
 * counters, widening the time span and joining the error lists.
 */
package de.braretix.onx.migration.business.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableListMultimap;

import de.braretix.onx.migration.shared.model.ImportResult;

import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ImportStatistics
{
	/**
	 * Stored in place of a null identifier, so every typed failure or skip still leaves an error
	 * entry.
	 */
	private static final String UNIDENTIFIED = "unidentified";

	/**
	 * The reason under which the typed incFailed and incSkipped overloads file an identifier in
	 * the error multimap.
	 */
	public enum ImportErrorType
	{
		MISSING_EXTERNAL_ID,
		MISSING_EMAIL,
		MISSING_FIRSTNAME,
		MISSING_LASTNAME,
		INVALID_INTERNAL_ID,
		EXCEPTION,
		DELETED_IN_JUST,
		INVALID_TENANT_ID,
	}

	private final DateTime _startTime;
	private final AtomicInteger _processedCount = new AtomicInteger();
	private final AtomicInteger _insertCount = new AtomicInteger();
	private final AtomicInteger _updateCount = new AtomicInteger();
	private final AtomicInteger _failedCount = new AtomicInteger();
	private final AtomicInteger _skippedCount = new AtomicInteger();
	private final AtomicInteger _successfulImports = new AtomicInteger();
	private final AtomicInteger _failedImports = new AtomicInteger();
	private final AtomicInteger _skippedImports = new AtomicInteger();
	/**
	 * Kept as a builder rather than a built map so entries can keep being added. Each getErrors
	 * call builds a fresh immutable snapshot of everything added so far.
	 */
	private final ImmutableListMultimap.Builder<ImportErrorType, String> _errors = ImmutableListMultimap.builder();

	/**
	 * The only mutable reference field. It stays null until an end time is given, and while it is
	 * null the message omits the timing and the result's end date is null.
	 */
	private DateTime _endTime;

	public ImportStatistics(final DateTime startTime)
	{
		_startTime = startTime;
	}

	public ImportStatistics(final DateTime startTime, final DateTime endTime)
	{
		_startTime = startTime;
		_endTime = endTime;
	}

	/**
	 * Used only by merge to create a new instance filled with summed counts. The errors are copied
	 * into the new instance's own builder.
	 */
	private ImportStatistics(
		final DateTime startTime,
		@Nullable final DateTime endTime,
		final int processed,
		final int inserted,
		final int updated,
		final int failed,
		final int skipped,
		final ImmutableListMultimap<ImportErrorType, String> errors,
		final int successfulImports,
		final int failedImports,
		final int skippedImports)
	{
		_startTime = startTime;
		_endTime = endTime;
		_processedCount.set(processed);
		_insertCount.set(inserted);
		_updateCount.set(updated);
		_failedCount.set(failed);
		_skippedCount.set(skipped);
		_errors.putAll(errors);
		_successfulImports.set(successfulImports);
		_failedImports.set(failedImports);
		_skippedImports.set(skippedImports);
	}

	public void incProcessed(final int delta)
	{
		_processedCount.addAndGet(delta);
	}

	public void incInserted()
	{
		_insertCount.incrementAndGet();
	}

	public void incInserted(final int delta)
	{
		_insertCount.addAndGet(delta);
	}

	public void incUpdated()
	{
		_updateCount.incrementAndGet();
	}

	public void incUpdated(final int delta)
	{
		_updateCount.addAndGet(delta);
	}

	/**
	 * Counts a failure and also files the identifier under its type; the untyped overload only
	 * counts.
	 */
	public void incFailed(final ImportErrorType type, @Nullable final String identifier)
	{
		incFailed();

		_errors.put(type, identifier == null ? UNIDENTIFIED : identifier);
	}

	public void incFailed()
	{
		_failedCount.incrementAndGet();
	}

	public void incSkipped()
	{
		_skippedCount.incrementAndGet();
	}

	public void incSkipped(final int delta)
	{
		_skippedCount.addAndGet(delta);
	}

	/**
	 * Works like the typed failure overload but for skips, so error entries can come from skipped
	 * entries as well as failed ones.
	 */
	public void incSkipped(final ImportErrorType type, @Nullable final String identifier)
	{
		incSkipped();

		_errors.put(type, identifier == null ? UNIDENTIFIED : identifier);
	}

	public void incSuccessfulImports()
	{
		_successfulImports.incrementAndGet();
	}

	public void incSuccessfulImports(final int successful)
	{
		_successfulImports.addAndGet(successful);
	}

	public void incFailedImports()
	{
		_failedImports.incrementAndGet();
	}

	public void incFailedImports(final int delta)
	{
		_failedImports.addAndGet(delta);
	}

	public void incSkippedImports()
	{
		_skippedImports.incrementAndGet();
	}

	@Nonnull
	public DateTime getStartTime()
	{
		return _startTime;
	}

	public int getProcessedCount()
	{
		return _processedCount.get();
	}

	public int getInsertCount()
	{
		return _insertCount.get();
	}

	public int getUpdateCount()
	{
		return _updateCount.get();
	}

	public int getFailedCount()
	{
		return _failedCount.get();
	}

	public int getSkippedCount()
	{
		return _skippedCount.get();
	}

	@Nonnull
	public ImmutableListMultimap<ImportErrorType, String> getErrors()
	{
		return _errors.build();
	}

	public int getSuccessfulImports()
	{
		return _successfulImports.get();
	}

	public int getFailedImports()
	{
		return _failedImports.get();
	}

	public int getSkippedImports()
	{
		return _skippedImports.get();
	}

	public void setEndTime(@Nullable final DateTime endTime)
	{
		_endTime = endTime;
	}

	@CheckForNull
	public DateTime getEndTime()
	{
		return _endTime;
	}


	/**
	 * Overwrites the stored end time before building the message, so later getEndTime, merge and
	 * toImportResult calls see the new value.
	 */
	@Nonnull
	public String getStatMessageAtEndTime(final DateTime endTime)
	{
		_endTime = endTime;
		return getStatMessage();
	}

	@Nonnull
	public String getStatMessage()
	{
		// With start 12:00:00.000 and end 12:00:01.500 the first line reads "* Finished import at
		// <end> (within 1500 milliseconds)."; without an end time the line is just "* Finished
		// import".
		final StringBuffer message = new StringBuffer();
		message.append("* Finished import");
		if (_endTime != null)
		{
			message.append(" at " + _endTime.toString() + " (within " + (_endTime.getMillis() - getStartTime().getMillis())
				+ " milliseconds).");
		}
		message.append(System.lineSeparator()).append(getSuccessfulImports()).append(" successful and ").append(getSkippedImports())
			.append(" skipped and ").append(getFailedImports()).append(" failed imports.").append(System.lineSeparator())
			.append("===> Summary: ").append(getProcessedCount()).append(" entries processed ( ").append(getInsertCount())
			.append(" inserted | ").append(getUpdateCount()).append(" updated | ").append(getSkippedCount()).append(" skipped | ")
			.append(getFailedCount()).append(" failed )");
		return message.toString();
	}

	@Nonnull
	public ImportResult toImportResult()
	{
		// Passes the entry counts, the start, the optional end, and the successful and failed
		// import counts. The skipped-import counter has no slot here.
		return new ImportResult(
			getProcessedCount(),
			getInsertCount(),
			getUpdateCount(),
			getFailedCount(),
			getSkippedCount(),
			new DateWithoutTimezone(getStartTime().toDate()),
			_endTime == null ? null : new DateWithoutTimezone(_endTime.toDate()),
			getSuccessfulImports(),
			getFailedImports());
	}

	@Nonnull
	private DateTime mergeEndTime(final DateTime otherEndTime)
	{
		// Keeps the later of the two end times; if this instance has none, the other's end time is
		// used.
		return _endTime == null ? otherEndTime : _endTime.isAfter(otherEndTime) ? _endTime : otherEndTime;
	}

	@Nonnull
	public ImportStatistics merge(@Nullable final ImportStatistics otherStatistics)
	{
		// A null argument returns this same instance, not a copy.
		if (otherStatistics == null)
		{
			return this;
		}

		final DateTime otherStartTime = otherStatistics.getStartTime();
		final DateTime otherEndTime = otherStatistics.getEndTime();

		// Takes the earliest start and the latest end, so 10:00–10:05 merged with 09:58–10:07
		// gives 09:58–10:07. If the other has no end time, this instance's end time is kept, even
		// if it is null.
		final DateTime mergedStartTime = _startTime.isBefore(otherStartTime) ? _startTime : otherStartTime;
		final DateTime mergedEndTime = otherEndTime == null ? _endTime : mergeEndTime(otherEndTime);
		final int processed = getProcessedCount() + otherStatistics.getProcessedCount();
		final int inserted = getInsertCount() + otherStatistics.getInsertCount();
		final int updated = getUpdateCount() + otherStatistics.getUpdateCount();
		final int skipped = getSkippedCount() + otherStatistics.getSkippedCount();
		final int failed = getFailedCount() + otherStatistics.getFailedCount();

		final int successfulImports = getSuccessfulImports() + otherStatistics.getSuccessfulImports();
		final int failedImports = getFailedImports() + otherStatistics.getFailedImports();
		final int skippedImports = getSkippedImports() + otherStatistics.getSkippedImports();

		// putAll writes into this instance's own builder, so after merging, this object's
		// getErrors also contains the other's entries.
		final ImmutableListMultimap<ImportErrorType, String> errors = _errors.putAll(otherStatistics.getErrors()).build();

		return new ImportStatistics(
			mergedStartTime,
			mergedEndTime,
			processed,
			inserted,
			updated,
			failed,
			skipped,
			errors,
			successfulImports,
			failedImports,
			skippedImports);
	}

	@Override
	public String toString()
	{
		// Builds the errors map on each call, like getErrors.
		return MoreObjects.toStringHelper(ImportStatistics.class)
			.add("insertCount", _insertCount.get())
			.add("updateCount", _updateCount.get())
			.add("skippedCount", _skippedCount.get())
			.add("failedCount", _failedCount.get())
			.add("processedCount", _processedCount.get())
			.add("successfulImports", _successfulImports.get())
			.add("skippedImports", _skippedImports.get())
			.add("failedImports", _failedImports.get())

			.add("errors", _errors.build())
			.toString();
	}


}
