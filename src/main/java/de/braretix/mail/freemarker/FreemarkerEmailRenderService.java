/*
 * Renders one e-mail by processing a FreeMarker template twice: first the plain template in text
 * mode, then its "_html" sibling in HTML mode. The constructor sets up one FreeMarker
 * configuration that is shared by every render; it registers the built-in directives and the
 * configured directives as shared variables. Each pass gets its own render context, which is
 * stored on the environment before processing so that directives can read the mode, charset and
 * time zone. Both contexts feed one attachment builder, so attachments added during either pass
 * end up in the single RenderedEmail.
 */
package de.braretix.mail.freemarker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableSet;

import de.braretix.mail.EmailAttachment;
import de.braretix.mail.EmailRenderService;
import de.braretix.mail.RenderedEmail;
import de.braretix.onx.common.shared.util.StringUtil;

import freemarker.core.ArithmeticEngine;
import freemarker.core.Environment;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;

/**
 * Functionality for rendering e-mails using freemarker templates.
 */
public class FreemarkerEmailRenderService implements EmailRenderService {

  private final Configuration _freemarkerConfiguration = new Configuration();

  private final FreemarkerEmailRenderServiceConfiguration _configuration;

  /**
   * Instantiates.
   *
   * @param configuration the configuration
   * @throws IOException when instantiation fails
   */
  public FreemarkerEmailRenderService(
      @Nonnull final FreemarkerEmailRenderServiceConfiguration configuration) throws IOException {
    _configuration = configuration;
    _freemarkerConfiguration.setTemplateLoader(configuration.getTemplateLoader());
    _freemarkerConfiguration.setTemplateUpdateDelay(configuration.getTemplateUpdateDelaySeconds());

    _freemarkerConfiguration.setSharedVariable(FreemarkerImageDirective.NAME,
        FreemarkerImageDirective.INSTANCE);
    _freemarkerConfiguration.setSharedVariable("date",
        FreemarkerDateFormatDirective.INSTANCE);
    _freemarkerConfiguration.setSharedVariable("escape",
        FreemarkerEscapeDirective.INSTANCE);
    _freemarkerConfiguration.setSharedVariable(FreemarkerLinkDirective.NAME,
        FreemarkerLinkDirective.INSTANCE);

    // Numeric arithmetic in templates uses FreeMarker's conservative engine rather than the
    // default one.
    _freemarkerConfiguration.setArithmeticEngine(ArithmeticEngine.CONSERVATIVE_ENGINE);

    // Configured directives are registered after the built-ins, so a key such as "image", "date",
    // "escape" or "a" replaces the built-in directive of that name.
    for (Map.Entry<String, ? extends TemplateDirectiveModel> directiveEntry : configuration
        .getDirectives().entrySet()) {
      _freemarkerConfiguration.setSharedVariable(directiveEntry.getKey(),
          directiveEntry.getValue());
    }
  }

  @Override
  public RenderedEmail renderEmail(final String templatePath, final Object referenceData,
      final Locale locale, final DateTimeZone timeZone, final Charset charset,
      final Iterable<? extends EmailAttachment> attachments)
          throws EmailRenderException {
    try {
      // Both contexts share this builder, and its ImmutableSet keeps equal attachments only once.
      ImmutableSet.Builder<EmailAttachment> att = ImmutableSet.builder();
      if (attachments != null) {
        att.addAll(attachments);
      }

      IMailTemplateRenderContext textContext =
          new MailTemplateRenderContext(FreemarkerRenderMode.TEXT, _configuration.getEmbedImage(),
              timeZone, charset, att);
      String textBody = sanitiseText(
          loadAndRenderTemplate(locale, textContext, templatePath, referenceData));

      // For example, "mail/welcome.ftl" becomes "mail/welcome_html.ftl", and "welcome" becomes
      // "welcome_html".
      String htmlFileName = getHtmlTemplatePath(templatePath);

      IMailTemplateRenderContext htmlContext =
          new MailTemplateRenderContext(FreemarkerRenderMode.HTML, _configuration.getEmbedImage(),
              timeZone, charset, att);
      String htmlBody = sanitiseHtml(
          loadAndRenderTemplate(locale, htmlContext, htmlFileName, referenceData));

      return new RenderedEmail(textBody, htmlBody, att.build(), charset, templatePath);
    } catch (RuntimeException e) {
      // This also wraps the IllegalStateException from sanitiseHtml and any failure while reading
      // the context from the environment.
      throw new EmailRenderException(e);
    } catch (IOException e) {
      throw new EmailRenderException(e);
    } catch (TemplateException e) {
      throw new EmailRenderException(e);
    }
  }

  /**
   * Get the html template name based on the normal template name (i.e. adds "_html").
   *
   * @param templatePath the name of the normal template
   * @return the name of the html template
   */
  @VisibleForTesting
  @Nonnull
  static String getHtmlTemplatePath(@Nonnull final String templatePath) {
    int lastDot = templatePath.lastIndexOf('.');
    if (lastDot < 0) {
      return templatePath + "_html";
    } else {
      return templatePath.substring(0, lastDot) + "_html" + templatePath.substring(lastDot);
    }
  }

  @Nonnull
  private String loadAndRenderTemplate(@Nonnull final Locale locale,
      @Nonnull final IMailTemplateRenderContext context, @Nonnull final String templatePath,
      @Nonnull final Object referenceData) throws IOException, TemplateException {
    // Template files are always decoded as UTF-8; the mail charset only affects text escaping and
    // the RenderedEmail.
    Template template =
        _freemarkerConfiguration.getTemplate(templatePath, locale, Charsets.UTF_8.name());
    template.setLocale(locale);
    StringWriter writer = new StringWriter();
    Environment environment = template.createProcessingEnvironment(referenceData, writer);
    // The context must be set before process(), because directives that call
    // FreemarkerDirectiveUtils.getContext fail without it.
    FreemarkerDirectiveUtils.setContext(environment, context);
    environment.process();
    return writer.toString();
  }

  /**
   * Checks the html and returns a squeezed version (script tags not allowed).
   *
   * @param text the text to sanitise
   * @return the sanitised text
   */
  @Nonnull
  public static String sanitiseHtml(@Nonnull final String text) {
    // Any case-insensitive occurrence of "<script" aborts the whole render instead of being
    // stripped.
    if (StringUtils.containsIgnoreCase(text, "<script")) {
      throw new IllegalStateException("Script tag found in e-mail");
    }

    return StringUtil.squeezeHtml(text);
  }

  /**
   * Returns a sanitised version (trailing whitespace of each line removed, line breaks
   * normalised).
   *
   * @param text the text to sanitise
   * @return the sanitised text
   */
  @Nonnull
  public static String sanitiseText(@Nonnull final String text) {
    StringBuilder result = new StringBuilder(text.length());
    // "\r\n" is listed first so that CRLF counts as one break. String.split drops trailing empty
    // pieces, so "a \r\n\r\n" yields "a\n", and an empty input yields "\n".
    for (String line : text.split("\r\n|\n|\r")) {
      result.append(StringUtils.stripEnd(line, null)).append('\n');
    }
    return result.toString();
  }
}
