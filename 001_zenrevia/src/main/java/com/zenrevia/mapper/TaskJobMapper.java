/*
 * MyBatis-Plus CRUD mapper for task job rows, found by the mapper scan.
 */
package com.zenrevia.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zenrevia.entity.TaskJob;

public interface TaskJobMapper extends BaseMapper<TaskJob> {
}
