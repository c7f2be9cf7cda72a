/*
 * Supplies the failing default for every typed assertion on a config JSON node. Each assertX
 * method throws OptionTypeException carrying this node's position and its toString, so a caller
 * that expects a map but meets a list gets an error that points to the right place. A concrete
 * node type has to override the method for its own kind to return itself; every method it does not
 * override keeps failing.
 */
package de.braretix.onx.common.business.configfile;

import de.braretix.onx.common.business.configfile.nodes.BooleanNode;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NullNode;
import de.braretix.onx.common.business.configfile.nodes.NumberNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;
import de.braretix.onx.container.business.OptionType.OptionTypeException;

public abstract class AbstractConfJsonNode extends AbstractConfNode implements ConfJsonNode {
	
	/**
	 * The position may be null; it is passed on unchanged and ends up in the exception messages
	 * below.
	 */
	protected AbstractConfJsonNode(ConfFilePosition pos) {
		super(pos);
	}

	@Override
	public NullNode assertNull() throws OptionTypeException {	    
	    throw new OptionTypeException(getPos(), "Expected a 'null', but got: "+this);
	}

	@Override
	public BooleanNode assertBoolean() throws OptionTypeException {
	    throw new OptionTypeException(getPos(), "Expected a boolean, but got: "+this);
	}

	@Override
	public NumberNode assertNumber() throws OptionTypeException {
	    throw new OptionTypeException(getPos(), "Expected a long number, but got: "+this);
	}

	@Override
	public StringNode assertString() throws OptionTypeException {
	    throw new OptionTypeException(getPos(), "Expected a string, but got: "+this);
	}

	@Override
	public ListNode assertList() throws OptionTypeException {
	    throw new OptionTypeException(getPos(), "Expected a list, but got: "+this);
	}

	@Override
	public MapNode assertMap() throws OptionTypeException {
	    throw new OptionTypeException(getPos(), "Expected a map, but got: "+this);
	}
		
}
