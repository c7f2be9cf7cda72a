/*
 * Asks the database for its current time through the iBATIS statement mapped as
 * Heartbeat.selectNow, so a caller can confirm that the database answers queries. The SqlMapClient
 * is injected by Spring under the qualifier sqlMapClient.
 */
package de.braretix.onx.heartbeat.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.heartbeat.integration.persistence.HeartbeatDAO;

import java.sql.SQLException;
import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IbatisHeartbeatDAO implements HeartbeatDAO {

    private final SqlMapClient _sqlMapper;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisHeartbeatDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapper) {
        _sqlMapper = sqlMapper;
    }

    @Override
    public Date selectNow() throws SQLException, DAOException {
        // The mapped statement's result is cast to Date, so the statement must return a date-typed
        // value or the cast throws ClassCastException.
        return (Date) IbatisDAOUtil.wrappedQueryForObject(_sqlMapper, "Heartbeat.selectNow");
    }
}
