/*
 * Row of monitor_config naming one request path and HTTP method. systemName, moduleName and name
 * become the project, module and method tags of the pushed samples.
 */
package com.zenrevia.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import lombok.Data;

import java.io.Serializable;

/**
 * 需要监控的接口
 */
@Data
@TableName("monitor_config")
public class MonitorConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * UUID string key filled by MyBatis-Plus on insert.
     */
    @TableId(value = "id", type = IdType.ASSIGN_UUID)
    private String id;

    // 请求路径，如 /task/job/list
    private String path;

    // 请求方法，如 GET
    private String method;

    // 是否监控
    private boolean monitorFlag;

    // 系统名称
    private String systemName;

    // 模块名称
    private String moduleName;

    // 接口名称
    private String name;
}
