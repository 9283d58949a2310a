/*
 * Spring MVC interceptor that counts each request reaching a handler and measures its duration in
 * milliseconds. It reports both to MonitorProcessor, keyed by request URI and HTTP method.
 * preHandle stores the start time as a request attribute that afterCompletion reads back, so the
 * two calls share state only through the request.
 */
package com.zenrevia.interceptor;

import com.zenrevia.enums.MonitorType;
import com.zenrevia.processors.MonitorProcessor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;

@Component
public class MonitorInterceptor implements HandlerInterceptor {

    @Autowired
    private MonitorProcessor monitorProcessor;

    /**
     * 计算耗时的变量 - 记录开始时间
     */
    private static final String START_TIME = "request-start";

    /**
     * 访问方法之前
     * @param request
     * @param response
     * @param handler
     * @return
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        request.setAttribute(START_TIME,System.currentTimeMillis());
        // 添加请求数量
        monitorProcessor.addNum(request.getRequestURI(), request.getMethod(), MonitorType.reqNum,null);
        // Returning true always lets the request continue to its handler.
        return true;
    }

    /**
     * 访问方法之后
     * @param request
     * @param response
     * @param handler
     * @param ex
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        Long start = (Long) request.getAttribute(START_TIME);
        Long end = System.currentTimeMillis();
        // Example: start 1000 and end 1250 give resTime 250 ms, which is added to the endpoint's
        // resTime total.
        Long resTime = end - start;
        // 添加响应时间
        monitorProcessor.addNum(request.getRequestURI(), request.getMethod(), MonitorType.resTime,resTime);
    }
}
