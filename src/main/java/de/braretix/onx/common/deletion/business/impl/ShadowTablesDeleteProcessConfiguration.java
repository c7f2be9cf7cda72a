/*
 * Wires the shadow table purge into Quartz. A job detail calls deleteOldRecords on the
 * ShadowTablesDeleteProcess bean, a cron trigger fires that job, and a rescheduler connects that
 * trigger to the default scheduler. The beans find each other through the bean names held in the
 * two constants, which serve both as @Bean names and as @Qualifier values. The trigger and the
 * rescheduler read the cron expression from the same setting.
 */
package de.braretix.onx.common.deletion.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.common.business.impl.SuperopertyJobTriggerBean;
import de.braretix.onx.common.business.impl.SuperopertyRescheduler;
import de.braretix.onx.common.deletion.business.ShadowTablesDeleteProcess;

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

/**
 * Runs the shadow table purge of the data retention on the cron expression of the setting
 * "Settings/Data Retention/Delete task cron expression", rescheduled when the setting changes.
 */
@Configuration
@ParametersAreNonnullByDefault
public class ShadowTablesDeleteProcessConfiguration
{
    /**
     * Used as both bean name and qualifier, so renaming it keeps the trigger bound to this job.
     */
    private static final String SHADOW_TABLES_DELETE_JOB_DETAIL = "shadowTablesDeleteJobDetail";

    private static final String SHADOW_TABLES_DELETE_JOB_TRIGGER = "shadowTablesDeleteJobTrigger";

    /**
     * Spring injects the JobDetail this factory bean produces wherever the qualifier asks for a
     * JobDetail.
     */
    @Bean(name = SHADOW_TABLES_DELETE_JOB_DETAIL)
    @Nonnull
    public FactoryBean<JobDetail> shadowTablesDeleteJobDetail(final ShadowTablesDeleteProcess shadowTablesDeleteProcess)
    {
        final MethodInvokingJobDetailFactoryBean result = new MethodInvokingJobDetailFactoryBean();
        result.setTargetObject(shadowTablesDeleteProcess);
        // The method is found by name at runtime, so renaming deleteOldRecords breaks the job
        // without a compile error.
        result.setTargetMethod("deleteOldRecords");
        // Non-concurrent means a run does not start while the previous purge is still running.
        result.setConcurrent(false);
        return result;
    }

    @Bean(name = SHADOW_TABLES_DELETE_JOB_TRIGGER)
    @Nonnull
    public SuperopertyJobTriggerBean shadowTablesDeleteJobTrigger(final Settings settings,
        @Qualifier(SHADOW_TABLES_DELETE_JOB_DETAIL) final JobDetail jobDetail)
    {
        final SuperopertyJobTriggerBean cronTriggerFactoryBean = new SuperopertyJobTriggerBean();
        cronTriggerFactoryBean.setJobDetail(jobDetail);
        // The trigger takes its cron expression from the data retention setting instead of a fixed
        // value.
        cronTriggerFactoryBean.setCronExpressionProperty(settings.getDataRetentionDeleteTaskCronExpr());
        // With DO_NOTHING, fire times missed while the scheduler was down are dropped, and the
        // purge waits for the next cron time.
        cronTriggerFactoryBean.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);
        return cronTriggerFactoryBean;
    }

    /**
     * The trigger is injected as a CronTrigger by its bean name, and the rescheduler gets the same
     * setting.
     */
    @Bean
    @Nonnull
    public SuperopertyRescheduler shadowTablesDeleteRescheduler(@Qualifier("defaultScheduler") final Scheduler scheduler,
        @Qualifier(SHADOW_TABLES_DELETE_JOB_TRIGGER) final CronTrigger jobTrigger, final Settings settings)
    {
        final SuperopertyRescheduler superopertyRescheduler = new SuperopertyRescheduler();
        superopertyRescheduler.setScheduler(scheduler);
        superopertyRescheduler.setTrigger(jobTrigger);
        superopertyRescheduler.setCronExpressionProperty(settings.getDataRetentionDeleteTaskCronExpr());
        return superopertyRescheduler;
    }
}
