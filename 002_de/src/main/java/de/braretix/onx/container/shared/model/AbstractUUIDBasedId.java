package de.braretix.onx.container.shared.model;

import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.Id;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Base implementation for ids based on UUIDs. Should be used to create new typed ids based on UUIDs. The subclass must be
 * properly typed to achieve a typed id hierarchy.
 * <p>
 * The usage is very simple:
 *
 * <pre>
 * public class UserId extends AbstractUUIDBasedId {
 *   public UserId(UUID id) {
 *     super(id);
 *   }
 *   protected UserId() {
 *     // GWT
 *   }
 * }
 * </pre>
 */
@ParametersAreNonnullByDefault
public class AbstractUUIDBasedId implements Id {

  private static final long serialVersionUID = 1L;

  private UUID _id;

  /**
   * @deprecated Needed for gwt.
   */
  @Deprecated
  public AbstractUUIDBasedId() {
    // needed for gwt
  }

  /**
   * Constructs a new id wrapper.
   *
   * @param id The id you wish to wrap
   */
  public AbstractUUIDBasedId(final UUID id) {
    _id = id;
  }

  public UUID getId() {
    return _id;
  }

  @Override
  public String toString() {
    return _id.toString();
  }

  @Override
  public final boolean equals(final Object obj) {
    // Equality requires the exact same runtime class. Two different id types wrapping the same
    // UUID are never equal. The method is final so subclasses keep this rule.
    return this == obj
        || obj != null && getClass().equals(obj.getClass())
        && Objects.equal(_id, ((AbstractUUIDBasedId)obj)._id);
  }

  @Override
  public final int hashCode() {
    // The class is part of the hash to stay consistent with equals, which also compares classes.
    return Objects.hashCode(new Object[] {_id, getClass()
    });
  }
}
