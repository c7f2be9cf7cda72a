/*
 * Binds the generic long-id iBATIS handler base to JucoVersionId by passing that class to its
 * constructor, adding no behaviour of its own.
 */
package de.braretix.onx.server.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.server.model.JucoVersionId;

/**
 * Stores a {@link JucoVersionId} as its BIGINT id.
 */
public class JucoVersionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<JucoVersionId> {

  public JucoVersionIdTypeHandlerCallback() {
    super(JucoVersionId.class);
  }
}
