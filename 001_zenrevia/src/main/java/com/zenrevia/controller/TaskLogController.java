/*
 * Serves endpoints under /task/log for the records held by TaskLogService: a paged, filtered list
 * and a lookup by id. The list follows the same query-by-example filtering and newest-first paging
 * as the task-job list.
 */
package com.zenrevia.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zenrevia.common.vo.Result;
import com.zenrevia.entity.TaskLog;
import com.zenrevia.service.TaskLogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "调度日志")
@RestController
@RequestMapping("/task/log")
public class TaskLogController {

	private static final Logger log = LoggerFactory.getLogger(TaskLogController.class);
	@Autowired
	private TaskLogService taskLogService;

	/**
	 * 分页列表查询
	 *
	 */
	@ApiOperation(value = "调度日志-分页列表查询", notes = "调度日志-分页列表查询", response = TaskLog.class)
	@GetMapping(value = "/list")
	public Result<?> queryPageList(
			TaskLog taskLog,
			@RequestParam(name = "pageNo", defaultValue = "1") Integer pageNo,
			@RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize,
			HttpServletRequest req) {
		// Non-null fields of the bound TaskLog become equality filters, so a request with no
		// filter parameters pages through all log rows, newest createTime first.
		LambdaQueryWrapper<TaskLog> queryWrapper = Wrappers.lambdaQuery(taskLog).orderByDesc(TaskLog::getCreateTime);
		// pageNo defaults to 1 and pageSize to 10, so /task/log/list with no parameters returns
		// the ten most recent entries.
		Page<TaskLog> page = new Page<TaskLog>(pageNo, pageSize);
		IPage<TaskLog> pageList = taskLogService.page(page, queryWrapper);
		return Result.OK(pageList);
	}

	@ApiOperation(value = "调度日志-add查看参数", notes = "调度日志-add查看参数")
	@GetMapping(value = "/add")
	public Result<?> add(@RequestBody TaskLog taskLog) {
		return Result.OK("添加成功！");
	}

	/**
	 * 通过id查询
	 */
	@ApiOperation(value = "调度日志-通过id查询", notes = "调度日志-通过id查询")
	@GetMapping(value = "/queryById")
	public Result<?> queryById(@RequestParam(name = "id", required = true) String id) {
		TaskLog taskLog = taskLogService.getById(id);
		// An unknown id returns an error Result with the not-found message instead of an OK result
		// with empty data.
		if (taskLog == null) {
			return Result.error("未找到对应数据");
		}
		return Result.OK(taskLog);
	}

}
