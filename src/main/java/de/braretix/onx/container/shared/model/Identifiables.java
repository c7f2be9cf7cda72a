/*
 * Static helpers that pull ids out of Identifiable beans using Guava functions and predicates.
 * toId is the shared building block: it maps a null bean to a null id. idEquals composes equality
 * on top of toId, and the list and set conversions drop null ids after mapping.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Identifiables {

   @Nonnull
   public static <T> Function<Identifiable<? extends T>, T> toId() {
      return input -> getIdFromNullable(input);
   }

   @Nonnull
   public static <T> Predicate<Identifiable<? extends T>> idEquals(@Nullable final T otherId) {
      return Predicates.compose(Predicates.equalTo(otherId), Identifiables.<T>toId());
   }

   @CheckForNull
   public static <T> T getIdFromNullable(@Nullable final Identifiable<? extends T> bean) {
      return bean != null ? bean.getId() : null;
   }

   @Nonnull
   public static <T> Optional<T> optionalIdOf(@Nullable final Identifiable<? extends T> bean) {
      // Absent both for a null bean and for a bean whose id is null.
      return bean == null ? Optional.<T>absent() : Optional.fromNullable(bean.getId());
   }

   @Nonnull
   public static <T> ImmutableList<T> toIdList(@Nonnull final Iterable<? extends Identifiable<T>> items) {
      return toNonnullIdIterable(items).toList();
   }

   @Nonnull
   public static <T> ImmutableSet<T> toIdSet(@Nonnull final Iterable<? extends Identifiable<T>> items) {
      // toSet keeps ids in first-seen order and drops duplicates.
      return toNonnullIdIterable(items).toSet();
   }

   @Nonnull
   private static <T> FluentIterable<T> toNonnullIdIterable(@Nonnull final Iterable<? extends Identifiable<T>> items) {
      return FluentIterable.from(items).transform(Identifiables.<T>toId()).filter(Predicates.notNull());
   }

   public static <T> boolean isIdIn(final T id, final Iterable<? extends Identifiable<? extends T>> identifiables) {
      // Unlike the list and set conversions, nulls are not filtered out here, so a null id matches
      // a null bean or a bean whose id is null.
      return FluentIterable.from(identifiables).transform(Identifiables.<T>toId()).contains(id);
   }
}
