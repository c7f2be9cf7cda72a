package de.braretix.mail.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateDateModel;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Freemarker directive {@code date}: formats the parameter {@code date} (a date or a millisecond
 * count) in the time zone of the mail and the locale of the template. The optional parameter
 * {@code pattern} is a Joda pattern, {@code style} a Joda style ("MS" by default).
 */
public final class FreemarkerDateFormatDirective extends SimpleFreemarkerDirective {

  /**
   * The instance of the date directive.
   */
  public static final FreemarkerDateFormatDirective INSTANCE = new FreemarkerDateFormatDirective();

  @Override
  protected String loadString(final Map<String, ?> params, final Environment env)
      throws TemplateException, IOException {
    final Object value = params.get("date");
    final Object date = value instanceof TemplateDateModel
        ? ((TemplateDateModel) value).getAsDate()
        : FreemarkerDirectiveUtils.getNullableValue(Object.class, "date", params, env);
    if (date == null) {
      return null;
    }
    final String pattern = FreemarkerDirectiveUtils.getNullableStringParameter("pattern", params, env);
    final String style = FreemarkerDirectiveUtils.getNullableStringParameter("style", params, env);
    final DateTimeFormatter formatter = pattern != null ? DateTimeFormat.forPattern(pattern)
        : DateTimeFormat.forStyle(style != null ? style : "MS");
    final long millis = date instanceof Date ? ((Date) date).getTime()
        : date instanceof DateTime ? ((DateTime) date).getMillis() : ((Number) date).longValue();
    return FreemarkerDirectiveUtils.escape(env, formatter.withLocale(env.getLocale())
        .withZone(FreemarkerDirectiveUtils.getContext(env).getTimeZone()).print(millis));
  }
}
