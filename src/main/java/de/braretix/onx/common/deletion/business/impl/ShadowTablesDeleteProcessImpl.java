/*
 * Purges shadow table records and delete actions that are older than the configured data retention
 * time, on the primary cluster node only. deleteOldRecords derives a cutoff date and counts the
 * old delete actions as a gate. Only if there are any does it list the shadow tables and hand them
 * to deleteRecords. deleteRecords deletes from every table, then removes the old delete actions,
 * all inside one transaction callback.
 */
package de.braretix.onx.common.deletion.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.deletion.business.ShadowTablesDeleteProcess;
import de.braretix.onx.common.deletion.persistence.DeleteActionDAO;
import de.braretix.onx.common.deletion.persistence.ShadowTableDAO;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.server.business.ClusterConfiguration;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@Service(value = "shadowTablesDeleteProcess")
@ParametersAreNonnullByDefault
public class ShadowTablesDeleteProcessImpl implements ShadowTablesDeleteProcess {

  private static final Logger LOG = LoggerFactory.getLogger(ShadowTablesDeleteProcessImpl.class);

  private final Settings _settings;
  private final TransactionHelper _transactionHelper;
  private final ShadowTableDAO _shadowTableDAO;
  private final DeleteActionDAO _deleteActionDAO;
  private final ClusterConfiguration _clusterConfiguration;

  @Autowired
  public ShadowTablesDeleteProcessImpl(
      final Settings settings, final TransactionHelper transactionHelper,
      final ShadowTableDAO shadowTableDAO, final DeleteActionDAO deleteActionDAO,
      final ClusterConfiguration clusterConfiguration) {
    _settings = settings;
    _transactionHelper = transactionHelper;
    _shadowTableDAO = shadowTableDAO;
    _deleteActionDAO = deleteActionDAO;
    _clusterConfiguration = clusterConfiguration;
  }

  @Override
  public void deleteOldRecords() {

    // Non-primary nodes return before anything is logged or queried.
    if (!_clusterConfiguration.isPrimary()) {
      return;
    }

    LOG.info("ShadowTablesDeleteProcess started.");
    // Stays 0 when no old delete actions exist, or when an exception is thrown before
    // deleteRecords returns, so the finally log then reports 0.
    Long totalDeleted = 0L;
    try {

      DateTime deleteBeforeDate =
          _shadowTableDAO.getDeleteBeforeDate(_settings.getDataRetentionMinimumTime());

      // Used only as a gate: when no delete action predates the cutoff, the shadow tables are
      // neither listed nor touched.
      int numberOfOldDeleteActions = _deleteActionDAO.getNumberOfRecordsToDelete(deleteBeforeDate);

      if (numberOfOldDeleteActions > 0) {

        ImmutableList<String> shadowTableNames = _shadowTableDAO.getShadowTableNames();

        totalDeleted = deleteRecords(deleteBeforeDate, shadowTableNames);

      }
    } finally {
      LOG.info("ShadowTablesDeleteProcess finished. Deleted {} records in total.", totalDeleted);
    }
  }

  @Nonnull
  private Long deleteRecords(
      final DateTime deleteBeforeDate, final ImmutableList<String> shadowTableNames) {
    // Every table and the delete actions are purged within a single doInTransaction call rather
    // than one call per table.
    return _transactionHelper.doInTransaction(new TransactionCallback<Long>() {

      @Override
      public Long doInTransaction(final TransactionStatus status) {
        // The sum is a long, so adding many int per-table counts cannot overflow; for example,
        // tables deleting 3 and 5 rows give 8.
        long deletedSum = 0;
        for (String shadowTableName : shadowTableNames) {
          int deleted =
              _shadowTableDAO.deleteOldRecords(shadowTableName, deleteBeforeDate);
          deletedSum += deleted;
          LOG.debug("Deleted {} records from {}.", deleted, shadowTableName);
        }

        int deletedDeleteActions = _deleteActionDAO.deleteOldRecords(deleteBeforeDate);
        LOG.debug("Deleted {} delete actions.", deletedDeleteActions);
        // The returned total counts shadow table rows only; the deleted delete actions are logged
        // but not added to it.
        return deletedSum;
      }
    });
  }
}
