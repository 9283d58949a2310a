/*
 * Builds the strings used to identify and tag monitored requests.
 */
package com.zenrevia.utils;

import com.zenrevia.entity.MonitorConfig;

import javax.servlet.http.HttpServletRequest;

import org.springframework.util.StringUtils;

public class MonitorUtil {

    public static String getKeyByRequest(HttpServletRequest request){
        // Joins the URI and HTTP method with no separator, for example "/api/users" and "GET"
        // become "/api/usersGET".
        return request.getRequestURI() + request.getMethod();
    }

    /**
     * 获取监控标签
     */
    public static String getTags(MonitorConfig monitorConfig) {
        // Empty fields are skipped and each part ends with a comma. A system name "a", an empty
        // module and a name "b" give "project=a,method=b,", and all fields empty give "".
        StringBuffer s = new StringBuffer();
        if (!StringUtils.isEmpty(monitorConfig.getSystemName())) {
            s.append("project=");
            s.append(monitorConfig.getSystemName());
            s.append(",");
        }
        if (!StringUtils.isEmpty(monitorConfig.getModuleName())) {
            s.append("module=");
            s.append(monitorConfig.getModuleName());
            s.append(",");
        }
        if (!StringUtils.isEmpty(monitorConfig.getName())) {
            s.append("method=");
            s.append(monitorConfig.getName());
            s.append(",");
        }
        return s.toString();
    }
}
