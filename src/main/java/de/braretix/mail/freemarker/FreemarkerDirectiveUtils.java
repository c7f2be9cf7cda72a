package de.braretix.mail.freemarker;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.primitives.Primitives;

import de.braretix.onx.common.shared.server.util.HTMLEscaper;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import freemarker.core.Environment;
import freemarker.ext.beans.BeanModel;
import freemarker.template.TemplateBooleanModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateNumberModel;
import freemarker.template.TemplateScalarModel;
import freemarker.template.TemplateSequenceModel;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility methods for freemarker directives.
 */
public final class FreemarkerDirectiveUtils {

  /**
   * The marker goes on both sides of the index, so placeholder 1 ("pLaTzHaLtEr1pLaTzHaLtEr") never
   * matches inside placeholder 10 ("pLaTzHaLtEr10pLaTzHaLtEr").
   */
  private static final String PLACEHOLDER = "pLaTzHaLtEr";

  /**
   * Holds one replacement map per charset. Each is built on first use, shared across threads and
   * never removed, so the cache grows only with the number of distinct charsets.
   */
  private static final ConcurrentMap<Charset, Map<String, String>> REPLACEMENT_MAPS =
      Maps.newConcurrentMap();

  /**
   * Get a mandatory value.
   *
   * @param clz the expected class (the value is assumed to be castable to this).
   * @param name the name of the parameter.
   * @param params the map with all parameters.
   * @param env the template environment.
   * @param <T> the expected type.
   * @return the value.
   * @throws TemplateException if it has the wrong type or is missing.
   */
  @Nonnull
  public static <T> T getValue(@Nonnull final Class<T> clz, @Nonnull final String name,
      @Nonnull final Map<String, ?> params, @Nonnull final Environment env)
      throws TemplateException {
    // An absent key and a value that resolves to null both raise the "not defined" error.
    T result = getNullableValue(clz, name, params, env);
    if (result == null) {
      throw new TemplateException("Paramater \"" + name + "\" is not defined", env);
    }
    return result;
  }

  /**
   * Get a possibly missing value.
   *
   * @param clz the expected class (the value is assumed to be castable to this).
   * @param name the name of the parameter.
   * @param params the map with all parameters.
   * @param env the template environment.
   * @param <T> the expected type.
   * @return the value or {@code null} if it is not defined.
   * @throws TemplateException if it has the wrong type.
   */
  @CheckForNull
  public static <T> T getNullableValue(@Nonnull final Class<T> clz, @Nonnull final String name,
      @Nonnull final Map<String, ?> params, @Nonnull final Environment env)
      throws TemplateException {
    return getNullableValueRecursive(clz, name, params.get(name), env);
  }

  /**
   * Get a possibly missing recursive value.
   *
   * @param clz the expected class (the value is assumed to be castable to this).
   * @param name the name of the parameter (used for error messages).
   * @param o the value.
   * @param env the template environment.
   * @param <T> the expected type.
   * @return the value or {@code null} if it is not defined.
   * @throws TemplateException if it has the wrong type.
   */
  @CheckForNull
  public static <T> T getNullableValueRecursive(@Nonnull final Class<T> clz,
      @Nonnull final String name, @Nonnull final Object o, @Nonnull final Environment env)
      throws TemplateModelException, TemplateException {
    // BeanModel is checked first, so wrapped Java objects are unwrapped to clz before the
    // template-model checks. For sequences, arrays are filled element by element through this same
    // method.
    if (o == null) {
      return null;
    } else if (o instanceof BeanModel) {
      return (T) ((BeanModel) o).getAdaptedObject(clz);
    } else if (o instanceof TemplateBooleanModel && clz.isAssignableFrom(Boolean.class)) {
      return (T) ((Boolean) ((TemplateBooleanModel) o).getAsBoolean());
    } else if (o instanceof TemplateScalarModel && clz.isAssignableFrom(String.class)) {
      return (T) ((TemplateScalarModel) o).getAsString();
    } else if (o instanceof TemplateNumberModel
        && Primitives.wrap(clz).isInstance(((TemplateNumberModel) o).getAsNumber())) {
      return (T) ((TemplateNumberModel) o).getAsNumber();
    } else if (o instanceof TemplateSequenceModel && clz.isArray()) {
      TemplateSequenceModel seq = ((TemplateSequenceModel) o);
      // The array has the component type of clz and the length of the sequence. Element errors are
      // named like "ids[2]" so the bad entry can be found.
      T result = (T) Array.newInstance(clz.getComponentType(), seq.size());
      for (int i = 0; i < seq.size(); i++) {
        Array.set(result, i, getNullableValueRecursive(clz.getComponentType(), name + '[' + i + ']',
            seq.get(i), env));
      }
      return result;
    } else if (clz.isInstance(o)) {
      return clz.cast(o);
    } else {
      throw new TemplateException("Paramater \"" + name + "\" has wrong type, expected " + clz
          + " but was " + o.getClass(), env);
    }
  }

