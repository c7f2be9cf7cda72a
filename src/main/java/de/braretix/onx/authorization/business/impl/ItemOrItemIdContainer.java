/*
 * Wraps either a full item or only its id behind one type whose equality and hash depend only on
 * the id, so an item and its bare id count as the same element in sets and map keys. The Visitor
 * dispatches to the item or the id, depending on which form is held. The Guava functions turn
 * items or ids into containers and containers back into ids, passing null through unchanged.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import javax.annotation.Nonnull;

abstract class ItemOrItemIdContainer {

   /**
    * Null input yields null, so the function can be applied to collections that contain nulls.
    */
   public static final Function<Item<?>, ItemContainer> FROM_ITEM = new Function<Item<?>, ItemContainer>() {

      @Override
      public ItemContainer apply( final Item<?> input ) {
         return input != null ? new ItemContainer( input ) : null;
      }
   };

   public static final Function<ItemId, ItemIdContainer> FROM_ID = new Function<ItemId, ItemIdContainer>() {

      @Override
      public ItemIdContainer apply( final ItemId input ) {
         return input != null ? new ItemIdContainer( input ) : null;
      }
   };

   /**
    * Works on either kind of container, because the id is held by the shared base class.
    */
   public static final Function<ItemOrItemIdContainer, ItemId> TO_ID =
         new Function<ItemOrItemIdContainer, ItemId>() {

            @Override
            public ItemId apply( final ItemOrItemIdContainer input ) {
               return input != null ? input._id : null;
            }
         };

   private final ItemId _id;

   protected ItemOrItemIdContainer( @Nonnull final ItemId id ) {
      _id = id;
   }

   @Nonnull
   public final ItemId getId() {
      return _id;
   }

   @Nonnull
   public abstract <T> T accept( @Nonnull Visitor<T> visitor );

   @Override
   public final int hashCode() {
      return _id.hashCode();
   }

   @Override
   public final boolean equals( final Object obj ) {
      // Compares ids only, so an ItemContainer and an ItemIdContainer for the same id are equal.
      return this == obj || obj instanceof ItemOrItemIdContainer && _id.equals( ( (ItemOrItemIdContainer) obj )._id );
   }

   public interface Visitor<T> {

      @Nonnull
      T visit( @Nonnull Item<?> item );

      @Nonnull
      T visit( @Nonnull ItemId id );
   }

   public static class ItemContainer extends ItemOrItemIdContainer {

      private final Item<?> _item;

      public ItemContainer( @Nonnull final Item<?> item ) {
         // The id is read from the item once, at construction.
         super( item.getId() );
         _item = item;
      }

      @Override
      public <T> T accept( final ItemOrItemIdContainer.Visitor<T> visitor ) {
         return visitor.visit( _item );
      }
   }

   public static class ItemIdContainer extends ItemOrItemIdContainer {

      public ItemIdContainer( @Nonnull final ItemId id ) {
         super( id );
      }

      @Override
      public <T> T accept( final ItemOrItemIdContainer.Visitor<T> visitor ) {
         // Only the id is available here, so the visitor gets the id variant.
         return visitor.visit( getId() );
      }
   }

}
