package de.braretix.onx.server.business;

/**
 * Role of this node in the cluster (property justconnect.cluster.position). Only the PRIMARY node
 * runs the once-per-cluster jobs.
 */
public enum ClusterPosition {

	PRIMARY,

	SECONDARY
}
