/*
 * Top of the profile layout: a set of module types plus an ordered list of sections, built from
 * the business model in one direction only. The converter hands the module set over as it is and
 * converts each section through ProfileSection.FROM_BUSINESS_MODEL, which descends through blocks
 * and attributes.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.profile.model.ProfileModuleType;
import de.braretix.onx.util.shared.NullPermeableFunction;

public class ProfileAttributes
{

    public static final Function<de.braretix.onx.profile.model.ProfileAttributes, ProfileAttributes> FROM_BUSINESS_MODEL =
        new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttributes, ProfileAttributes>()
        {

            @Override
            protected ProfileAttributes applySafe(final de.braretix.onx.profile.model.ProfileAttributes pInput)
            {
                return new ProfileAttributes(pInput.getModules(), FluentIterable.from(pInput.getSections())
                    .transform(ProfileSection.FROM_BUSINESS_MODEL).toList());
            }
        };

    private final ImmutableSet<ProfileModuleType> _modules;

    private final ImmutableList<ProfileSection> _sections;

    /**
     * Both properties are declared required; modules is a set, so each module type appears at most
     * once, while sections keep their list order.
     */
    @JsonCreator
    public ProfileAttributes(@JsonProperty(value = "modules", required = true)
    final ImmutableSet<ProfileModuleType> pModules, @JsonProperty(value = "sections", required = true)
    final ImmutableList<ProfileSection> pSections)
    {
        _modules = pModules;
        _sections = pSections;
    }

    public ImmutableSet<ProfileModuleType> getModules()
    {
        return _modules;
    }

    public ImmutableList<ProfileSection> getSections()
    {
        return _sections;
    }
}
