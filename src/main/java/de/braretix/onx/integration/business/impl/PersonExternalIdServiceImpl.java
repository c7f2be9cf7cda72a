/*
 * Acts as a service facade for external person ids and passes its reads and writes to
 * PersonExternalIdReadWriteDataService. Only setExternalPersonId adds logic: it optionally removes
 * the existing mapping and then inserts the new one inside a single transaction callback, so both
 * steps run in the same transaction. Both collaborators are field-injected by Spring, so they are
 * set only after construction.
 */
package de.braretix.onx.integration.business.impl;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.integration.business.PersonExternalIdReadWriteDataService;
import de.braretix.onx.integration.business.PersonExternalIdService;
import de.braretix.onx.integration.shared.model.ExternalPersonId;
import de.braretix.onx.integration.shared.model.ExternalSystemId;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class PersonExternalIdServiceImpl implements PersonExternalIdService {

    @Autowired
    private TransactionHelper _transactionHelper;

    @Autowired
    private PersonExternalIdReadWriteDataService _externalIdReadWriteDataService;

    @Override
    public ExternalPersonId getExternalPersonId(final PersonId personId, final ExternalSystemId systemId) {
        return _externalIdReadWriteDataService.getExternalPersonId(personId, systemId);
    }

    @Override
    public Map<PersonId, ExternalPersonId> getExternalPersonIds(final List<PersonId> personIds, final ExternalSystemId systemId) {
        return _externalIdReadWriteDataService.getExternalPersonIds(personIds, systemId);
    }

    @Override
    public PersonId getPersonId(final ExternalPersonId externalPersonId, final ExternalSystemId systemId) {
        return _externalIdReadWriteDataService.getPersonId(externalPersonId, systemId);
    }

    @Override
    public void setExternalPersonId(final PersonId personId, final ExternalPersonId externalPersonId, final ExternalSystemId externalSystemId, final boolean overwriteExisting) {
        // The removal and the insert share one transaction, so the data service's cache
        // invalidations happen within that same unit of work.
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                // Without overwriteExisting, the insert is attempted even when a mapping already
                // exists; the result then depends on the DAO's insert.
                if (overwriteExisting) {
                    _externalIdReadWriteDataService.removeExternalIdentification(personId, externalSystemId);
                }
                _externalIdReadWriteDataService.insertExternalIdentification(personId, externalPersonId, externalSystemId);
            }
        });
    }

    @Override
    public void removeExternalPersonId(final PersonId personId, final ExternalSystemId externalSystemId) {
        // Unlike setExternalPersonId, this removal is not wrapped by the transaction helper.
        _externalIdReadWriteDataService.removeExternalIdentification(personId, externalSystemId);
    }
}
