package de.braretix.mail.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Freemarker directive to embed a link in the e-mail.
 */
public final class FreemarkerLinkDirective extends SimpleFreemarkerDirective {

  /**
   * The instance of the link directive.
   */
  public static final FreemarkerLinkDirective INSTANCE = new FreemarkerLinkDirective();

  /**
   * The name of the link directive.
   */
  public static final String NAME = "a";

  @Override
  protected String loadString(final Map<String, ?> params, final Environment env)
      throws TemplateException, IOException {
    final String text = FreemarkerDirectiveUtils.getNullableStringParameter("text", params, env);
    final String href = FreemarkerDirectiveUtils.getNullableStringParameter("href", params, env);
    final boolean noText = StringUtils.isBlank(text);
    // When both text and href are blank, nothing is written in either mode.
    if (StringUtils.isBlank(href) && noText) {
      return "";
    }
    FreemarkerRenderMode renderMode = FreemarkerDirectiveUtils.getRenderMode(env);
    return renderMode.accept(new FreemarkerRenderMode.FreemarkerRenderTypeVisitor<String>() {

      @Override
      public String visitText() {
        // Text mode with no label writes the URL in angle brackets after a space, as " <href>".
        // With a label, the href is dropped.
        if (noText) {
          return " <" + href + ">";
        } else {
          return text;
        }
      }

      @Override
      public String visitHtml() {
        return htmlLink(text, href);
      }
    });
  }

  @Nonnull
  private static String htmlLink(@Nullable final String text, @Nullable final String href) {
    // The label is inserted as given, without escaping. A blank label falls back to the escaped
    // href, and a blank href yields the label alone, with null becoming "".
    String finalText =
        StringUtils.isBlank(text) ? FreemarkerDirectiveUtils.escapeHtml(href) : text;
    if (StringUtils.isBlank(href)) {
      return StringUtils.defaultString(finalText);
    } else {
      return "<a href=\"" + FreemarkerDirectiveUtils.escapeHtml(href) + "\" target=\"_blank\">"
          + finalText + "</a>";
    }
  }

  /**
   * Return a html text with a link. The text will be escaped and the href wrapped into a link.
   *
   * @param text text to escape
   * @param href href to wrap
   * @return link text
   */
  @Nonnull
  public static String htmlLinkEscapeText(@Nullable final String text,
      @Nullable final String href) {
    // The label is escaped here first, because htmlLink inserts it without escaping.
    return htmlLink(FreemarkerDirectiveUtils.escapeHtml(StringUtils.defaultString(text)), href);
  }
}
