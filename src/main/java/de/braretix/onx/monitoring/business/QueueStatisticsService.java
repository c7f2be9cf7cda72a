/*
 * Declares per-queue monitoring operations: report dequeued items with their timestamps, reset a
 * queue's figures and read a non-null QueueStatistics snapshot, with each queue named by a
 * QueueName.
 */
package de.braretix.onx.monitoring.business;

import de.braretix.onx.monitoring.business.model.QueueName;
import de.braretix.onx.monitoring.business.model.QueueStatistics;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface QueueStatisticsService {
  void itemsDequeued(QueueName queueName, Iterable<DateTime> timestamps);

  void reset(QueueName queueName);

  @Nonnull
  QueueStatistics getStatistics(QueueName queueName);
}
