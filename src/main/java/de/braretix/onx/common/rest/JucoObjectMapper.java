/*
 * Jackson ObjectMapper set up for the REST payloads. Every constructor runs init, which registers
 * the Guava, Joda and java.time modules and a naming strategy that strips one leading underscore
 * from property names. init also registers a module of custom serializers and deserializers for
 * the id types, AppId, StringLiteral and ProfileRole map keys. Reading ignores unknown JSON
 * properties instead of failing.
 */
package de.braretix.onx.common.rest;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.deser.DefaultDeserializationContext;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.datatype.guava.GuavaModule;
import com.fasterxml.jackson.datatype.joda.JodaModule;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.authorization.business.ProfileRole;
import de.braretix.onx.common.server.model.IdType;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.notifications.shared.model.NotificationId;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class JucoObjectMapper extends ObjectMapper {

    private static final long serialVersionUID = -1561373094221549395L;

    /**
     * Every constructor first calls the matching ObjectMapper constructor and then init, so the
     * configuration is applied on top of the inherited settings.
     */
    public JucoObjectMapper() {
        super();
        init();
    }

    public JucoObjectMapper(@Nullable JsonFactory jf) {
        super(jf);
        init();
    }

    protected JucoObjectMapper(ObjectMapper src) {
        super(src);
        init();
    }

    public JucoObjectMapper(@Nullable JsonFactory jf, @Nullable DefaultSerializerProvider sp, @Nullable DefaultDeserializationContext dc) {
        super(jf, sp, dc);
        init();
    }

    private void init() {
        registerModule(new GuavaModule());
        registerModule(new JodaModule());
        registerModule(new JavaTimeModule());

        // A property taken from a member such as _value appears in JSON as value.
        setPropertyNamingStrategy(new UnderscorePrefixNamingStrategy());

        final SimpleModule customModule = new SimpleModule();

        // prefix / id marshalling
        customModule.addSerializer(new ItemIdSerializer());
        customModule.addSerializer(new StringLiteralSerializer());

        // GlobalId, ItemId, ProfileId and TenantId all use the same parse-based deserializer, with
        // each instance bound to its own class.
        addDeserializerForIdType(customModule, GlobalId.class);
        addDeserializerForIdType(customModule, ItemId.class);
        addDeserializerForIdType(customModule, ProfileId.class);
        addDeserializerForIdType(customModule, TenantId.class);

        // These ids are written as strings prefixed by their IdType, so each kind needs its own
        // serializer instance carrying its type.
        customModule.addSerializer(new LongIdSerializer<NotificationId>(NotificationId.class, IdType.NOTIFICATION_ID));
        customModule.addDeserializer(NotificationId.class, new NotificationIdDeserializer());

        customModule.addSerializer(new LongIdSerializer<PersonId>(PersonId.class, IdType.PERSON_ID));
        customModule.addDeserializer(PersonId.class, new PersonIdDeserializer());

        // ThemeId is given only a serializer; this module registers no deserializer for it.
        customModule.addSerializer(new LongIdSerializer<ThemeId>(ThemeId.class, IdType.THEME_ID));

        customModule.addSerializer(new AppIdSerializer());
        customModule.addDeserializer(AppId.class, new AppIdDeserializer());

        // Used when ProfileRole is a map key, where Jackson calls key serializers and key
        // deserializers instead of the value ones.
        customModule.addKeyDeserializer(ProfileRole.class, new ProfileRoleKeyDeserializer());
        customModule.addKeySerializer(ProfileRole.class, new ProfileRoleKeySerializer());

        registerModule(customModule);
        // A payload may carry fields with no matching property without the read failing.
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * The shared type parameter ties the class key to the deserializer built for that same class.
     */
    private <T extends ItemId> void addDeserializerForIdType(final SimpleModule module, final Class<T> type) {
        module.addDeserializer(type, ItemIdDeserializer.create(type));
    }

    /**
     * Strips exactly one leading underscore: "_name" becomes "name", "__name" becomes "_name", and
     * "name" stays unchanged.
     */
    private static final class UnderscorePrefixNamingStrategy extends PropertyNamingStrategies.NamingBase {

        private static final long serialVersionUID = 1L;

        public String translate(final String propertyName) {
            if (propertyName.startsWith("_")) {
                return propertyName.substring(1);
            } else {
                return propertyName;
            }
        }
    }
}
