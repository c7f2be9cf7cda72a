package com.ellebex.toro.mybatis.toolbox;

/**
 * Support bean for MyBatis DAOs (made by MybatisPersistenceConfiguration). No DAO of this program
 * calls a method of it yet.
 */
public interface DAOSupport {
}
