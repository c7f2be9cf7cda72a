/*
 * Spring post-processor that subscribes every bean implementing ServerEventHandler to the shared
 * JCEventBus by calling the bean's register method before its init callbacks run. Beans that are
 * not handlers pass through unchanged, and only the before-initialization hook does any work.
 */
package de.braretix.onx.common.business.events.impl;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;

import javax.annotation.Nonnull;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Service;

@Service
public class JCEventBusBeanPostProcessor implements BeanPostProcessor {

  private final JCEventBus _jcEventBus;

  @Autowired
  public JCEventBusBeanPostProcessor(@Nonnull final JCEventBus jcEventBus) {
    _jcEventBus = jcEventBus;
  }

  @Override
  public Object postProcessBeforeInitialization(final Object bean, final String beanName)
      throws BeansException {
    // Registering here, before init methods, means a handler is already subscribed while its own
    // initialization runs.
    if (bean instanceof ServerEventHandler) {
      ((ServerEventHandler) bean).register(_jcEventBus);
    }
    return bean;
  }

  @Override
  public Object postProcessAfterInitialization(final Object bean, final String beanName)
      throws BeansException {
    // Nothing to do after initialization; returning the same bean keeps the instance Spring
    // created.
    return bean;
  }
}
