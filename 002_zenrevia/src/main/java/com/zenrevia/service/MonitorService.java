/*
 * Collects per-key request counters in memory and moves them through Redis to a monitoring client.
 * Callers get a MonitorParams for a key through getMonitorParams. Given a minute label, flush
 * takes each entry out of the map and resets its counters into a MonitorData. It merges that data
 * into a Redis hash for the key under a per-key distributed lock, and records the hash name in a
 * shared Redis set. send reads that minute's field from every hash in the set under a per-minute
 * lock, turns each into metric items and passes them to MonitorClient.
 */
package com.zenrevia.service;

import com.zenrevia.bean.MonitorData;
import com.zenrevia.bean.MonitorParams;
import com.zenrevia.config.MonitorProperties;
import com.zenrevia.distribute.lock.DistributedLocker;
import com.zenrevia.dto.FalconItem;
import com.zenrevia.enums.MonitorType;
import com.zenrevia.processors.MonitorClient;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;
import javax.annotation.Resource;

import org.redisson.api.RLock;
import org.redisson.api.RMap;
import org.redisson.api.RSet;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import reactor.core.publisher.Flux;
import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

@Service
public class MonitorService {
    private static final Logger log = LoggerFactory.getLogger(MonitorService.class);

    @Autowired
    private MonitorClient monitorClient;
    @Autowired
    private DistributedLocker distributedLocker;
    @Resource
    private RedissonClient redissonClient;

    @Resource
    private MonitorProperties monitorProperties;

    /**
     * Live counters per key. An entry stays here until flush removes it, and the next
     * getMonitorParams call for that key starts a fresh one.
     */
    private Map<String, MonitorParams> map = new ConcurrentHashMap<>();

    private final Scheduler scheduler = Schedulers.newParallel("monitorParams_count");

    /**
     * Lock names are these prefixes plus a key or a minute label. CACHE_MONITOR is both the name
     * of the Redis set and the prefix of each per-key hash.
     */
    public static final String LOCK_MONITOR_FLUSH = "lock_monitor_flush_";
    public static final String LOCK_MONITOR_SAVE = "lock_monitor_save_";
    public static final String CACHE_MONITOR = "cache_monitor";

    /**
     * computeIfAbsent is atomic, so concurrent callers for one key share a single instance. The
     * tags are used only when an entry is created and are ignored for an existing key.
     */
    public MonitorParams getMonitorParams(String key, String tags) {
        return map.computeIfAbsent(key, k -> new MonitorParams(tags));
    }

    public void flush(String time) {
        log.info("监控数据开始同步：{}", time);
        Flux.fromIterable(map.entrySet())
                .publishOn(scheduler)
                .subscribe(entry -> {
                    log.info("flush");
                    String key = entry.getKey();
                    String lockKey = LOCK_MONITOR_FLUSH + key;
                    // The lock covers the read, merge and write of the Redis hash below. Without
                    // it, two instances flushing the same key and minute could overwrite each
                    // other's counts.
                    RLock lock = distributedLocker.lock(lockKey);
                    try {
                        MonitorParams params = entry.getValue();
                        // Drops the entry before its counts are read, so requests from here on
                        // count in a fresh MonitorParams.
                        map.remove(key, params);
                        // Each counter's sumThenReset hands over its total and zeroes it, so
                        // counts added through a reference already taken are not lost in the next
                        // flush.
                        MonitorData data = new MonitorData(params.getTags(), params.getTimestamp(),
                                params.getReqNum().sumThenReset(),
                                params.getErrorNum().sumThenReset(),
                                params.getResTime().sumThenReset(),
                                params.getOverstepAPINum().sumThenReset(),
                                params.getOverstepDataNum().sumThenReset());
                        String cacheKey = CACHE_MONITOR + key;
                        RSet<String> cacheList = redissonClient.getSet(CACHE_MONITOR);
                        // Recording the hash name in the set is how send finds every hash to read.
                        cacheList.add(cacheKey);
                        RMap<String, MonitorData> cacheMap = redissonClient.getMap(cacheKey);
                        // The field is the minute label. If another flush already stored data for
                        // this minute, result is non-null and the two are combined with add. For
                        // example, 5 stored requests plus 3 new ones gives one combined entry.
                        MonitorData result = cacheMap.putIfAbsent(time, data);
                        if (result != null) {
                            cacheMap.put(time, data.add(result));
                        }
                    } catch (Exception e) {
                        log.error("监控数据同步失败：" + key, e);
                    } finally {
                        // Unlocking in finally releases the key's lock even when the Redis calls
                        // throw.
                        lock.unlock();
                    }
                });
        log.info("监控数据同步结束：{}", time);
    }

