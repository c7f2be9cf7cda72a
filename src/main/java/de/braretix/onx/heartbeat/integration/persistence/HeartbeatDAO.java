package de.braretix.onx.heartbeat.integration.persistence;

import de.braretix.onx.common.integration.persistence.DAOException;

import java.sql.SQLException;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Asks the database for its time, to see that it answers.
 */
public interface HeartbeatDAO {

    @Nonnull
    Date selectNow() throws SQLException, DAOException;
}
