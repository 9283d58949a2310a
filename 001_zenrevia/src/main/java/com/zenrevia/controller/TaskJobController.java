/*
 * Exposes HTTP endpoints under /task/job that keep task-job database rows and their scheduler
 * entries in step. Reads go only to TaskJobService, while the edit and delete handlers change the
 * row and also call QuartzManage for the matching scheduled job. The paged list filters by
 * whichever TaskJob fields the request binds. The controller makes no QuartzManage call on create,
 * so any scheduling for a new job happens inside TaskJobService.add.
 */
package com.zenrevia.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zenrevia.common.vo.Result;
import com.zenrevia.entity.TaskJob;
import com.zenrevia.service.TaskJobService;
import com.zenrevia.utils.QuartzManage;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.quartz.SchedulerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags="任务调度")
@RestController
@RequestMapping("/task/job")
public class TaskJobController {

	 private static final Logger log = LoggerFactory.getLogger(TaskJobController.class);
	    @Autowired
	    private TaskJobService taskJobService;
		@Autowired
	    private QuartzManage quartzManage;
		
	/**
	 * 分页列表查询
	 *
	 */
	@ApiOperation(value = "任务调度-分页列表查询", notes = "任务调度-分页列表查询")
	@GetMapping(value = "/list")
	public Result<?> queryPageList(
			TaskJob taskJob,
			@RequestParam(name = "pageNo", defaultValue = "1") Integer pageNo,
			@RequestParam(name = "pageSize", defaultValue = "10") Integer pageSize,
			HttpServletRequest req) {
		// Wrappers.lambdaQuery(taskJob) turns the non-null fields bound from query parameters into
		// equality conditions, so a request with no filters lists every job, newest createTime
		// first.
		LambdaQueryWrapper<TaskJob> queryWrapper=Wrappers.lambdaQuery(taskJob).orderByDesc(TaskJob::getCreateTime);
		// Page numbers start at 1, so pageNo=2 with pageSize=10 asks for rows 11 to 20.
		Page<TaskJob> page = new Page<TaskJob>(pageNo, pageSize);
		IPage<TaskJob> pageList = taskJobService.page(page, queryWrapper);
		return Result.OK(pageList);
	}

    @ApiOperation(value = "任务调度-添加", notes = "任务调度-添加")
    @PostMapping(value = "/add")
    public Result<?> add(@RequestBody TaskJob taskJob) {
        taskJobService.add(taskJob);
        return Result.OK("添加成功！");
    }

	@ApiOperation(value = "任务调度-添加", notes = "任务调度-添加")
	@GetMapping(value = "/test/add")
	public Result<?> addtest() throws SchedulerException {
		// Calls the service's test method with null; any SchedulerException it throws propagates
		// out of the handler.
		taskJobService.test(null);
		return Result.OK("添加成功！");
	}

	@ApiOperation(value="任务调度-编辑", notes="任务调度-编辑")
	@PutMapping(value = "/edit")
	public Result<?> edit(@RequestBody TaskJob taskJob) {
		// The row is written before the scheduler is updated, and updateJobCron receives the
		// request body rather than a reloaded row, so it sees only the fields the client sent.
		taskJobService.updateById(taskJob);
		//1.更新定时任务
		quartzManage.updateJobCron(taskJob,null);
		return Result.OK("编辑成功!");
	}

	@ApiOperation(value="任务调度-通过id删除", notes="任务调度-通过id删除")
	@DeleteMapping(value = "/delete")
	public Result<?> delete(@RequestParam(name = "id", required = true) String id) {
		// The job is read before removeById because afterwards getById could no longer find it for
		// deleteJob; an unknown id passes null on to deleteJob.
		TaskJob taskJob = taskJobService.getById(id);
		//1.删除定时任务
		quartzManage.deleteJob(taskJob);
		taskJobService.removeById(id);
		return Result.OK("删除成功!");
	}


	@ApiOperation(value="任务调度-批量删除", notes="任务调度-批量删除")
	@DeleteMapping(value = "/deleteBatch")
	public Result<?> deleteBatch(@RequestParam(name = "ids", required = true) String ids) {
		// ids is a comma-separated string, e.g. "a,b" becomes [a, b]; each id then goes through
		// the same load, unschedule and remove steps as delete, one at a time in list order.
		List<String> idList = Arrays.asList(ids.split(","));
		idList.forEach(id -> {
			TaskJob taskJob =  taskJobService.getById(id);
			//1.删除定时任务
			quartzManage.deleteJob(taskJob);
			taskJobService.removeById(id);
		});
		return Result.OK("批量删除成功!");
	}

	@ApiOperation(value="任务调度-通过id查询", notes="任务调度-通过id查询")
	@GetMapping(value = "/queryById")
	public Result<?> queryById(@RequestParam(name = "id", required = true) String id) {
		TaskJob taskJob = taskJobService.getById(id);
		// A missing id yields an error Result rather than an OK result with null data.
		if (taskJob == null) {
			return Result.error("未找到对应数据");
		}
		return Result.OK(taskJob);
	}

}
