/*
 * Wires a Quartz job that calls deactivateNoLongerImportedUsers on PersonImportDeactivationService
 * on a cron schedule. Three beans form a chain by name: the job detail, a trigger that takes that
 * job detail through its qualifier, and a rescheduler that takes the trigger. The trigger and the
 * rescheduler both read the same cron-expression property from Settings, so the schedule is driven
 * by one setting.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.impl.SuperopertyJobTriggerBean;
import de.braretix.onx.common.business.impl.SuperopertyRescheduler;
import de.braretix.onx.migration.business.PersonImportDeactivationService;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.MethodInvokingJobDetailFactoryBean;

@Configuration
@ParametersAreNonnullByDefault
public class DeactivateNoLongerImportedUsersConfiguration
{

    /**
     * Each name is used both as a bean name and as a qualifier, so the beans below find one
     * another through these constants.
     */
    private static final String DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_DETAIL =
        "deactivateNoLongerImportedUsersJobDetail";

    private static final String DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_TRIGGER =
        "deactivateNoLongerImportedUsersJobTrigger";

    private static final String DEACTIVATE_NO_LONGER_IMPORTED_USERS_RESCHEDULER =
        "deactivateNoLongerImportedUsersRescheduler";

    /**
     * Spring exposes the JobDetail built by this factory bean, which is what jobTrigger injects.
     */
    @Bean(name = DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_DETAIL)
    @Nonnull
    public FactoryBean<JobDetail> jobDetail(
        final PersonImportDeactivationService personImportDeactivationService)
    {
        final MethodInvokingJobDetailFactoryBean result = new MethodInvokingJobDetailFactoryBean();
        result.setTargetObject(personImportDeactivationService);
        result.setTargetMethod("deactivateNoLongerImportedUsers");
        // Non-concurrent means a new run is not started while a previous run of this job is still
        // executing.
        result.setConcurrent(false);
        return result;
    }

    @Bean(name = DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_TRIGGER)
    @Nonnull
    public SuperopertyJobTriggerBean jobTrigger(
        final Settings settings,
        @Qualifier(DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_DETAIL) final JobDetail jobDetail)
    {
        final SuperopertyJobTriggerBean cronTriggerFactoryBean = new SuperopertyJobTriggerBean();
        cronTriggerFactoryBean.setJobDetail(jobDetail);
        // The schedule is taken from a Settings property rather than a fixed cron expression.
        cronTriggerFactoryBean.setCronExpressionProperty(
            settings.getDeactivateNotImportedUsersCronJobExpressionProperty());
        // Missed fire times are not made up; the job waits for its next regular time.
        cronTriggerFactoryBean.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
        return cronTriggerFactoryBean;
    }

    /**
     * Gets the same trigger and the same settings property as jobTrigger, so both work on one
     * schedule setting.
     */
    @Bean(name = DEACTIVATE_NO_LONGER_IMPORTED_USERS_RESCHEDULER)
    @Nonnull
    public SuperopertyRescheduler superopertyRescheduler(
        @Qualifier("defaultScheduler") final Scheduler scheduler,
        @Qualifier(DEACTIVATE_NO_LONGER_IMPORTED_USERS_JOB_TRIGGER) final CronTrigger jobTrigger,
        final Settings settings)
    {
        final SuperopertyRescheduler superopertyRescheduler = new SuperopertyRescheduler();
        superopertyRescheduler.setScheduler(scheduler);
        superopertyRescheduler.setTrigger(jobTrigger);
        superopertyRescheduler.setCronExpressionProperty(
            settings.getDeactivateNotImportedUsersCronJobExpressionProperty());
        return superopertyRescheduler;
    }

}
