/*
 * Starts the Spring Boot application and registers each MyBatis mapper interface under
 * com.zenrevia.mapper as an injectable bean.
 */
package com.zenrevia;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
@MapperScan("com.zenrevia.mapper")
public class ZenreviaApplication {

    public static void main(String[] args) {
        SpringApplication.run(ZenreviaApplication.class, args);
    }
}
