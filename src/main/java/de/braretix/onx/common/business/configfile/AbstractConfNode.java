/*
 * Base for configuration nodes that stores a source position, fixed at construction, for error
 * reporting; the position may be null, so getPos can return null.
 */
package de.braretix.onx.common.business.configfile;

import javax.annotation.Nullable;

public abstract class AbstractConfNode implements ConfNode {
    
    private final ConfFilePosition _pos;

    protected AbstractConfNode(@Nullable ConfFilePosition pos){
        this._pos = pos;        
    }
    
    @Override
    public ConfFilePosition getPos() {
        return _pos;
    }

    
    
}
