/*
 * Service contract for item view analytics: reading one item's view count and adding batches of
 * per-item view increments.
 */
package de.braretix.onx.analytics.business;

import com.google.common.collect.Multiset;

import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AnalyticsService {

    int getItemViews(ItemId ref);

    void increaseViewCounters(Multiset<? extends ItemId> views);

}
