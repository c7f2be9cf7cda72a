package de.braretix.onx.mail.business.freemarker;

import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.server.resource.JucoTemplateLoader;
import de.braretix.onx.storage.business.StorageServerService;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;

import java.util.concurrent.TimeUnit;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * {@link FreemarkerEmailRenderServiceConfiguration} implementation loading mail templates from the
 * custom template loader first and from the class path second.
 */
@Service("freemarkerEmailRenderServiceConfiguration")
public class JucoFreemarkerEmailRenderServiceConfiguration
    extends AbstractFreemarkerEmailRenderServiceConfiguration {

  /**
   * Creates a new instance.
   *
   * @param i18nService         the {@link I18nService} instance for the {@code trans}
   *                            directive.
   * @param internalLinkService the {@link InternalLinkService} instance for the {@code url}
   *                            directive.
   */
  @Autowired
  @ParametersAreNonnullByDefault
  public JucoFreemarkerEmailRenderServiceConfiguration( // NOPMD: Spring constructor
      final I18nService i18nService,
      final InternalLinkService internalLinkService,
      final StorageServerService storageServerService) {
    super(i18nService, internalLinkService, storageServerService);
  }

  @Override
  public TemplateLoader getTemplateLoader() {
    // "templates" is relative to this class's package, so templates sit next to this class on the
    // class path.
    final ClassTemplateLoader classTemplateLoader =
        new ClassTemplateLoader(JucoFreemarkerEmailRenderServiceConfiguration.class,
                                "templates");

    final JucoTemplateLoader customLoader =
        new JucoTemplateLoader("mail");

    // Order matters: the custom "mail" loader is asked first, so a template found there overrides
    // the class path template of the same name.
    return new MultiTemplateLoader(new TemplateLoader[]{customLoader, classTemplateLoader});
  }

  @Override
  public int getTemplateUpdateDelaySeconds() {
    // 60 seconds, so template changes become visible after at most about a minute.
    return (int) TimeUnit.MINUTES.toSeconds(1);
  }
}
