/*
 * Reads person import models as raw column maps from the "PersonImport" namespace of the client
 * qualified "sqlMapClientImport". It returns either all models or the one for an email address.
 * When several rows share an email, the lookup logs a warning and returns the last row.
 */
package de.braretix.onx.migration.integration.persistence.ibatis;

import com.google.common.collect.Iterables;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.integration.persistence.PersonImportDAO;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

public class IbatisPersonImportDAO implements PersonImportDAO {

    private static final String NAMESPACE = "PersonImport";
    private final IbatisStatementBuilder _statementBuilder;

    /**
     * Constructor
     *
     * @param sqlMapClient SqlMapClient
     */
    @Autowired
    public IbatisPersonImportDAO(@Qualifier("sqlMapClientImport") final SqlMapClient sqlMapClient) {
        // Every statement name below resolves within the PersonImport namespace of this client.
        _statementBuilder = new IbatisStatementBuilder(sqlMapClient, NAMESPACE);
    }

    @Override
    public List<Map<String, Object>> getImportModels() {
        return _statementBuilder.select("getImportModels").noParam().asList();
    }

    @Override
    public Map<String, Object> getImportModelByMail(final String email) {
        final List<Map<String, Object>> results = _statementBuilder.select("getImportModelByMail")
                .param("email", email).asList();
        // No row for the email yields null, as the interface's @CheckForNull allows.
        if (results.isEmpty()) {
            return null;
        } else if (results.size() > 1) {
            PersonImportService.IMPORT_LOG.warn("Retrieved multiple import results with the same email address, retrieving last hit: " + email);
            return Iterables.getLast(results);
        } else {
            return Iterables.getOnlyElement(results);
        }
    }
}
