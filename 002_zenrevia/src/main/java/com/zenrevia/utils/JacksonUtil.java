/*
 * Static JSON serialisation through one shared default ObjectMapper, optionally pretty-printed;
 * failures reach the caller as JsonProcessingException.
 */
package com.zenrevia.utils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * 对象转 JSON，pretty 为 true 时格式化输出
     */
    public static String writeBeanToString(Object bean, boolean pretty) throws JsonProcessingException {
        if (pretty) {
            return MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(bean);
        }
        return MAPPER.writeValueAsString(bean);
    }
}
