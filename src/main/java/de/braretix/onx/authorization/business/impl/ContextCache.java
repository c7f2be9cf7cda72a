/*
 * Memoizes one computed value in a Guava cache that is shared with other entries, with the entry
 * object itself acting as the key. An entry's identity is its method name plus its parameter
 * array, so two instances with equal name and parameters hit the same slot whatever their
 * subclass. load checks the cache first and calls loadValue only on a miss, then stores the
 * result.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.cache.Cache;

import java.util.Arrays;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.ObjectUtils;

abstract class ContextCache<T> {

   private final Object[] _params;

   private final String _method;

   private final Cache<ContextCache<?>, Object> _cache;

   protected ContextCache( @Nonnull final Cache<ContextCache<?>, Object> cache, @Nonnull final String method,
         @Nonnull final Object... params ) {
      _cache = cache;
      _method = method;
      _params = params;
   }

   @Nonnull
   protected abstract T loadValue();

   @Override
   public final boolean equals( final Object obj ) {
      // Equality ignores both the concrete subclass and the cache instance. Parameters are
      // compared element by element with Arrays.equals.
      return obj == this || obj != null && obj instanceof ContextCache
            && ObjectUtils.equals( _method, ( (ContextCache<?>) obj )._method ) && Arrays
               .equals( _params, ( (ContextCache<?>) obj )._params );
   }

   @Override
   public final int hashCode() {
      // Built from the same two parts as equals, so equal entries hash alike.
      return _method.hashCode() ^ Arrays.hashCode( _params );
   }

   @Nonnull
   @SuppressWarnings( "unchecked" )
   final T load() {
      final Object cachedResult = _cache.getIfPresent( this );
      // A null answer from getIfPresent means a miss; Guava caches hold no null values, which is
      // why loadValue must not return null.
      if ( cachedResult != null ) {
         return (T) cachedResult;
      }
      final T newResult = loadValue();
      _cache.put( this, newResult );
      return newResult;
   }

   @Override
   public String toString() {
      return "Cache " + _method + "(" + Arrays.toString( _params ) + ")";
   }

}
