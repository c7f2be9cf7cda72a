// Stand-in for the maker's Kafka client library: a daemon thread that runs a task again and again
// until cancelled. It starts itself when made; a failing run goes to the exception handler and the
// loop goes on; the finish handler runs when the thread ends.
package de.braretix.kafka.client;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

public class RepeatingThread {

    private final Thread _thread;

    private volatile boolean _cancelled;

    private volatile Consumer<Throwable> _onException = e -> { };

    private volatile Runnable _onFinish = () -> { };

    public RepeatingThread(@Nonnull final String name, @Nonnull final Runnable task) {
        _thread = new Thread(() -> {
            try {
                while (!_cancelled) {
                    try {
                        task.run();
                    } catch (final Throwable e) {
                        if (!_cancelled) {
                            _onException.accept(e);
                        }
                    }
                }
            } finally {
                _onFinish.run();
            }
        }, name);
        _thread.setDaemon(true);
        _thread.start();
    }

    @Nonnull
    public RepeatingThread onException(@Nonnull final Consumer<Throwable> onException) {
        _onException = onException;
        return this;
    }

    /** Runs when the thread ends; if it has ended already, at once. */
    @Nonnull
    public RepeatingThread onFinish(@Nonnull final Runnable onFinish) {
        _onFinish = onFinish;
        if (!_thread.isAlive()) {
            onFinish.run();
        }
        return this;
    }

    /** Ends the loop after the current run and waits up to ten seconds for the thread. */
    public void cancel() {
        _cancelled = true;
        _onFinish.run();
        try {
            _thread.join(10_000);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
