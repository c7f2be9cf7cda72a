package de.braretix.onx.mail.business.freemarker;

import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.common.business.InternalLinkService;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * FreeMarker directive {@code url}; bound URL for a JUCO web server.
 * <p>
 * Supports parameters:
 * </p>
 * <ul>
 * <li>{@code path}: relative path (from the context path, if applicable, included).</li>
 * <li>{@code withoutContextPath}: {@code false} (default) to include the context path.</li>
 * </ul>
 */
public class JucoUrlDirective extends SimpleFreemarkerDirective {

  private final InternalLinkService _internalLinkService;

  /**
   * Creates a new instance.
   *
   * @param internalLinkService the {@link InternalLinkService} to use for mapping to a full
   *                            path.
   */
  public JucoUrlDirective(@Nonnull final InternalLinkService internalLinkService) {
    _internalLinkService = internalLinkService;
  }

  @Override
  protected String loadString(final Map<String, ?> params, final Environment env)
      throws TemplateException {
    final String path = FreemarkerDirectiveUtils.getNullableStringParameter("path", params, env);
    // A missing or null flag counts as false, so the context path is included by default.
    final boolean withoutContextPath =
        Boolean.TRUE.equals(FreemarkerDirectiveUtils.getNullableBooleanParameter("withoutContextPath", params));

    if (path != null) {
      return withoutContextPath
          ? _internalLinkService.addHost(path)
          : _internalLinkService.addHostWithContextPath(path);
    }

    // Without a path, the absolute base URL for an empty relative path is returned.
    return _internalLinkService.makeAbsolute("");
  }
}
