/*
 * Carries license problems and a domain string as a serializable value object; the two-argument
 * constructor fills both fields, the getters return them unchanged, and the no-argument
 * constructor leaves both null for serialization.
 */
package de.braretix.onx.license.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LicenseClientModel implements Serializable {
  private static final long serialVersionUID = 1L;

  /** Constructor for serialization, do not use! */
  @Deprecated
  public LicenseClientModel() {
    // nothing to do
  }

  public LicenseClientModel(@Nonnull final ImmutableSet<LicenseProblem> problems,
      @Nullable final String domains) {
    _problems = problems;
    _domains = domains;
  }

  @Nonnull
  public ImmutableSet<LicenseProblem> getProblems() {
    return _problems;
  }

  @CheckForNull
  public String getDomains() {
    return _domains;
  }

  /**
   * Null only after the no-argument constructor; the two-argument constructor stores the very set
   * it is given.
   */
  private ImmutableSet<LicenseProblem> _problems;
  private String _domains;

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("problems", _problems)
        .add("domains", _domains).toString();
  }
}
