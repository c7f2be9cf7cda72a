package de.braretix.onx.common.business.configfile.pathmatcher;

import javax.annotation.Nonnull;

/**
 * An element of a pattern path: a word and a condition on the context of the matched element.
 */
public interface PathElement<C> {

    @Nonnull
    String getWord();

    boolean test(C context);

}
