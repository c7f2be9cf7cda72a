/*
 * A REST controller under /profile/api/v1/attributes serves profile attribute configuration: the
 * general configuration (read and replace), its default translations, and the configuration
 * visible for one profile. Both read endpoints fetch a business-model configuration from
 * ProfileService and convert its sections with ProfileSectionConfiguration converters. They return
 * an API ProfileAttributesConfiguration enriched with hidden and modification-restricted person
 * fields from Settings. The update endpoint goes the other way, converting API sections back to
 * the business model before storing.
 */
package de.braretix.profile.api.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.profile.api.model.ProfileAttributesConfiguration;
import de.braretix.profile.api.model.ProfileSectionConfiguration;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * The business and API models share class names, so the business ones are written fully qualified
 * throughout.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/profile/api/v1/attributes")
@Tag(name = "Profile Attributes")
public class ProfileAttributesController {

    /**
     * All attribute configuration, roles and translations come from this service; this controller
     * only converts and combines.
     */
    private final ProfileService _profileService;
    /**
     * Source of the hidden and modification-restricted person field names attached to every
     * configuration response.
     */
    private final Settings _settings;

    @Autowired
    public ProfileAttributesController(final ProfileService profileService,
                                       final Settings settings) {
        _profileService = profileService;
        _settings = settings;
    }

    /**
     * Gets the general configuration of profile attributes.
     *
     * @param authContext the authentication and authorization context
     * @return the configuration of profile attributes
     */
    @Nonnull
    @RequestMapping(method = RequestMethod.GET, path = "/configuration", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "get the general profile attributes configuration")
    public ProfileAttributesConfiguration getConfiguration(@AuthorizedContext final AuthorizationContext authContext) {
        // The service receives the caller's context, so any access rules for the general
        // configuration are left to it.
        final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM = _profileService
                .getAttributesConfiguration(authContext);
        // Each business section maps one-to-one to an API section, in the same order.
        final ImmutableList<ProfileSectionConfiguration> sectionsBM = FluentIterable.from(configBM.getSections())
                .transform(ProfileSectionConfiguration.FROM_BUSINESS_MODEL)
                .toList();
        // The hidden fields are already an ImmutableSet and are passed on directly.
        final ImmutableSet<String> hiddenPersonFields = _settings.getHiddenPersonFields();

        // The restricted fields are copied into an ImmutableSet, which gives the response a fixed
        // set type and collapses duplicates.
        final ImmutableSet<String> restrictedPersonFields = ImmutableSet.copyOf(_settings.getModificationRestrictedPersonFields());

        // The editable-roles argument is null here; only getProfileConfiguration fills it for a
        // specific profile.
        return new ProfileAttributesConfiguration(
                configBM.getModules(),
                null,
                sectionsBM,
                hiddenPersonFields,
                restrictedPersonFields);
    }

    /**
     * Update the general configuration of profile attributes.
     *
     * @param configuration the new configuration
     * @param authContext   the authentication and authorization context
     * @return the new configuration
     */
    @Nonnull
    @RequestMapping(method = RequestMethod.PUT, path = "/configuration", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "updates the general profile attributes configuration")
    public ProfileAttributesConfiguration updateConfiguration(@RequestBody final ProfileAttributesConfiguration configuration,
                                                              @AuthorizedContext final AuthorizationContext authContext) {
        // Only modules and sections are taken from the request. Hidden fields, restricted fields
        // and editable roles in the body do not reach the service.
        final ImmutableList<de.braretix.onx.profile.model.ProfileSectionConfiguration> sectionsBM = FluentIterable.from(configuration.getSections())
                .transform(ProfileSectionConfiguration.TO_BUSINESS_MODEL).toList();
        final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM
                = new de.braretix.onx.profile.model.ProfileAttributesConfiguration(
                        configuration.getModules(),
                        sectionsBM);

        _profileService.setAttributesConfiguration(configBM, authContext);
        // The request body is returned as received, not re-read from the service after saving.
        return configuration;
    }

    /**
     * Gets the general translations of profile attributes.
     *
     * @return the translations of profile attributes
     */
    @Nonnull
    @RequestMapping(method = RequestMethod.GET, path = "/translation/default", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "get the translations of the configured profile attributes")
    public ImmutableMap<String, Object> getTranslation() {
        // This endpoint takes no authContext, and the service's map is returned unchanged.
        return _profileService.getProfileAttributesDefaultTranslations();
    }

    /**
     * Gets the configuration of visible profile attributes.
     *
     * @param profileId   the profile id whose visible attributes are requested
     * @param authContext the authentication and authorization context
     * @return the configuration of visible profile attributes
     */
    @Nonnull
    @RequestMapping(method = RequestMethod.GET, path = "/configuration/{profileId}", produces = APPLICATION_JSON_VALUE)
    @Operation(description = "get the visible profile attributes configuration for the current user")
    public ProfileAttributesConfiguration getProfileConfiguration(@PathVariable("profileId") final ProfileId profileId,
                                                                  @AuthorizedContext final AuthorizationContext authContext) {

        // The manager flag tests MANAGE on the caller's own tenant, not on the profile's tenant.
        // It is passed into every section conversion below.
        final Boolean isManager = authContext.may(authContext.getTenantId(), StaticPermissionAction.MANAGE);

        final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM = _profileService.getVisibleAttributesConfiguration(profileId, authContext);
        // Unlike the general endpoint, this converter also takes the manager flag, so section
        // output can differ for managers.
        final ImmutableList<ProfileSectionConfiguration> sectionsBM = FluentIterable.from(configBM.getSections())
                .transform(section -> ProfileSectionConfiguration.FROM_BUSINESS_MODEL_FOR_PROFILE.apply(section, isManager))
                .toList();
        // Roles the caller may edit on this profile are reduced to their names. toSet drops
        // duplicate names.
        final ImmutableSet<String> editableRoles = FluentIterable.from(_profileService.getEditableRolesForProfile(profileId, authContext))
                .transform(Role.TO_NAME)
                .toSet();
        // The same Settings-based hidden and restricted fields as in getConfiguration are
        // attached, whatever the profile.
        final ImmutableSet<String> hiddenPersonFields = _settings.getHiddenPersonFields();

        final ImmutableSet<String> restrictedPersonFields = ImmutableSet.copyOf(_settings.getModificationRestrictedPersonFields());

        return new ProfileAttributesConfiguration(
                configBM.getModules(),
                editableRoles,
                sectionsBM,
                hiddenPersonFields,
                restrictedPersonFields);
    }
}
