/*
 * Exposes one internal HTTP endpoint that creates a profile. Spring binds the JSON POST body to
 * InternalCreateProfileModel, which is copied into a RegistrationModel. The injected
 * RegistrationService's createProfileWithoutAuthCheck then returns the ProfileId, which is written
 * back as JSON.
 */
package de.braretix.profile.api.controller.internal;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.person.business.RegistrationService;
import de.braretix.onx.person.business.model.RegistrationModel;
import de.braretix.onx.person.business.model.RegistrationValidationException;
import de.braretix.profile.api.controller.internal.model.InternalCreateProfileModel;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/rest/internal/profile")
@Tag(name = "Profile - Internal")
public class InternalProfileController {

  /**
   * Set once through constructor injection; the controller holds no other state, so concurrent
   * requests share only this service instance.
   */
  private final RegistrationService _registrationService;

  @Autowired
  public InternalProfileController(final RegistrationService registrationService) {
    _registrationService = registrationService;
  }

  @Nonnull
  @RequestMapping(
      value = "/createprofile",
      method = RequestMethod.POST,
      produces = "application/json")
  @Operation(description = "Creates a new, activated profile (unless the email is already taken).")
  public ProfileId createNewProfile(@RequestBody final InternalCreateProfileModel profileModel) throws RegistrationValidationException {
    // The body model is converted first because the service accepts a RegistrationModel; a
    // RegistrationValidationException from the service propagates out of this method unchanged.
    RegistrationModel registrationModel = profileModel.toRegistrationModel();
    return _registrationService.createProfileWithoutAuthCheck(registrationModel);
  }

}
