/*
 * Holds one stored attribute configuration as a raw JSON string with its creation date, with
 * setters and a protected no-argument constructor so it can be filled field by field.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ProfileAttributeConfigIbatisModel {

  private String _configJsonString;

  /**
   * The date the configuration was created in database.
   */
  private DateTime _createDate;

  @Deprecated
  protected ProfileAttributeConfigIbatisModel() {
    // serialization
  }

  public ProfileAttributeConfigIbatisModel(final String configJsonString, final DateTime createDate) {
    _configJsonString = configJsonString;
    _createDate = createDate;
  }

  /**
   * Declared non-null, but an instance made with the no-argument constructor holds null here until
   * the setter has run.
   */
  @Nonnull
  public String getConfigJsonString() {
    return _configJsonString;
  }

  public void setConfigJsonString(final String configJsonString) {
    _configJsonString = configJsonString;
  }

  @Nonnull
  public DateTime getCreateDate() {
    return _createDate;
  }

  public void setCreateDate(final DateTime createDate) {
    _createDate = createDate;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("configJsonString", _configJsonString).add("createDate", _createDate)
        .toString();
  }

}
