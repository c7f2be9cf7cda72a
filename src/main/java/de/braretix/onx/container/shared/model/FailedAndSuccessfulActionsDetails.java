/*
 * Extends the success and error result with a map of per-id details. The Builder inherits the
 * success and error builders and adds addDetails, which records an id as successfully processed
 * and stores its detail in the same call. build then hands all three built collections to the
 * constructor.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import javax.annotation.Nonnull;

/**
 * A {@link FailedAndSuccessfulActions} where extra details are attached to every processed object.
 *
 * @param <I> The ID type
 * @param <T> The detailed type
 */
public class FailedAndSuccessfulActionsDetails<I extends ItemId, T> extends FailedAndSuccessfulActions<I> {
   private static final long serialVersionUID = 1L;

   /**
    * When filled through addDetails, every key here is also in the success set.
    */
   private ImmutableMap<I, T> _details;

   @SuppressWarnings("DeprecatedIsStillUsed")
   @Deprecated
   public FailedAndSuccessfulActionsDetails() {
      // Deliberately empty
   }

   public FailedAndSuccessfulActionsDetails(@Nonnull final ImmutableMap<I, T> details, @Nonnull final ImmutableSet<I> successfullyProcessedObjects,
         @Nonnull final ImmutableSetMultimap<I, String> errorMessages) {
      super(successfullyProcessedObjects, errorMessages);
      _details = details;
   }

   @Nonnull
   public ImmutableMap<I, T> getDetails() {
      return _details;
   }

   @Nonnull
   public static <I extends ItemId, T> Builder<I, T> getBuilder() {
      return new Builder<>();
   }

   @Override
   public String toString() {
      // Appends a second toStringHelper output after the parent's, so the text shows the success
      // and error fields followed by the details.
      return super.toString().concat(
            MoreObjects.toStringHelper(this)
                  .add("details", _details)
                  .toString());
   }

   public static class Builder<I extends ItemId, T> extends FailedAndSuccessfulActions.Builder<I> {
      private final ImmutableMap.Builder<I, T> _detailsBuilder = ImmutableMap.builder();

      @Nonnull
      public Builder<I, T> addDetails(@Nonnull final I id, @Nonnull final T object) {
         addSuccessfullyProcessedObject(id);
         // ImmutableMap.Builder rejects duplicate keys when built. Calling addDetails twice with
         // the same id therefore makes build throw IllegalArgumentException, while the success set
         // simply keeps one copy of the id.
         _detailsBuilder.put(id, object);
         return this;
      }

      @Nonnull
      @Override
      public FailedAndSuccessfulActionsDetails<I, T> build() {
         return new FailedAndSuccessfulActionsDetails<>(
               _detailsBuilder.build(),
               _successfullyProcessedObjectsBuilder.build(),
               _errorMessagesBuilder.build());
      }
   }
}
