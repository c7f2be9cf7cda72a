/*
 * Turns a FreeMarker "key" parameter of the form "Class.method" into a localized message by
 * calling that method reflectively on an i18n proxy built for the environment's language. String
 * entries of the optional "params" array are first swapped for placeholders, so the message method
 * formats placeholders instead of the raw strings. After the message is escaped for the current
 * render mode, the placeholders are replaced by the original strings, which this method does not
 * escape. Method lookup picks a public String-returning method whose parameters accept each
 * argument, and it lets boxed numbers widen to primitive parameters.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.FreemarkerRenderMode;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public class TranslationDirective extends SimpleFreemarkerDirective {
  /**
   * Maps each wrapper class to the primitive types its unboxed value may be passed as, following
   * Java's widening primitive conversions. For example, an Integer argument matches an int, long,
   * float or double parameter but not a short one.
   */
  private static final ImmutableSetMultimap<Class<?>, Class<?>> CAN_BE_WIDEN_TO =
    ImmutableSetMultimap.<Class<?>, Class<?>> builder()
      .put(Boolean.class, boolean.class)
      .putAll(Byte.class, byte.class, short.class, int.class, long.class, float.class, double.class)
      .putAll(Short.class, short.class, int.class, long.class, float.class, double.class)
      .putAll(Character.class, char.class, int.class, long.class, float.class, double.class)
      .putAll(Integer.class, int.class, long.class, float.class, double.class)
      .putAll(Long.class, long.class, float.class, double.class)
      .putAll(Float.class, float.class, double.class)
      .put(Double.class, double.class)
      .build();

  private final I18nService _i18nService;

  @Autowired
  public TranslationDirective(@Nonnull final I18nService i18nService) {
    _i18nService = i18nService;
  }

  @Override
  protected String loadString(final Map<String, ?> params, final Environment env) throws TemplateException,
    IOException {
    try {
      final String key = FreemarkerDirectiveUtils.getStringParameter("key", params, env);
      final Boolean raw = FreemarkerDirectiveUtils.getNullableBooleanParameter("raw", params);

      // Adjacent separators count as one, so "Mail..subject" still yields two tokens, while
      // "a.b.c" yields three and is rejected.
      final String[] keyArray = StringUtils.split(key, '.');
      if (keyArray.length != 2) {
        throw new TemplateException("Parameter \"key\" (\"" + key + "\") has to contain exact 1 \'.\'.", env);
      }
      final String clz = keyArray[0];
      final String method = keyArray[1];
      // Only the language code of the locale is passed on, so the region is ignored.
      final DynamicProperty proxy = _i18nService.createProxy(clz, env.getLocale().getLanguage());

      // A missing "params" value becomes an empty array, which makes findMethod look only for a
      // no-argument method.
      final Object[] paramsWithPlaceHolder = MoreObjects.firstNonNull(FreemarkerDirectiveUtils.<Object[]> getNullableValue(
        Object[].class,
        "params",
        params,
        env), new Object[0]);
      // replace overwrites String slots of the array in place, so it must run before the array is
      // passed to invoke.
      final ImmutableMap<String, String> replacementMap = replace(paramsWithPlaceHolder);

      final String msgWithCrNl;
      try {
        // The cast holds because findMethod only returns methods whose return type is String.
        msgWithCrNl = (String) findMethod(proxy.getClass(), method, paramsWithPlaceHolder).invoke(
          proxy,
          paramsWithPlaceHolder);
      }
      catch (final NoSuchMethodException e) {
        throw new TemplateException("No method \"" + method + "\" found", env);
      }
      final String result;
      // A null "raw" counts as false; raw output keeps carriage returns and skips escaping.
      if (Boolean.TRUE.equals(raw)) {
        result = msgWithCrNl;
      }
      else {
        // Removing '\r' first makes a CRLF pair produce a single <br/> in HTML mode.
        final String msgWithNl = StringUtils.remove(msgWithCrNl, '\r');

        final FreemarkerRenderMode renderMode = FreemarkerDirectiveUtils.getRenderMode(env);
        result = renderMode.accept(new FreemarkerRenderMode.FreemarkerRenderTypeVisitor<String>() {
          @Override
          public String visitText() {
            return FreemarkerDirectiveUtils.escapeText(env, msgWithNl);
          }

          @Override
          public String visitHtml() {
            return StringUtils.replace(FreemarkerDirectiveUtils.escapeHtml(msgWithNl), "\n", "<br/>");
          }
        });
      }
      // Puts the original string arguments back in place of their placeholders after escaping.
      return FreemarkerDirectiveUtils.replaceEach(result, replacementMap);
    }
    catch (final IllegalAccessException e) {
      throw new TemplateException(e, env);
    }
    catch (final InvocationTargetException e) {
      throw new TemplateException(e, env);
    }
    catch (final RuntimeException e) {
      throw new TemplateException(e, env);
    }
  }

  @Nonnull
  private static ImmutableMap<String, String> replace(@Nonnull final Object[] paramsWithPlaceHolder) {
    // For each String argument at index i, records placeholder(i) mapped to that string and stores
    // the placeholder in the slot; other arguments stay as they are. For example, ["Bob", 3]
    // becomes [placeholder(0), 3] with the map {placeholder(0) -> "Bob"}.
    final ImmutableMap.Builder<String, String> result = ImmutableMap.builder();
    for (int i = 0; i < paramsWithPlaceHolder.length; i++) {
      if (paramsWithPlaceHolder[i] instanceof String) {
        final String placeHolder = FreemarkerDirectiveUtils.createPlaceholder(i);
        result.put(placeHolder, (String) paramsWithPlaceHolder[i]);
        paramsWithPlaceHolder[i] = placeHolder;
      }
    }
    return result.build();
  }

  @ParametersAreNonnullByDefault
  @Nonnull
  @VisibleForTesting
  static Method findMethod(final Class<?> clz, final String methodName, final Object[] params)
    throws NoSuchMethodException {
    // With no arguments only the exact no-arg method is tried; if it returns a non-String type,
    // the code falls through to the final exception.
    if (params.length == 0) {
      final Method m = clz.getMethod(methodName);
      if (String.class.isAssignableFrom(m.getReturnType())) {
        return m;
      }
    }
    else {
      // getMethods returns methods in no fixed order, so when several overloads accept the
      // arguments, the first one found wins.
      for (final Method m : clz.getMethods()) {
        if (isCallable(methodName, params, m)) {
          return m;
        }
      }
    }
    throw new NoSuchMethodException();
  }

  @ParametersAreNonnullByDefault
  private static boolean isCallable(final String methodName, final Object[] params, final Method m) {
    if (m.getName().equals(methodName) && String.class.isAssignableFrom(m.getReturnType())) {
      final Class<?>[] parameterTypes = m.getParameterTypes();
      if (parameterTypes.length != params.length) {
        return false;
      }
      for (int i = 0; i < parameterTypes.length; i++) {
        if (!canBeWidenTo(parameterTypes[i], params[i])) {
          return false;
        }
      }
      return true;
    }
    else {
      return false;
    }
  }

  private static boolean canBeWidenTo(@Nonnull final Class<?> type, @Nullable final Object param) {
    // A null argument fits any non-primitive parameter. isInstance is false for primitive types,
    // so the map covers them: for an Integer 5 and a long parameter, isInstance fails but the
    // Integer entry contains long, giving true.
    return param != null && (type.isInstance(param) || CAN_BE_WIDEN_TO.get(param.getClass()).contains(type))
      || param == null && !type.isPrimitive();
  }

}
