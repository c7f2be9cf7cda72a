/*
 * Mutable record of one stored version: an id, a version string, an optional hostname, a creation
 * date and the update processes attached to it. Each field starts as null and is filled through
 * its setter, so the getters marked as non-null only hold once the matching setter has run. The
 * creation date passes through Dates.clone both when stored and when read.
 */
package de.braretix.onx.server.integration.persistence.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.server.model.JucoVersionId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DBJucoVersion implements Identifiable<JucoVersionId> {

	@Override
	@Nonnull
	public JucoVersionId getId() {
		return _id;
	}

	public void setId(final JucoVersionId id) {
		_id = id;
	}

	@Nonnull
	public String getVersion() {
		return _version;
	}

	public void setVersion(final String version) {
		_version = version;
	}

	@CheckForNull
	public String getHostname() {
		return _hostname;
	}

	public void setHostname(final String hostname) {
		_hostname = hostname;
	}

	@Nonnull
	public Date getCreateAt() {
		return Dates.clone(_createAt);
	}

	public void setCreateAt(final Date createAt) {
		_createAt = Dates.clone(createAt);
	}

	/**
	 * The set is a Guava ImmutableSet, so its contents cannot change after it is stored, and
	 * getProcesses hands out this same instance.
	 */
	public void setProcesses(final ImmutableSet<DBJucoVersionUpdateProcess> processes) {
		_processes = processes;
	}

	@Nonnull
	public ImmutableSet<DBJucoVersionUpdateProcess> getProcesses() {
		return _processes;
	}

	private JucoVersionId _id;

	private String _version;

	private String _hostname;

	private Date _createAt;

	private ImmutableSet<DBJucoVersionUpdateProcess> _processes;

	@Override
	public String toString() {
		// Only the number of processes is printed, not the processes themselves; the null check
		// covers a record whose setProcesses has not been called yet.
		return MoreObjects.toStringHelper(this)
		                  .add("id", _id)
		                  .add("version", _version)
		                  .add("hostname", _hostname)
		                  .add("createAt", _createAt)
		                  .add("processes", _processes == null ? null : _processes.size())
		                  .toString();
	}
}
