/*
 * Declares Spring beans by hand. One is a PersonValidatorImpl preloaded with a maximum length per
 * person field. The others are a PasswordCheck and two clocks in the system default zone, a
 * java.time.Clock under the bean name javaTimeClock and the de.braretix.common.clock.Clock.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.util.PasswordCheck;
import de.braretix.onx.person.shared.model.PersonFields;

import java.time.Clock;

import javax.annotation.Nonnull;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Spring wiring of the person beans that are not annotated: the validator with the maximum field
 * lengths (the column sizes of table person) and the clocks.
 */
@Configuration
public class PersonConfig {

   @Nonnull
   @Bean
   public PersonValidatorImpl personValidator() {
      final PersonValidatorImpl personValidator = new PersonValidatorImpl();
      // Keys are PersonFields ids and values are character limits. ImmutableMap's build() throws
      // on a duplicate key, so each field may appear only once.
      personValidator.setFieldLengthMap( ImmutableMap.<String, Integer> builder()
            .put( PersonFields.FIELD_ID_TITLE, 64 )
            .put( PersonFields.FIELD_ID_FIRSTNAME, 64 )
            .put( PersonFields.FIELD_ID_LASTNAME, 64 )
            .put( PersonFields.FIELD_ID_EMAIL, 255 )
            .put( PersonFields.FIELD_ID_NEW_EMAIL, 255 )
            .put( PersonFields.FIELD_ID_PASSWORD, 128 )
            .put( PersonFields.FIELD_ID_ADDITIONAL_TITLE, 64 )
            .build() );
      return personValidator;
   }

   @Nonnull
   @Bean
   public PasswordCheck passwordCheck() {
      return new PasswordCheck();
   }

   /**
    * The explicit name sets this java.time clock apart from the clock() bean below, which has
    * another type.
    */
   @Nonnull
   @Bean( name = "javaTimeClock" )
   public Clock javaTimeClock() {
      return Clock.systemDefaultZone();
   }

   /**
    * The type is fully qualified because the simple name Clock already refers to java.time.Clock
    * through the import.
    */
   @Nonnull
   @Bean
   public de.braretix.common.clock.Clock clock() {
      return de.braretix.common.clock.Clock.systemDefaultZone();
   }
}
