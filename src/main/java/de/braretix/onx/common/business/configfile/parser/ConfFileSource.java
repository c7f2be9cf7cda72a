package de.braretix.onx.common.business.configfile.parser;

/**
 * A config file to load: its name, whether it must exist, and whether it is reloaded on change.
 */
public interface ConfFileSource {

    String getFileName();

    boolean isRequired();

    boolean reloadOnChange();

}
