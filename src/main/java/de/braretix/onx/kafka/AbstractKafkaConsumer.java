/*
 * Runs a background loop that polls a fixed set of Kafka topics and hands each non-empty batch to
 * a subclass's process method inside a database transaction, committing the Kafka offsets within
 * that transaction. start subscribes and creates a RepeatingThread that calls poll; pause, resume
 * and commitAll only set flags that the next poll applies. A failed poll or batch unsubscribes,
 * sleeps with a doubling backoff capped at five minutes, and subscribes again. Callbacks queued
 * during process run only after both commits succeed. Static helpers read typed values from JSON
 * messages, falling back to defaults or absent values.
 */
package de.braretix.onx.kafka;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.kafka.client.RepeatingThread;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.kafka.metrics.ConsumerMetrics;

import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.time.Duration;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.errors.InterruptException;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;

@ParametersAreNonnullByDefault
public abstract class AbstractKafkaConsumer<K, V>
{
	/**
	 * Longest time one poll waits for records, so flag changes take effect within about this long
	 * when the topics are idle.
	 */
	private static final Duration TIMEOUT = Duration.ofMillis(100);
	/**
	 * If nothing was committed for this long, poll commits anyway, so offsets are written at least
	 * hourly even without traffic.
	 */
	private static final org.joda.time.Duration IDLE_COMMIT_INTERVALL = org.joda.time.Duration
			.standardHours(1);

	private static final long MAX_WAIT_ON_ERROR_MILLIS = TimeUnit.MINUTES.toMillis(5);
	/**
	 * Backoff starts at one second and doubles with each consecutive error; see sleepTime.
	 */
	private static final long WAIT_ON_ERROR_MILLIS_STEP = TimeUnit.SECONDS.toMillis(1);

	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
	private static final DateTimeFormatter ISO_DATETIME_PARSER = ISODateTimeFormat
			.dateTimeParser()
			.withOffsetParsed();

	private final Consumer<K, V> _consumer;

	/**
	 * Consecutive failure counts that drive the backoff; a successful poll or batch resets its own
	 * counter to zero.
	 */
	private final AtomicInteger _pollErrorCount = new AtomicInteger(0);
	private final AtomicInteger _processErrorCount = new AtomicInteger(0);
	private final AtomicBoolean _paused = new AtomicBoolean(false);

	/**
	 * Set by commitAll and consumed once by the next poll.
	 */
	private final AtomicBoolean _commitAll = new AtomicBoolean(false);

	private final TransactionHelper _transactionHelper;

	private final ImmutableSet<String> _topics;

	/**
	 * Starts at construction, so the first idle commit comes an hour after the consumer is built.
	 */
	private volatile DateTime _lastCommit = DateTime.now();

	/**
	 * Stays null when no consumer is configured, so destroy does nothing then.
	 */
	private RepeatingThread _thread;

	/**
	 * Copies the varargs into an immutable set, which drops duplicate topic names.
	 */
	public AbstractKafkaConsumer(
			@Nullable
			final Consumer<K, V> consumer,
			final TransactionHelper transactionHelper,
			final String... topics)
	{
		this(consumer, transactionHelper, ImmutableSet.copyOf(topics));
	}

	public AbstractKafkaConsumer(
			@Nullable
			final Consumer<K, V> consumer,
			final TransactionHelper transactionHelper,
			final ImmutableSet<String> topics)
	{
		_consumer = consumer;
		_transactionHelper = transactionHelper;
		_topics = topics;
	}

	protected void onException(final Throwable e)
	{
		getLog().error("error during polling:", e);
	}

	/**
	 * Starts once the program is ready, so that KafkaAdmin has created the topics with their settings before the
	 * first poll (a poll of a missing topic lets the broker create it with its defaults).
	 */
	@EventListener(ApplicationReadyEvent.class)
	public void start()
	{
		// Calling start twice is rejected, so only one loop thread drives the consumer.
		if (_thread != null)
		{
			throw new IllegalStateException("thread is already started");
		}
		if (_consumer == null)
		{
			getLog().warn("not starting thread {} because consumer is not configured", getName());
			return;
		}
		// Subscribes before the thread exists, so its first poll already covers the topics.
		subscribe();
		// onFinish wakes the consumer, so a poll blocked waiting for the broker returns when the
		// thread ends.
		_thread = new RepeatingThread(getName(), this::poll)
				.onException(this::onException)
				.onFinish(_consumer::wakeup);
	}

	/**
	 * Discards all unread records: the next poll seeks every assigned partition to its end and
	 * commits.
	 */
	public void commitAll()
	{
		_commitAll.set(true);
	}

	/**
	 * The loop keeps polling while paused, so the consumer stays in its group but gets no records
	 * from paused partitions.
	 */
	public void pause()
	{
		_paused.set(true);
	}

	public void resume()
	{
		_paused.set(false);
	}

