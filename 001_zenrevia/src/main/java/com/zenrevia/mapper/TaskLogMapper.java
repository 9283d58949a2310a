/*
 * MyBatis-Plus CRUD mapper for task_log rows, found by the mapper scan.
 */
package com.zenrevia.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zenrevia.entity.TaskLog;

public interface TaskLogMapper extends BaseMapper<TaskLog> {
}
