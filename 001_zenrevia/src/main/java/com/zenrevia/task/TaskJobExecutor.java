/*
 * Runs on each Quartz fire. It loads the task row named by the job key, calls the named Spring
 * bean method through reflection, and saves a TaskLog with the outcome and elapsed time. It then
 * writes the fire times and run count back to the task row. When a run fails and the row's
 * pauseAfterFailure is 1, it also pauses the Quartz job and marks the row paused.
 */
package com.zenrevia.task;

import com.zenrevia.entity.TaskJob;
import com.zenrevia.entity.TaskLog;
import com.zenrevia.service.TaskJobService;
import com.zenrevia.service.TaskLogService;
import com.zenrevia.utils.QuartzManage;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.util.StringUtils;

/**
 * Quartz 每次触发时执行一个任务：调用 Spring Bean 的方法，并记录调度日志
 */
public class TaskJobExecutor implements Job {

    private static final Logger log = LoggerFactory.getLogger(TaskJobExecutor.class);

    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private TaskJobService taskJobService;
    @Autowired
    private TaskLogService taskLogService;
    @Autowired
    private QuartzManage quartzManage;

    @Override
    public void execute(JobExecutionContext context) {
        // QuartzManage names the job after the task id. If the row no longer exists, the run ends
        // with no log and no update.
        TaskJob taskJob = taskJobService.getById(context.getJobDetail().getKey().getName());
        if (taskJob == null) {
            return;
        }
        TaskLog taskLog = new TaskLog();
        taskLog.setTaskId(taskJob.getId());
        taskLog.setJobName(taskJob.getJobName());
        taskLog.setBeanName(taskJob.getBeanName());
        taskLog.setMethodName(taskJob.getMethodName());
        taskLog.setParams(taskJob.getParams());
        taskLog.setCreateTime(new Date());
        long start = System.currentTimeMillis();
        try {
            Object bean = applicationContext.getBean(taskJob.getBeanName());
            // Non-blank params select a public method that takes one String; otherwise the
            // no-argument method is looked up. A missing method throws NoSuchMethodException and
            // is logged as a failed run.
            if (StringUtils.hasText(taskJob.getParams())) {
                bean.getClass().getMethod(taskJob.getMethodName(), String.class).invoke(bean, taskJob.getParams());
            } else {
                bean.getClass().getMethod(taskJob.getMethodName()).invoke(bean);
            }
            taskLog.setStatus(1);
        } catch (Exception e) {
            // Reflection wraps the target's own exception in InvocationTargetException, so
            // unwrapping makes the log and errorMsg show the real cause.
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            log.error("任务执行失败：" + taskJob.getId(), cause);
            taskLog.setStatus(0);
            taskLog.setErrorMsg(cause.toString());
        }
        taskLog.setCostTime(System.currentTimeMillis() - start);
        taskLogService.save(taskLog);

        // A fresh object holding only the id and the changed fields, so updateById writes just
        // these columns and leaves the rest of the row as it is.
        TaskJob update = new TaskJob();
        update.setId(taskJob.getId());
        update.setTriggerLastTime(context.getFireTime().getTime());
        // getNextFireTime is null once the trigger has no further fires.
        update.setTriggerNextTime(context.getNextFireTime() == null ? null : context.getNextFireTime().getTime());
        // Counts from the value loaded at the start of this run, for example null becomes 1 and 4
        // becomes 5.
        update.setTriggerUsedCount(taskJob.getTriggerUsedCount() == null ? 1 : taskJob.getTriggerUsedCount() + 1);
        if (taskLog.getStatus() == 0 && Integer.valueOf(1).equals(taskJob.getPauseAfterFailure())) {
            quartzManage.pauseJob(taskJob);
            update.setIsPause(1);
        }
        taskJobService.updateById(update);
    }
}
