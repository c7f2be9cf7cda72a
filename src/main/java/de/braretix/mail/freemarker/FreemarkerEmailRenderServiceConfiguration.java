package de.braretix.mail.freemarker;

import freemarker.cache.TemplateLoader;
import freemarker.template.TemplateDirectiveModel;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Configuration of the {@link FreemarkerEmailRenderService}.
 */
public interface FreemarkerEmailRenderServiceConfiguration {

  /**
   * @return the loader of the mail templates
   * @throws IOException when the loader cannot be created
   */
  @Nonnull
  TemplateLoader getTemplateLoader() throws IOException;

  /**
   * @return the seconds between checks for changed templates
   */
  int getTemplateUpdateDelaySeconds();

  /**
   * @return additional directives by name
   */
  @Nonnull
  Map<String, ? extends TemplateDirectiveModel> getDirectives();

  /**
   * @return how images are put into the mails
   */
  @Nonnull
  EmbedImage getEmbedImage();
}
