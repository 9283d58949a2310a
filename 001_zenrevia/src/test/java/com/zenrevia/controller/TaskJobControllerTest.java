/*
 * End-to-end tests of the task job and task log HTTP endpoints, run against an in-memory H2
 * database and the running Quartz scheduler. Requests go through MockMvc. Results are checked in
 * the database through the services and in Quartz through trigger states. Runs on a real cron are
 * awaited by polling. Each test ends by clearing the scheduler and both tables, so jobs, rows and
 * counts do not carry over into the next test.
 */
package com.zenrevia.controller;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenrevia.entity.TaskJob;
import com.zenrevia.entity.TaskLog;
import com.zenrevia.service.TaskJobService;
import com.zenrevia.service.TaskLogService;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.quartz.CronTrigger;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.Trigger.TriggerState;
import org.quartz.TriggerKey;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and MODE=MySQL makes
 * H2 accept MySQL-style SQL.
 */
@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:zenrevia;MODE=MySQL;DB_CLOSE_DELAY=-1")
@AutoConfigureMockMvc
class TaskJobControllerTest {

    /**
     * Fires every second, for tests that wait on real runs.
     */
    private static final String EVERY_SECOND = "* * * * * ?";
    /**
     * Fires daily at 03:00, so the task is scheduled but does not fire during a test.
     */
    private static final String NIGHTLY = "0 0 3 * * ?";

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private ObjectMapper objectMapper;
    @Autowired
    private Scheduler scheduler;
    @Autowired
    private TaskJobService taskJobService;
    @Autowired
    private TaskLogService taskLogService;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private ConfigurableApplicationContext applicationContext;

    @AfterEach
    void clean() throws Exception {
        // The scheduler is cleared first, so no further fires write logs or updates for rows that
        // are about to be deleted.
        scheduler.clear();
        jdbcTemplate.execute("DELETE FROM task_job");
        jdbcTemplate.execute("DELETE FROM task_log");
    }

    private static TaskJob task(String jobName, String methodName, String cron) {
        // Every task targets monitorService and varies only the method and cron. The tests expect
        // flush to succeed and a name such as nope to fail.
        return TaskJob.builder().jobName(jobName).beanName("monitorService").methodName(methodName).cronExpression(cron).build();
    }

    private TaskJob add(TaskJob taskJob) throws Exception {
        send(post("/task/job/add"), taskJob).andExpect(jsonPath("$.success").value(true));
        // Reads the saved row back by jobName, so job names must be unique within a test; one()
        // fails if several rows match.
        return taskJobService.lambdaQuery().eq(TaskJob::getJobName, taskJob.getJobName()).one();
    }

    private ResultActions send(MockHttpServletRequestBuilder request, Object body) throws Exception {
        return mockMvc.perform(request.contentType(MediaType.APPLICATION_JSON).content(objectMapper.writeValueAsString(body)));
    }

    private List<TaskLog> logs(String taskId) {
        return taskLogService.lambdaQuery().eq(TaskLog::getTaskId, taskId).list();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 100 times with 50 ms sleeps, about 5 seconds. It then asserts once more, so
        // a timeout fails with the condition still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertThat(condition.getAsBoolean()).isTrue();
    }

    private TriggerState state(TaskJob taskJob) throws Exception {
        // Trigger and job share the task id as their key, so the trigger state shows whether the
        // job is paused.
        return scheduler.getTriggerState(TriggerKey.triggerKey(taskJob.getId()));
    }

    @Test
    void addSchedulesTheTaskPausedWhenAsked() throws Exception {
        TaskJob paused = task("paused", "flush", NIGHTLY);
        paused.setIsPause(1);

        // A task without isPause is resumed into NORMAL, while isPause 1 leaves the trigger PAUSED
        // right after scheduling.
        assertThat(state(add(task("running", "flush", NIGHTLY)))).isEqualTo(TriggerState.NORMAL);
        assertThat(state(add(paused))).isEqualTo(TriggerState.PAUSED);
    }

    @Test
    void addRefusesBadCronAndLeavesNoRow() {
        // An invalid cron makes the request throw rather than return an error Result. A count of
        // zero then shows that the insert was rolled back.
        assertThatThrownBy(() -> send(post("/task/job/add"), task("bad cron", "flush", "not a cron")))
                .hasMessageContaining("not a cron");
        assertThat(taskJobService.count()).isZero();
    }

