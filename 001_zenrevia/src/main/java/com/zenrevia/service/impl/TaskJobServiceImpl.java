/*
 * Persists scheduled tasks and hands them to QuartzManage, keeping the database row and the Quartz
 * job in step. add saves and then schedules inside one transaction, and test supplies a sample
 * task when none is given. When the application is ready, every stored row is scheduled again.
 */
package com.zenrevia.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zenrevia.entity.TaskJob;
import com.zenrevia.mapper.TaskJobMapper;
import com.zenrevia.service.TaskJobService;
import com.zenrevia.utils.QuartzManage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TaskJobServiceImpl extends ServiceImpl<TaskJobMapper, TaskJob> implements TaskJobService {

    private static final Logger log = LoggerFactory.getLogger(TaskJobServiceImpl.class);

    @Autowired
    private QuartzManage quartzManage;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(TaskJob taskJob) {
        // Saving first means the row has its id before addJob uses it as the Quartz key. If
        // scheduling throws, rollbackFor undoes the insert.
        save(taskJob);
        quartzManage.addJob(taskJob);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void test(TaskJob taskJob) {
        // A null argument is replaced by a sample that calls monitorTask.flush every 10 seconds.
        // add is invoked on this object, so it runs inside this method's transaction.
        if (taskJob == null) {
            taskJob = TaskJob.builder().jobName("test").taskType(0).beanName("monitorTask").methodName("flush")
                    .cronExpression("0/10 * * * * ?").build();
        }
        add(taskJob);
    }

    /**
     * Quartz 的任务只在内存中，启动时把已保存的任务重新调度
     */
    @EventListener(ApplicationReadyEvent.class)
    public void scheduleSaved() {
        for (TaskJob taskJob : list()) {
            try {
                // The catch is per task, so one bad cron or an already scheduled id is logged and
                // skipped and the remaining rows are still scheduled.
                quartzManage.addJob(taskJob);
            } catch (RuntimeException e) {
                log.error("任务调度失败：" + taskJob.getId(), e);
            }
        }
    }
}
