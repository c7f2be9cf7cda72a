/*
 * Static helpers that read and change the authentication held by SecurityContextHolder. The person
 * id comes from a JWT token's principal, or else from a JustConnectUser found as principal or
 * details; the tenant comes only from the custom JWT claims of a
 * JustConnectUserAuthenticationToken. Other helpers build a JustConnectUser from a DBPerson,
 * switch the tenant, and log a user in or out for tests.
 */
package de.braretix.onx.security;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;

import de.braretix.jwtfilter.JwtAuthenticationToken;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.model.JustConnectUserAuthenticationToken;

import java.util.Optional;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

@ParametersAreNonnullByDefault
public final class SecurityUtils {

    private SecurityUtils() {
        // hide utility class constructor
    }

    @CheckForNull
    public static Authentication getAuthenticationOrNull() {
        return SecurityContextHolder.getContext().getAuthentication();
    }

    @CheckForNull
    public static PersonId getUserIdOrNull(@Nullable final Authentication auth) {
        if (auth == null) {
            return null;
        }
        // JWT tokens are checked first; their principal is the JWT subject, which JwtServiceImpl
        // writes as the plain person id ("42"); the ProfileId form ("PROFILE,42") is read too.
        if (auth instanceof JwtAuthenticationToken token) {
            return PersonId.parse(token.getPrincipal());
        }
        // The principal is checked before the details; the stored profile id string is parsed and
        // converted to a PersonId.
        final Object principal = auth.getPrincipal();
        if (principal instanceof JustConnectUser) {
            return ProfileId.parseNonnull(((JustConnectUser) principal).getProfileId()).asPersonId();
        }
        final Object details = auth.getDetails();
        if (details instanceof JustConnectUser) {
            return ProfileId.parseNonnull(((JustConnectUser) details).getProfileId()).asPersonId();
        }

        // Any other kind of authentication counts as not logged in.
        return null;
    }

    @Nonnull
    public static Optional<TenantId> getTenantId() {
        final Authentication auth = getAuthenticationOrNull();
        if (auth == null) {
            return Optional.empty();
        }
        return parseTenantIdFromAuthentication(auth);
    }

    @Nonnull
    private static Optional<TenantId> parseTenantIdFromAuthentication(final Authentication auth) {
        if (auth instanceof JustConnectUserAuthenticationToken token) {
            // The "tenantId" claim is turned into a string and parsed; a missing claim yields an
            // empty Optional.
            return Optional.ofNullable(token.getCustomJwtClaims().get("tenantId"))
                    .map(Object::toString).map(TenantId::parse)
                    .orElse(Optional.empty());
        }
        return Optional.empty();
    }

    @CheckForNull
    public static JustConnectUser getJustConnectUser(@Nullable final Authentication auth) {
        if (auth == null) {
            return null;
        }
        final Object principal = auth.getPrincipal();
        if (principal instanceof JustConnectUser) {
            return (JustConnectUser) principal;
        }
        final Object details = auth.getDetails();
        if (details instanceof JustConnectUser) {
            return (JustConnectUser) details;
        }

        return null;
    }

    @Nonnull
    public static JustConnectUser getJustConnectUser(final DBPerson dbPerson) {
        //@formatter:off
        return new JustConnectUser(
                dbPerson.getId().asProfileId().asString(),
                dbPerson.getEmail(),
                Strings.nullToEmpty(dbPerson.getPasswordHash()),
                dbPerson.isActive(),
                !dbPerson.isBlocked(),
                !dbPerson.isDeleted(),
                dbPerson.isActive(),
                dbPerson.getTenantId() != null ? dbPerson.getTenantId().asString() : null);
        //@formatter:on
    }

    @CheckForNull
    public static PersonId getUserIdOrNull() {
        return getUserIdOrNull(getAuthenticationOrNull());
    }

    public static boolean isAuthenticatedUser() {
        // True only when getUserIdOrNull resolves an id, so an authentication of an unrecognized
        // type counts as not authenticated.
        return getUserIdOrNull() != null;
    }

    /**
     * Method used whenever a logged in user is expected. Raises an Exception if the user is not logged in.
     *
     * @return PersonId The nonnull user id
     * @throws NotLoggedInException If a user is not logged in
     */
    @Nonnull
    public static PersonId getNonnullUserId() throws NotLoggedInException {
        final PersonId userId = getUserIdOrNull();
        if (userId == null) {
            throw new NotLoggedInException();
        }

        return userId;
    }

    @Nonnull
    public static PersonId getUserId(final JustConnectUser justConnectUser) {
        return ProfileId.parseNonnull(justConnectUser.getProfileId()).asPersonId();
    }

    @VisibleForTesting
    public static void doManualLogin(final Authentication authentication) {
        SecurityContextHolder.getContext().setAuthentication(authentication);
    }

    public static void loginToTenant(final TenantId tenantId) {
        // Replaces the context's authentication with a JustConnectUserAuthenticationToken for the
        // tenant, only when the current authentication holds a JustConnectUser; else it stays.
        final SecurityContext context = SecurityContextHolder.getContext();
        final Authentication auth = context.getAuthentication();
        final JustConnectUser justConnectUser = getJustConnectUser(auth);
        if (justConnectUser != null) {
            // Changes the shared JustConnectUser object itself, so the previous authentication
            // object sees the new tenant as well.
            justConnectUser.setTenantId(tenantId.asString());
            context.setAuthentication(new JustConnectUserAuthenticationToken(justConnectUser));
        }
    }

    @VisibleForTesting
    public static void doManualLogin(@Nullable final DBPerson dbPerson) {
        if (dbPerson == null) {
            // A null person clears the whole context and acts as a logout.
            SecurityContextHolder.clearContext();
        } else {
            final JustConnectUser justConnectUser = getJustConnectUser(dbPerson);

            //make up the filters job
            final UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(
                    dbPerson.getEmail(), justConnectUser.getPassword(), justConnectUser.getAuthorities());

            token.setDetails(justConnectUser);
            doManualLogin(token);
        }
    }
}
