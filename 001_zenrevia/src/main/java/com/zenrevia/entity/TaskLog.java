/*
 * Row of task_log with one record per execution of a scheduled task. It copies the task's id, name
 * and call target at fire time and adds the outcome, error text, duration and start time.
 */
package com.zenrevia.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;

import java.io.Serializable;
import java.util.Date;

@Data
@TableName("task_log")
@ApiModel(value="TaskLog对象", description="一次任务调度的记录")
public class TaskLog implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "主键")
    @TableId(value = "id", type = IdType.ASSIGN_UUID)
    private String id;

    @ApiModelProperty(value = "任务ID")
    private String taskId;

    @ApiModelProperty(value = "任务名称")
    private String jobName;

    @ApiModelProperty(value = "Spring Bean名称")
    private String beanName;

    @ApiModelProperty(value = "方法名称")
    private String methodName;

    @ApiModelProperty(value = "参数")
    private String params;

    /**
     * TaskJobExecutor writes 1 or 0 here, and it sets errorMsg only when it writes 0.
     */
    @ApiModelProperty(value = "状态，1为成功，0为失败")
    private Integer status;

    @ApiModelProperty(value = "失败信息")
    private String errorMsg;

    @ApiModelProperty(value = "耗时(毫秒)")
    private Long costTime;

    @ApiModelProperty(value = "调度时间")
    private Date createTime;
}
