/*
 * Describes the signed-in person as a Person plus an optional tenant and a terms-of-use status,
 * and derives that status from domain settings and the stored person record. getStatus is called
 * before construction, and its result is passed in as the last constructor argument.
 */
package de.braretix.connect.api.person.model;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import org.jspecify.annotations.Nullable;

public class CurrentPerson extends Person
{

    public enum TermsAcceptanceStatus
    {
        ACCEPTED, NOT_ACCEPTED, REQUIRED_ACCEPTANCE;

        public static TermsAcceptanceStatus getStatus(final Settings pDomainSettings, final DBPerson pPerson)
        {
            // Boolean.TRUE.equals treats a null flag like false, so a person with no recorded
            // answer falls through to the domain rule. For example, a null flag with acceptance
            // required gives REQUIRED_ACCEPTANCE, and a false flag with acceptance not required
            // gives NOT_ACCEPTED.
            if (Boolean.TRUE.equals(pPerson.getTermsAccepted()))
            {
                return ACCEPTED;
            }
            return pDomainSettings.isTermsAcceptanceRequired() ? REQUIRED_ACCEPTANCE
                : NOT_ACCEPTED;
        }
    }

    private static final long serialVersionUID = 1L;

    private final TermsAcceptanceStatus _termsAcceptanceStatus;

    private final @Nullable TenantId _tenantId;

    public CurrentPerson(final ProfileId pPersonId, final @Nullable TenantId pTenantId, final String pName,
        final @Nullable String pFirstname, final @Nullable String pLastname, final @Nullable String pImageUrl,
        final @Nullable String pImageUrlPattern, final @Nullable String pLanguage,
        final @Nullable ImmutableList<String> pActiveComponentTypes, final boolean pIsVisible,
        final @Nullable Boolean pIsActivated, final @Nullable Boolean pIsBlocked, final boolean pIsDeleted,
        final TermsAcceptanceStatus pTermsAcceptanceStatus)
    {
        // Every argument except tenant and terms status goes to Person unchanged and in the same
        // order.
        super(pPersonId, pName, pFirstname, pLastname, pImageUrl, pImageUrlPattern, pLanguage, pActiveComponentTypes,
            pIsVisible, pIsActivated, pIsBlocked, pIsDeleted);
        _tenantId = pTenantId;
        _termsAcceptanceStatus = pTermsAcceptanceStatus;
    }

    public TermsAcceptanceStatus getTermsAcceptanceStatus()
    {
        return _termsAcceptanceStatus;
    }

    public @Nullable TenantId getTenantId()
    {
        return _tenantId;
    }
}
