/*
 * Integration tests of request monitoring. Counts are recorded per configured path and method,
 * flushed under a minute label into Redis maps, merged into metric items and posted as JSON. A
 * local JDK HttpServer receives the post so its body can be inspected. Monitoring is switched off
 * before each test so the periodic jobs leave the test's counts alone, and all config rows are
 * removed afterwards.
 */
package com.zenrevia.service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.zenrevia.bean.MonitorData;
import com.zenrevia.config.MonitorProperties;
import com.zenrevia.dto.FalconItem;
import com.zenrevia.entity.MonitorConfig;
import com.zenrevia.enums.MonitorType;
import com.zenrevia.processors.MonitorProcessor;
import com.zenrevia.task.MonitorTask;
import com.zenrevia.utils.MonitorUtil;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "spring.datasource.url=jdbc:h2:mem:zenrevia;MODE=MySQL;DB_CLOSE_DELAY=-1")
@AutoConfigureMockMvc
class MonitorServiceTest {

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private MonitorService monitorService;
    @Autowired
    private MonitorTask monitorTask;
    @Autowired
    private MonitorProcessor monitorProcessor;
    @Autowired
    private MonitorProperties monitorProperties;
    @Autowired
    private IMonitorConfigService monitorConfigService;
    @Autowired
    private RedissonClient redissonClient;

    // The test's own minute label, so the minute jobs never flush or send it.
    private final String label = "test " + System.nanoTime();

    @BeforeEach
    void closeMinuteJobs() {
        // With monitoring closed the minute jobs leave the counts to the test's own flush.
        monitorProperties.setMonitorOpen(false);
    }

    @AfterEach
    void openMinuteJobs() {
        monitorProperties.setMonitorOpen(true);
        // remove(null) deletes every monitor_config row, so paths configured by one test are not
        // monitored in the next.
        monitorConfigService.remove(null);
    }

    /**
     * Saves a GET config row for the path. monitorFlag false lets a test check that a row that
     * exists but is disabled is ignored.
     */
    private MonitorConfig config(String path, boolean monitorFlag) {
        MonitorConfig config = new MonitorConfig();
        config.setPath(path);
        config.setMethod("GET");
        config.setMonitorFlag(monitorFlag);
        config.setSystemName("zenrevia");
        config.setModuleName("task");
        config.setName("list");
        monitorConfigService.save(config);
        return config;
    }

    private MonitorData flushed(MonitorConfig config, long reqNum) throws InterruptedException {
        // The flushed counts may land after flush returns, so the label's entry is polled up to
        // 100 times at 50 ms until its reqNum matches.
        monitorService.flush(label);
        MonitorData data = null;
        for (int i = 0; i < 100; i++) {
            // Each config has its own map, named CACHE_MONITOR plus the config id and keyed by
            // minute label.
            data = (MonitorData) redissonClient.getMap(MonitorService.CACHE_MONITOR + config.getId()).get(label);
            if (data != null && data.getReqNum() == reqNum) {
                break;
            }
            Thread.sleep(50);
        }
        assertThat(data).isNotNull();
        return data;
    }

