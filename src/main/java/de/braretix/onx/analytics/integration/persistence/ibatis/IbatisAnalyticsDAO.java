/*
 * Stores item view counters through an iBATIS statement builder created for "Analytics". getCounts
 * selects the existing counts for a set of ids and maps each item id to its count. getItemViews
 * uses it for a single id. increaseViewCounters works inside one transaction and one batch: it
 * reads the current rows first, then decides for each item whether to insert a new counter or
 * raise the existing one.
 */
package de.braretix.onx.analytics.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multiset;

import de.braretix.onx.analytics.integration.persistence.AnalyticsDAO;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisAnalyticsDAO implements AnalyticsDAO {

    private final TransactionHelper _transactionHelper;
    private final IbatisStatementBuilder _statementBuilder;

    @Autowired
    public IbatisAnalyticsDAO(
            StatementBuilderFactory statementBuilderFactory,
            TransactionHelper transactionHelper) {
        _transactionHelper = transactionHelper;
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("Analytics");
    }

    @Nonnull
    private ImmutableMap<ItemId, Integer> getCounts(Set<? extends ItemId> items) {
        // The ids pass through partition before asMap builds the map from each result's itemId and
        // count values. Ids without a row are absent from the map.
        return _statementBuilder.select("getItemViews")
                .<ItemId>partition(items)
                .asMap("itemId", "count");
    }

    @Override
    public int getItemViews(ItemId id) {
        Integer count = getCounts(ImmutableSet.of(id)).get(id);
        // An item that has never been counted has no row, so it reports zero views.
        if (count == null) {
            return 0;
        }
        return count.intValue();
    }

    @Override
    public void increaseViewCounters(final Multiset<? extends ItemId> views) {
        _transactionHelper.doInTransactionWithoutResult(
                (TransactionHelper.NoResultTransactionCallback) transactionStatus -> _statementBuilder.batch(sqlMapClient -> {
                    // Existing counts are read once for all distinct ids before any write, within
                    // the same transaction. The map therefore reflects the state before this
                    // batch.
                    final ImmutableMap<ItemId, Integer> counts = getCounts(views.elementSet());
                    views.entrySet().forEach(e -> {
                        // For example, views {A×3, B×1} where only A has a row update A by 3 and
                        // insert B with 1.
                        int count = e.getCount();
                        if (count > 0) {
                            ItemId id = e.getElement();
                            final ImmutableMap<String, ?> m =
                                    ImmutableMap.of("itemId", id, "count", Integer.valueOf(count));
                            // Choosing insert versus update from the pre-read map means each
                            // distinct id gets exactly one statement per call.
                            if (!counts.containsKey(id)) {
                                _statementBuilder.insert("insertViewCounter").param(m);
                            } else {
                                _statementBuilder.update("increaseViewCounter").param(m);
                            }
                        }
                    });
                }));
    }

}