  /**
   * Get a string parameter with default.
   *
   * @param name the parameter name
   * @param params the map with all parameters
   * @param defaultValue the default value if the parameter is missing.
   * @param env the environment
   * @return the parameter
   */
  @Nonnull
  @ParametersAreNonnullByDefault
  public static String getStringParameter(final String name, final Map<String, ?> params,
      final String defaultValue, final Environment env) throws TemplateException {
    // The default applies both when the parameter is absent and when its value is null.
    return MoreObjects.firstNonNull(getNullableValue(String.class, name, params, env), defaultValue);
  }

  /**
   * Get a string parameter.
   *
   * @param name the parameter name
   * @param params the map with all parameters
   * @param env the environment
   * @return the parameter
   * @throws TemplateException if missing.
   */
  @Nonnull
  public static String getStringParameter(@Nonnull final String name,
      @Nonnull final Map<String, ?> params, @Nonnull final Environment env)
      throws TemplateException {
    return getValue(String.class, name, params, env);
  }

  /**
   * Get a string parameter or {@code null}.
   *
   * @param name the parameter name
   * @param params the map with all parameters
   * @param env the environment
   * @return the parameter
   * @throws TemplateException if it has the wrong type.
   */
  @CheckForNull
  @ParametersAreNonnullByDefault
  public static String getNullableStringParameter(final String name, final Map<String, ?> params,
      final Environment env) throws TemplateException {
    return getNullableValue(String.class, name, params, env);
  }

  /**
   * Get a boolean parameter.
   *
   * @param name the parameter name
   * @param params the map with all parameters
   * @param env the environment
   * @return the parameter
   * @throws TemplateException if missing.
   */
  public static boolean getBooleanParameter(@Nonnull final String name,
      @Nonnull final Map<String, ?> params, @Nonnull final Environment env)
      throws TemplateException {
    // An unrecognised string such as "maybe" also comes back as null here, so it is reported as
    // "not defined".
    Boolean result = getNullableBooleanParameter(name, params);
    if (result == null) {
      throw new TemplateException("Paramater \"" + name + "\" is not defined", env);
    }
    return result;
  }

  /**
   * The match ignores case. Null and any other word give false.
   */
  private static boolean isFalseString(@Nullable final String s) {
    return "FALSE".equalsIgnoreCase(s) || "NO".equalsIgnoreCase(s) || "DISABLED".equalsIgnoreCase(s)
        || "OFF".equalsIgnoreCase(s);
  }

  private static boolean isTrueString(@Nullable final String s) {
    return "TRUE".equalsIgnoreCase(s) || "YES".equalsIgnoreCase(s) || "ENABLED".equalsIgnoreCase(s)
        || "ON".equalsIgnoreCase(s);
  }

  /**
   * Get a possibly missing boolean parameter.
   *
   * @param name the parameter name
   * @param params the map with all parameters
   * @return the parameter
   * @throws TemplateModelException if the value cannot be read.
   */
  @CheckForNull
  @SuppressFBWarnings(value = "NP_BOOLEAN_RETURN_NULL",
  justification = "therefore i used @CheckFroNull")
  public static Boolean getNullableBooleanParameter(@Nonnull final String name,
      @Nonnull final Map<String, ?> params) throws TemplateModelException {
    // Values are trimmed, so blank input gives null. Non-scalar objects go through toString(), so
    // Boolean.TRUE reads as "true".
    Object obj = params.get(name);
    if (obj == null) {
      return null;
    } else if (obj instanceof TemplateBooleanModel) {
      return ((TemplateBooleanModel) obj).getAsBoolean();
    } else {
      final String s;
      if (obj instanceof TemplateScalarModel) {
        s = StringUtils.trimToNull(((TemplateScalarModel) obj).getAsString());
      } else {
        s = StringUtils.trimToNull(obj.toString());
      }
      if (isTrueString(s)) {
        return Boolean.TRUE;
      } else if (isFalseString(s)) {
        return Boolean.FALSE;
      } else {
        return null;
      }
    }
  }

