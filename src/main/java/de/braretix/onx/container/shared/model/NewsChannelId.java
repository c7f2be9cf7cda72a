/*
 * A string-valued news channel id that extends StringId only and does not implement ItemId.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsChannelId extends StringId {
   public NewsChannelId(final String id) {
      super(id);
   }
}
