/*
 * Primary MonitorProcessor bean. addNum looks up the MonitorConfig for a path and method and, only
 * when one exists with its monitor flag set, updates the matching counter in the MonitorParams
 * that MonitorService returns for the config id and derived tags. sendList serializes a batch of
 * FalconItem records to JSON and posts it to the configured post URL.
 */
package com.zenrevia.processors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.zenrevia.bean.MonitorParams;
import com.zenrevia.config.MonitorProperties;
import com.zenrevia.dto.FalconItem;
import com.zenrevia.entity.MonitorConfig;
import com.zenrevia.enums.MonitorType;
import com.zenrevia.service.IMonitorConfigService;
import com.zenrevia.service.MonitorService;
import com.zenrevia.utils.HttpClientUtils;
import com.zenrevia.utils.JacksonUtil;
import com.zenrevia.utils.MonitorUtil;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * 发送监控数据到指定的服务器
 */
@Component
@Primary
public class MonitorClient implements MonitorProcessor {

    private static final Logger log = LoggerFactory.getLogger(MonitorClient.class);

    @Resource
    private MonitorProperties monitorProperties;

    @Autowired
    private MonitorService monitorService;

    @Autowired
    private IMonitorConfigService iMonitorConfigService;

    /**
     * 发送数据到上报系统
     * @param falconItems
     */
    public void sendList(List<FalconItem> falconItems) {
        String posturl = monitorProperties.getPosturl();
        try {
            String content = JacksonUtil.writeBeanToString(falconItems, false);
            HttpClientUtils.HttpResult postResult = HttpClientUtils.getInstance().post(posturl, content);
            log.info("post status=" + postResult.getStatusCode() + ", post url=" + posturl + ", content=" + content);
            // A status other than 200, or any non-null value from getT, counts as a failed report;
            // the failure is only logged and not retried.
            if(postResult.getStatusCode() != 200 || postResult.getT() != null){
                log.error("发送数据到客户端异常，请尽快处理。");
            }
        } catch (JsonProcessingException e) {
            // When serialization fails, the stack trace is printed to stderr and the batch is
            // never posted.
            e.printStackTrace();
        }
    }

    /**
     * 添加服务监控 -参数
     * @param monitorType
     * @param value
     */
    @Override
    public void addNum(String path, String method,MonitorType monitorType,Long value){
        // 根据 路径 查询是否需要监控
        MonitorConfig monitorConfig = iMonitorConfigService.getByPathAndMethod(path,method);
        // Paths with no config, or with monitoring turned off, are skipped, so no counters are
        // fetched or created for them.
        if(monitorConfig != null && monitorConfig.isMonitorFlag()){
            // 获取标签
            String tags = MonitorUtil.getTags(monitorConfig);
            // 初始添加指定的数据
            MonitorParams params = monitorService.getMonitorParams(monitorConfig.getId(),tags);
            switch (monitorType){
                case reqNum:{
                    params.getReqNum().increment();
                }break;
                case errorNum:{
                    params.getErrorNum().increment();
                }break;
                // value is the elapsed milliseconds passed from the interceptor; the other cases
                // ignore value, so callers may pass null for them.
                case resTime:{
                    params.getResTime().add(value);
                }break;
                case overstepAPINum:{
                    params.getOverstepAPINum().increment();
                }break;
                case overstepDataNum:{
                    params.getOverstepDataNum().increment();
                }break;
            }
        }
    }
}
