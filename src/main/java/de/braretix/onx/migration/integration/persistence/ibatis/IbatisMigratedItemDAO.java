/*
 * Stores and looks up links from origin item id strings to destination ItemIds through statements
 * of the "MigratedItem" namespace. The builder comes from the injected factory, and every
 * statement name used here resolves within that namespace. All inserts for one call run inside a
 * single batch, and lookups pass the id set through the builder's partition step.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class IbatisMigratedItemDAO implements MigratedItemDAO {
    private final IbatisStatementBuilder _statementBuilder;

    /**
     * Constructor.
     *
     * @param statementBuilderFactory the statementBuilderFactory
     */
    @Autowired
    public IbatisMigratedItemDAO(final StatementBuilderFactory statementBuilderFactory) {
        _statementBuilder = statementBuilderFactory.ibatistStatementBuilder("MigratedItem");
    }

    @Override
    public void insertMigrations(final Map<String, ? extends ItemId> migrationMappings) {

        // Each map entry becomes one "insert" call with originId and destinationId inside the
        // batch callback, so all rows of the call share one batch; an empty map issues no insert.
        _statementBuilder.batch(sqlMapClient -> migrationMappings.forEach((origin, destination) -> _statementBuilder.insert("insert")
                .param("originId", origin, "destinationId", destination)));
    }

    @Override
    public <T> ImmutableMap<T, ItemId> getMigrationsByIds(final Set<String> itemIds) {
        // The rows' origin_id and destination_id columns become the keys and values of the
        // returned map; the key type T is chosen by the caller.
        return _statementBuilder.select("getByOriginIds").partition(itemIds).asMap("origin_id", "destination_id");
    }
}
