/*
 * Names the global design images. Each constant implements the abstract visit by calling its own
 * method on a GlobalDesignImagesVisitor, so code can branch per image without a switch.
 */
package de.braretix.onx.container.shared.model;

import java.util.Map;

import javax.annotation.Nonnull;

public enum GlobalDesignImage {

   NG_LOGIN_PAGE_LOGO {
      @Override
      public <T> T visit(final GlobalDesignImagesVisitor<T> visitor) {
         return visitor.visitNgLoginPageLogo();
      }

   },

   EMAIL_HEADER_LOGO {
      @Override
      public <T> T visit(final GlobalDesignImagesVisitor<T> visitor) {
         return visitor.visitEmailHeaderLogo();
      }

   };

   /**
    * Fixed lookup from constant name to constant. Unlike valueOf, an unknown name gives null from
    * get instead of an exception. Any new constant has to be added here by hand.
    */
   public static final Map<String, GlobalDesignImage> VALUE_OF_MAP = Map.of(
         NG_LOGIN_PAGE_LOGO.name(),
         NG_LOGIN_PAGE_LOGO,
         EMAIL_HEADER_LOGO.name(),
         EMAIL_HEADER_LOGO);

   public interface GlobalDesignImagesVisitor<T> {
      @Nonnull
      T visitEmailHeaderLogo();

      @Nonnull
      T visitNgLoginPageLogo();
   }

   @Nonnull
   public abstract <T> T visit(@Nonnull final GlobalDesignImagesVisitor<T> visitor);
}
