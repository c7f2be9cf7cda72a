/*
 * Mutable record linking a version id to an update process, that process's status and an integer
 * processor version. Three Guava Function constants read one field each. They can be passed to
 * Guava transform or index helpers to turn a collection of these records into ids, statuses or
 * processes. The three-argument constructor leaves the version id unset, so setJucoVersionId must
 * run before getJucoVersionId can honour its non-null annotation.
 */
package de.braretix.onx.server.integration.persistence.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.server.model.JucoVersionId;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.server.model.JucoVersionUpdateProcessStatus;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBJucoVersionUpdateProcess {
	/**
	 * Maps a record to its version id; the lookup sits in applySafe, the hook that
	 * NullPermeableFunction subclasses override.
	 */
	public static final Function<DBJucoVersionUpdateProcess, JucoVersionId> TO_VERSION_ID =
	    new NullPermeableFunction<DBJucoVersionUpdateProcess, JucoVersionId>() {

		    @Override
		    protected JucoVersionId applySafe(final DBJucoVersionUpdateProcess input) {
			    return input.getJucoVersionId();
		    }
	    };

	/**
	 * Maps a record to its status, for example to group or filter a version's processes by status.
	 */
	public static final Function<DBJucoVersionUpdateProcess, JucoVersionUpdateProcessStatus> TO_STATUS =
	    new NullPermeableFunction<DBJucoVersionUpdateProcess, JucoVersionUpdateProcessStatus>() {

		    @Override
		    protected JucoVersionUpdateProcessStatus applySafe(final DBJucoVersionUpdateProcess input) {
			    return input.getStatus();
		    }
	    };

	/**
	 * Maps a record to its update process, so a collection of records can be reduced to the
	 * processes alone.
	 */
	public static final Function<DBJucoVersionUpdateProcess, JucoVersionUpdateProcess> TO_PROCESS =
	    new NullPermeableFunction<DBJucoVersionUpdateProcess, JucoVersionUpdateProcess>() {

		    @Override
		    protected JucoVersionUpdateProcess applySafe(final DBJucoVersionUpdateProcess input) {
			    return input.getProcess();
		    }
	    };

	private JucoVersionId _jucoVersionId;

	private JucoVersionUpdateProcess _process;

	private JucoVersionUpdateProcessStatus _status;

	/**
	 * A primitive, so it reads 0 when it was never set, not null.
	 */
	private int _processorVersion;

	/**
	 * Leaves every reference field null and processorVersion at 0; the setters fill them in
	 * afterwards.
	 */
	public DBJucoVersionUpdateProcess() {
	}

	/**
	 * Sets everything except the version id, which stays null until setJucoVersionId is called.
	 */
	public DBJucoVersionUpdateProcess(final JucoVersionUpdateProcess process,
	                                  final JucoVersionUpdateProcessStatus status,
	                                  final int processorVersion) {
		_process = process;
		_status = status;
		_processorVersion = processorVersion;
	}

	@Nonnull
	public JucoVersionId getJucoVersionId() {
		return _jucoVersionId;
	}

	public void setJucoVersionId(final JucoVersionId jucoVersionId) {
		_jucoVersionId = jucoVersionId;
	}

	@Nonnull
	public JucoVersionUpdateProcess getProcess() {
		return _process;
	}

	public void setProcess(final JucoVersionUpdateProcess process) {
		_process = process;
	}

	@Nonnull
	public JucoVersionUpdateProcessStatus getStatus() {
		return _status;
	}

	public void setStatus(final JucoVersionUpdateProcessStatus status) {
		_status = status;
	}

	public int getProcessorVersion() {
		return _processorVersion;
	}

	public void setProcessorVersion(final int processorVersion) {
		_processorVersion = processorVersion;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
		                  .add("jucoVersionId", _jucoVersionId)
		                  .add("status", _status)
		                  .add("process", _process)
		                  .add("processorVersion", _processorVersion)
		                  .toString();
	}
}