	@Nonnull
	private String getName()
	{
		return "KafkaConsumer-" + getClass().getSimpleName();
	}

	@PreDestroy
	public void destroy()
	{
		if (_thread != null)
		{
			getLog().info("shutting down thread {}", getName());
			_thread.cancel();
		}
	}

	@Nonnull
	public ConsumerMetrics getMetrics()
	{
		return new ConsumerMetrics(_consumer.metrics());
	}

	@VisibleForTesting
	public final void poll()
	{
		// Pause state is applied to the current assignment on every iteration, because a rebalance
		// can change which partitions are assigned.
		final Set<TopicPartition> partitions = _consumer.assignment();
		if (_paused.get())
		{
			_consumer.pause(partitions);
		}
		else
		{
			_consumer.resume(partitions);
		}
		// getAndSet clears the flag in the same step that reads it, so each commitAll request is
		// handled once.
		if (_commitAll.getAndSet(false))
		{
			_consumer.seekToEnd(partitions);
			_consumer.commitSync();
		}
		// Example: last commit at 10:00, so the first poll after 11:00 commits and resets the
		// clock.
		if (_lastCommit.plus(IDLE_COMMIT_INTERVALL).isBeforeNow())
		{
			getLog().debug("Idle commit for {}", _topics);
			commit();
		}
		// A failed poll comes back as an empty batch, which processRecords ignores.
		ConsumerRecords<K, V> records = pollConsumer();
		processRecords(records);
	}