    @Test
    void savedTaskRunsOnItsCronWithItsParams() throws Exception {
        TaskJob taskJob = task("flush label", "flush", EVERY_SECOND);
        taskJob.setParams("2026-12-17 10:00");
        String id = add(taskJob).getId();

        // The executor saves the log before it sets triggerUsedCount, so once the count appears a
        // log exists.
        await(() -> taskJobService.getById(id).getTriggerUsedCount() != null);
        assertThat(logs(id).get(0).getStatus()).isEqualTo(1);
        // The non-blank params selected the single-String method and were copied into the log
        // unchanged.
        assertThat(logs(id).get(0).getParams()).isEqualTo("2026-12-17 10:00");
        TaskJob after = taskJobService.getById(id);
        // After a fire of a repeating cron, the next fire time lies beyond the last.
        assertThat(after.getTriggerNextTime()).isGreaterThan(after.getTriggerLastTime());
    }

    @Test
    void failedRunIsLoggedAndPausesOnlyWhenAsked() throws Exception {
        // Both tasks call a method that does not exist, so every run fails.
        String keepsGoing = add(task("keeps going", "nope", EVERY_SECOND)).getId();
        TaskJob stops = task("stops", "nope", EVERY_SECOND);
        stops.setPauseAfterFailure(1);
        TaskJob stopped = add(stops);

        // Three logs for the task without pauseAfterFailure show that failures do not stop it.
        await(() -> logs(keepsGoing).size() >= 3);
        assertThat(logs(keepsGoing).get(0).getStatus()).isZero();
        assertThat(logs(keepsGoing).get(0).getErrorMsg()).contains("nope");
        // A run fired before the pause lands may still log, but none follows it
        int stoppedRuns = logs(stopped.getId()).size();
        int keptRuns = logs(keepsGoing).size();
        // Two more runs of the other task give the paused one time to fire if it were still
        // scheduled; its log count must stay the same.
        await(() -> logs(keepsGoing).size() >= keptRuns + 2);
        assertThat(logs(stopped.getId())).isNotEmpty().hasSize(stoppedRuns);
        // The pause is recorded in both places: the row's flag and the Quartz trigger state.
        assertThat(taskJobService.getById(stopped.getId()).getIsPause()).isEqualTo(1);
        assertThat(state(stopped)).isEqualTo(TriggerState.PAUSED);
    }

    @Test
    void listIsOnePageNewestFirst() throws Exception {
        for (String name : new String[] {"first", "second", "third"}) {
            add(task(name, "flush", NIGHTLY));
            // Spacing the inserts apart gives each row a distinct time, so the newest-first order
            // expected from the list is unambiguous.
            Thread.sleep(20);
        }

        // Page 1 of size 2 over three rows: total counts all three, and records holds two, led by
        // the last one added.
        mockMvc.perform(get("/task/job/list").param("pageNo", "1").param("pageSize", "2"))
                .andExpect(jsonPath("$.result.total").value(3))
                .andExpect(jsonPath("$.result.records.length()").value(2))
                .andExpect(jsonPath("$.result.records[0].jobName").value("third"));
    }

    @Test
    void queryByIdFindsTheTaskOrAnswersTheError() throws Exception {
        mockMvc.perform(get("/task/job/queryById").param("id", add(task("found", "flush", NIGHTLY)).getId()))
                .andExpect(jsonPath("$.result.jobName").value("found"));
        // An unknown id is answered with success false and the not-found message instead of an
        // exception.
        mockMvc.perform(get("/task/job/queryById").param("id", "unknown"))
                .andExpect(jsonPath("$.success").value(false))
                .andExpect(jsonPath("$.message").value("未找到对应数据"));
    }

    @Test
    void editFollowsTheNewCronAndPauseFlag() throws Exception {
        TaskJob taskJob = add(task("edited", "flush", NIGHTLY));
        // Cron and pause flag are changed in one edit, so the checks cover the replaced trigger,
        // its paused state and the stored row.
        taskJob.setCronExpression("0 30 4 * * ?");
        taskJob.setIsPause(1);
        send(put("/task/job/edit"), taskJob).andExpect(jsonPath("$.success").value(true));

        CronTrigger trigger = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey(taskJob.getId()));
        assertThat(trigger.getCronExpression()).isEqualTo("0 30 4 * * ?");
        assertThat(state(taskJob)).isEqualTo(TriggerState.PAUSED);
        assertThat(taskJobService.getById(taskJob.getId()).getCronExpression()).isEqualTo("0 30 4 * * ?");

