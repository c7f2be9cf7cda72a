/*
 * Immutable snapshot of one queue's figures: processed count, maximum, minimum and average time,
 * and size, all stored as longs and exposed through getters.
 */
package de.braretix.onx.monitoring.business.model;

import com.google.common.base.MoreObjects;

public class QueueStatistics {
  private final long _processed;
  private final long _maxTime;
  private final long _minTime;
  private final long _avgTime;
  private final long _size;

  /**
   * The arguments are five longs, so their order matters: processed, maxTime, minTime, avgTime,
   * size. Maximum comes before minimum, and swapping them compiles without error.
   */
  public QueueStatistics(long processed, long maxTime, long minTime, long avgTime, long size) {

    _processed = processed;
    _maxTime = maxTime;
    _minTime = minTime;
    _avgTime = avgTime;
    _size = size;
  }

  public long getProcessed() {
    return _processed;
  }

  public long getMaxTime() {
    return _maxTime;
  }

  public long getMinTime() {
    return _minTime;
  }

  public long getAvgTime() {
    return _avgTime;
  }

  public long getSize() {
    return _size;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                      .add("processedd", _processed)
                      .add("maxTime", _maxTime)
                      .add("minTime", _minTime)
                      .add("avgTime", _avgTime)
                      .add("size", _size)
                      .toString();
  }
}
