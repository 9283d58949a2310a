/*
 * MyBatis-Plus CRUD mapper over monitor_config rows, picked up by the mapper scan.
 */
package com.zenrevia.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zenrevia.entity.MonitorConfig;

public interface MonitorConfigMapper extends BaseMapper<MonitorConfig> {
}
