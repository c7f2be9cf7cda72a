/*
 * Contract for registering new users and creating profiles, plus activation links, activation
 * requests, registration field info and email checks. Profile creation comes in three forms: with
 * an authorization check, without it, and without authorization or validation; only the first
 * returns the full Profile and may throw PermissionDeniedException, while the others return a
 * ProfileId.
 */
package de.braretix.onx.person.business;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.model.RegistrationFields;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.RegistrationResult;
import de.braretix.onx.profile.model.Profile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface RegistrationService {

  /**
   * lang may be null; invalid input is reported through RegistrationValidationException.
   */
  @Nonnull
  RegistrationResult register(RegistrationModel registrationModel, @Nullable String lang) throws RegistrationValidationException;

  /**
   * Builds the activation link string for the given person.
   */
  @Nonnull
  String generateActivationLink(DBPerson person);

  @Nonnull
  Profile createProfile(RegistrationModel registrationModel, @Nonnull final AuthorizationCheckContextWithUserId authorizationContext) throws RegistrationValidationException, PermissionDeniedException;

  ProfileId createProfileWithoutAuthCheck(RegistrationModel registrationModel) throws RegistrationValidationException;

  ProfileId createProfileWithoutAuthCheckOrValidation(RegistrationModel registrationModel) throws RegistrationValidationException;

  /**
   * email may be null here.
   */
  void requestActivation(@Nullable String email);

  /**
   * Returns info about the registration fields which can be filled.
   */
  @Nonnull
  RegistrationFields getRegistrationFields(@Nullable String tenantId);

  /**
   * @return true if email is registered
   */
  boolean isEmailRegistered(String email);
}
