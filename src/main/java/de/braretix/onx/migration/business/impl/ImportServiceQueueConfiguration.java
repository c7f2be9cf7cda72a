/*
 * Wires the import queue into Quartz: a job detail that calls startImport on the
 * ImportServiceQueue bean, a cron trigger for that job that reads its expression through a
 * settings property, and a rescheduler that ties that trigger to the scheduler through the same
 * property. It also builds the ordered list of import services the queue runs. It also aliases the
 * Quartz scheduler bean so the "defaultScheduler" qualifier resolves.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.business.impl.SuperopertyJobTriggerBean;
import de.braretix.onx.common.business.impl.SuperopertyRescheduler;
import de.braretix.onx.migration.business.ImportService;
import de.braretix.onx.migration.business.ImportServiceQueue;
import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.UserGroupImportService;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.MethodInvokingJobDetailFactoryBean;

@Configuration
@ParametersAreNonnullByDefault
public class ImportServiceQueueConfiguration {

	private static final String IMPORT_QUEUE_JOB_TRIGGER = "importQueueJobTrigger";
	private static final String IMPORT_QUEUE_JOB_DETAIL = "importQueueJobDetail";

	@Bean(name = IMPORT_QUEUE_JOB_DETAIL)
	@Nonnull
	public FactoryBean<JobDetail> importQueueJobDetail(final ImportServiceQueue importServiceQueue) {

		// Invokes startImport on the queue by reflection; with concurrent set to false Spring
		// builds a job that Quartz will not start again while a previous run is still executing.
		final MethodInvokingJobDetailFactoryBean result = new MethodInvokingJobDetailFactoryBean();
		result.setTargetObject(importServiceQueue);
		result.setTargetMethod("startImport");
		result.setConcurrent(false);

		return result;
	}

	@Bean(name = IMPORT_QUEUE_JOB_TRIGGER)
	@Nonnull
	public SuperopertyJobTriggerBean importQueueJobTrigger(final Settings settings,
			@Qualifier(IMPORT_QUEUE_JOB_DETAIL) final JobDetail importServiceQueueJobDetail) {

		final SuperopertyJobTriggerBean cronTriggerFactoryBean = new SuperopertyJobTriggerBean();

		cronTriggerFactoryBean.setJobDetail(importServiceQueueJobDetail);
		// The trigger receives the property through which the cron expression is read, not a fixed
		// expression; the rescheduler below is given the same property.
		cronTriggerFactoryBean.setCronExpressionProperty(settings.getImportQueueCronJobExpressionProperty());

		// With DO_NOTHING, firings missed while the scheduler could not run them are dropped and
		// the job waits for its next regular cron time.
		cronTriggerFactoryBean.setMisfireInstruction(CronTrigger.MISFIRE_INSTRUCTION_DO_NOTHING);

		return cronTriggerFactoryBean;
	}

	@Bean
	@Nonnull
	public SuperopertyRescheduler importQueueSuperopertyRescheduler(
			@Qualifier("defaultScheduler") final Scheduler scheduler,
			@Qualifier(IMPORT_QUEUE_JOB_TRIGGER) final CronTrigger importServiceQueueJobTrigger,
			final Settings settings) {

		final SuperopertyRescheduler superopertyRescheduler = new SuperopertyRescheduler();
		superopertyRescheduler.setScheduler(scheduler);
		superopertyRescheduler.setTrigger(importServiceQueueJobTrigger);
		superopertyRescheduler.setCronExpressionProperty(settings.getImportQueueCronJobExpressionProperty());
		return superopertyRescheduler;
	}

	/**
	 * Injected into ImportServiceQueueImpl.setServices through the shared bean name: the persons
	 * are imported before the user groups that refer to them.
	 */
	@Bean(name = ImportServiceQueueImpl.IMPORT_QUEUE)
	@Nonnull
	public List<ImportService> importServiceQueue(
			@Qualifier("personImportService") final ObjectProvider<PersonImportService> personImportService,
			final ObjectProvider<UserGroupImportService> userGroupImportService) {
		// Each ObjectProvider iterates over its matching beans, so a service without a bean
		// contributes nothing instead of failing startup; copyOf fixes order and content once,
		// when this bean is created.
		return ImmutableList.copyOf(Iterables.concat(personImportService, userGroupImportService));
	}

	/**
	 * The jobs name Boot's Quartz scheduler, which holds every trigger bean, "defaultScheduler".
	 */
	@Bean
	@Nonnull
	public static BeanFactoryPostProcessor defaultSchedulerAlias() {
		// Declared static so Spring can run this post-processor early, without first instantiating
		// the configuration class.
		return beanFactory -> beanFactory.registerAlias("quartzScheduler", "defaultScheduler");
	}
}
