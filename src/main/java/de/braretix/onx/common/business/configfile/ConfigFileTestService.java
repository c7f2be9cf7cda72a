package de.braretix.onx.common.business.configfile;

/**
 * The config file service as tests use it.
 */
public interface ConfigFileTestService extends ConfigFileService {

}
