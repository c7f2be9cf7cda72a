package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import de.braretix.onx.common.shared.util.Enums2;

/**
 * defines date filter options for calendar and other entities
 */
public enum DateSubFilter implements SubFilter {
  /** Date filter option the past */
  PAST(false),

  /** Date filter option the future */
  FUTURE(true);

  /**
   * Looks up a constant by its exact name. An unknown name yields null instead of throwing.
   */
  public static final Function<String, DateSubFilter> FROM_NAME = Functions.forMap(Enums2.index(values()), null);

  /**
   * false for PAST and true for FUTURE.
   */
  private boolean _displayFutureEvents;

  private DateSubFilter(boolean displayFutureEvents) {
    _displayFutureEvents = displayFutureEvents;
  }

  /**
   * @return true if the FUTURE was selected
   */
  public boolean isDisplayFutureEvents() {
    return _displayFutureEvents;
  }

  @Override
  public <T> T accept(SubFilterVisitor<T> visitor) {
    return visitor.visitDateSubFilter(this);
  }
}
