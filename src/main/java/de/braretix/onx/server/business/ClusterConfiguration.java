package de.braretix.onx.server.business;

import javax.annotation.Nonnull;

/**
 * The position of this node in the cluster.
 */
public interface ClusterConfiguration {

	boolean isPrimary();

	@Nonnull
	ClusterPosition getClusterPosition();
}
