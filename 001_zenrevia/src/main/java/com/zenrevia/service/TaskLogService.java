/*
 * Generic MyBatis-Plus service contract over task log rows; it adds no operations.
 */
package com.zenrevia.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zenrevia.entity.TaskLog;

public interface TaskLogService extends IService<TaskLog> {
}
