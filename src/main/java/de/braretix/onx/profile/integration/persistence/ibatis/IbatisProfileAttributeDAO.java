/*
 * Persists per-person profile attributes through named iBATIS statements, all issued via one
 * statement builder obtained for the ProfileAttribute statement group. The inserts, the deletes
 * and the select hand their collections to the builder's partition call, and the select groups the
 * returned rows into a multimap keyed by each row's personId. An update is a delete followed by an
 * insert of the same attribute set inside one transaction from the injected helper. Both the
 * update and the delete by name return early on empty input, so no statement is issued for it.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.profile.integration.persistence.ProfileAttributeDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
@ParametersAreNonnullByDefault
public class IbatisProfileAttributeDAO implements ProfileAttributeDAO {

  private final IbatisStatementBuilder _ibatisStatementBuilder;

  private final TransactionHelper _transactionHelper;

  @Autowired
  public IbatisProfileAttributeDAO(final StatementBuilderFactory statementBuilderFactory,
      final TransactionHelper transactionHelper) {
    // Every statement id used in this class is issued through this one builder, obtained for the
    // "ProfileAttribute" name.
    _ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder("ProfileAttribute");
    _transactionHelper = transactionHelper;
  }

  @Override
  public void insertProfileAttributes(final ImmutableList<ProfileAttributeIbatisModel> attributes) {
    // Copying the list into a set drops repeated references to the same model object. The model
    // does not override equals, so two distinct objects with identical fields both stay.
    _ibatisStatementBuilder.insert("insertProfileAttributes").partition(ImmutableSet.copyOf(attributes));
  }

  @Override
  public int deleteProfileAttributesByIds(final ImmutableSet<ProfileAttributeId> ids) {
    // Returns the count the partitioned delete reports, and the set type means repeated ids are
    // gone before the call.
    return _ibatisStatementBuilder.delete("deleteProfileAttributeByIds").partition(ids);
  }

  @Override
  public int deleteProfileAttributesByPersonIds(final ImmutableSet<PersonId> personIds) {
    return _ibatisStatementBuilder.delete("deleteProfileAttributeByPersonIds").partition(personIds);
  }

  @Override
  public int deleteAllProfileAttributesForMigration() {
    return _ibatisStatementBuilder.delete("deleteAllProfileAttributes").noParam().intValue();
  }

  @Override
  public ImmutableListMultimap<PersonId, ProfileAttributeIbatisModel> getProfileAttributesByPersonIds(
      final ImmutableSet<PersonId> personIds) {
    // Rows are grouped by their personId property, so a person with no stored attributes has no
    // key in the returned multimap.
    return _ibatisStatementBuilder.select("getProfileAttributeByPersonIds").partition(personIds)
        .asListMultimap("personId", null);
  }

  @Override
  public void updateProfileAttributes(final ImmutableList<ProfileAttributeIbatisModel> attributes) {
    if (attributes.isEmpty()) {
      return;
    }

    // delete and insert partitioned in one single transaction
    final ImmutableSet<ProfileAttributeIbatisModel> attributesSet = ImmutableSet.copyOf(attributes);
    // The set copy is final so the anonymous callback can capture it, and the delete and the
    // insert both receive this same set.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(final TransactionStatus status) {
        // delete old attributes
        _ibatisStatementBuilder.delete("deleteProfileAttributes").partition(attributesSet);
        // insert new attributes
        _ibatisStatementBuilder.insert("insertProfileAttributes").partition(attributesSet);
      }
    });
  }

  @Override
  public void deleteProfileAttributesByName(final ProfileId profileId, final Integer blockIndex,
      final ImmutableList<String> attributeNames) {
    // An empty name list ends the call here, so the delete statement never receives an empty
    // attributeNames list.
    if (attributeNames.isEmpty()) {
      return;
    }
    // The profile id is converted to a person id because the statement is parameterised by
    // personId, blockIndex and attributeNames.
    _ibatisStatementBuilder.delete("deleteProfileAttributesByNames").param("personId", profileId.asPersonId(),
        "blockIndex", blockIndex, "attributeNames", attributeNames);
  }

}
