/*
 * Spring service that hands both analytics operations straight to the injected AnalyticsDAO
 * without extra logic. Counting rules and transaction handling therefore sit in the DAO
 * implementation.
 */
package de.braretix.onx.analytics.business.impl;

import com.google.common.collect.Multiset;

import de.braretix.onx.analytics.business.AnalyticsService;
import de.braretix.onx.analytics.integration.persistence.AnalyticsDAO;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AnalyticsServiceImpl implements AnalyticsService {

    private final AnalyticsDAO _analyticsDAO;

    @Autowired
    public AnalyticsServiceImpl(AnalyticsDAO analyticsDAO) {
        _analyticsDAO = analyticsDAO;
    }

    @Override
    public int getItemViews(ItemId ref) {
        return _analyticsDAO.getItemViews(ref);
    }

    @Override
    public void increaseViewCounters(Multiset<? extends ItemId> views) {
        // The multiset's count for each item is the number of views to add to that item.
        _analyticsDAO.increaseViewCounters(views);
    }

}
