/*
 * A MyBatis-Plus entity mapped to the task_job table, describing one scheduled job: the Spring
 * bean and method to invoke with its params, whether it runs by cron expression or fixed
 * frequency, pause flags, and counters and timestamps for its triggers. Lombok generates the
 * accessors, both constructors and a builder, and MyBatis-Plus assigns the id, fills the audit
 * columns and treats deletes as logical.
 */
package com.zenrevia.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.io.Serializable;
import java.util.Date;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@Builder
@TableName("task_job")
@ApiModel(value="TaskJob对象", description="")
public class TaskJob implements Serializable {

    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_UUID makes MyBatis-Plus generate a UUID string on insert when id is null.
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "id", type = IdType.ASSIGN_UUID)
    private String id;

    @ApiModelProperty(value = "所属部门")
    @TableField("sys_org_code")
    private String sysOrgCode;

    @ApiModelProperty(value = "是否删除")
    @TableField("delete_flag")
    @TableLogic
    private Integer deleteFlag;

    @ApiModelProperty(value = "任务失败后是否暂停,0为否，1为是")
    @TableField("pause_after_failure")
    private Integer pauseAfterFailure;

    @ApiModelProperty(value = "子任务ID")
    @TableField("sub_task")
    private String subTask;

    @ApiModelProperty(value = "报警邮箱")
    @TableField("email")
    private String email;

    @ApiModelProperty(value = "负责人")
    @TableField("person_in_charge")
    private String personInCharge;

    @ApiModelProperty(value = "备注")
    @TableField("description")
    private String description;

    @ApiModelProperty(value = "参数")
    @TableField("params")
    private String params;

    @ApiModelProperty(value = "方法名称")
    @TableField("method_name")
    private String methodName;

    @ApiModelProperty(value = "任务名称")
    @TableField("job_name")
    private String jobName;

    /**
     * Uses 0 and 1 as no and yes, the same convention as pauseAfterFailure.
     */
    @ApiModelProperty(value = "状态，0为否，1为是")
    @TableField("is_pause")
    private Integer isPause;

    @ApiModelProperty(value = "cron表达式")
    @TableField("cron_expression")
    private String cronExpression;

    @ApiModelProperty(value = "Spring Bean名称")
    @TableField("bean_name")
    private String beanName;

    /**
     * FieldFill.INSERT fields are set by a registered MyBatis-Plus meta-object handler on insert;
     * INSERT_UPDATE fields below are set on both insert and update.
     */
    @ApiModelProperty(value = "创建人")
    @TableField(value = "create_by", fill = FieldFill.INSERT)
    private String createBy;

    @ApiModelProperty(value = "创建日期")
    @TableField(value = "create_time", fill = FieldFill.INSERT)
    private Date createTime;

    @ApiModelProperty(value = "更新人")
    @TableField(value = "update_by", fill = FieldFill.INSERT_UPDATE)
    private String updateBy;

    @ApiModelProperty(value = "更新日期")
    @TableField(value = "update_time", fill = FieldFill.INSERT_UPDATE)
    private Date updateTime;

    @ApiModelProperty(value = "1 = 用户任务  0=系统任务")
    @TableField("task_type")
    private Integer taskType;

    /**
     * Selects whether cronExpression or a fixed frequency drives scheduling.
     */
    @ApiModelProperty(value = "0 = cron表达式  1 = 固定频次")
    @TableField("task_exec_type")
    private Integer taskExecType;

    @ApiModelProperty(value = "上次调度时间")
    @TableField("trigger_last_time")
    private Long triggerLastTime;

    @ApiModelProperty(value = "下次调度时间")
    @TableField("trigger_next_time")
    private Long triggerNextTime;

    /**
     * Paired with triggerUsedCount, which records how many of these invocations have happened.
     */
    @ApiModelProperty(value = "调用总次数")
    @TableField("trigger_count")
    private Integer triggerCount;

    @ApiModelProperty(value = "已调用次数")
    @TableField("trigger_used_count")
    private Integer triggerUsedCount;

    /**
     * Hand-written rather than Lombok-generated, so any new field must be appended here to appear
     * in the output.
     */
    @Override
    public String toString() {
        return "TaskJob{id=" + id + ", sysOrgCode=" + sysOrgCode + ", deleteFlag=" + deleteFlag + ", pauseAfterFailure="
                + pauseAfterFailure + ", subTask=" + subTask + ", email=" + email + ", personInCharge=" + personInCharge
                + ", description=" + description + ", params=" + params + ", methodName=" + methodName + ", jobName="
                + jobName + ", isPause=" + isPause + ", cronExpression=" + cronExpression + ", beanName=" + beanName
                + ", createBy=" + createBy + ", createTime=" + createTime + ", updateBy=" + updateBy + ", updateTime="
                + updateTime + ", taskType=" + taskType + ", taskExecType=" + taskExecType + ", triggerLastTime="
                + triggerLastTime + ", triggerNextTime=" + triggerNextTime + ", triggerCount=" + triggerCount
                + ", triggerUsedCount=" + triggerUsedCount + "}";
    }
}