  /**
   * Get an enum value.
   *
   * @param clz the expected class (the value is assumed to be castable to this).
   * @param name name of the parameter
   * @param params parameters map
   * @param env environment
   * @param <E> type of enum
   * @return value of the enum
   * @throws TemplateException if it has the wrong type.
   */
  @CheckForNull
  @ParametersAreNonnullByDefault
  public static <E extends Enum<E>> E getEnumValue(final Class<E> clz, final String name,
      final Map<String, ?> params, final Environment env) throws TemplateException {
    // A scalar must be the exact, case-sensitive constant name. An unknown name makes Enum.valueOf
    // throw IllegalArgumentException, not TemplateException.
    Object o = params.get(name);
    if (o == null) {
      return null;
    }
    if (o instanceof BeanModel) {
      return (E) ((BeanModel) o).getAdaptedObject(clz);
    } else if (o instanceof TemplateScalarModel) {
      return Enum.valueOf(clz, ((TemplateScalarModel) o).getAsString());
    } else if (clz.isInstance(o)) {
      return clz.cast(o);
    } else {
      throw new TemplateException("Paramater \"" + name + "\" has wrong type, expected " + clz
          + " but was " + o.getClass(), env);
    }
  }

  /**
   * Gets the context.
   *
   * @param env the environment
   * @return the context
   */
  @Nonnull
  public static IMailTemplateRenderContext getContext(@Nonnull final Environment env) {
    // Throws NullPointerException unless setContext stored a context before processing. Text
    // escaping and attachments depend on this.
    return Preconditions.checkNotNull(getContextNullable(env));
  }

  @CheckForNull
  private static IMailTemplateRenderContext getContextNullable(@Nonnull final Environment env) {
    return (IMailTemplateRenderContext) env
        .getCustomAttribute(IMailTemplateRenderContext.CUSTOM_ATTRIBUTE_KEY);
  }

  /**
   * Sets the context.
   *
   * @param env the environment
   * @param context the context
   */
  public static void setContext(@Nonnull final Environment env,
      @Nullable final IMailTemplateRenderContext context) {
    // Passing null makes later getContext calls fail and makes getRenderMode fall back to HTML.
    env.setCustomAttribute(IMailTemplateRenderContext.CUSTOM_ATTRIBUTE_KEY, context);
  }

  /**
   * Escape a string depending on the mode of the context.
   *
   * @param env the environment
   * @param result string to escape.
   * @return escaped string
   * @throws TemplateException on template errors
   * @throws IOException on I/O errors
   */
  @Nonnull
  public static final String escape(@Nonnull final Environment env, @Nonnull final String result)
      throws TemplateException, IOException {
    FreemarkerRenderMode renderMode = getRenderMode(env);
    return renderMode.accept(new FreemarkerRenderMode.FreemarkerRenderTypeVisitor<String>() {
      @Override
      public String visitText() {
        return escapeText(env, result);
      }

      @Override
      public String visitHtml() {
        return escapeHtml(result);
      }
    });
  }

  /**
   * Escape HTML.
   *
   * @param text text to escape
   * @return escaped text.
   */
  @Nonnull
  public static String escapeHtml(@Nonnull final String text) {
    return HTMLEscaper.escape(text);
  }

  /**
   * Escape text.
   *
   * @param env the environment
   * @param text text to escape
   * @return escaped text.
   */
  @Nonnull
  public static String escapeText(@Nonnull final Environment env, @Nonnull final String text) {
    // Text mode only transliterates characters the mail charset cannot encode. For UTF-8 the map
    // is empty and the text is returned unchanged.
    Map<String, String> replacements =
        getOrCreateReplacementMap(getContext(env).getCharset());

    if (!replacements.isEmpty()) {
      return replaceEach(text, replacements);
    }
    return text;
  }

  /**
   * Create a placeholder.
   *
   * @param i the index
   * @return the placeholder
   */
  @Nonnull
  public static String createPlaceholder(final int i) {
    return PLACEHOLDER + i + PLACEHOLDER;
  }

  /**
   * Replace each in string.
   *
   * @param s the string
   * @param replacements the replacements
   * @return the result
   */
  @Nonnull
  public static String replaceEach(@Nonnull final String s,
      @Nonnull final Map<String, String> replacements) {
    // Entry i of the map becomes search i and replacement i. StringUtils.replaceEach makes a
    // single pass, so replacement output such as "ae" is never scanned again.
    String[] searchStrings = new String[replacements.size()];
    String[] replaceStrings = new String[replacements.size()];
    int i = 0;
    for (Map.Entry<String, String> url : replacements.entrySet()) {
      searchStrings[i] = url.getKey();
      replaceStrings[i] = url.getValue();
      i++;
    }
    return StringUtils.replaceEach(s, searchStrings, replaceStrings);
  }