	/**
	 * Offsets are committed inside the database transaction, so a failing Kafka commit rolls back
	 * the database work; if the transaction fails after the offsets were committed, revertCommit
	 * rewinds them so the batch is polled again.
	 */
	private void processRecords(final ConsumerRecords<K, V> records)
	{
		if (records.isEmpty())
		{
			return;
		}
		// Filled by the subclass through the context; run only after both commits succeed, dropped
		// otherwise.
		final Queue<Runnable> afterCommit = new LinkedList<>();
		// An array so the lambda can set it; a plain local would have to be effectively final.
		final boolean[] kafkaCommitted = new boolean[] { false };
		boolean databaseCommitted = false;
		try
		{
			try
			{
				_transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback)status -> {
					// checkNotNull rejects a null callback when it is registered, not later when
					// the queue runs.
					process(records, r -> afterCommit.add(Preconditions.checkNotNull(r)));
					commit();
					kafkaCommitted[0] = true;
				});
				databaseCommitted = true;
			}
			finally
			{
				// offsets were committed but the database transaction failed: rewind to the batch start
				if (!databaseCommitted && kafkaCommitted[0])
				{
					revertCommit(records);
				}
			}
			_processErrorCount.set(0);
		}
		catch(final RuntimeException e)
		{
			// The exception ends here: after backoff and a new subscription, the consumer resumes
			// from the last committed offsets, which redelivers the failed batch.
			handleException("Could not process events", e, _processErrorCount);
		}
		if (databaseCommitted && kafkaCommitted[0])
		{
			runQueue(afterCommit);
		}
	}

	private void subscribe()
	{
		_consumer.subscribe(_topics);
	}

	/**
	 * Commits the first record's offset for each partition in the batch, so the batch is fetched
	 * again. Example: records 40 to 45 on one partition commit offset 40. A failure here is only
	 * logged, and the offsets then stay past the batch.
	 */
	private void revertCommit(final ConsumerRecords<K, V> records)
	{
		final ImmutableMap.Builder<TopicPartition, OffsetAndMetadata> offsetsBuilder =
				ImmutableMap.builder();
		records
				.partitions()
				.forEach(
						tp -> records
								.records(tp)
								.stream()
								.findFirst()
								.ifPresent(r -> offsetsBuilder.put(
										tp,
										new OffsetAndMetadata(r.offset()))));
		final ImmutableMap<TopicPartition, OffsetAndMetadata> offsets = offsetsBuilder.build();
		try
		{
			_consumer.commitSync(offsets);
		}
		catch(final RuntimeException e)
		{
			getLog().error("unable to revert offsets" + offsets, e);
		}
	}

	@Nonnull
	private ConsumerRecords<K, V> pollConsumer()
	{
		try
		{
			final ConsumerRecords<K, V> records = _consumer.poll(TIMEOUT);
			_pollErrorCount.set(0);
			return records;
		}
		catch(final InterruptException interrupt)
		{
			// Kafka throws its unchecked InterruptException when the thread is interrupted; this
			// path gets no backoff and no error count.
			getLog().warn("Received interrupt exception. This is expected when stopping the service.");
			return ConsumerRecords.empty();
		}
		catch(final RuntimeException e)
		{
			handleException("Could not poll kafka", e, _pollErrorCount);
			return ConsumerRecords.empty();
		}
	}

	/**
	 * Unsubscribing drops the assignment and fetch positions; subscribing after the sleep rejoins
	 * the group from the committed offsets. The sleep blocks the loop thread.
	 */
	private void handleException(
			final String msg,
			final Throwable throwable,
			final AtomicInteger errorCounter)
	{
		getLog().error(msg, throwable);
		_consumer.unsubscribe();
		try
		{
			Thread.sleep(sleepTime(errorCounter.incrementAndGet()));
		}
		catch(final InterruptedException e)
		{
			// Restores the interrupt flag; the consumer is still subscribed again below.
			Thread.currentThread().interrupt();
		}
		subscribe();
	}

	/**
	 * Example: count 1 gives 1000 ms, 2 gives 2000 and 9 gives 256000; at count 10 the doubled
	 * 512000 exceeds 300000, so the cap is returned.
	 */
	private static long sleepTime(final int errorCount)
	{
		long current = WAIT_ON_ERROR_MILLIS_STEP;
		for (int i = 1; i < errorCount; ++i)
		{
			current += current;
			if (current > MAX_WAIT_ON_ERROR_MILLIS)
			{
				return MAX_WAIT_ON_ERROR_MILLIS;
			}
		}
		return current;
	}

	/**
	 * Runs callbacks in registration order; a failing callback is logged and the rest still run.
	 */
	private void runQueue(final Queue<Runnable> queue)
	{
		while (!queue.isEmpty())
		{
			final Runnable callback = queue.remove();
			try
			{
				callback.run();
			}
			catch(final RuntimeException e)
			{
				getLog().error("Could not process after commit callback", e);
			}
		}
	}

	private void commit()
	{
		// Set before committing, so a failing commit still postpones the next idle commit by an
		// hour.
		_lastCommit = DateTime.now();
		_consumer.commitSync();
	}

	/**
	 * Returns null for input Jackson cannot read, logging the whole text instead of throwing.
	 */
	@CheckForNull
	protected JsonNode parseJson(final String json)
	{
		try
		{
			return OBJECT_MAPPER.readTree(json);
		}
		catch(IOException e)
		{
			getLog().error("Could not parse JSON: " + json, e);
			return null;
		}
	}

	@CheckForNull
	protected static JsonNode getNode(@Nullable final JsonNode json, @Nullable final String key)
	{
		if (json == null)
		{
			return null;
		}
		// A null key returns the node itself, so the helpers can read the message root; a key that
		// is not present gives null.
		return key != null ? json.get(key) : json;
	}

	protected static boolean parseBoolean(
			@Nullable final JsonNode json,
			@Nullable final String key,
			final boolean defaultValue)
	{
		JsonNode node = getNode(json, key);
		// Falls back to the default when the key is missing or when asBoolean cannot turn the
		// value into a boolean.
		return node != null ? node.asBoolean(defaultValue) : defaultValue;
	}

	@Nonnull
	protected static Optional<Boolean> parseBoolean(
			@Nullable final JsonNode json,
			@Nullable final String key)
	{
		JsonNode node = getNode(json, key);
		if (node == null)
		{
			return Optional.absent();
		}

		// Absent only for a missing key; a present value asBoolean cannot convert becomes false.
		return Optional.of(node.asBoolean());
	}

	protected static long parseLong(
			@Nullable final JsonNode json,
			@Nullable final String key,
			final long defaultValue)
	{
		JsonNode node = getNode(json, key);
		return node != null ? node.asLong(defaultValue) : defaultValue;
	}

	protected static int parseInt(
			@Nullable final JsonNode json,
			@Nullable final String key,
			final int defaultValue)
	{
		JsonNode node = getNode(json, key);
		return node != null ? node.asInt(defaultValue) : defaultValue;
	}

	@Nonnull
	protected static Optional<String> parseString(
			@Nullable final JsonNode json,
			@Nullable final String key)
	{
		final JsonNode node = getNode(json, key);
		// asText turns any present node into text, so the result is present whenever the key
		// exists.
		return node != null ? Optional.fromNullable(node.asText()) : Optional.absent();
	}

	@Nonnull
	protected static Optional<DateTime> parseDate(
			@Nullable final JsonNode json,
			@Nullable final String key)
	{
		// The parsed DateTime keeps the offset written in the text; text that is not a valid ISO
		// date makes this call throw IllegalArgumentException.
		return parseString(json, key).transform(ISO_DATETIME_PARSER::parseDateTime);
	}

	@Nonnull
	protected static java.util.Optional<PersonId> parsePerson(
			final JsonNode parsedJson,
			final String key)
	{
		// A missing key gives an empty result; otherwise PersonId.parse decides what the text
		// becomes.
		return parseString(parsedJson, key).toJavaUtil().map(PersonId::parse);
	}

	@Nonnull
	protected abstract Logger getLog();

	/**
	 * Runs inside the database transaction with the whole batch; an exception rolls the
	 * transaction back, starts the backoff and leads to redelivery.
	 */
	protected abstract void process(
			final ConsumerRecords<K, V> records,
			final KafkaConsumerContext context);
}
