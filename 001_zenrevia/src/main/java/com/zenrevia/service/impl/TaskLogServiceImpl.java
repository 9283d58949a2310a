/*
 * Spring service that gives task log rows the stock MyBatis-Plus save, query and page operations
 * through TaskLogMapper.
 */
package com.zenrevia.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zenrevia.entity.TaskLog;
import com.zenrevia.mapper.TaskLogMapper;
import com.zenrevia.service.TaskLogService;

import org.springframework.stereotype.Service;

@Service
public class TaskLogServiceImpl extends ServiceImpl<TaskLogMapper, TaskLog> implements TaskLogService {
}
