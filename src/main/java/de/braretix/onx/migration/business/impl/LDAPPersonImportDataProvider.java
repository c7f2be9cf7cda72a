/*
 * Supplies person import models from LDAP. For every configured search context it starts a search
 * over that context's base DNs and maps each entry to an LDAPPersonImportModel through the
 * inherited field mapping. The per-context page iterators are joined into one stream of pages.
 * Statistics are updated per entry: processed first, then skipped when no external id exists, or
 * failed on an error.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.FieldMapping;
import de.braretix.onx.migration.business.ImportException;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ExternalIdField;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;
import de.braretix.onx.person.model.DBPerson;

import java.util.Iterator;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.core.support.AbstractContextMapper;
import org.springframework.util.Assert;

@ParametersAreNonnullByDefault
public class LDAPPersonImportDataProvider extends MappingBasedPersonImportDataProvider<LDAPPersonImportModel> {
  private List<LDAPSearchContext> _ldapSearchContextList;
  
  @Autowired
  private DomainResolver _domainResolver;

  public LDAPPersonImportDataProvider() throws ImportException {
  }

  /**
   * The list of LDAPSearchContexts defined for this data provider.
   * 
   * @param ldapSearchContextList
   */
  public void setLdapSearchContextList(List<LDAPSearchContext> ldapSearchContextList) {
    _ldapSearchContextList = ldapSearchContextList;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    // The context list is required; the superclass then validates its own properties.
    Assert.notNull(_ldapSearchContextList, "Property 'ldapSearchContextList' is required.");

    super.afterPropertiesSet();
  }

  @Override
  public ImportMethod getImportMethod() {
    return ImportMethod.LDAP;
  }

  @Override
  public Iterable<List<LDAPPersonImportModel>> getImportModels(ImportSettings importSettings, ImportStatistics statistics) throws ImportException {
    TenantId tenantId = importSettings.getTenantId();
    // Holds one page iterator per search context. The searches, and the connections of paged ones,
    // start while getImportModels runs, not when the result is iterated.
    List<Iterator<List<LDAPPersonImportModel>>> sources = Lists.<Iterator<List<LDAPPersonImportModel>>> newArrayList();

    for (LDAPSearchContext searchContext : _ldapSearchContextList) {
      PersonImportService.IMPORT_LOG.info("Loading import models: {}", getClass().getName());
      sources.add(LDAPSearchContextIterator.getImportModelsFromContext(InternalLDAPSearchContext.createFrom(searchContext),
          new PersonAttributesMapper(searchContext.getExternalIdField(), tenantId, statistics)));
    }

    // The iterators are created once, above, so every iterator() call on the returned Iterable
    // shares them. Walking it a second time yields no page already consumed.
    return () -> Iterators.concat(sources.iterator());
  }

  @ParametersAreNonnullByDefault
  private class PersonAttributesMapper extends AbstractContextMapper<LDAPPersonImportModel> {
    private final ExternalIdField _externalIdField;
    private final TenantId _tenantId;
    private final ImportStatistics _statistics;

    PersonAttributesMapper(ExternalIdField externalIdField, TenantId tenantId, ImportStatistics statistics) {
      _externalIdField = externalIdField;
      _tenantId = tenantId;
      _statistics = statistics;
    }

    @Override
    protected LDAPPersonImportModel doMapFromContext(DirContextOperations contextOperations) {
      try {
        // Loaded per entry; a failure here counts the entry as failed through the ImportException
        // branch.
        FieldMapping fieldMapping = getFieldMapping();

        // Counted before any check, so skipped and failed entries also count as processed.
        _statistics.incProcessed(1);

        String externalId = LDAPExternalIdUtil.getExternalIdAsString(contextOperations, _externalIdField);

        if (externalId == null) {
          PersonImportService.IMPORT_LOG.error("Failed to create import model for entry with dn " + contextOperations.getDn().toString() + ". No external id found for field "
              + _externalIdField);
          _statistics.incSkipped(ImportStatistics.ImportErrorType.MISSING_EXTERNAL_ID, contextOperations.getDn().toString());
          // A null result drops the entry; the paged iterator filters nulls out of each page.
          return null;
        }

        LDAPPersonImportModel result = new LDAPPersonImportModel(new DBPerson(), _externalIdField.getFieldName(), externalId, _tenantId, contextOperations.getAttributes(),
            contextOperations.getDn(), _domainResolver.getDomain(contextOperations.getDn()));

        for (String attributeName : fieldMapping.getSourceAttributeNames()) {
          try {
            Object[] values = contextOperations.getObjectAttributes(attributeName);

            for (String juCoFieldName : fieldMapping.getJuCoField(attributeName)) {
              // A null attribute adds an empty list instead of failing. An attribute mapped to
              // several target fields adds its values to each of them.
              result.getImportedValues().putAll(juCoFieldName, values != null ? ImmutableList.copyOf(values) : ImmutableList.of());
              result.addFieldParameters(juCoFieldName, fieldMapping.getAttributeParameters(attributeName));
            }
          } catch (RuntimeException e) {
            PersonImportService.IMPORT_LOG.warn("Could not get attribute with name " + attributeName + ". Skipping this attribute.", e);
          }
        }

        PersonImportService.IMPORT_LOG.info("Retrieved person from LDAP with external id " + result.getExternalId());
        
        return result;
      } catch (NamingException e) {
        _statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION, contextOperations.getDn().toString());
        PersonImportService.IMPORT_LOG.error("Failed to create import model for entry with dn " + contextOperations.getDn().toString(), e);
      } catch (ImportException e) {
        // Field mapping failures are recorded with a fixed message instead of a DN.
        _statistics.incFailed(ImportStatistics.ImportErrorType.EXCEPTION, "Failed to load field mapping.");
        PersonImportService.IMPORT_LOG.error("Failed to load field mapping.", e);
      }

      return null;
    }
  }
}
