package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import java.util.Arrays;

/**
 * Equality, hash code and text of an immutable object, built from the values given to the
 * constructor.
 */
public abstract class AbstractImmutableEqualsObject {

   private final Object[] _equalsObjects;

   protected AbstractImmutableEqualsObject(final Object... equalsObjects) {
      _equalsObjects = equalsObjects;
   }

   @Override
   public boolean equals(final Object obj) {
      return this == obj || (obj != null && obj.getClass() == getClass()
            && Arrays.equals(_equalsObjects, ((AbstractImmutableEqualsObject) obj)._equalsObjects));
   }

   @Override
   public int hashCode() {
      return Arrays.hashCode(_equalsObjects);
   }

   @Override
   public String toString() {
      return MoreObjects.toStringHelper(this).addValue(Arrays.toString(_equalsObjects)).toString();
   }
}
