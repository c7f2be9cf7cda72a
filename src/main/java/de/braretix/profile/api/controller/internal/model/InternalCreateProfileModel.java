/*
 * Deserializes the JSON body of the internal create-profile request through its @JsonCreator
 * constructor, and toRegistrationModel copies every field one-to-one onto a fresh
 * RegistrationModel.
 */
package de.braretix.profile.api.controller.internal.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.model.RegistrationModel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InternalCreateProfileModel {

  /**
   * Filled only by the constructor and never null-checked here, so a missing string or tenant
   * field reaches the RegistrationModel as null.
   */
  final String _firstName;
  final String _lastName;
  final String _email;
  final TenantId _tenantId;
  final String _password;
  final boolean _termsAccepted;
  final boolean _additionalTermsAccepted;

  @JsonCreator
  public InternalCreateProfileModel(
      @JsonProperty("firstName") final String firstName,
      @JsonProperty("lastName") final String lastName,
      @JsonProperty("email") final String email,
      @JsonProperty("tenantId") final TenantId tenantId,
      @JsonProperty("password") final String password,
      @JsonProperty(value = "termsAccepted", defaultValue = "false") final boolean termsAccepted,
      @JsonProperty(value = "additionalTermsAccepted", defaultValue = "false") final boolean additionalTermsAccepted) {
    _firstName = firstName;
    _lastName = lastName;
    _email = email;
    _tenantId = tenantId;
    _password = password;
    _termsAccepted = termsAccepted;
    _additionalTermsAccepted = additionalTermsAccepted;
  }

  public RegistrationModel toRegistrationModel() {
    // Builds a new RegistrationModel on each call, so repeated calls give separate objects and
    // this request model itself is never changed.
    var registrationModel = new RegistrationModel();
    registrationModel.setFirstname(_firstName);
    registrationModel.setLastname(_lastName);
    registrationModel.setEmail(_email);
    registrationModel.setPassword(_password);
    registrationModel.setTenantId(_tenantId);
    registrationModel.setTermsAccepted(_termsAccepted);
    registrationModel.setAdditionalTermsAccepted(_additionalTermsAccepted);
    return registrationModel;
  }

}
