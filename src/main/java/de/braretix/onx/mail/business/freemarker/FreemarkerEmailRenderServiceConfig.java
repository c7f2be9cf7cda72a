/*
 * Spring configuration that contributes one EmailRenderService bean, so any component that needs
 * that interface receives the Freemarker-based renderer.
 */
package de.braretix.onx.mail.business.freemarker;

import de.braretix.mail.EmailRenderService;
import de.braretix.mail.freemarker.FreemarkerEmailRenderService;
import de.braretix.mail.freemarker.FreemarkerEmailRenderServiceConfiguration;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Creates the renderer of the freemarker mails from the "freemarkerEmailRenderServiceConfiguration".
 */
@Configuration
@ParametersAreNonnullByDefault
public class FreemarkerEmailRenderServiceConfig {

  /**
   * The configuration is injected by qualifier, so a bean with exactly that name must exist. An
   * IOException from the renderer's constructor propagates and stops the Spring context from
   * starting.
   */
  @Nonnull
  @Bean
  public EmailRenderService emailRenderService(
      @Qualifier("freemarkerEmailRenderServiceConfiguration") final FreemarkerEmailRenderServiceConfiguration configuration)
      throws IOException {
    return new FreemarkerEmailRenderService(configuration);
  }
}
