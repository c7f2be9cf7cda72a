/*
 * Persistence contract for item view counters: reading one item's count and adding per-item
 * increments given as a multiset.
 */
package de.braretix.onx.analytics.integration.persistence;

import com.google.common.collect.Multiset;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AnalyticsDAO {

    int getItemViews(ItemId id);

    void increaseViewCounters(Multiset<? extends ItemId> views);

}
