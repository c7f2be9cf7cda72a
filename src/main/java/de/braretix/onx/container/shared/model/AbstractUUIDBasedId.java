/*
 * Holds a UUID as an Id value. Equality and hash combine the exact runtime class with the UUID, so
 * two different subclasses holding the same UUID never compare equal.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.Id;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AbstractUUIDBasedId implements Id {
   private static final long serialVersionUID = 1L;

   private UUID _id;

   /**
    * Leaves the UUID null.
    */
   @Deprecated
   public AbstractUUIDBasedId() {
      // Deliberately empty
   }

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

   @SuppressWarnings("ObjectEquality")
   @Override
   public final boolean equals(final Object obj) {
      // Comparing getClass rather than using instanceof keeps equality symmetric across
      // subclasses, and making the method final stops subclasses from changing it.
      return this == obj
            || obj != null && getClass().equals(obj.getClass())
            && Objects.equal(_id, ((AbstractUUIDBasedId) obj)._id);
   }

   @Override
   public final int hashCode() {
      return Objects.hashCode(_id, getClass());
   }
}
