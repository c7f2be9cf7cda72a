package de.braretix.mail.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Map;

/**
 * Freemarker directive {@code escape}: writes the parameter {@code text} escaped for the render
 * mode (HTML or text).
 */
public final class FreemarkerEscapeDirective extends SimpleFreemarkerDirective {

  /**
   * The instance of the escape directive.
   */
  public static final FreemarkerEscapeDirective INSTANCE = new FreemarkerEscapeDirective();

  @Override
  protected String loadString(final Map<String, ?> params, final Environment env)
      throws TemplateException, IOException {
    final String text = FreemarkerDirectiveUtils.getNullableStringParameter("text", params, env);
    return text == null ? null : FreemarkerDirectiveUtils.escape(env, text);
  }
}
