package com.zenrevia.processors;

import com.zenrevia.enums.MonitorType;

public interface MonitorProcessor {

    /**
     * 按 路径 和 方法 添加一次监控数据，value 只用于响应时间
     */
    void addNum(String path, String method, MonitorType monitorType, Long value);
}
