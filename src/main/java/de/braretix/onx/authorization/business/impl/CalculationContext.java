/*
 * Collects the values that a boolean-expression calculation needs and answers each lookup from
 * results already gathered or from the shared per-operation cache. When a value is not available
 * yet, it returns a placeholder expression that checks again each time it is evaluated. One
 * InterimResults exists per load-operation cache key. Within it, keys requested during a pass wait
 * in _keysToAdd, addKeys promotes them to _missing, and forgetKeys drops them. loadMissingValues
 * then fetches all missing keys in one batch per operation, so that re-evaluating the placeholders
 * can resolve them. The expected order is get or filter, then addKeys or forgetKeys, then
 * loadMissingValues, then evaluation again.
 */
package de.braretix.onx.authorization.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.common.business.configfile.boolexpr.AbstractUnresolvedBoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.boolexpr.EvalContext;
import de.braretix.onx.common.business.configfile.boolexpr.EvalException;
import de.braretix.onx.common.business.configfile.boolexpr.VarExpr;
import de.braretix.onx.common.shared.model.Authority;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
class CalculationContext {

   @FunctionalInterface
   interface CalculationCallback<V> {

      @Nonnull
      BoolExpr onFound( @Nonnull V object );

   }

   /**
    * Placeholder for a value which is not loaded yet. On evaluation it is looked up in the interim results again and
    * stays unresolved while the value is still missing.
    */
   private static final class UnresolvedBoolExpr<K, V> extends AbstractUnresolvedBoolExpr<VarExpr> {

      private final K _key;

      private final CalculationCallback<V> _callback;

      /**
       * The interim results this placeholder checks every time it is evaluated, so a later batch
       * load becomes visible to it.
       */
      private final InterimResults<K, V> _interimResults;

      private UnresolvedBoolExpr( @Nonnull final Authority authority,
            @Nonnull final InterimResults<K, V> interimResults, @Nonnull final K key,
            @Nonnull final CalculationCallback<V> callback ) {
         // Hands the base class a variable expression over the authority, together with the key,
         // the load operation's cache key and the callback.
         super( BoolExpr.var( authority ), key, interimResults._cache._load.getCacheKey(), callback );
         _interimResults = interimResults;
         _key = key;
         _callback = callback;
      }

      @Override
      public BoolExpr eval( final EvalContext context ) throws EvalException {
         // Passes this placeholder as the expression with a null authority. The result is the
         // callback's expression once the key has a result, and this same placeholder otherwise;
         // the key is also queued again in _keysToAdd.
         return _interimResults.get( this );
      }
   }

   @ParametersAreNonnullByDefault
   private static final class InterimResults<K, V> {

      /**
       * Values per key, either batch-loaded by loadMissingValues or copied from the shared cache
       * by get.
       */
      private final Map<K, V> _results = Maps.newHashMap();

      /**
       * Keys promoted by addKeys that wait for the next batch load.
       */
      private final Set<K> _missing = Sets.newHashSet();

      /**
       * Keys looked up but not found during the current pass; they reach _missing only through
       * addKeys.
       */
      private final Set<K> _keysToAdd = Sets.newHashSet();

      private final HasAuthorizationCache.AuthorizationContextCache<K, V> _cache;

      private InterimResults( final HasAuthorizationCache.AuthorizationContextCache<K, V> cache ) {
         _cache = cache;
      }

      private void loadMissingValues() {
         if ( !_missing.isEmpty() ) {
            // Loads every missing key in a single call to the shared cache and merges the answers
            // into the local results.
            _results.putAll( _cache.load( _missing ) );
         }
         // Cleared even when nothing was loaded, so the same keys are not fetched again in the
         // next round.
         _missing.clear();
      }

      @Nonnull
      private BoolExpr get( final UnresolvedBoolExpr<K, V> expr ) {
         return get( null, expr, expr._key, expr._callback );
      }


