/*
 * Supplies the cluster position read from the configuration property, and treats this node as
 * primary exactly when that position is PRIMARY.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.server.business.ClusterPosition;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Standard implementation for the cluster configuration which is based on a configuration value. 
 * 
 */
@ParametersAreNonnullByDefault
@Service
public class ClusterConfigurationImpl implements ClusterConfiguration {
  private final ClusterPosition _clusterPosition;

  @Autowired
  public ClusterConfigurationImpl(@Value("${justconnect.cluster.position}") final ClusterPosition clusterPosition) {
    _clusterPosition = clusterPosition;
  }

  @Override
  public boolean isPrimary() {
    // Any position other than PRIMARY, including a null one, yields false.
    return _clusterPosition == ClusterPosition.PRIMARY;
  }

  @Override
  public ClusterPosition getClusterPosition() {
    return _clusterPosition;
  }
}
