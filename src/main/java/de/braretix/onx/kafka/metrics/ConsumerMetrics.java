/*
 * Extracts consumer lag figures from a snapshot of Kafka client metrics. The constructor copies
 * the given map once, and later changes to the source map are not seen. getLagMetrics looks up
 * three lag metrics by their plain name only, ignoring group and tags, and packs their values into
 * a LagMetrics. toString renders every metric as one "name: value" line.
 */
package de.braretix.onx.kafka.metrics;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.common.Metric;
import org.apache.kafka.common.MetricName;

@ParametersAreNonnullByDefault
public class ConsumerMetrics {

    private final ImmutableSet<MetricName> _keySet;
    private final ImmutableMap<MetricName, ? extends Metric> _metrics;

    public ConsumerMetrics(final Map<MetricName, ? extends Metric> metrics) {
        _metrics = ImmutableMap.copyOf(metrics);
        _keySet = _metrics.keySet();
    }

    @Nonnull
    public LagMetrics getLagMetrics() {
        // Values are read in the order avg, now, max, but passed to the constructor as current,
        // avg, max. A missing metric becomes NaN.
        final Double avgLag = unwrapOptional(findByName(LagMetrics.KEY_LAG_AVG));
        final Double currentLag = unwrapOptional(findByName(LagMetrics.KEY_LAG_NOW));
        final Double maxLag = unwrapOptional(findByName(LagMetrics.KEY_LAG_MAX));
        return new LagMetrics(currentLag, avgLag, maxLag);
    }

    @Override
    public String toString() {
        return _metrics.entrySet().stream().map(entry -> entry.getKey().name() + ": " + entry.getValue().metricValue().toString()).collect(Collectors.joining(",\n"));
    }

    @Nonnull
    private Double unwrapOptional(final Optional<Metric> metric) {
        // The metric value is cast to Double, so a metric whose value is of another type throws
        // ClassCastException here.
        return metric.map(it -> (Double) it.metricValue()).orElse(Double.NaN);
    }

    @Nonnull
    private Optional<Metric> findByName(final String name) {
        // When several MetricNames share the name, as with per-partition tags, the first one in
        // the copied map's iteration order wins.
        var key = _keySet.stream()
            .filter(metricName -> name.equals(metricName.name())).findFirst();
        return key.map(_metrics::get);
    }
}
