/*
 * Uniform response envelope with a success flag, a numeric code, a message and a typed payload;
 * the OK and error factories fill it.
 */
package com.zenrevia.common.vo;

import java.io.Serializable;

import lombok.Data;

/**
 * 接口返回数据格式
 */
@Data
public class Result<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    // 成功标志
    private boolean success;

    // 返回代码
    private Integer code;

    // 返回处理消息
    private String message;

    // 返回数据对象
    private T result;

    public static <T> Result<T> OK(T data) {
        Result<T> r = new Result<>();
        r.setSuccess(true);
        r.setCode(200);
        r.setMessage("操作成功！");
        r.setResult(data);
        return r;
    }

    /**
     * Leaves result null, so callers read a failure from success false, code 500 and the given
     * message.
     */
    public static <T> Result<T> error(String message) {
        Result<T> r = new Result<>();
        r.setSuccess(false);
        r.setCode(500);
        r.setMessage(message);
        return r;
    }
}
