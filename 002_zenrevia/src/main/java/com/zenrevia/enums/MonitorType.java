/*
 * Lists the five per-request counters. getType gives the metric name, which is the same as each
 * constant's own name.
 */
package com.zenrevia.enums;

/**
 * 监控类型，type 为上报的 metric 名称
 */
public enum MonitorType {

    reqNum("reqNum"),
    errorNum("errorNum"),
    resTime("resTime"),
    overstepAPINum("overstepAPINum"),
    overstepDataNum("overstepDataNum");

    private final String type;

    MonitorType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
