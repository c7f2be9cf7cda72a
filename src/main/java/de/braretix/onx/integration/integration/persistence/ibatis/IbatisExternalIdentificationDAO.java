/*
 * Implements the external-id DAO by running named statements of one namespace through a single
 * IbatisStatementBuilder, which the constructor builds once. Each method unwraps the typed ids
 * into their raw values, passes them as named parameters, and wraps the results back into PersonId
 * and ExternalPersonId. Writes return nothing, and reads give back whatever the statements select.
 */
package de.braretix.onx.integration.integration.persistence.ibatis;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.integration.integration.persistence.ExternalIdentificationDAO;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * iBatis implementation of {@link ExternalIdentificationDAO} (ibatis/ExternalIdentification.xml).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisExternalIdentificationDAO implements ExternalIdentificationDAO {

    /**
     * Every statement id used below (getPersonId, getExternalPersonId, getExternalPersonIds,
     * insert, delete) must exist under this namespace.
     */
    private static final String NAMESPACE = "ExternalIdentification";

    private final IbatisStatementBuilder _stmtBuilder;

    @Autowired
    public IbatisExternalIdentificationDAO(final StatementBuilderFactory stmtBuilderFactory) {
        _stmtBuilder = stmtBuilderFactory.<IbatisStatementBuilder> ibatistStatementBuilder(NAMESPACE);
    }

    @Override
    public PersonId getPersonId(final ExternalPersonId externalPersonId, final ExternalSystemId systemId) {
        // The query yields a Long person id, and that Long is what PersonId.valueOf receives on
        // the next line.
        final Long personId = _stmtBuilder.select("getPersonId")
                .param("externalPersonId", externalPersonId.getId(), "externalSystemId", systemId.getId()).asObject();
        return PersonId.valueOf(personId);
    }

    @Override
    public ExternalPersonId getExternalPersonId(final PersonId personId, final ExternalSystemId systemId) {
        final String externalPersonId = _stmtBuilder.select("getExternalPersonId")
                .param("personId", personId.getId(), "externalSystemId", systemId.getId()).asObject();
        // When no row matches, the result is null rather than an ExternalPersonId wrapping null.
        return externalPersonId != null ? new ExternalPersonId(externalPersonId) : null;
    }

    @Override
    public Map<PersonId, ExternalPersonId> getExternalPersonIds(final List<PersonId> personIds, final ExternalSystemId systemId) {
        // ImmutableSet.copyOf sends each person id once even if the list repeats it, and it throws
        // on a null element. Each returned row becomes one map entry, keyed by its personId column
        // and holding its externalPersonId column.
        return _stmtBuilder.select("getExternalPersonIds")
                .partition("personIds", ImmutableSet.copyOf(personIds), "externalSystemId", systemId.getId())
                .asMap((final Map<String, Object> row) -> PersonId.valueOf((Long) row.get("personId")),
                        (final Map<String, Object> row) -> new ExternalPersonId((String) row.get("externalPersonId")));
    }

    @Override
    public void insertExternalIdentification(final PersonId personId, final ExternalPersonId externalPersonId,
            final ExternalSystemId systemId) {
        _stmtBuilder.insert("insert").param("personId", personId.getId(), "externalPersonId", externalPersonId.getId(),
                "externalSystemId", systemId.getId());
    }

    @Override
    public void removeExternalIdentification(final PersonId personId, final ExternalSystemId systemId) {
        _stmtBuilder.delete("delete").param("personId", personId.getId(), "externalSystemId", systemId.getId());
    }
}
