/*
 * Supplies role assignments for the static role post-processor. For each imported person, the
 * configured extractor reads role external ids from that person's LDAP attributes. The person id
 * and the role ids together form one model.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.migration.shared.server.model.LDAPPersonImportModel;

import java.util.List;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class LDAPRoleImportDataProvider implements StaticRoleImportPostProcessor.StaticRoleImportDataProvider<LDAPPersonImportModel>, InitializingBean {
  private LDAPValueExtractor<String> _valueExtractor;

  /**
   * The value extractor is used to extract the role external ids from LDAP for the imported person.
   * 
   * @param valueExtractor
   */
  public void setLdapValueExtractor(@Nonnull LDAPValueExtractor<String> valueExtractor) {
    _valueExtractor = valueExtractor;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_valueExtractor, "Property 'valueExtractor' is required.");
  }

  @Override
  public Iterable<StaticRoleImportPostProcessor.StaticRoleImportModel> getAdditionalImportDataFor(List<? extends LDAPPersonImportModel> importedPersons) {
    // Builds one model per person, in input order. Empty input gives an empty result, and a person
    // without roles still gets a model with an empty role set.
    ImmutableList.Builder<StaticRoleImportPostProcessor.StaticRoleImportModel> result = ImmutableList.<StaticRoleImportPostProcessor.StaticRoleImportModel>builder();

    for (LDAPPersonImportModel personImportModel : importedPersons) {
      result.add(getImportedRoleNames(personImportModel));
    }

    return result.build();
  }

  @Nonnull
  private StaticRoleImportPostProcessor.StaticRoleImportModel getImportedRoleNames(@Nonnull LDAPPersonImportModel importedPerson) {
    ImmutableSet<String> roleNames = _valueExtractor.getValues(importedPerson.getAttributes());

    // The person set holds only this person's id, read from the imported DBPerson at call time.
    return new StaticRoleImportPostProcessor.StaticRoleImportModel(ImmutableSet.of(importedPerson.getPerson().getId()), roleNames);
  }
}