  /**
   * Replace all placeholders in a string.
   *
   * @param s the string in which the placeholders are replaced
   * @param replacements the replacements
   * @return the result
   */
  @Nonnull
  public static String replacePlaceholders(@Nonnull final String s,
      @Nonnull final String... replacements) {

    // Placeholder i is replaced by replacements[i]. Because the pass is single, replacement values
    // that contain placeholder text are not expanded again.
    String[] searchStrings = new String[replacements.length];
    for (int i = 0; i < replacements.length; i++) {
      searchStrings[i] = createPlaceholder(i);
    }
    return StringUtils.replaceEach(s, searchStrings, replacements);
  }

  /**
   * Replace all placeholders in a string.
   *
   * @param s the string in which the placeholders are replaced
   * @param replacements the replacements
   * @return the result
   */
  @Nonnull
  public static String replacePlaceholders(@Nonnull final String s,
      @Nonnull final Iterable<String> replacements) {

    return replacePlaceholders(s, Iterables.toArray(replacements, String.class));
  }

  @Nonnull
  private static Map<String, String> getOrCreateReplacementMap(@Nonnull final Charset charset) {
    // Two threads may both build a map. putIfAbsent keeps the first one stored, and both callers
    // return that same instance.
    Map<String, String> result = REPLACEMENT_MAPS.get(charset);
    if (result != null) {
      return result;
    }
    Map<String, String> newResult = createReplacementMap(charset);
    Map<String, String> existing = REPLACEMENT_MAPS.putIfAbsent(charset, newResult);
    return existing != null ? existing : newResult;
  }

  @Nonnull
  private static Map<String, String> createReplacementMap(@Nonnull final Charset charset) {
    // A fresh encoder is used because CharsetEncoder instances are not thread-safe. It is used
    // only while building this map.
    CharsetEncoder encoder = charset.newEncoder();

    Map<String, String> replacements = Maps.newConcurrentMap();

    // EURO SIGN, U+20AC
    addReplacement(encoder, replacements, "€", "EUR");
    // EN DASH, U+2013
    addReplacement(encoder, replacements, "–", "-");
    // LEFT DOUBLE QUOTATION MARK, U+201C
    addReplacement(encoder, replacements, "“", "\"");
    // DIAERESIS, U+00A8
    addReplacement(encoder, replacements, "¨", "\"");
    // DOUBLE LOW-9 QUOTATION MARK, U+201E
    addReplacement(encoder, replacements, "„", "\"");
    // ACUTE ACCENT, U+00B4
    addReplacement(encoder, replacements, "´", "'");

    // LATIN SMALL LETTER A WITH DIAERESIS, U+00E4
    addReplacement(encoder, replacements, "ä", "ae");
    // LATIN SMALL LETTER O WITH DIAERESIS, U+00F6
    addReplacement(encoder, replacements, "ö", "oe");
    // LATIN SMALL LETTER U WITH DIAERESIS, U+00FC
    addReplacement(encoder, replacements, "ü", "ue");

    // LATIN SMALL LETTER SHARP S, U+00DF
    addReplacement(encoder, replacements, "ß", "ss");

    // LATIN CAPITAL LETTER A WITH DIAERESIS, U+00C4
    addReplacement(encoder, replacements, "Ä", "Ae");
    // LATIN CAPITAL LETTER O WITH DIAERESIS, U+00D6
    addReplacement(encoder, replacements, "Ö", "Oe");
    // LATIN CAPITAL LETTER U WITH DIAERESIS, U+00DC
    addReplacement(encoder, replacements, "Ü", "Ue");

    return replacements;
  }

  @ParametersAreNonnullByDefault
  private static void addReplacement(final CharsetEncoder encoder,
      final Map<String, String> replacements, final String ch, final String replacement) {
    // For ISO-8859-1, "ä" is encodable and gets no entry, but "€" cannot be encoded and maps to
    // "EUR".
    if (!encoder.canEncode(ch)) {
      replacements.put(ch, replacement);
    }
  }

  @Nonnull
  public static FreemarkerRenderMode getRenderMode(@Nonnull final Environment env) {
    IMailTemplateRenderContext context = getContextNullable(env);
    if (context == null) {
      // Without a context the mode defaults to HTML, so escape() uses HTML escaping outside a mail
      // render.
      return FreemarkerRenderMode.HTML;
    }
    return context.getRenderMode();
  }
}
