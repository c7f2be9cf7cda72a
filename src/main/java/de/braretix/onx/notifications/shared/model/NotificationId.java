/*
 * Typed long identifier for notifications; the parse method turns a string into one, or into null.
 */
package de.braretix.onx.notifications.shared.model;

import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.container.shared.model.GlobalId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class NotificationId extends LongId {

  private static final long serialVersionUID = 1L;

  @Deprecated
  public NotificationId() {
    super();
  }

  public NotificationId(final long id) {
    super(id);
  }

  @CheckForNull
  public static NotificationId parse(@Nullable final String s) {
    Long id = GlobalId.parseId(s);
    // When GlobalId.parseId yields null, parse returns null too, so callers must check the result,
    // as CheckForNull marks.
    return (id == null) ? null : new NotificationId(id);
  }

}
