/*
 * Wraps the Quartz Scheduler for task rows and uses the task id as the name of both the JobKey and
 * the TriggerKey, so later calls find the job from the row alone. Each scheduling call turns
 * SchedulerException into IllegalStateException, which an enclosing rollbackFor transaction
 * reverts. addJob and updateJobCron finish by applying the row's isPause flag.
 */
package com.zenrevia.utils;

import com.zenrevia.entity.TaskJob;
import com.zenrevia.task.TaskJobExecutor;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 定时任务管理：Quartz 的 job 和 trigger 都以任务ID为 key
 */
@Component
public class QuartzManage {

    @Autowired
    private Scheduler scheduler;

    /**
     * 按任务的 cron 调度，isPause 为 1 时调度后暂停
     */
    public void addJob(TaskJob taskJob) {
        // Every job runs TaskJobExecutor, which reads the task back by this id. Scheduling the
        // same id twice fails because the job already exists.
        JobDetail jobDetail = JobBuilder.newJob(TaskJobExecutor.class).withIdentity(taskJob.getId()).build();
        try {
            // An unparseable cron makes cronSchedule throw a RuntimeException that this catch does
            // not take, so it reaches the caller unwrapped with the expression in its message.
            scheduler.scheduleJob(jobDetail, cronTrigger(taskJob.getId(), taskJob.getCronExpression()));
            pauseOrResume(taskJob);
        } catch (SchedulerException e) {
            throw new IllegalStateException("创建定时任务失败：" + e.getMessage(), e);
        }
    }

    /**
     * 更新 cron：cron 为 null 时用任务的 cronExpression；再按 isPause 暂停或恢复
     */
    public void updateJobCron(TaskJob taskJob, String cron) {
        String cronExpression = cron == null ? taskJob.getCronExpression() : cron;
        try {
            // rescheduleJob replaces the trigger under the same key, so the job keeps its identity
            // while its cron changes.
            scheduler.rescheduleJob(TriggerKey.triggerKey(taskJob.getId()), cronTrigger(taskJob.getId(), cronExpression));
            pauseOrResume(taskJob);
        } catch (SchedulerException e) {
            throw new IllegalStateException("更新定时任务失败：" + e.getMessage(), e);
        }
    }

    public void deleteJob(TaskJob taskJob) {
        try {
            scheduler.deleteJob(JobKey.jobKey(taskJob.getId()));
        } catch (SchedulerException e) {
            throw new IllegalStateException("删除定时任务失败：" + e.getMessage(), e);
        }
    }

    public void pauseJob(TaskJob taskJob) {
        try {
            scheduler.pauseJob(JobKey.jobKey(taskJob.getId()));
        } catch (SchedulerException e) {
            throw new IllegalStateException("暂停定时任务失败：" + e.getMessage(), e);
        }
    }

    private void pauseOrResume(TaskJob taskJob) throws SchedulerException {
        // Any value other than 1, including null, resumes the job.
        if (Integer.valueOf(1).equals(taskJob.getIsPause())) {
            scheduler.pauseJob(JobKey.jobKey(taskJob.getId()));
        } else {
            scheduler.resumeJob(JobKey.jobKey(taskJob.getId()));
        }
    }

    private CronTrigger cronTrigger(String id, String cronExpression) {
        return TriggerBuilder.newTrigger().withIdentity(id)
                .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).build();
    }
}
