/*
 * Spring service that creates IbatisStatementBuilder instances. All of them are bound to the
 * SqlMapClient bean qualified as "sqlMapClient" and differ only in their namespace.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class IbatisStatementBuilderFactory implements StatementBuilderFactory
{
    private final SqlMapClient _sqlMapClient;

    @Autowired
    public IbatisStatementBuilderFactory(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient)
    {
        super();
        _sqlMapClient = sqlMapClient;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IbatisStatementBuilder ibatistStatementBuilder(final String namespace)
    {
        // Creates a new builder on every call; builders for the same namespace share only the
        // client.
        return new IbatisStatementBuilder(_sqlMapClient, namespace);
    }

}
