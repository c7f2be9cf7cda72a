/*
 * An authorization context for a logged-in user that adds a per-instance, size-bounded cache for
 * memoized ContextCache entries. AuthorizationCache is an inner base class that binds each entry
 * to this context's own cache, so memoized values are shared only among entries created for the
 * same context instance. Identity, tenant, locale and the person-independent context are handled
 * by the superclass, and asAuthorizationContext returns the context itself.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

class DefaultAuthorizationContext extends DefaultAuthorizationContextWithUserId implements AuthorizationContext {

   /**
    * Subclasses are inner classes, so they can only be created through a context instance, whose
    * cache they then use.
    */
   private abstract class AuthorizationCache<T> extends ContextCache<T> {

      /**
       * Creates an authorization cache entry backed by the cache of this context.
       */
      AuthorizationCache( @Nonnull final String method, @Nonnull final Object... params ) {
         super( _cache, method, params );
      }
   }

   /**
    * Holds at most 100 entries; beyond that, Guava evicts older entries, and their values are
    * computed again on the next load.
    */
   private final Cache<ContextCache<?>, Object> _cache = CacheBuilder.newBuilder().maximumSize( 100 ).build();

   @ParametersAreNonnullByDefault
   DefaultAuthorizationContext( final PersonId uid, @Nullable final TenantId tenantId,
         @Nullable final String locale, final String defaultLocale,
         final PersonService personService, final BasePersonIndependentAuthorizationContext basePersonIndependentAuthorizationContext, PermissionRequestConnector permissionRequestConnector ) {
      super( uid, tenantId, locale, defaultLocale, basePersonIndependentAuthorizationContext, permissionRequestConnector );
   }

   /**
    * Returns the context itself and does not throw, since this context always has a user.
    */
   @Override
   public AuthorizationContext asAuthorizationContext() throws NotLoggedInException {
      return this;
   }

}
