package de.braretix.mail.freemarker;

import freemarker.template.TemplateException;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * The mode used to render the freemarker templates.
 * Your formatting and escaping depends on the render mode.
 */
public enum FreemarkerRenderMode {
  /**
   * Text mails.
   */
  TEXT {
    // Each constant dispatches to its own visitor method, so adding a mode means adding a visitor
    // method too.
    @Override
    public <T, E1 extends Exception, E2 extends Exception> T accept(
        @Nonnull final BaseFreemarkerRenderTypeVisitor<T, E1, E2> visitor)
          throws E1, E2 {
      return visitor.visitText();
    }
  },

  /**
   * HTML e-mail.
   */
  HTML {
    @Override
    public <T, E1 extends Exception, E2 extends Exception> T accept(
        @Nonnull final BaseFreemarkerRenderTypeVisitor<T, E1, E2> visitor)
          throws E1, E2 {
      return visitor.visitHtml();
    }
  },
  /**
   * This semicolon ends the constant list so the abstract accept method can follow.
   */
  ;

  /**
   * Uses the visitor pattern to dispatch the render mode.
   * @param <T> the return type
   * @param <E1> exception 1 type
   * @param <E2> exception 2 type
   * @param visitor the visitor
   * @return the result of the visitor
   * @throws E1 exception 1
   * @throws E2 exception 2
   */
  @Nonnull
  public abstract <T, E1 extends Exception, E2 extends Exception> T accept(
      @Nonnull BaseFreemarkerRenderTypeVisitor<T, E1, E2> visitor) throws E1, E2;

  /**
   * The base interface keeps the two exception types generic so accept can rethrow them. Callers
   * implement FreemarkerRenderTypeVisitor, which fixes them to TemplateException and IOException.
   */
  private interface BaseFreemarkerRenderTypeVisitor<T, E1 extends Exception, E2 extends Exception> {

    /**
     * Visit text mode.
     * @return the value
     * @throws E1 exception 1
     * @throws E2 exception 2
     */
    @Nonnull
    T visitText() throws E1, E2;

    /**
     * Visit html mode.
     * @return the value
     * @throws E1 exception 1
     * @throws E2 exception 2
     */
    @Nonnull
    T visitHtml() throws E1, E2;
  }

  /**
   * Visitor for different types. Allows TemplateException and IOException to be thrown.
   * @param <T> type to return
   */
  public interface FreemarkerRenderTypeVisitor<T>
      extends BaseFreemarkerRenderTypeVisitor<T, TemplateException, IOException> {
    // All methods are defined in the base class
  }
}
