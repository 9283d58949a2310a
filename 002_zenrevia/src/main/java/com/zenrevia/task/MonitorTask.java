/*
 * Drives MonitorService on a per-minute schedule while monitoring is enabled. At second 0 of each
 * minute it flushes counters under the previous minute's label. At second 30 it sends the same
 * minute. For example, 10:05:00 flushes "…10:04" and 10:05:30 sends "…10:04", so each send runs 30
 * seconds after the flush that fills its bucket.
 */
package com.zenrevia.task;

import com.zenrevia.config.MonitorProperties;
import com.zenrevia.service.MonitorService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class MonitorTask {
    private static final Logger log = LoggerFactory.getLogger(MonitorTask.class);

    @Autowired
    private MonitorService monitorService;
    @Autowired
    private MonitorProperties monitorProperties;

    @Scheduled(cron = "0 0/1 * * * ?")
    public void flush() {
        if (monitorProperties.isMonitorOpen()) {
            // The label has minute precision, so every flush within a minute writes to the same
            // Redis field.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar beforeTime = Calendar.getInstance();
            beforeTime.add(Calendar.MINUTE, -1);// 1分钟之前的时间
            Date beforeT = beforeTime.getTime();
            monitorService.flush(sdf.format(beforeT));
        }
    }

    @Scheduled(cron = "30 0/1 * * * ?")
    public void send() {
        if (monitorProperties.isMonitorOpen()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Calendar beforeTime = Calendar.getInstance();
            beforeTime.add(Calendar.MINUTE, -1);// 1分钟之前的时间
            Date beforeT = beforeTime.getTime();
            monitorService.send(sdf.format(beforeT));
        }
    }
}
