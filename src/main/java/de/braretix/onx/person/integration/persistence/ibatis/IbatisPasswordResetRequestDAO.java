/*
 * Stores, reads and removes a person's pending password-reset request through statements in the
 * "PersonPendingPasswordReset" namespace. The upsert writes with a database-specific statement and
 * then reads the row back through the lookup method, so the caller gets what the database holds
 * rather than an echo of its arguments. The lookup turns the database row type into the shared
 * model.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.integration.persistence.PasswordResetRequestDAO;
import de.braretix.onx.person.shared.model.DBPendingPasswordReset;
import de.braretix.onx.person.shared.model.PendingPasswordReset;

import java.time.LocalDateTime;
import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisPasswordResetRequestDAO implements PasswordResetRequestDAO {

	private final IbatisStatementBuilder		_ibatisStatementBuilder;


	@Autowired
	public IbatisPasswordResetRequestDAO( final StatementBuilderFactory statementBuilderFactory ) {
		// Statement ids used below, such as "upsertPendingReset", are resolved within the
		// namespace passed here.
		_ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder( "PersonPendingPasswordReset" );
	}

	@Override
	public PendingPasswordReset upsertRequestForPerson( final PersonId personId, final LocalDateTime expirationDate ) {

		// The write statement is picked per database, and only the person id and expiry time are
		// sent to it.
		_ibatisStatementBuilder//
				.insertDbSpecific( "upsertPendingReset" )//
				.param( "personId", personId,//
						"expiryTime", expirationDate );

		// An empty read right after the write is turned into a DAOException, so this method never
		// returns null.
		return getPendingRequestForPerson( personId )//
				.orElseThrow( ( ) -> new DAOException( "Could not get previously stored PendingPasswordReset for user " + personId + ". This should never happen" ) );
	}

	@Override
	public Optional<PendingPasswordReset> getPendingRequestForPerson( final PersonId personId ) {
		final Optional<DBPendingPasswordReset> results = _ibatisStatementBuilder//
				.select( "getPendingReset" )//
				.param( "personId", personId )//
				.asOptional();

		// Only the person id and expiry time are copied from the row, and no row gives an empty
		// Optional.
		return results.map( it -> new PendingPasswordReset( it.getPersonId(), it.getExpiryTime() ) );
	}

	@Override
	public void deletePendingRequestForPerson( final PersonId personId ) {

		_ibatisStatementBuilder//
				.delete( "deletePendingReset" )
				.param( "personId", personId );
	}
}
