/*
 * Builds the application's MyBatis SqlSessionFactory. The constructor sets the data source, the
 * type handler package, Spring-managed transactions and a custom builder. When the inherited
 * factory bean calls build, that builder sets batch execution, the PostgreSQL database id and no
 * second-level cache. It also registers four mappers and installs a plugin that wraps each
 * Executor in an AutoFlushExecutor of the configured batch size. DependsOn makes Spring create the
 * liquibase bean before this one.
 */
package de.braretix.onx.mybatis;

import com.ellebex.toro.mybatis.toolbox.AutoFlushExecutor;

import de.braretix.onx.ada.integration.persistence.AdaAppConfigMapper;
import de.braretix.onx.tenantdesign.persistence.TenantThemeMapper;
import de.braretix.onx.tenantinvitation.persistence.TenantInvitationMapper;
import de.braretix.onx.usergroup.integration.persistence.UserGroupMapper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Properties;

import javax.annotation.ParametersAreNonnullByDefault;
import javax.sql.DataSource;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.type.JdbcType;
import org.mybatis.spring.transaction.SpringManagedTransactionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@DependsOn("liquibase")
@Service(SqlSessionFactoryBean.SQL_SESSION_FACTORY)
@SuppressFBWarnings(value = "NM_SAME_SIMPLE_NAME_AS_SUPERCLASS", justification = "probably important for spring magic")
public class SqlSessionFactoryBean extends org.mybatis.spring.SqlSessionFactoryBean {
	
	/**
	 * This is the bean name that MapperScan's sqlSessionFactoryRef in
	 * MybatisPersistenceConfiguration points to.
	 */
	public static final String SQL_SESSION_FACTORY = "sqlSessionFactoryBean";
	
	private final int _batchSize;
	
	/**
	 * batchSize comes from just.jdbc.batchsize, or 500 if unset; it is read later by the
	 * interceptor when executors are wrapped.
	 */
	@Autowired
	public SqlSessionFactoryBean(final DataSource dataSource, 
			@Value("${just.jdbc.batchsize:500}") final int batchSize) {
		_batchSize = batchSize;
		setDataSource(dataSource);
		// Handlers in this package, such as PersonIdTypeHandler or RoleTypeHandler, get registered
		// for the types named in their MappedTypes.
		setTypeHandlersPackage("de.braretix.onx.mybatis.typehandler");
		setTransactionFactory(new SpringManagedTransactionFactory());
		setSqlSessionFactoryBuilder(new SqlSessionFactoryBuilderExtension());
	}
	
	
	@ParametersAreNonnullByDefault
	private final class SqlSessionFactoryBuilderExtension extends SqlSessionFactoryBuilder {
		
		@Override
		public SqlSessionFactory build(final Configuration config) {
			config.setDefaultExecutorType(ExecutorType.BATCH);
			config.setJdbcTypeForNull(JdbcType.OTHER);
			// This database id is used to pick vendor-specific statements in mapper definitions.
			config.setDatabaseId("org.postgresql.Driver");
			config.setCacheEnabled(false);
			
			// this is kind of implied since we scan packages for mappers... but let's be safe
			config.addMapper(AdaAppConfigMapper.class);
			config.addMapper(UserGroupMapper.class);
			config.addMapper(TenantThemeMapper.class);
			config.addMapper(TenantInvitationMapper.class);
			
			config.addInterceptor(new Interceptor() {
				
				
				@Override
				public void setProperties(final Properties properties) {
				}
				
				
				@Override
				public Object plugin(final Object target) {
					// Only executors are wrapped; statement, parameter and result handlers pass
					// through unchanged.
					if(target instanceof Executor) {
						return new AutoFlushExecutor((Executor) target, _batchSize);
					}
					return target;
				}
				
				
				// The plugin method returns the wrapper directly instead of a Plugin.wrap proxy,
				// so MyBatis has no path that calls intercept.
				@Override
				public Object intercept(final Invocation invocation) {
					throw new UnsupportedOperationException();
				}
			});
			return super.build(config);
		}
	}
	
}
