/*
 * Loads config files by single name, by explicit sources, or as the JuCo set. Exposes the
 * resulting ConfFile and the sources it came from.
 */
package de.braretix.onx.common.business.configfile;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.business.configfile.parser.ConfFileSource;

import javax.annotation.Nonnull;

/**
 * Holds the loaded config files.
 */
public interface ConfigFileService {

    @Nonnull
    ConfFile getConfigFile();

    ImmutableList<ConfFileSource> getConfigSources();

    void loadConfigFile(@Nonnull String fileName);

    /**
     * This is the only loader that declares LoadConfigFileException, so its callers must handle
     * that failure.
     */
    void loadJuCoConfigFiles() throws LoadConfigFileException;

    void loadConfigFiles(@Nonnull ConfFileSource... sources);

}
