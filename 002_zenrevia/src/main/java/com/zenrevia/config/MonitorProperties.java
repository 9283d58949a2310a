package com.zenrevia.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * monitor.* 配置
 */
@Data
@Component
@ConfigurationProperties(prefix = "monitor")
public class MonitorProperties {

    // 是否开启监控
    private boolean monitorOpen;

    // 上报地址
    private String posturl;

    // 上报的 endpoint
    private String endpoint;

    // GAUGE 或 COUNTER
    private String counterType;

    // 上报周期（秒）
    private Integer step;
}
