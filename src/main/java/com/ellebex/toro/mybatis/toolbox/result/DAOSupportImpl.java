package com.ellebex.toro.mybatis.toolbox.result;

import com.ellebex.toro.mybatis.toolbox.DAOSupport;

/**
 * Default {@link DAOSupport}, without dependencies.
 */
public class DAOSupportImpl implements DAOSupport {
}