        taskJob.setIsPause(0);
        // The same body with isPause 0 must resume the job.
        send(put("/task/job/edit"), taskJob);
        assertThat(state(taskJob)).isEqualTo(TriggerState.NORMAL);
    }

    @Test
    void deleteAndDeleteBatchRemoveJobsAndHideRows() throws Exception {
        TaskJob one = add(task("one", "flush", NIGHTLY));
        TaskJob two = add(task("two", "flush", NIGHTLY));
        TaskJob three = add(task("three", "flush", NIGHTLY));

        // Single delete takes one id parameter, and batch delete takes a comma-separated list.
        mockMvc.perform(delete("/task/job/delete").param("id", one.getId()));
        mockMvc.perform(delete("/task/job/deleteBatch").param("ids", two.getId() + "," + three.getId()));

        for (TaskJob taskJob : new TaskJob[] {one, two, three}) {
            assertThat(scheduler.checkExists(JobKey.jobKey(taskJob.getId()))).isFalse();
        }
        mockMvc.perform(get("/task/job/list")).andExpect(jsonPath("$.result.total").value(0));
        // The rows stay with delete_flag 1, so deletion is logical while the Quartz jobs are
        // really removed and the list no longer counts them.
        assertThat(jdbcTemplate.queryForObject("SELECT COUNT(*) FROM task_job WHERE delete_flag = 1", Integer.class))
                .isEqualTo(3);
    }

    @Test
    void testAddSchedulesTheSampleTaskAndLogsItsRun() throws Exception {
        // The test endpoint, called without a body, must store the monitorTask.flush sample.
        mockMvc.perform(get("/task/job/test/add")).andExpect(jsonPath("$.success").value(true));

        TaskJob sample = taskJobService.lambdaQuery().eq(TaskJob::getJobName, "test").one();
        assertThat(sample.getBeanName() + "." + sample.getMethodName()).isEqualTo("monitorTask.flush");
        // triggerJob fires the job once at once instead of waiting for its cron.
        scheduler.triggerJob(JobKey.jobKey(sample.getId()));
        await(() -> !logs(sample.getId()).isEmpty());
        assertThat(logs(sample.getId()).get(0).getStatus()).isEqualTo(1);
    }

    @Test
    void savedTasksAreScheduledAgainAtStart() throws Exception {
        TaskJob running = task("saved running", "flush", NIGHTLY);
        TaskJob paused = task("saved paused", "flush", NIGHTLY);
        paused.setIsPause(1);
        // saveBatch writes rows without going through QuartzManage, so nothing is scheduled until
        // the ready event.
        taskJobService.saveBatch(List.of(running, paused));

        // Publishing ApplicationReadyEvent by hand runs the startup listener that schedules saved
        // rows again.
        applicationContext.publishEvent(new ApplicationReadyEvent(new SpringApplication(), new String[0], applicationContext, Duration.ZERO));

        assertThat(state(running)).isEqualTo(TriggerState.NORMAL);
        assertThat(state(paused)).isEqualTo(TriggerState.PAUSED);
    }

    @Test
    void logListQueryByIdAndAdd() throws Exception {
        String id = add(task("logged", "flush", NIGHTLY)).getId();
        // Each manual trigger is awaited before the next, so both runs are logged in turn.
        // expected copies runs because the lambda needs an effectively final value.
        for (int runs = 1; runs <= 2; runs++) {
            scheduler.triggerJob(JobKey.jobKey(id));
            int expected = runs;
            await(() -> logs(id).size() == expected);
        }
        // The newest log is taken by descending createTime, and the paged list must put the same
        // record first.
        TaskLog newest = taskLogService.lambdaQuery().orderByDesc(TaskLog::getCreateTime).last("LIMIT 1").one();

        mockMvc.perform(get("/task/log/list").param("pageNo", "1").param("pageSize", "1"))
                .andExpect(jsonPath("$.result.total").value(2))
                .andExpect(jsonPath("$.result.records.length()").value(1))
                .andExpect(jsonPath("$.result.records[0].id").value(newest.getId()));
        mockMvc.perform(get("/task/log/queryById").param("id", newest.getId()))
                .andExpect(jsonPath("$.result.taskId").value(id));
        mockMvc.perform(get("/task/log/queryById").param("id", "unknown"))
                .andExpect(jsonPath("$.message").value("未找到对应数据"));
        // Log add is called with GET and a JSON body, and it answers with its success text as
        // result.
        send(get("/task/log/add"), newest).andExpect(jsonPath("$.result").value("添加成功！"));
    }
}
