/*
 * Looks up a language by id through the iBatis statement Language.getById, passing the id to
 * IbatisDAOUtil.wrappedQueryForObject with the injected SqlMapClient and returning its String
 * result unchanged.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.LanguageDAO;
import com.ibatis.sqlmap.client.SqlMapClient;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;

/**
 * iBatis implementation of {@link LanguageDAO} (ibatis/Language.xml).
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisLanguageDAO implements LanguageDAO {

    private final SqlMapClient _sqlMapClient;

    @Autowired
    public IbatisLanguageDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient) {
        _sqlMapClient = sqlMapClient;
    }

    @Override
    public String getById(final String id) {
        // The statement name has to exist in the iBatis SQL map; the id is its only parameter.
        return IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient, "Language.getById", id);
    }
}
