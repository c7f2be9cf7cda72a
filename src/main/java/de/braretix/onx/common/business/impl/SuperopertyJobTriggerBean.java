package de.braretix.onx.common.business.impl;

import com.ellebex.superoperty.Property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang3.StringUtils;
import org.springframework.scheduling.quartz.CronTriggerFactoryBean;

/**
 * Spring bean to configure a {@link org.springframework.scheduling.quartz.CronTriggerFactoryBean CronTriggerFactoryBean} from a superoperty
 * that contains the cron expression for the trigger.
 */
@ParametersAreNonnullByDefault
public class SuperopertyJobTriggerBean extends CronTriggerFactoryBean {

  /**
   * Set the cron expression from the value of the given superoperty.
   * 
   * @param property the superoperty containing the cron expression.
   */
  public void setCronExpressionProperty(final Property property) {
    // The current property value is read once, here, when the trigger is configured. Later changes
    // are handled by SuperopertyRescheduler.
    setCronExpression(emptyStringToCronExpr(property.getStringValue()));
  }

  @Nonnull
  static String emptyStringToCronExpr(@Nullable final String expr) {
    // A null or blank value falls back to a fixed cron expression with an explicit year field, so
    // the trigger always gets a parseable schedule. Any other string is passed through unchecked.
    return StringUtils.isBlank(expr) ? "59 59 23 31 12 ? 2099" : expr;
  }

}
