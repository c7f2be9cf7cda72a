/*
 * Defines the serializable, read-only view of a person used for short listings, covering names,
 * logo, language and the active, blocked, deleted and visibility flags. It is identified by a
 * PersonId.
 */
package de.braretix.onx.person.shared.model;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

public interface PersonTeaserModel extends Serializable, Identifiable<PersonId> {

    boolean isActive();

    String getLanguageId();

    boolean isVisible();

    String getLogo();

    String getFullName();

    String getShortName();

    boolean isBlocked();

    boolean isDeleted();

    String getLastname();

    String getFirstname();

    /**
     * Returns whether an invitation is pending.
     */
    boolean isInvitationPending();

}
