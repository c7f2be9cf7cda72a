package de.braretix.onx.common.business.configfile;

import javax.annotation.CheckForNull;

/**
 * A node read from a config file, knowing where in the file it stood.
 */
public interface ConfNode {

    @CheckForNull
    ConfFilePosition getPos();

}
