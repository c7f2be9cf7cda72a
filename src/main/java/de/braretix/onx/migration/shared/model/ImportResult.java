/*
 * Holds the counters and start and end dates of one import run, set only through the constructors
 * since there are no setters. The getters read the values back and toString summarizes them. It is
 * Serializable, so an instance can be written and read with Java serialization.
 */
package de.braretix.onx.migration.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ImportResult implements Serializable {
	/**
	 * Kept at 1L. Changing it, or changing the field layout, affects reading instances that were
	 * serialized earlier.
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * Number of imported persons.
	 */
	private int _processedCount;

	
	/**
	 * Number of inserted persons.
	 */
	private int _insertedCount;

	
	/**
	 * Number of updated persons.
	 */
	private int _updatedCount;

	
	/**
	 * Number of failed persons.
	 */
	private int _failedCount;

	
	/**
	 * Number of skipped imports.
	 */
	private int _skippedCount;


	/**
	 * Number of successful import steps.
	 */
	private int _successfulImports;


	/**
	 * Number of failed import steps.
	 */
	private int _failedImports;


	/**
	 * Date when the import was started.
	 */
	private DateWithoutTimezone _startDate;


	/**
	 * Date when the import was finished.
	 */
	private DateWithoutTimezone _endDate;


	/**
	 * Leaves every count at 0 and both dates null.
	 */
	@Deprecated
	public ImportResult() {
	}


	/**
	 * The argument order differs from the field order: the two step counters come last, after the
	 * dates. A positional call must match this signature, for example (10, 6, 3, 1, 0, start, end,
	 * 2, 0).
	 */
	public ImportResult(final int processedCount, final int insertedCount, final int updatedCount,
	                    final int failedCount, final int skippedCount, final DateWithoutTimezone startDate,
	                    @Nullable final DateWithoutTimezone endDate, final int successfulImports, final int failedImports) {
		_processedCount = processedCount;
		_insertedCount = insertedCount;
		_updatedCount = updatedCount;
		_failedCount = failedCount;
		_skippedCount = skippedCount;
		_startDate = startDate;
		_endDate = endDate;
		_successfulImports = successfulImports;
		_failedImports = failedImports;
	}


	public int getProcessedCount() {
		return _processedCount;
	}


	public int getInsertedCount() {
		return _insertedCount;
	}


	public int getUpdatedCount() {
		return _updatedCount;
	}


	public int getFailedCount() {
		return _failedCount;
	}


	public int getSkippedCount() {
		return _skippedCount;
	}


	public int getSuccessfulImports() {
		return _successfulImports;
	}


	public int getFailedImports() {
		return _failedImports;
	}


	@Nonnull
	public DateWithoutTimezone getStartDate() {
		return _startDate;
	}


	/**
	 * Null when the constructor received null; toString then prints endDate=null rather than
	 * calling getTime.
	 */
	@CheckForNull
	public DateWithoutTimezone getEndDate() {
		return _endDate;
	}


	/**
	 * Dates are printed as their numeric getTime values. The end date is null-guarded, but the
	 * start date is dereferenced directly, so the constructor must have received a non-null start
	 * date.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
			.add("processedCount", _processedCount)
			.add("insertedCount", _insertedCount)
			.add("updatedCount", _updatedCount)
			.add("failedCount", _failedCount)
			.add("skippedCount", _skippedCount)
			.add("successfulImports", _successfulImports)
			.add("failedImports", _failedImports)
			.add("startDate", _startDate.getTime())
			.add("endDate", _endDate == null ? null : _endDate.getTime())
			.toString();
	}
}
