package de.braretix.onx.notifications.business;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.notificationclient.NotificationKafkaProducer;
import de.braretix.notificationclient.NotificationProducer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ParametersAreNonnullByDefault
public class NotificationConfig {

    /**
     * The time that is used to stop idle threads.
     */
    private static final long THREADPOOL_KEEP_ALIVE_TIME_MINUTES = 10L;

    @Nonnull
    @Bean
    public NotificationProducer notificationProducer(@Nullable final KafkaCleaningProducer<String, String> kafkaProducer) {
        return new NotificationKafkaProducer(kafkaProducer);
    }

    /**
     * Core threads may time out, so idle threads end after the keep-alive and the pool can shrink to none. The
     * unbounded queue accepts every task until shutdown.
     */
    @Nonnull
    @Bean(name = "notificationDispatcherThreadPool")
    public ExecutorService notificationDispatcherThreadPool(
        @Value("${toro.notificationDispatcher.maxThreads:5}") final int maxThreads) {
        final ThreadPoolExecutor executor = new ThreadPoolExecutor(
            maxThreads,
            maxThreads,
            THREADPOOL_KEEP_ALIVE_TIME_MINUTES,
            TimeUnit.MINUTES,
            new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
