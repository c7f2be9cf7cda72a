/*
 * Holds the fixed identity data of a logged-in user: the user id, an optional tenant, an optional
 * explicit locale with a fallback default, and the person-independent context. Permission requests
 * are passed on through the superclass. The locale is resolved from the explicit value, then the
 * current person's language, then the default. Asking for a tenant when none is set raises
 * NotLoggedInException.
 */
package de.braretix.onx.authorization.business.impl;

import com.ellebex.toro.common.shared.model.NotLoggedInException;

import de.braretix.onx.authorization.business.BasePersonIndependentAuthorizationContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DefaultAuthorizationContextWithUserId extends AbstractAuthorizationContextWithUserId {

   private final PersonId _userId;
   private final TenantId _tenantId;
   private final String _locale;
   private final String _defaultLocale;

   private final BasePersonIndependentAuthorizationContext _basePersonIndependentAuthorizationContext;

   DefaultAuthorizationContextWithUserId( final PersonId uid,
         @Nullable final TenantId tenantId, @Nullable final String locale, final String defaultLocale,
         final BasePersonIndependentAuthorizationContext basePersonIndependentAuthorizationContext, PermissionRequestConnector permissionRequestConnector ) {
      super( permissionRequestConnector );
      _userId = uid;
      _tenantId = tenantId;
      _locale = locale;
      _defaultLocale = defaultLocale;
      _basePersonIndependentAuthorizationContext = basePersonIndependentAuthorizationContext;
   }

   @Override
   public final String getLocale() {
      // Resolution order: the explicit locale, then the current person's language id, then the
      // default. For example, with no explicit locale and a person language of "de", the result is
      // "de". With no person, or a person without a language, the result is the default.
      if ( _locale != null ) {
         return _locale;
      }
      final DBPerson currentPerson = getCurrentPerson();
      if ( currentPerson != null ) {
         final String languageId = currentPerson.getLanguageId();
         if ( languageId != null ) {
            return languageId;
         }
      }
      return _defaultLocale;
   }

   @Override
   public final PersonId getUserId() {
      return _userId;
   }

   @Override
   public TenantId getTenantId() {

      // A missing tenant fails with NotLoggedInException, and the message names the user id.
      return getOptionalTenantId().orElseThrow(
            () -> new NotLoggedInException( String.format( "user %s is not logged in to a tenant", _userId ) ) );
   }

   @Override
   public Optional<TenantId> getOptionalTenantId() {
      // The tenant is nullable, so this is the null-tolerant form of getTenantId.
      return Optional.ofNullable( _tenantId );
   }

   @Override
   public BasePersonIndependentAuthorizationContext getPersonIndependentAuthorizationContext() {
      return _basePersonIndependentAuthorizationContext;
   }

   @Override
   public boolean isAuthenticatedUser() {
      // Contexts of this type carry a user id, so they report an authenticated user.
      return true;
   }

}
