/*
 * Live per-endpoint counters held in LongAdder fields so concurrent requests can update them
 * without locking; MonitorClient.addNum bumps them, and timestamp holds creation time as epoch
 * milliseconds divided by 1000.
 */
package com.zenrevia.bean;

import java.util.concurrent.atomic.LongAdder;

import lombok.Data;

/**
 * 服务监控的数据
 * 存放微服务下的相关参数
 */
@Data
public class MonitorParams {

    // 监控的tags
    private String tags;

    // 当前时间 结合缓存的数据策略 缓存的接住时间
    private Long timestamp = System.currentTimeMillis() / 1000;

    // 请求数量 - 自增
    private LongAdder reqNum = new LongAdder();

    // 异常数量
    private LongAdder errorNum = new LongAdder();

    // 响应时间 -累加
    private LongAdder resTime = new LongAdder();

    // 访问次数过载数量
    private LongAdder overstepAPINum = new LongAdder();

    // 访问返回的数据过载数量
    private LongAdder overstepDataNum = new LongAdder();

    public MonitorParams(){}

    public MonitorParams(String tags){
        this.tags = tags;
    }
}