    @Test
    void onlyConfiguredRequestIsCountedFlushedAndSent() throws Exception {
        BlockingQueue<String> posted = new ArrayBlockingQueue<>(10);
        // Port 0 lets the system pick a free port, which is read back to build the post URL.
        HttpServer agent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        agent.createContext("/v1/push", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        agent.start();
        String posturl = monitorProperties.getPosturl();
        // The original URL is restored in finally, so later tests keep the configured agent.
        monitorProperties.setPosturl("http://127.0.0.1:" + agent.getAddress().getPort() + "/v1/push");
        try {
            MonitorConfig config = config("/task/job/list", true);
            config("/task/log/list", false);
            // Only this request hits an enabled row; the next two cover a disabled row and a path
            // with no row.
            mockMvc.perform(get("/task/job/list"));
            // Neither a path with monitor_flag off nor one with no row is counted or sent.
            mockMvc.perform(get("/task/log/list"));
            mockMvc.perform(get("/task/log/queryById").param("id", "unknown"));
            for (MonitorType type : new MonitorType[] {MonitorType.errorNum, MonitorType.overstepAPINum, MonitorType.overstepDataNum}) {
                // These counts are added through the processor directly, so each reaches 1 without
                // causing an error or overstep by request.
                monitorProcessor.addNum("/task/job/list", "GET", type, null);
            }
            monitorTask.flush();
            flushed(config, 1);
            // Sends only this test's label, so the agent receives just this config's items.
            monitorService.send(label);

            JsonNode items = new ObjectMapper().readTree(posted.poll(10, TimeUnit.SECONDS));
            // One config gives five items. resTime depends on timing, so it is only checked to be
            // numeric, and every other value is 1.
            assertThat(items).hasSize(5);
            for (JsonNode item : items) {
                assertThat(item.get("endpoint").asText()).isEqualTo(monitorProperties.getEndpoint());
                // Tags come from the config row as project, module, method, each followed by a
                // comma.
                assertThat(item.get("tags").asText()).isEqualTo("project=zenrevia,module=task,method=list,");
            }
            assertThat(items.get(2).get("value").isNumber()).isTrue();
            assertThat(items.findValuesAsText("value")).containsExactly("1", "1", items.get(2).get("value").asText(), "1", "1");
            assertThat(items.findValuesAsText("metric"))
                    .containsExactly("reqNum", "errorNum", "resTime", "overstepAPINum", "overstepDataNum");
        } finally {
            agent.stop(0);
            monitorProperties.setPosturl(posturl);
        }
    }

    @Test
    void twoFlushesOfOneMinuteAreAddedTogether() throws Exception {
        MonitorConfig config = config("/task/job/queryById", true);
        monitorProcessor.addNum("/task/job/queryById", "GET", MonitorType.reqNum, null);
        monitorProcessor.addNum("/task/job/queryById", "GET", MonitorType.resTime, 100L);
        flushed(config, 1);
        monitorProcessor.addNum("/task/job/queryById", "GET", MonitorType.reqNum, null);
        monitorProcessor.addNum("/task/job/queryById", "GET", MonitorType.resTime, 50L);

        MonitorData data = flushed(config, 2);
        // Two flushes of one label add up: reqNum 1 + 1 = 2 and resTime 100 + 50 = 150, a stored
        // sum rather than an average.
        assertThat(data.getReqNum()).isEqualTo(2);
        assertThat(data.getResTime()).isEqualTo(150);
    }

    @Test
    void flushesShareOneSchedulersThreads() {
        int processors = Runtime.getRuntime().availableProcessors();
        // Flushing processors + 1 times while seeing at most processors threads named
        // monitorParams_count shows that flushes reuse one bounded pool.
        for (int i = 0; i <= processors; i++) {
            monitorService.flush(label);
        }
        assertThat(Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("monitorParams_count"))).hasSizeLessThanOrEqualTo(processors);
    }

    @Test
    void resTimeIsTheAverageAndEmptyWithNoRequests() {
        List<FalconItem> items = new ArrayList<>();
        // The first record gives resTime 1200 / 4 = 300 at index 2. The second has 0 requests, so
        // its resTime at index 5 + 2 = 7 is null rather than a division by zero.
        monitorService.mergeMonitorData(items, new MonitorData("", 1L, 4L, 0L, 1200L, 0L, 0L));
        monitorService.mergeMonitorData(items, new MonitorData("", 1L, 0L, 0L, 1200L, 0L, 0L));

        assertThat(items.get(2).getValue()).isEqualTo(300);
        assertThat(items.get(7).getValue()).isNull();
    }

    @Test
    void tagsNameEachPresentFieldWithATrailingComma() {
        MonitorConfig config = new MonitorConfig();
        // An empty config gives empty tags. Each field that is set adds one name=value pair,
        // always in project, module, method order.
        assertThat(MonitorUtil.getTags(config)).isEmpty();
        config.setModuleName("task");
        config.setName("list");
        assertThat(MonitorUtil.getTags(config)).isEqualTo("module=task,method=list,");
        config.setSystemName("zenrevia");
        assertThat(MonitorUtil.getTags(config)).isEqualTo("project=zenrevia,module=task,method=list,");
    }
}
