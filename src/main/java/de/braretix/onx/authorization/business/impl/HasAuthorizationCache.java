/*
 * Provides one AuthorizationContextCache per load operation. Each one keeps a Guava cache of up to
 * 200 values by key and, when asked for a batch, loads only the keys it lacks. Keys are wrapped in
 * Guava Optional because Guava cache keys cannot be null, so a null key is cached as an absent
 * Optional. peek reads a single key without ever loading.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Optional;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.common.shared.util.Optionals;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

interface HasAuthorizationCache {

   @Nonnull
   <K, V> AuthorizationContextCache<K, V> getCache( @Nonnull LoadOperation<K, V> operation );

   final class AuthorizationContextCache<K, V> {

      final LoadOperation<K, V> _load;

      /**
       * Bounded per operation; evicted keys are simply loaded again by a later batch.
       */
      private final Cache<Optional<K>, V> _cache = CacheBuilder.newBuilder().maximumSize( 200 ).build();

      AuthorizationContextCache( @Nonnull final LoadOperation<K, V> load ) {
         _load = load;
      }

      @Nonnull
      Map<K, V> load( @Nonnull final Iterable<? extends K> keys ) {
         // Wraps each key, mapping null to an absent Optional, and collapses duplicates through
         // the set.
         final ImmutableSet<Optional<K>> optionalKeys =
               ImmutableSet.copyOf( Iterables.transform( keys, Optionals.fromNullableFunction() ) );
         final ImmutableMap<Optional<K>, V> exisiting = _cache.getAllPresent( optionalKeys );
         // Keys not already cached are the only ones passed to the load operation.
         final Sets.SetView<Optional<K>> missingOptional = Sets.difference( optionalKeys, exisiting.keySet() );
         final Set<K> missing = Sets.newHashSet( Iterables.transform( missingOptional, Optionals.orNullFunction() ) );
         final Map<? extends K, ? extends V> loaded = _load.load( missing );
         final HashMap<K, V> result = Maps.newHashMap();
         // Cached hits are unwrapped back to their plain keys, with absent becoming null.
         for ( final Map.Entry<Optional<K>, V> entry : exisiting.entrySet() ) {
            result.put( entry.getKey().orNull(), entry.getValue() );
         }
         for ( final K key : missing ) {
            final V value = loaded.get( key );
            // Each newly loaded value is stored under its wrapped key and also added to the
            // result, so later peek calls find it.
            _cache.put( Optional.fromNullable( key ), value );
            result.put( key, value );
         }
         return result;
      }

      @CheckForNull
      V peek( @Nullable final K key ) {
         return _cache.getIfPresent( Optional.fromNullable( key ) );
      }
   }
}
