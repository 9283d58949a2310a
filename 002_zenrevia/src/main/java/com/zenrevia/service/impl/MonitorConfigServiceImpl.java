/*
 * Finds a monitor configuration row by exact path and method through a lambda query.
 */
package com.zenrevia.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zenrevia.entity.MonitorConfig;
import com.zenrevia.mapper.MonitorConfigMapper;
import com.zenrevia.service.IMonitorConfigService;

import org.springframework.stereotype.Service;

@Service
public class MonitorConfigServiceImpl extends ServiceImpl<MonitorConfigMapper, MonitorConfig> implements IMonitorConfigService {

    @Override
    public MonitorConfig getByPathAndMethod(String path, String method) {
        // With false, getOne does not throw when several rows share a path and method; it returns
        // the first match, and null when none matches.
        return getOne(Wrappers.lambdaQuery(MonitorConfig.class)
                .eq(MonitorConfig::getPath, path)
                .eq(MonitorConfig::getMethod, method), false);
    }
}
