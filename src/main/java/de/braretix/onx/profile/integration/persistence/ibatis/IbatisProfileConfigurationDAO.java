/*
 * Stores and reads the profile attribute configuration through iBATIS statements issued via a
 * builder obtained for the ProfileConfiguration statement group. A write replaces the stored
 * configuration by running a parameterless delete and then an insert inside one transaction from
 * the injected helper. A read returns the object the select yields.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.profile.integration.persistence.ProfileConfigurationDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
@ParametersAreNonnullByDefault
public class IbatisProfileConfigurationDAO implements ProfileConfigurationDAO {

  private final TransactionHelper _transactionHelper;

  private final IbatisStatementBuilder _ibatisStatementBuilder;

  @Autowired
  public IbatisProfileConfigurationDAO(final StatementBuilderFactory statementBuilderFactory,
      final TransactionHelper transactionHelper) {
    _transactionHelper = transactionHelper;
    _ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder("ProfileConfiguration");
  }

  @Override
  public void setProfileAttributeConfig(final ProfileAttributeConfigIbatisModel config) {
    // The delete takes no parameter, so it clears every stored configuration before the new one is
    // inserted. Running both inside the helper's transaction keeps the two steps together.
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(final TransactionStatus status) {
        _ibatisStatementBuilder.delete("deleteProfileAttributeConfig").noParam();
        _ibatisStatementBuilder.insert("insertProfileAttributeConfig").param("config", config);
      }
    });
  }

  @Override
  public ProfileAttributeConfigIbatisModel getProfileAttributeConfig() {
    return _ibatisStatementBuilder.select("getProfileAttributeConfig").noParam().asObject();
  }
}
