/*
 * Immutable holder of three consumer lag values, together with the metric names that
 * ConsumerMetrics uses to find them.
 */
package de.braretix.onx.kafka.metrics;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LagMetrics {

    public static final String KEY_LAG_MAX = "records-lag-max";
    public static final String KEY_LAG_AVG = "records-lag-avg";
    public static final String KEY_LAG_NOW = "records-lag";
    /**
     * Each of these fields is NaN when ConsumerMetrics found no metric with the matching name.
     */
    public final double _currentLag;
    public final double _avgLag;
    public final double _maxLag;

    public LagMetrics(final double currentLag, final double avgLag, final double maxLag) {
        _currentLag = currentLag;
        _avgLag = avgLag;
        _maxLag = maxLag;
    }

    @Override
    public String toString() {
        return "LagMetrics{" +
            "currentLag=" + _currentLag +
            ", avgLag=" + _avgLag +
            ", maxLag=" + _maxLag +
            '}';
    }
}
