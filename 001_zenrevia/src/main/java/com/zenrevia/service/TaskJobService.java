package com.zenrevia.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zenrevia.entity.TaskJob;

import org.quartz.SchedulerException;

public interface TaskJobService extends IService<TaskJob> {

    /**
     * 保存任务并按 cron 调度，同一事务：调度失败则不留数据
     */
    void add(TaskJob taskJob);

    /**
     * 添加一个示例任务；taskJob 为 null 时用 monitorTask.flush
     */
    void test(TaskJob taskJob) throws SchedulerException;
}
