/*
 * Base for parsed statements; each subclass puts itself into a ConfFileNode through addTo, which
 * picks the node method that receives it.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.AbstractConfNode;
import de.braretix.onx.common.business.configfile.ConfFilePosition;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class ConfStatement extends AbstractConfNode {

    public ConfStatement(@Nullable final ConfFilePosition pos) {
        super(pos);
    }

    public abstract void addTo(@Nonnull ConfFileNode n);

}
