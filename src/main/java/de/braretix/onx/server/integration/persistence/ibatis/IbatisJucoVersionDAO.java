/*
 * Implements JucoVersionDAO on iBATIS SQL maps in the "JucoVersion" namespace, using both direct
 * SqlMapClient queries through IbatisDAOUtil and a namespace-bound statement builder. Version rows
 * and their per-process status rows are read by separate queries. The private getProcesses loads
 * the process rows for a set of version ids as a multimap. Its callers either attach those rows to
 * the DBJucoVersion objects or fold them into a process-to-status map. Lookups that combine both
 * queries, and the insert of a version with its processes, run inside TransactionHelper callbacks;
 * getAllJucoVersions, getProcessesForVersion and updateProcessStatus call the database without one
 * here.
 */
package de.braretix.onx.server.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStandardResultBuilder;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.server.integration.persistence.JucoVersionDAO;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersion;
import de.braretix.onx.server.integration.persistence.model.DBJucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionId;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcessStatus;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
@ParametersAreNonnullByDefault
public class IbatisJucoVersionDAO implements JucoVersionDAO {
    /**
     * Prefix for statement ids such as "JucoVersion.getJucoVersion"; it is also handed to the
     * statement builder so that short ids like "insertJucoVersion" resolve in the same map.
     */
    private static final String NAMESPACE = "JucoVersion";

    private final SqlMapClient _sqlMapClient;
    private final TransactionHelper _transactionHelper;
    private final IbatisStatementBuilder _stmtBuilder;

    @Autowired
    public IbatisJucoVersionDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient,
                                final TransactionHelper transactionHelper,
                                final StatementBuilderFactory stmtBuilderFactory) {
        _sqlMapClient = sqlMapClient;
        _transactionHelper = transactionHelper;
        // The builder is bound to NAMESPACE once, so later calls name their statements without the
        // prefix.
        _stmtBuilder = stmtBuilderFactory.<IbatisStatementBuilder>
                ibatistStatementBuilder(NAMESPACE);
    }

    @Override
    public DBJucoVersion getJucoVersion(final String hostname) {
        // The version row and its process rows are read within one transaction.
        return _transactionHelper.doInTransaction(new TransactionCallback<DBJucoVersion>() {
            @Override
            public DBJucoVersion doInTransaction(final TransactionStatus ts) {
                // Null when no row matches the hostname; that null is returned without loading any
                // processes.
                final DBJucoVersion result = IbatisDAOUtil.<DBJucoVersion>wrappedQueryForObject(_sqlMapClient, NAMESPACE + ".getJucoVersion", hostname);
                if (result != null) {
                    // Asks for the processes of just this one id; a multimap get on an id with no
                    // rows yields an empty collection, so the version then carries an empty
                    // process set.
                    result.setProcesses(ImmutableSet.copyOf(getProcesses(ImmutableSet.of(result.getId())).get(result.getId())));
                }
                return result;
            }
        });
    }

    @Override
    public ImmutableSet<String> getAllJucoVersions() {
        return IbatisDAOUtil.wrappedQueryForImmutableSet(_sqlMapClient, NAMESPACE + ".getAllJucoVersions");
    }

    @Override
    public ImmutableMap<JucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> getProcessesForVersion(final JucoVersionId versionId) {
        // A version without process rows gives an empty map.
        return transformToProcessMap(getProcesses(ImmutableSet.of(versionId)).get(versionId));
    }

    @Nonnull
    private static ImmutableMap<JucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> transformToProcessMap(final Iterable<DBJucoVersionUpdateProcess> processes) {
        // Indexes the rows by process, then maps each row to its status, and copyOf fixes the lazy
        // transformValues view into an independent map. For example, three rows for three distinct
        // processes give a three-entry map. Two rows with the same process make uniqueIndex throw
        // IllegalArgumentException.
        return ImmutableMap.copyOf(
                Maps.transformValues(
                        FluentIterable.from(processes)
                                .uniqueIndex(DBJucoVersionUpdateProcess.TO_PROCESS),
                        DBJucoVersionUpdateProcess.TO_STATUS));
    }

    @Nonnull
    private ImmutableMultimap<JucoVersionId, DBJucoVersionUpdateProcess> getProcesses(final Set<JucoVersionId> ids) {
        // Looks up the process rows for every id, passing the ids in partitions as the
        // "jucoVersionId" list parameter, and groups the returned rows by version id.
        return IbatisDAOUtil.wrappedPartitionQueryForMultimap(
                _sqlMapClient,
                NAMESPACE + ".getJucoVersionProcesses",
                "jucoVersionId",
                ids,
                IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    @Override
    public void insertVersion(final DBJucoVersion jucoVersion) {
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                // The insert is expected to write the generated id back into jucoVersion. A null
                // id afterwards means no key came back, and throwing inside the callback stops
                // before any process rows are written.
                _stmtBuilder.insert("insertJucoVersion").param(jucoVersion);
                final JucoVersionId id = jucoVersion.getId();
                if (id == null) {
                    throw new DAOException("Failed to insert juco version");
                }
                // Skipped when CollectionUtil reports the process set empty. Otherwise the process
                // rows are inserted in partitions, and each row carries the new version id as
                // "id".
                if (!CollectionUtil.isEmpty(jucoVersion.getProcesses())) {
                    _stmtBuilder.insert("insertJucoVersionProcess")
                            .partition(
                                    "processes",
                                    jucoVersion.getProcesses(),
                                    "id",
                                    id);
                }
            }
        });
    }

    @Override
    public int updateProcessStatus(final JucoVersionId id,
                                   final JucoVersionUpdateProcess process,
                                   final JucoVersionUpdateProcessStatus status) {
        // A fresh Date is used for modifyAt on every call, and the call is not wrapped in a
        // transaction callback, unlike the combined reads.
        return _stmtBuilder.update("updateProcessStatus").param(
                "id", id,
                "process", process,
                "status", status,
                "modifyAt", new Date())
                .intValue();
    }

    @Override
    public ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> getLatestCompletedProcessesVersions(final String hostname) {
        return _transactionHelper.doInTransaction(new TransactionCallback<ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion>>() {
            @Override
            public ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> doInTransaction(final TransactionStatus ts) {
                // Maps each process to the version row of its latest completed run. A null
                // hostname is sent as the empty string, so the statement always gets a string
                // parameter.
                final ImmutableMap<JucoVersionUpdateProcess, DBJucoVersion> versions
                        = _stmtBuilder
                        .<IbatisStandardResultBuilder>select("getLatestCompletedProcessesVersions")
                        .param("hostname", Strings.nullToEmpty(hostname))
                        .asMap("process", "version");

                // Several processes can share one version, so the ids are collected into a set and
                // all their processes are fetched with one partitioned query.
                final ImmutableMultimap<JucoVersionId, DBJucoVersionUpdateProcess> processes = getProcesses(FluentIterable.from(versions.values()).transform(Identifiables.<JucoVersionId>toId()).toSet());
                return ImmutableMap.copyOf(
                        Maps.transformValues(versions, new NullPermeableFunction<DBJucoVersion, DBJucoVersion>() {
                            @Override
                            protected DBJucoVersion applySafe(final DBJucoVersion input) {
                                input.setProcesses(ImmutableSet.copyOf(processes.get(input.getId())));
                                return input;
                            }
                        }));
            }
        });
    }
}
