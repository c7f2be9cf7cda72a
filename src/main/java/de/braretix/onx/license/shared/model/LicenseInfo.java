/*
 * Holds license data as a serializable value: an optional domain string, an optional expiry date,
 * and the maximum and used user counts. The full constructor stores the values as given, and the
 * getters read them back, except that the expiry is handed out through DateWithoutTimezone.clone
 * rather than as the stored field.
 */
package de.braretix.onx.license.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LicenseInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Constructor for serialization, do not use! */
  @Deprecated
  public LicenseInfo() {
    // nothing to do
  }

  public LicenseInfo(@Nullable final String domains,
      @Nullable final DateWithoutTimezone expiry, final int maxUsersLicense,
      final int usedUsersLicense) {
    _domains = domains;
    _expiry = expiry;
    _maxUserLicense = maxUsersLicense;
    _usedUserLicense = usedUsersLicense;
  }

  @CheckForNull
  public String getDomains() {
    return _domains;
  }

  @CheckForNull
  public DateWithoutTimezone getExpiry() {
    // Returns the result of DateWithoutTimezone.clone, not the _expiry field itself; after the
    // no-argument constructor _expiry is null, and what clone returns then is up to that method.
    return DateWithoutTimezone.clone(_expiry);
  }

  public int getMaxUserLicense() {
    return _maxUserLicense;
  }

  public int getUsedUserLicense() {
    return _usedUserLicense;
  }

  private String _domains;
  private DateWithoutTimezone _expiry;
  private int _maxUserLicense;
  private int _usedUserLicense;

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("domains", _domains)
        .add("expiry", _expiry).add("maxUserLicense", _maxUserLicense)
        .add("usedUserLicense", _usedUserLicense).toString();
  }
}
