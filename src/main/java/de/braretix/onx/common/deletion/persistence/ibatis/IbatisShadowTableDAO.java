/*
 * Lists shadow tables and removes their old rows through the "ShadowTable" iBatis statements. The
 * cutoff comes from the database's own current time minus a given number of minutes, so the
 * application clock plays no part in it. deleteOldRecords then clears rows older than that cutoff
 * from one named table per call and returns how many were removed.
 */
package de.braretix.onx.common.deletion.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.deletion.persistence.ShadowTableDAO;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class IbatisShadowTableDAO implements ShadowTableDAO
{
	private static final Logger LOG = LoggerFactory.getLogger(IbatisShadowTableDAO.class);

	private final IbatisStatementBuilder _ibatisStatementBuilder;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisShadowTableDAO(final StatementBuilderFactory statementBuilderFactory)
	{
		_ibatisStatementBuilder = statementBuilderFactory.ibatistStatementBuilder("ShadowTable");
	}

	@Override
	public ImmutableList<String> getShadowTableNames()
	{
		return _ibatisStatementBuilder.select("getShadowTableNames").noParam().asList();
	}

	@Override
	public DateTime getDeleteBeforeDate(final int maxAgeInMinutes)
	{
		// Reads the time from the database rather than a local clock, so the cutoff matches the
		// timestamps the database wrote.
		final DateTime now = _ibatisStatementBuilder.select("getDBTime").noParam().<DateTime>asOptional().get();
		// Example: a database time of 12:00 with maxAgeInMinutes 90 yields a cutoff of 10:30.
		return now.minusMinutes(maxAgeInMinutes);
	}

	@Override
	public int deleteOldRecords(final String tableName, final DateTime deleteBeforeDate)
	{
		// Only names starting with "sh_", in any letter case, reach the delete. Any other name is
		// logged and reported as 0 rows deleted.
		if (!tableName.toLowerCase().startsWith("sh_"))
		{
			LOG.error("deleteOldRecords called with a table name that is not a shadow table!");
			return 0;
		}
		return _ibatisStatementBuilder.delete("deleteOldRecords")
			.param("tableName", tableName, "deleteBeforeDate", deleteBeforeDate)
			.intValue();
	}

}
