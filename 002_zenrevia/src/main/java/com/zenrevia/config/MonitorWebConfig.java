/*
 * Registers the monitoring interceptor with Spring MVC so that every request it handles passes
 * through it.
 */
package com.zenrevia.config;

import com.zenrevia.interceptor.MonitorInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class MonitorWebConfig implements WebMvcConfigurer {

    /**
     * The injected container bean is the instance registered, not a new copy.
     */
    @Autowired
    private MonitorInterceptor monitorInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(monitorInterceptor).addPathPatterns("/**");
    }
}
