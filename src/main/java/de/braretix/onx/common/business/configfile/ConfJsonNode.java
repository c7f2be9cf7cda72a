/*
 * Config readers use this to demand a particular JSON kind from a parsed value. They get the
 * concrete node class back, so the type check and the cast happen in one call. The declared
 * failure is OptionTypeException from the container option-type code. Through getPos the node can
 * also report where it stood in the file, though that position may be null.
 */
package de.braretix.onx.common.business.configfile;

import de.braretix.onx.common.business.configfile.nodes.BooleanNode;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NullNode;
import de.braretix.onx.common.business.configfile.nodes.NumberNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;
import de.braretix.onx.container.business.OptionType.OptionTypeException;

import javax.annotation.Nonnull;

/**
 * A JSON-like value of a configuration block. Each assertX returns the node as that kind or throws.
 */
public interface ConfJsonNode extends ConfNode {

    /**
     * NullNode answers this with itself, so for a null value the check returns the same object.
     */
    @Nonnull
    NullNode assertNull() throws OptionTypeException;

    @Nonnull
    BooleanNode assertBoolean() throws OptionTypeException;

    @Nonnull
    NumberNode assertNumber() throws OptionTypeException;

    @Nonnull
    StringNode assertString() throws OptionTypeException;

    @Nonnull
    ListNode assertList() throws OptionTypeException;

    @Nonnull
    MapNode assertMap() throws OptionTypeException;

}
