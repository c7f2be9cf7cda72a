/*
 * Lets iBATIS convert a ProfileAttributeId to and from its long number, with the shared long-id
 * handler doing the conversion.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;

/**
 * Stores a ProfileAttributeId as its number.
 */
public class ProfileAttributeIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<ProfileAttributeId> {

  public ProfileAttributeIdTypeHandlerCallback() {
    // The class token tells the base handler which id type it handles.
    super(ProfileAttributeId.class);
  }
}
