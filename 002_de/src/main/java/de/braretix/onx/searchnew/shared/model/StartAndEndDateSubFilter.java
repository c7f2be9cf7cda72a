/*
 * Holds a start and an end date as one sub-filter value, hands itself to a SubFilterVisitor
 * through accept, and compares by both dates. Both dates pass through Dates.clone when they are
 * stored and again when they are read, so callers only ever exchange the result of that call,
 * never the stored fields themselves.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * A filter for a date range
 */
public class StartAndEndDateSubFilter implements SubFilter {
  private final static long serialVersionUID = 1;

  private Date _start;
  private Date _end;

  /**
   * Leaves both fields null; equals, hashCode and toString still work on such an instance because
   * Guava's Objects.equal, Objects.hashCode and the toString helper all accept null.
   */
  @Deprecated
  public StartAndEndDateSubFilter() {

  }

  public StartAndEndDateSubFilter(@Nonnull Date start, @Nonnull Date end) {
    _start = Dates.clone(start);
    _end = Dates.clone(end);
  }

  @Nonnull
  public Date getStart() {
    return Dates.clone(_start);
  }

  @Nonnull
  public Date getEnd() {
    return Dates.clone(_end);
  }

  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitStartAndEndDateSubFilter(this);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(_start, _end);
  }

  @Override
  public boolean equals(Object obj) {
    return this == obj || //
        obj != null && obj instanceof StartAndEndDateSubFilter && //
        Objects.equal(_start, ((StartAndEndDateSubFilter) obj)._start) && //
        Objects.equal(_end, ((StartAndEndDateSubFilter) obj)._end);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this) //
        .add("start", _start) //
        .add("end", _end) //
        .toString();
  }
}
