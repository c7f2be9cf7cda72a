/*
 * A string-valued news post id built on StringId alone; it does not implement ItemId or carry an
 * item type.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsPostId extends StringId {
   private static final long serialVersionUID = 1L;

   public NewsPostId(final String id) {
      super(id);
   }
}
