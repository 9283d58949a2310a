/*
 * Serializable snapshot of one monitored endpoint's counters under its tags, stamped in whole
 * seconds; add folds another snapshot's counts into this one.
 */
package com.zenrevia.bean;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 监控记录
 * 上报该实体
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitorData implements Serializable {

    private static final long serialVersionUID = 8760300764796459390L;

    // 监控的tags
    private String tags;

    // 当前时间 结合缓存的数据策略 缓存的接住时间
    private Long timestamp = System.currentTimeMillis() / 1000;

    // 请求数量
    private Long reqNum;

    // 异常数量
    private Long errorNum;

    // 响应时间
    private Long resTime;

    // 访问次数过载数量
    private Long overstepAPINum;

    // 访问返回的数据过载数量
    private Long overstepDataNum;

    /**
     * Adds each counter of data into this object in place and returns this so calls can chain;
     * tags and timestamp stay unchanged, and a null counter on either side throws
     * NullPointerException on unboxing.
     */
    public MonitorData add(MonitorData data){
        this.reqNum += data.reqNum;
        this.errorNum += data.errorNum ;
        this.resTime += data.resTime;
        this.overstepAPINum += data.overstepAPINum;
        this.overstepDataNum += data.overstepDataNum;
        return this;
    }
}
