package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * When handling something records or other entities a Action can fail or be successful.
 * If an action failed for an entity there can be error messages set.
 * If an action was successful for an entity it should be added to the successfullyProcessedObjects
 * partially.
 *
 * There can be multiple entities given that are processed.
 *
 * This class enables constructing a generic result of such an action.
 *
 * @param <T> the type of the entities to process
 */
public class FailedAndSuccessfulActions<T extends ItemId> implements Serializable {
   private static final long serialVersionUID = 1L;

   private ImmutableSet<T> _successfullyProcessedObjects;

   private ImmutableSetMultimap<T, String> _errorMessages;

   /**
    * Leaves both collections null, so the getters return null on an instance built this way.
    */
   @SuppressWarnings("DeprecatedIsStillUsed")
   @Deprecated
   public FailedAndSuccessfulActions() {
      // Deliberately empty
   }

   protected FailedAndSuccessfulActions(@Nonnull final ImmutableSet<T> successfullyProcessedObjects, @Nonnull final ImmutableSetMultimap<T, String> errorMessages) {
      _successfullyProcessedObjects = successfullyProcessedObjects;
      _errorMessages = errorMessages;
   }

   /**
    * Returns a set of the objects that were processed successfully.
    *
    * @return the set of successfully processed objects
    */
   @Nonnull
   public ImmutableSet<T> getSuccessfullyProcessedObjects() {
      return _successfullyProcessedObjects;
   }

   /**
    * Returns a map where every processed object maps to a set of error messages.
    * If there are no errors for an object it is not in this map.
    *
    * @return the map of failed objects to error messages
    */
   @Nonnull
   public ImmutableMultimap<T, String> getErrorMessages() {
      return _errorMessages;
   }

   @Nonnull
   public static <T extends ItemId> Builder<T> builder() {
      return new Builder<>();
   }

   @Override
   public String toString() {
      return MoreObjects.toStringHelper(this)
            .add("successfullyProcessedObjects", _successfullyProcessedObjects)
            .add("errorMessages", _errorMessages)
            .toString();
   }

   /**
    * The set builder collapses duplicate ids, and the multimap builder collapses duplicate (id,
    * message) pairs. An id may be both successful and have errors, because nothing keeps the two
    * apart.
    */
   public static class Builder<T extends ItemId> {
      /**
       * Protected so that subclass builders can build these in their own build().
       */
      protected final ImmutableSet.Builder<T> _successfullyProcessedObjectsBuilder = ImmutableSet.builder();

      protected final ImmutableSetMultimap.Builder<T, String> _errorMessagesBuilder = ImmutableSetMultimap.builder();

      @Nonnull
      public Builder<T> add(@Nonnull final FailedAndSuccessfulActions<? extends T> actions) {
         // Merges another result into this one, with duplicates collapsing as above.
         _successfullyProcessedObjectsBuilder.addAll(actions.getSuccessfullyProcessedObjects());
         _errorMessagesBuilder.putAll(actions.getErrorMessages());
         return this;
      }

      @Nonnull
      public Builder<T> addErrorMessages(@Nonnull final Iterable<? extends T> ids, @Nonnull final String message) {
         // Builds message→ids and inverts it, so every id gets the same message. Empty ids add
         // nothing.
         addErrorMessages(ImmutableMultimap.<String, T>builder().putAll(message, ids).build().inverse());
         return this;
      }

      @Nonnull
      public Builder<T> addErrorMessages(@Nonnull final Multimap<? extends T, String> messages) {

         _errorMessagesBuilder.putAll(messages);
         return this;

      }

      @Nonnull
      public Builder<T> addErrorMessage(@Nonnull final T id, @Nonnull final String message) {
         _errorMessagesBuilder.put(id, message);
         return this;
      }

      @Nonnull
      public Builder<T> addSuccessfullyProcessedObject(@Nonnull final T id) {
         _successfullyProcessedObjectsBuilder.add(id);
         return this;
      }

      @Nonnull
      public Builder<T> addSuccessfullyProcessedObjects(@Nonnull final Iterable<? extends T> ids) {
         _successfullyProcessedObjectsBuilder.addAll(ids);
         return this;
      }

      @Nonnull
      public FailedAndSuccessfulActions<T> build() {
         // Builds from the current contents. The builder stays usable, and a later build also
         // contains everything added earlier.
         return new FailedAndSuccessfulActions<>(_successfullyProcessedObjectsBuilder.build(), _errorMessagesBuilder.build());
      }
   }
}