      @Nonnull
      private BoolExpr get( @Nullable final Authority authority, @Nullable final UnresolvedBoolExpr<K, V> expr,
            final K key, final CalculationCallback<V> callback ) {
         // Looks in the local results first, then peeks into the shared cache. Only if both miss
         // is the key recorded as pending.
         final V result = _results.get( key );
         if ( result != null ) {
            {
               return callback.onFound( result );
            }
         }
         final V cacheResult = _cache.peek( key );
         if ( cacheResult != null ) {
            // Copies the cached value into the local results so later lookups of the same key skip
            // the shared cache.
            _results.put( key, cacheResult );
            return callback.onFound( cacheResult );
         }
         _keysToAdd.add( key );
         // A non-null authority marks a first lookup, which creates a new placeholder. A non-null
         // expression marks a re-evaluation, which returns that same placeholder. The exception
         // fires only when both are null.
         if ( authority != null ) {
            return new UnresolvedBoolExpr<>( authority, this, key, callback );
         } else if ( expr != null ) {
            return expr;
         } else {
            throw new IllegalArgumentException( "One of the two first parameters needs to be not null!" );
         }
      }

      private void addKeys() {
         _missing.addAll( _keysToAdd );
         forgetKeys();
      }

      private void forgetKeys() {
         _keysToAdd.clear();
      }

   }

   /**
    * Keyed by LoadOperation.getCacheKey(), so operations with equal cache keys share one
    * InterimResults and are loaded in one batch.
    */
   private final Map<Object, InterimResults<?, ?>> _interimResults = Maps.newHashMap();

   private final HasAuthorizationCache _cacheHolder;

   CalculationContext( final HasAuthorizationCache cacheHolder ) {
      _cacheHolder = cacheHolder;
   }

   void loadMissingValues() {
      for ( final InterimResults<?, ?> interimResult : _interimResults.values() ) {
         interimResult.loadMissingValues();
      }
   }

   @Nonnull
   private <K, V> BoolExpr get( final Authority authority, final K key, final LoadOperation<K, V> load,
         final CalculationCallback<V> callback ) {
      return getInterimResults( load ).get( authority, null, key, callback );
   }

   @Nonnull
   <K, V> BoolExpr get( final Authority authority, final K key, final Function<Set<K>, Map<K, V>> load,
         final CalculationCallback<V> callback ) {
      // Wraps the load as optional. A present value goes through the callback, and an absent value
      // yields BoolExpr.FALSE without reaching the callback.
      return get( authority, key, LoadOperation.optional( load ), result -> result.transform( callback::onFound )
            .or( BoolExpr.FALSE ) );
   }

   @Nonnull
   <K> BoolExpr filter( final Authority authority, final K key, final Function<Set<K>, Set<? extends K>> load,
         final CalculationCallback<Boolean> calback ) {
      // Adapts a load that returns a subset of keys into a Boolean per key. For example, keys {a,
      // b} with a load result of {b} give {a=false, b=true}.
      return get( authority, key, new LoadOperation<K, Boolean>() {

         @Override
         public Map<K, Boolean> load( final Set<K> keys ) {
            final Set<? extends K> filtered = load.apply( keys );
            return Maps.asMap( keys, input -> filtered.contains( input ) );
         }

         @Override
         public Object getCacheKey() {
            // Combines "filter" with the load function's class, so filter calls whose functions
            // share a class also share interim results and cache.
            return ImmutableList.of( "filter", load.getClass() );
         }
      }, calback );
   }

   void addKeys() {
      for ( final InterimResults<?, ?> interimResults : _interimResults.values() ) {
         interimResults.addKeys();
      }
   }

   void forgetKeys() {
      for ( final InterimResults<?, ?> interimResults : _interimResults.values() ) {
         interimResults.forgetKeys();
      }
   }

   @SuppressWarnings( "unchecked" )
   @Nonnull
   private <K, V> InterimResults<K, V> getInterimResults( final LoadOperation<K, V> operation ) {
      // The unchecked cast holds only while every cache key is always used with the same key and
      // value types.
      final InterimResults<K, V> interimResults = (InterimResults<K, V>) _interimResults.get( operation
            .getCacheKey() );
      if ( interimResults != null ) {
         return interimResults;
      }
      // The first use of an operation takes its cache from the holder and registers the new
      // interim results under the operation's cache key.
      final InterimResults<K, V> newInterimResults = new InterimResults<>( _cacheHolder.getCache( operation ) );
      _interimResults.put( operation.getCacheKey(), newInterimResults );
      return newInterimResults;
   }

}
