/*
 * Lists legacy role names as an enum that can create authorities. Each constant produces an
 * `Authority` whose name is the constant's name and whose parameter is null. The names therefore
 * stay valid only as long as the constants keep their spelling.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.Authority;
import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Deprecated
public enum DeprecatedRoleNames implements AuthorityCreator {
  ENTITY_MEMBER,
  ENTITY_MEMBER_OF_PARENT,

  ENTITY_ADMIN_OF_PARENT,
  ENTITY_HAS_REJECTED,
  ENTITY_HAS_SEND_JOINREQUEST,
  ENTITY_UNDECIDED,
  ENTITY_HAS_INVITATION,

  CO_ADMIN,

  ADMIN,
  ENTITY_ADMIN,
  SURVEY_PARTICIPANT,

  // Event status
  EVENT_HAS_NO_STATUS,
  EVENT_IS_ATTENDING,
  EVENT_IS_NOT_ATTENDING,
  EVENT_IS_MAYBE_ATTENDING,
  EVENT_IS_ON_WAITINGLIST,
  EVENT_IS_INVITED,
  EVENT_HAS_REJECTED_INVITATION,

  PERSON_HAS_INVITED,
  PERSON_HAS_INVITATION,
  PERSON_MEMBER_OF_SAME_ENTITY,

  ENTITY_VERSION_REVIEWER,
  UNSUBSCRIBER,
  ENTITY_CO_ADMIN,
  WORKSTREAM_MESSAGE_AUTHOR,

  WIKI_VERSION_AUTHOR,
  WIKI_BACKUP_AUTHOR,

  ENTITY_ASSIGNEE,

  ENTITY_WRITE;

  /**
   * {@inheritDoc}
   */
  @Override
  @Nonnull
  public String getName() {
    // Matches `name()`, so maps keyed by `getName()` resolve to the constant with that name.
    return name();
  }

  /**
   * For all roles without parameters.
   * {@inheritDoc}
   */
  @Nonnull
  @Override
  public Authority create(@Nullable final String param) {
    // The parameter is ignored and each call returns a new `Authority` object. For example,
    // `ADMIN.create("x")` yields `NameAndParam("ADMIN", null)`.
    return new Authority() {
      @Nonnull
      @Override
      public NameAndParam getNameAndParam() {
        return new NameAndParam(DeprecatedRoleNames.this.name(), null);
      }
    };
  }

}
