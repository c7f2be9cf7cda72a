/*
 * Reads and writes person rows, role assignments, account and email-notification settings, and
 * person counts. Two access paths are mixed. The static wrapped* helpers call the SqlMapClient
 * with statement ids prefixed by "Person.", and the statement builder is bound to the "Person"
 * namespace for partitioned id lookups, batches and streamed reads. Multi-row role changes run
 * inside TransactionHelper transactions, so their deletes and inserts are grouped. Before
 * updatePerson writes, it checks the stored tenant so that a person cannot be moved from one
 * tenant to another.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.IDS_TO_IBATIS_LIST;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.toIbatisList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForImmutableSet;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForList;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForObject;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedUpdate;
import static com.google.common.collect.Lists.newArrayList;
import static de.braretix.onx.common.shared.util.CollectionUtil.isEmpty;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.DBEmailNotificationSettings;

import java.sql.SQLException;
import java.time.Instant;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@ParametersAreNonnullByDefault
@Repository
public class IbatisPersonDAO implements PersonDAO, PersonDataDeleteDAO {

	private static final Logger			LOG				= LoggerFactory.getLogger( IbatisPersonDAO.class );

	/**
	 * The trailing dot lets plain concatenation form full ids such as "Person.updatePerson" for
	 * the SqlMapClient calls, while the builder is given "Person" without the dot.
	 */
	private static final String			NAMESPACE		= "Person.";

	/**
	 * Used directly by the wrapped* helpers and by synchronizePersonRoles, which drives its own
	 * batch on it.
	 */
	private final SqlMapClient			_sqlMapper;
	private final TransactionHelper		_transactionHelper;
	private final IbatisStatementBuilder	_ibatisStatementBuilder;


	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisPersonDAO( @Qualifier( "sqlMapClient" ) final SqlMapClient sqlMapper, final TransactionHelper transactionHelper,
			final StatementBuilderFactory statementBuilderFactory ) {
		_sqlMapper = sqlMapper;
		_transactionHelper = transactionHelper;
		_ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder( "Person" );
	}

	@Override
	public void updatePersonActivated( final PersonId personId, final boolean activated ) {
		wrappedUpdate( _sqlMapper, NAMESPACE + "updatePersonActivated", ImmutableMap.of( "id", personId, "activated", activated ) );
	}

	@Override
	public void updatePersonBlocked( final PersonId personId, final boolean blocked ) {
		wrappedUpdate( _sqlMapper, NAMESPACE + "updatePersonBlocked", ImmutableMap.of( "id", personId, "blocked", blocked ) );
	}

	@Override
	public PersonId insertPerson( final DBPerson person, final DateTime createDate ) {
		// The caller's object is changed in place, and create and modify date are set to the same
		// instant, so a new person starts out as unmodified.
		person.setCreateDate( createDate.toDate() );
		person.setModifyDate( createDate.toDate() );

		// The PersonId returned is whatever the insert statement yields for the new row, not a
		// value read from the passed object.
		return _ibatisStatementBuilder//
				.<PersonId> insert( "insertNewUser" )//
				.param( person )//
				.get();

	}

	@Override
	public ImmutableMap<PersonId, DBPerson> getPersonsByIds( final Set<? extends PersonId> personIds ) {
		// Results are keyed by each row's id, so ids that match no row are simply absent from the
		// map.
		return _ibatisStatementBuilder//
				.select( "getPersonsByIds" )//
				.partition( personIds )//
				.asMap( DBPerson::getId );
	}

	@Override
	public DBPerson getPersonByUid( final UUID uid ) {
		return wrappedQueryForObject( _sqlMapper, NAMESPACE + "getPersonByUid", uid );

	}

	@Override
	public ImmutableMap<UUID, DBPerson> getPersonsByUids( final Set<? extends UUID> ids ) {
		return _ibatisStatementBuilder//
				.select( "getPersonsByUids" )//
				.partition( ids )//
				.asMap( DBPerson::getUid );
	}

	@Override
	public ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles( final Set<? extends PersonId> personIds ) {
		// Each row's "personId" and "role" columns become one multimap entry, so a person with two
		// roles maps to both, and duplicates collapse.
		return _ibatisStatementBuilder//
				.select( "getPersonRoles" )//
				.partition( personIds )//
				.asSetMultimap( "personId", "role" );

	}

	@Override
	public void updatePerson( final DBPerson person, @Nullable final DateTime newModifyDate ) {
		// The tenant check runs before anything is written, so a rejected tenant change leaves the
		// stored row untouched.
		checkNoTenantChange( person.getId(), person.getTenantId() );
		// A null date keeps whatever modify date the object already carries.
		if ( newModifyDate != null ) {
			person.setModifyDate( newModifyDate.toDate() );
		}
		wrappedUpdate( _sqlMapper, NAMESPACE + "updatePerson", person );
	}


	private void checkNoTenantChange( final PersonId personId, @Nullable final TenantId newTenantId ) {
		// Reads the tenant the person currently belongs to in the database.
		final TenantId currentTenant = wrappedQueryForObject( _sqlMapper, NAMESPACE + "getTenant", personId );

		// Only a switch between two different tenants is rejected. For example, stored null with
		// new T1 passes, stored T1 with new null passes, and stored T1 with new T2 throws.
		if ( currentTenant != null && newTenantId != null && !currentTenant.equals( newTenantId ) ) {
			throw new DAOException( String.format( "Cannot add person %s to tenant %s. They are already part of tenant %s.", personId.asProfileId().asString(), newTenantId.asString(),
					currentTenant.asString() ) );
		}
	}

	@Override
	public ImmutableSet<PersonId> getAllPersonsForTenant( final TenantId tenant ) {
		return wrappedQueryForImmutableSet( _sqlMapper, NAMESPACE + "getAllForTenant", tenant );
	}

	@Override
	public void markAsDeleted( final PersonId personId ) {
		wrappedUpdate( _sqlMapper, NAMESPACE + "markAsDeleted", personId );

	}

	@Override
	public List<PersonId> getPersonIdsByRole( final List<String> roleNames ) {
		// An empty role list returns a new mutable list without running a query.
		if ( isEmpty( roleNames ) ) {
			return newArrayList();
		}
		return wrappedQueryForList( _sqlMapper, NAMESPACE + "getPersonIdsByRole", toIbatisList( roleNames ) );

	}

	@Override
	public DBAccountSettings getAccountSettingsByPersonId( final PersonId personId ) {
		return wrappedQueryForObject( _sqlMapper, NAMESPACE + "getAccountSettingsByPersonId", personId );
	}

	@Override
	public void updateLastLoginDate( final PersonId userId, final Date date ) throws ServiceException {
		// The keys "time" and "uid" must match the parameter names in the updateLastLoginDate
		// statement.
		final Map<String, Object> params = Maps.newHashMap();
		params.put( "time", date );
		params.put( "uid", userId );
		wrappedUpdate( _sqlMapper, NAMESPACE + "updateLastLoginDate", params );
	}

	@Override
	public void updatePassword( final PersonId uid, final String hashedPassword ) throws ServiceException {
		wrappedUpdate( _sqlMapper, NAMESPACE + "updatePassword", ImmutableMap.of( "uid", uid, "newpw", hashedPassword ) );
	}

	@Override
	public void updatePassword( final PersonId id, final String oldHashedPassword, final String hashedPassword ) {
		// The old hash is passed along, so any condition on it lives in the SQL, and this method
		// does not report whether a row changed.
		_ibatisStatementBuilder.update( "updatePasswordIfOldIsPresent" )//
				.param( "personId", id,//
						"oldPassword", oldHashedPassword, //
						"newPassword", hashedPassword );

	}

	@Override
	public PersonId getPersonIdByEmailOrNewmail( final String email ) {
		return wrappedQueryForObject( _sqlMapper, NAMESPACE + "getPersonIdByEmailOrNewmail", email );
	}

	@Override
	public PersonId getPersonIdByEmailOrNewmail( final String email, @Nullable final TenantId tenantId ) {
		return wrappedQueryForObject( _sqlMapper, NAMESPACE + "getPersonIdByEmailOrNewmailAndTenant", emailAndTenant( email, tenantId ) );
	}

	@Override
	public PersonId getPersonIdByEmailAndTenant( final String email, @Nullable final TenantId tenantId ) {
		return wrappedQueryForObject( _sqlMapper, NAMESPACE + "getPersonIdByEmailAndTenant", emailAndTenant( email, tenantId ) );
	}

	private static Map<String, Object> emailAndTenant( final String email, @Nullable final TenantId tenantId ) {
		// a HashMap, as the tenant may be null
		final Map<String, Object> params = Maps.newHashMap();
		params.put( "email", email );
		params.put( "tenantId", tenantId );
		return params;
	}

	@Override
	public void updateAccountSettings( final DBAccountSettings settings ) throws ServiceException {
		// A HashMap accepts null values, which ImmutableMap would reject, so settings with unset
		// fields such as no new password can still be passed.
		final Map<String, Object> params = Maps.newHashMap();
		params.put( "firstName", settings.getFirstName() );
		params.put( "lastName", settings.getLastName() );
		params.put( "newmail", settings.getNewmail() );
		params.put( "title", settings.getTitle() );
		params.put( "personId", settings.getPersonId() );
		params.put( "newPassword", settings.getNewPassword() );
		params.put( "additionalTitle", settings.getAdditionalTitle() );

		wrappedUpdate( _sqlMapper, NAMESPACE + "updateAccountSettings", params );
	}



	@Override
	public void setPersonRoles( final PersonId personId, final Set<PersonRole> roles ) {
		// Replaces the role set: it deletes every role of the person and then inserts the given
		// ones, all in one batch inside one transaction. An empty set leaves the person with no
		// roles.
		_transactionHelper.doInTransactionWithoutResult( status -> _ibatisStatementBuilder.batch( sqlMapClient -> {

			// remove all of them
			_ibatisStatementBuilder//
					.delete( "deleteRoleNames" )//
					.param( personId );

			// add the ones required
			insertRoles( personId, roles );
		} ) );
	}


	/**
	 * Issues one insert per role and opens no transaction or batch itself; both callers wrap it in
	 * one.
	 */
	private void insertRoles( final PersonId personId, final Set<PersonRole> roles ) {

		for ( final PersonRole role : roles ) {
			_ibatisStatementBuilder.insert( "insertRoleName" )//
					.param( "personId", personId,//
							"roleName", role );
		}
	}

	@Override
	public void addPersonRoles( final PersonId personId, final Set<PersonRole> roleNames ) {
		// An empty set skips the transaction completely, because there is nothing to add and
		// nothing is removed.
		if ( !roleNames.isEmpty() ) {
			_transactionHelper.doInTransactionWithoutResult( status -> _ibatisStatementBuilder.batch( sqlMapClient -> insertRoles( personId, roleNames ) ) );
		}
	}

	@Override
	public List<PersonId> getAllPersonIds( final boolean onlyActive, final int offset, final int limit ) {

		// Offset and limit are handed to the statement for paging, and onlyActive lets the SQL
		// filter the rows.
		return wrappedQueryForList( _sqlMapper, NAMESPACE + "getAllPersonIds",
				ImmutableMap.of( "offset", offset, "limit", limit, "onlyActive", onlyActive ) );
	}

	@Override
	public List<PersonId> getAllDeactivatedPersonIdsInactiveSince( final Instant inactiveSince, final int offset, final int limit ) {
		return wrappedQueryForList( _sqlMapper, NAMESPACE + "getAllDeactivatedPersonIdsInactiveSince",
				ImmutableMap.of( "offset", offset, "limit", limit, "inactiveSince", Date.from( inactiveSince ) ) );
	}

	@Override
	public List<PersonId> getAllDeactivatedPersonIdsWithoutTenant( final int offset, final int limit ) {
		return wrappedQueryForList( _sqlMapper, NAMESPACE + "getAllDeactivatedPersonIdsWithoutTenant",
				ImmutableMap.of( "offset", offset, "limit", limit ) );
	}

	@Override
	public ImmutableMap<PersonId, DBEmailNotificationSettings> getEmailNotificationSettingsByPersonIds( final Collection<PersonId> personIds ) {
		// copyOf removes duplicate ids before the partitioned query, and IDS_TO_IBATIS_LIST turns
		// each partition into the statement's list parameter.
		final ImmutableSet<DBEmailNotificationSettings> result = wrappedPartitionQueryForImmutableSet( _sqlMapper, NAMESPACE + "getEmailNotificationSettingsByPersonIds",
				ImmutableSet.copyOf( personIds ), IDS_TO_IBATIS_LIST );
		// Guava's uniqueIndex throws IllegalArgumentException if two returned settings share a
		// person id. Persons without settings have no entry.
		return Maps.uniqueIndex( result, DBEmailNotificationSettings.GET_PERSON_ID );
	}

	@Override
	public void saveEmailNotificationSettings( final DBEmailNotificationSettings settings ) {
		// The update is tried first, and a count of zero changed rows means no settings row exists
		// yet, so it is inserted instead.
		final int updates = wrappedUpdate( _sqlMapper, NAMESPACE + "updateEmailNotificationSettings", settings );
		if ( updates == 0 ) {
			wrappedInsert( _sqlMapper, NAMESPACE + "insertEmailNotificationSettings", settings );
		}
	}

	@Override
	public void updateImage( final PersonId uid, final String filename ) {
		final Map<String, Object> params = Maps.newHashMap();
		params.put( "uid", uid );
		params.put( "filename", filename );
		wrappedUpdate( _sqlMapper, NAMESPACE + "updateImage", params );
	}

	@Override
	public void deleteProfileComponents( final PersonId personId ) {
		wrappedDelete( _sqlMapper, NAMESPACE + "deleteProfileComponent", personId );
	}

	@Override
	public void updatePersonModifyDate( final PersonId id, final Date newModifyDate ) {
		wrappedUpdate( _sqlMapper, NAMESPACE + "updatePersonModifyDate", ImmutableMap.of( "id", id, "modifyDate", newModifyDate ) );
	}

	@Override
	public int getUsedUsersLicense() {
		// The boxed query result is turned into an int through Numbers.intValue, and the two
		// counters below follow the same pattern.
		final Integer result = wrappedQueryForObject( _sqlMapper, NAMESPACE + "getUsedUsersLicense" );
		return Numbers.intValue( result );
	}

	@Override
	public int getActiveUserCount() {
		final Integer result = wrappedQueryForObject( _sqlMapper, NAMESPACE + "getActiveUserCount" );
		return Numbers.intValue( result );
	}

	@Override
	public int getTotalUserCount() {
		final Integer result = wrappedQueryForObject( _sqlMapper, NAMESPACE + "getTotalUserCount" );
		return Numbers.intValue( result );
	}

	@Override
	@SuppressWarnings( "boxing" )
	public void synchronizePersonRoles( final Set<PersonRole> allPersonRoles ) {
		// copyOf removes duplicate roles, and asList gives the indexed list that both batch
		// statements receive.
		final ImmutableList<PersonRole> ibatisRoles = ImmutableSet.copyOf( allPersonRoles ).asList();
		// An empty configuration is refused before any transaction starts, so the role table is
		// never synchronized against an empty set.
		if ( ibatisRoles.isEmpty() ) {
			throw new DAOException( "No person roles defined!" );
		}
		_transactionHelper.doInTransactionWithoutResult( new TransactionCallbackWithoutResult() {

			@Override
			protected void doInTransactionWithoutResult( final TransactionStatus status ) {
				try {
					// The delete and insert are queued in one SqlMapClient batch and only sent to
					// the database by executeBatch, all within the transaction.
					_sqlMapper.startBatch();
					// if this delete fails, we try to delete a role that
					// still in use, the db-error is already notified; it
					// is unclear if the batch must be ended or not here
					_sqlMapper.delete( NAMESPACE + "synchronizePersonRolesDelete", ibatisRoles );
					_sqlMapper.insert( NAMESPACE + "synchronizePersonRolesInsert", ibatisRoles );
					_sqlMapper.executeBatch();
				} catch ( final SQLException e ) {
					// Any SQLException from the batch is logged with its cause and turned into a
					// DAOException whose message assumes a role still in use.
					LOG.error( "Unable to sync configuration with database, you have to clean up database before changing the configuration!", e );
					throw new DAOException( "You can not delete a role which is still in use." );
				}
			}
		} );
	}

	@Override
	public int forAllPersons( final Consumer<DBPerson> rowHandler ) {

		// Every person row is streamed to the handler, and the int returned comes straight from
		// the builder.
		return _ibatisStatementBuilder//
				.select( "getAllPersons" )//
				.noParam()//
				.executeWithConsumer( rowHandler );

	}

	@Override
	public int forAllPersonsChunked( final int chunkSize, final Consumer<ImmutableList<DBPerson>> consumer ) {
		// Reads the same statement as forAllPersons, but the rows reach the consumer as
		// ImmutableList chunks governed by chunkSize.
		return _ibatisStatementBuilder//
				.select( "getAllPersons" )//
				.noParam()//
				.consumeChunkedList( chunkSize, consumer );
	}

	@Override
	public int forAllPersonRoles( final BiConsumer<PersonId, PersonRole> rowHandler ) {
		// The "personId" and "role" columns of each row are handed to the BiConsumer as one pair.
		return _ibatisStatementBuilder//
				.select( "getAllPersonRoles" )//
				.noParam()//
				.executeWithBiConsumer( "personId", "role", rowHandler );

	}

	@Override
	public ImmutableMap<String, PersonId> getPersonIdsByEmails( final Set<String> emails ) {
		// we may have trouble querying. E.g. "Joe" and "joe" are different
		// values, but will be taken together by the DB.
		// because of this, we query all of them lower-cased and map the
		// results back to the given spellings
		@SuppressWarnings( "boxing" )
		final ImmutableMap<String, PersonId> dbResult = _ibatisStatementBuilder//
				.select( "getPersonIdsByEmails" )//
				.partition( FluentIterable.from( emails )//
						.transform( email -> email.toLowerCase() )//
						.toSet() )//
				.asMap( "email", "personId" );

		// Maps each given spelling back through its lower-cased key. For example, input {"Joe",
		// "joe"} with a database row joe→P1 yields both "Joe"→P1 and "joe"→P1, and addresses with
		// no match are left out.
		final ImmutableMap.Builder<String, PersonId> builder = ImmutableMap.builder();
		for ( final String email : emails ) {
			final PersonId personId = dbResult.get( email.toLowerCase() );
			if ( personId != null ) {
				builder.put( email, personId );
			}
		}
		return builder.build();

	}

	@Override
	public List<PersonId> getAllDeactivatedPersonIdsForTenantId( final TenantId tenantId, final int offset, final int limit ) {

		return wrappedQueryForList( _sqlMapper, NAMESPACE + "getAllDeactivatedPersonIdsForTenantId", ImmutableMap.of( "offset", offset, "limit", limit, "tenantId", tenantId ) );
	}

	@Override
	public int getAllDeactivatedPersonCountForTenantId( final TenantId tenantId ) {
		// The tenant is passed as a named map entry, and the count is converted to an int through
		// Numbers.intValue.
		final Integer result = wrappedQueryForObject( _sqlMapper, NAMESPACE + "getAllDeactivatedPersonCountForTenantId", ImmutableMap.of( "tenantId", tenantId ) );
		return Numbers.intValue( result );
	}

}
