package de.braretix.onx.common.shared.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

/**
 * Creates the value of a key once and returns that same value for the key afterwards.
 */
public abstract class ValueOfMap<K, V> {

    private final ConcurrentMap<K, V> _values = new ConcurrentHashMap<>();

    @Nonnull
    public V get(@Nonnull final K key) {
        return _values.computeIfAbsent(key, this::create);
    }

    @Nonnull
    protected abstract V create(@Nonnull K key);
}
