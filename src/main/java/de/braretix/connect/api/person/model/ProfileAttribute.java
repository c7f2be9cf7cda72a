/*
 * Represents one named, typed profile attribute with its list of string values, and converts it to
 * and from the business-model class of the same simple name in de.braretix.onx.profile.model. Each
 * converter constant builds a new object from the three getters of the other side, so a round trip
 * passes the same name, type and values through. The ProfileAttributeBlock converters call these
 * for each attribute of a block.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.util.shared.NullPermeableFunction;

public class ProfileAttribute
{

    /**
     * The business class is written fully qualified because its simple name is the same as this
     * class.
     */
    public static final Function<de.braretix.onx.profile.model.ProfileAttribute, ProfileAttribute> FROM_BUSINESS_MODEL =
        new NullPermeableFunction<de.braretix.onx.profile.model.ProfileAttribute, ProfileAttribute>()
        {

            @Override
            protected ProfileAttribute applySafe(final de.braretix.onx.profile.model.ProfileAttribute pInput)
            {
                return new ProfileAttribute(pInput.getName(), pInput.getType(), pInput.getValues());
            }
        };

    public static final Function<ProfileAttribute, de.braretix.onx.profile.model.ProfileAttribute> TO_BUSINESS_MODEL =
        new NullPermeableFunction<ProfileAttribute, de.braretix.onx.profile.model.ProfileAttribute>()
        {

            @Override
            protected de.braretix.onx.profile.model.ProfileAttribute applySafe(final ProfileAttribute pInput)
            {
                return new de.braretix.onx.profile.model.ProfileAttribute(pInput.getName(), pInput.getType(),
                    pInput.getValues());
            }
        };

    private final String _name;

    private final ProfileAttributeType _type;

    private final ImmutableList<String> _values;

    /**
     * All three JSON properties are declared required for Jackson; values is an ImmutableList, so
     * it holds no null entries.
     */
    @JsonCreator
    public ProfileAttribute(@JsonProperty(value = "name", required = true)
    final String pName, @JsonProperty(value = "type", required = true)
    final ProfileAttributeType pType, @JsonProperty(value = "values", required = true)
    final ImmutableList<String> pValues)
    {
        _name = pName;
        _type = pType;
        _values = pValues;
    }

    public String getName()
    {
        return _name;
    }

    public ProfileAttributeType getType()
    {
        return _type;
    }

    public ImmutableList<String> getValues()
    {
        return _values;
    }
}