    @PreDestroy
    public void destroy() {
        scheduler.dispose();
    }

    public void send(String time) {
        RLock lock = redissonClient.getLock(LOCK_MONITOR_SAVE + time);
        // tryLock does not wait, so a caller that loses returns at once. Because the lock name
        // includes the minute, only one caller at a time sends a given minute.
        if (!lock.tryLock()) {
            log.info("监控数据其他服务正在发送");
            return;
        }
        log.info("监控数据开始发送：{}", time);
        try {
            RSet<String> cacheList = redissonClient.getSet(CACHE_MONITOR);
            // An empty set returns early, and the finally block still releases the lock.
            if (cacheList == null || cacheList.size() < 1) {
                return;
            }
            List<FalconItem> falconItems = new Vector<>();

            for (String cacheKey : cacheList) {
                RMap<String, MonitorData> map = redissonClient.getMap(cacheKey);
                try {
                    MonitorData value = map.get(time);
                    log.info("{}->{}", time, value);
                    if (value != null) {
                        mergeMonitorData(falconItems, value);
                        // Removing the minute's field after merging keeps a later send for the
                        // same minute from sending it again. A failure on one hash is logged and
                        // the loop moves on to the rest.
                        map.remove(time);
                    }
                } catch (Exception e) {
                    log.error(String.format("监控数据发送失败：%s-%s", cacheKey, time), e);
                }
            }
            // sendList is called only when at least one hash had data for this minute.
            if (falconItems.size() > 0) {
                monitorClient.sendList(falconItems);
            }
        } finally {
            lock.unlock();
        }
        log.info("监控数据发送结束：{}", time);
    }

    /**
     * Adds one item for each MonitorType value, all sharing the data's tags and timestamp and
     * differing in metric and value.
     */
    void mergeMonitorData(List<FalconItem> falconItems, MonitorData value) {
        for (MonitorType type : MonitorType.values()) {
            FalconItem falconItem = getFalconItem(value);
            falconItem.setMetric(type.getType());
            switch (type) {
                case reqNum: {
                    falconItem.setValue(value.getReqNum());
                    break;
                }
                case errorNum: {
                    falconItem.setValue(value.getErrorNum());
                    break;
                }
                case resTime: {
                    // resTime is sent as the average per request using long division, for example
                    // 1000 / 3 = 333. When reqNum is null or 0, no value is set, though the item
                    // is still added.
                    if (value.getReqNum() != null && value.getResTime() != null && !value.getReqNum().equals(0L)) {
                        falconItem.setValue(value.getResTime() / value.getReqNum());
                    }
                    break;
                }
                case overstepAPINum: {
                    falconItem.setValue(value.getOverstepAPINum());
                    break;
                }
                case overstepDataNum: {
                    falconItem.setValue(value.getOverstepDataNum());
                    break;
                }
                // Any other type is added with its metric name and no value.
                default:
                    break;
            }
            falconItems.add(falconItem);
        }
    }

    /**
     * Endpoint, counter type and step come from MonitorProperties. Tags and timestamp come from
     * the data.
     */
    FalconItem getFalconItem(MonitorData value) {
        FalconItem falconItem = new FalconItem();
        falconItem.setEndpoint(monitorProperties.getEndpoint());
        falconItem.setTags(value.getTags());
        falconItem.setTimestamp(value.getTimestamp());
        falconItem.setCounterType(monitorProperties.getCounterType());
        falconItem.setStep(monitorProperties.getStep());
        return falconItem;
    }
}
