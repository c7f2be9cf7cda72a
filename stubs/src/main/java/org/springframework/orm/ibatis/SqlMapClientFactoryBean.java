// Stand-in for Spring's old iBatis 2 glue (spring-orm <= 3.2), which Spring 7 no longer has:
// builds an iBatis 2 SqlMapClient from a sqlMapConfig file plus optional sqlMap files over a
// DataSource, with EXTERNAL transactions over a TransactionAwareDataSourceProxy, so that the
// client's statements take part in Spring-managed transactions.
package org.springframework.orm.ibatis;

import com.ibatis.sqlmap.client.SqlMapClient;
import com.ibatis.sqlmap.engine.builder.xml.SqlMapConfigParser;
import com.ibatis.sqlmap.engine.builder.xml.SqlMapParser;
import com.ibatis.sqlmap.engine.builder.xml.XmlParserState;
import com.ibatis.sqlmap.engine.impl.ExtendedSqlMapClient;
import com.ibatis.sqlmap.engine.transaction.TransactionConfig;
import com.ibatis.sqlmap.engine.transaction.TransactionManager;
import com.ibatis.sqlmap.engine.transaction.external.ExternalTransactionConfig;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

public class SqlMapClientFactoryBean implements FactoryBean<SqlMapClient>, InitializingBean {

    private Resource _configLocation;

    private Resource[] _mappingLocations;

    private DataSource _dataSource;

    private SqlMapClient _sqlMapClient;

    public void setConfigLocation(final Resource configLocation) {
        _configLocation = configLocation;
    }

    /** sqlMap files parsed after the config file, as if the config listed them. */
    public void setMappingLocations(final Resource... mappingLocations) {
        _mappingLocations = mappingLocations;
    }

    public void setDataSource(final DataSource dataSource) {
        _dataSource = dataSource;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        if (_configLocation == null) {
            throw new IllegalArgumentException("configLocation is required");
        }
        final SqlMapConfigParser configParser = new SqlMapConfigParser();
        final SqlMapClient client;
        try (InputStream in = _configLocation.getInputStream()) {
            // Always parses with empty properties, so config placeholders get no values; Spring's
            // class passes what setSqlMapClientProperties supplied.
            client = configParser.parse(in, new Properties());
        }
        if (_mappingLocations != null) {
            // the parser state of the config file carries the settings (namespaces, aliases) over
            final Field stateField = SqlMapConfigParser.class.getDeclaredField("state");
            stateField.setAccessible(true);
            final XmlParserState state = (XmlParserState) stateField.get(configParser);
            final SqlMapParser mapParser = new SqlMapParser(state);
            for (final Resource mappingLocation : _mappingLocations) {
                // named in the error messages of its statements
                state.getConfig().getErrorContext().setResource(mappingLocation.getFilename());
                try (InputStream in = mappingLocation.getInputStream()) {
                    mapParser.parse(in);
                } catch (final Exception e) {
                    throw new IllegalStateException("failed to parse sqlMap " + mappingLocation, e);
                }
            }
        }
        if (_dataSource != null) {
            // The transaction config is always external, and the DataSource is always wrapped
            // unless it already is a proxy; Spring's class lets setTransactionConfigClass and
            // setUseTransactionAwareDataSource change both.
            final TransactionConfig transactionConfig = new ExternalTransactionConfig();
            transactionConfig.setDataSource(_dataSource instanceof TransactionAwareDataSourceProxy ? _dataSource
                    : new TransactionAwareDataSourceProxy(_dataSource));
            final Properties properties = new Properties();
            // Fixed here, whereas Spring's class uses this only as the default of
            // setTransactionConfigProperties.
            properties.setProperty("SetAutoCommitAllowed", "false");
            transactionConfig.initialize(properties);
            ((ExtendedSqlMapClient) client).getDelegate().setTxManager(new TransactionManager(transactionConfig));
        }
        _sqlMapClient = client;
    }

    @Override
    public SqlMapClient getObject() {
        return _sqlMapClient;
    }

    @Override
    public Class<? extends SqlMapClient> getObjectType() {
        return _sqlMapClient != null ? _sqlMapClient.getClass() : SqlMapClient.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
