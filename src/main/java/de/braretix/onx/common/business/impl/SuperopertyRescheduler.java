/*
 * Keeps the cron schedule of a list of Quartz triggers in step with a configurable property. When
 * Spring injects the property, a change listener is registered. On each change, the listener
 * parses the new value into a cron expression and reschedules every configured trigger with it
 * through the scheduler. afterPropertiesSet checks that the scheduler, the triggers and the
 * property were all supplied.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.superoperty.Property;
import com.ellebex.superoperty.event.SuperopertyChangeEvent;
import com.ellebex.superoperty.event.SuperopertyChangeListener;
import com.google.common.collect.ImmutableList;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.quartz.CronExpression;
import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Spring bean to set the cron expression of one or more jobs through a superoperty. The cron expression is accepted according to the
 * quartz syntax.
 */
@ParametersAreNonnullByDefault
public class SuperopertyRescheduler implements InitializingBean {

  private static final Logger LOGGER = LoggerFactory.getLogger(SuperopertyRescheduler.class);

  private Scheduler _scheduler;

  private List<CronTrigger> _triggers;

  /**
   * Records only that setCronExpressionProperty ran, so afterPropertiesSet can require it. The
   * property object itself is not kept.
   */
  private boolean _cronPropertySet = false;

  public void setScheduler(final Scheduler scheduler) {
    _scheduler = scheduler;
  }

  public void setTriggers(final List<CronTrigger> triggers) {
    _triggers = triggers;
  }

  public void setCronExpressionProperty(final Property prop) {

    // The listener reads _triggers and _scheduler when a change fires, not now, so those setters
    // may run before or after this one. Only a listener is registered: the property's current
    // value is not applied here, and only later changes reschedule.
    prop.addSuperopertyChangeListener(new SuperopertyChangeListener() {
      @Override
      public void superopertyChange(final SuperopertyChangeEvent ev) {
        LOGGER.debug("rescheduling jobs for " + _triggers.size() + " triggers");
        try {
          // Blank or null values are replaced by the fallback expression from
          // SuperopertyJobTriggerBean so that they still parse. Other invalid text throws
          // ParseException before the loop, which is logged and leaves every trigger unchanged.
          final CronExpression cronExpression = new CronExpression(SuperopertyJobTriggerBean.emptyStringToCronExpr(ev.getNewStringValue()));

          for (final CronTrigger trigger : _triggers) {
            // The rebuilt trigger keeps the key and other settings of the configured trigger and
            // swaps only its schedule, so rescheduleJob replaces the stored trigger with the same
            // key.
            final CronTrigger updatedTrigger =
                trigger.getTriggerBuilder().withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).build();
            // Quartz returns null when no stored trigger has this key. A SchedulerException ends
            // the loop, so triggers later in the list keep their old schedule.
            final Date nextFireTime = _scheduler.rescheduleJob(updatedTrigger.getKey(), updatedTrigger);
            if (nextFireTime != null) {
              LOGGER.debug("next fire time for " + updatedTrigger.getKey() + ": " + nextFireTime.getTime());
            } else {
              LOGGER.error("Error rescheduling job, original job not found.");
            }
          }
        } catch (final SchedulerException e) {
          LOGGER.error("Error rescheduling job", e);
        } catch (final ParseException e) {
          LOGGER.error("Error setting new cron expression", e);
        }

      }
    });
    _cronPropertySet = true;
  }

  /**
   * Handles the single-trigger case by wrapping the trigger in a one-element immutable list. A
   * later setTriggers call replaces it.
   */
  public void setTrigger(final CronTrigger trigger) {
    setTriggers(ImmutableList.of(trigger));
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    Assert.notNull(_scheduler, "Property 'scheduler' is required");
    Assert.notNull(_triggers, "Property 'triggers' is required");
    Assert.isTrue(_cronPropertySet, "Property 'cronExpressionProperty' must be set");
  }

}
