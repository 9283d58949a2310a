/*
 * Data holder serialised to JSON as one pushed metric sample; Lombok generates its accessors.
 */
package com.zenrevia.dto;

import lombok.Data;

/**
 * Open-Falcon 上报的一项数据
 */
@Data
public class FalconItem {

    private String endpoint;

    private String metric;

    // 秒
    private Long timestamp;

    private Integer step;

    private Long value;

    private String counterType;

    private String tags;
}
