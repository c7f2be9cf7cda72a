/*
 * Database access for the shadow table purge: it lists the table names, computes the cut-off date
 * and deletes older rows.
 */
package de.braretix.onx.common.deletion.persistence;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface ShadowTableDAO {

  @Nonnull
  ImmutableList<String> getShadowTableNames();

  /**
   * The database's time minus the given minutes.
   */
  @Nonnull
  DateTime getDeleteBeforeDate(int maxAgeInMinutes);

  /**
   * Called once per table name from getShadowTableNames, with one shared cut-off date.
   */
  int deleteOldRecords(String tableName, DateTime deleteBeforeDate);
}
