/*
 * Exposes REST endpoints under /mobile/api/v1/people that change a profile: updating base data and
 * attributes from JSON, replacing the image with a multipart upload, and deleting the image. Each
 * handler takes the profile id from the path and an authorization context injected through
 * @AuthorizedContext. It passes both to PeopleService and hands the service's profile details to
 * Responses.okOrNotFound to build the reply. The controller keeps no state beyond the service
 * reference.
 */
package de.braretix.mobile.api.people.controller;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.mobile.api.common.JustMobileApiIdCustomEditors;
import de.braretix.mobile.api.common.utils.Responses;
import de.braretix.mobile.api.people.model.ProfileDetails;
import de.braretix.mobile.api.people.model.ProfileValidationException;
import de.braretix.mobile.api.people.model.UpdatedProfile;
import de.braretix.mobile.api.people.service.PeopleService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ProfileId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping("/mobile/api/v1/people")
@Tag(name = "People")
public class PeopleController extends JustMobileApiIdCustomEditors {
    private final PeopleService _peopleService;

    @Autowired
    public PeopleController(final PeopleService peopleService) {
        _peopleService = peopleService;
    }

    /**
     * Matches only PUT requests that declare a JSON content type, through both the headers and the
     * consumes conditions.
     */
    @PutMapping(path = "/{id}",
                headers = "content-type=application/json",
                consumes = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Updates base data and profile attributes.")
    @Nonnull
    public ResponseEntity<ProfileDetails> updateProfile(
            @PathVariable("id") final ProfileId profileId,
            @RequestBody final UpdatedProfile updatedProfile,
            @AuthorizedContext final AuthorizationContext authContext)
            throws ProfileValidationException, PermissionDeniedException {
        // The update runs first and the details are read back afterwards, so the reply shows the
        // profile as stored after the change rather than echoing the request body. If
        // updateProfile throws ProfileValidationException or PermissionDeniedException, the read
        // is skipped and the exception leaves the handler.
        _peopleService.updateProfile(profileId, updatedProfile, authContext);
        return Responses.okOrNotFound(_peopleService.getProfileDetails(profileId, authContext));
    }

    /**
     * Accepts any multipart content type and takes the file from the part named "image"; the reply
     * is JSON.
     */
    @PostMapping(value = "/{id}/image",
                headers = "content-type=multipart/*",
                produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Updates the user's profile image with the uploaded image.")
    @Nonnull
    public ResponseEntity<ProfileDetails> updateImage(
            @PathVariable("id") final ProfileId profileId,
            @RequestPart("image") final MultipartFile image,
            @AuthorizedContext final AuthorizationContext authCtx) {
        // Unlike updateProfile, this service call returns the resulting details itself, so no
        // separate read follows.
        return Responses.okOrNotFound(_peopleService.updateImage(profileId, image, authCtx));
    }

    /**
     * Shares its path with the upload endpoint, and only the HTTP method tells them apart; there
     * is no consumes condition because no body is expected.
     */
    @DeleteMapping(value = "/{id}/image",
                    produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "Deletes the user's profile image.")
    @Nonnull
    public ResponseEntity<ProfileDetails> deleteImage(
            @PathVariable("id") final ProfileId profileId,
            @AuthorizedContext final AuthorizationContext authCtx) {
        return Responses.okOrNotFound(_peopleService.deleteImage(profileId, authCtx));
    }
}
