/*
 * Service over monitor_config rows that adds a single lookup by request path and HTTP method.
 */
package com.zenrevia.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zenrevia.entity.MonitorConfig;

public interface IMonitorConfigService extends IService<MonitorConfig> {

    /**
     * 该路径和方法的监控配置，没有则为 null
     */
    MonitorConfig getByPathAndMethod(String path, String method);
}
