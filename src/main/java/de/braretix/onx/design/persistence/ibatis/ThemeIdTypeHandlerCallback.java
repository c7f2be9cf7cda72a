package de.braretix.onx.design.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.design.shared.model.ThemeId;

/**
 * Stores a {@link ThemeId} as its BIGINT id.
 */
public class ThemeIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<ThemeId> {

  public ThemeIdTypeHandlerCallback() {
    super(ThemeId.class);
  }
}
