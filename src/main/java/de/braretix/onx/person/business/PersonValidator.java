/*
 * Contract for validating persons, account settings, registration input, passwords and name
 * settings. Most checks report errors keyed by field name, either as a map of collections or as an
 * ImmutableListMultimap, so one field can carry several errors. getFieldLengths and
 * getRegistrationFields expose field length limits and the list of registration fields.
 */
package de.braretix.onx.person.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidationError;
import de.braretix.onx.common.shared.model.ValidationResult;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.DBAccountSettings;
import de.braretix.onx.person.shared.model.NameSettings;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

public interface PersonValidator {

  /**
   * Person, account and name checks all take both the new and the existing value.
   */
  Map<String, Collection<ValidationError>> validate(DBPerson newPerson, DBPerson existingPerson);

  @Nonnull
  ImmutableListMultimap<String, ValidationError> validate(final DBAccountSettings accountSettings, final DBAccountSettings existing);

  @Nonnull
  ImmutableListMultimap<String, ValidationError> validateStaticRegistrationFields(@Nonnull final RegistrationModel registrationModel);

  @Nonnull
  ImmutableListMultimap<String, ValidationError> validateEmailAndPasswordOnly(@Nonnull final RegistrationModel registrationModel);

  /**
   * Password checks return a list of ValidationResult rather than errors keyed by field.
   */
  List<ValidationResult> validatePassword(String password);

  @Nonnull
  Map<String, Collection<ValidationError>> validate(@Nonnull PersonId personId, @Nonnull NameSettings newNameSettings, @Nonnull NameSettings existingNameSettings);

  @Nonnull
  ImmutableMap<String, Integer> getFieldLengths();

  @Nonnull
  ImmutableList<String> getRegistrationFields();
}
