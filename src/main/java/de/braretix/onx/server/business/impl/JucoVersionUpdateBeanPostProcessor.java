/*
 * Registers every bean that is a JucoServerVersionUpdateProcessor with the version service as
 * Spring creates it. Registration happens during bean creation, before the application ready event
 * that computes the process list. Beans pass through otherwise unchanged.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;

import javax.annotation.Nonnull;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Service;

/**
 * Registers all JucoServerVersionUpdateProcessors automatically into the JucoServerVersionService.
 * 
 */
@Service
public class JucoVersionUpdateBeanPostProcessor implements BeanPostProcessor {

  private final JucoServerVersionService _jucoServerVersionService;

  @Autowired
  public JucoVersionUpdateBeanPostProcessor(
      @Nonnull final JucoServerVersionService jucoServerVersionService) {
    _jucoServerVersionService = jucoServerVersionService;
  }

  @Override
  public Object postProcessBeforeInitialization(final Object bean, final String beanName)
      throws BeansException {
    // The processor's own register method receives the service, which stores the processor under
    // its process type. Beans of any other type are ignored.
    if (bean instanceof JucoServerVersionUpdateProcessor) {
      ((JucoServerVersionUpdateProcessor) bean).register(_jucoServerVersionService);
    }
    return bean;
  }

  /**
   * Nothing is done after initialization; the bean is returned as given.
   */
  @Override
  public Object postProcessAfterInitialization(final Object bean, final String beanName)
      throws BeansException {
    return bean;
  }
}
