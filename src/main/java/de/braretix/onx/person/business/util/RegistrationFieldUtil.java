package de.braretix.onx.person.business.util;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.person.shared.model.PersonFields;

/**
 * The fields of the registration form that are person fields rather than profile attributes.
 */
public final class RegistrationFieldUtil {

  /**
   * Always asked for on registration (the required fields of the RegistrationModel).
   */
  public static final ImmutableSet<String> REQUIRED_STATIC_FIELDS = ImmutableSet.of(PersonFields.FIELD_ID_FIRSTNAME,
      PersonFields.FIELD_ID_LASTNAME, PersonFields.FIELD_ID_EMAIL, PersonFields.FIELD_ID_PASSWORD);

  /**
   * All fields of the RegistrationModel.
   */
  public static final ImmutableSet<String> ALL_STATIC_FIELDS = ImmutableSet.<String>builder()
      .addAll(REQUIRED_STATIC_FIELDS)
      .add(PersonFields.FIELD_ID_TITLE, PersonFields.FIELD_ID_ADDITIONAL_TITLE, PersonFields.FIELD_ID_BIRTHDAY,
          PersonFields.FIELD_ID_TERMS, PersonFields.FIELD_ID_ADDITIONAL_TERMS)
      .build();

  private RegistrationFieldUtil() {
  }
}
