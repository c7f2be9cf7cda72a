/*
 * Wraps a single start date as a sub-filter that dispatches to visitStartDateSubFilter and
 * compares by that one date alone.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class StartDateSubFilter implements SubFilter {
  private final static long serialVersionUID = 1;

  private final Date _startDate;

  /**
   * The field is final and is set only here; under ParametersAreNonnullByDefault the argument is
   * expected to be non-null, and it goes through Dates.clone before it is stored, just as the
   * value does again in getStartDate.
   */
  public StartDateSubFilter(Date startDate) {
    _startDate = Dates.clone(startDate);
  }

  @Nonnull
  public Date getStartDate() {
    return Dates.clone(_startDate);
  }

  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitStartDateSubFilter(this);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_startDate);
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || //
        obj != null && obj instanceof StartDateSubFilter && //
        Objects.equal(_startDate, ((StartDateSubFilter) obj)._startDate);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this) //
        .add("startDate", _startDate) //
        .toString();
  }
}
