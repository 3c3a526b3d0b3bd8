/*
 * Marks a method for call reporting; serviceName and dbType are resolved as Spring placeholders,
 * while startTimeStr and endTimeStr name request parameters.
 */
package com.valdanix.lib.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 服务调用拦截
 */
@Target(value = ElementType.METHOD)
@Retention(value = RetentionPolicy.RUNTIME)
@Documented
public @interface InvokeLog {

    /**
     * 服务名
     * 如果没有进行配置 默认为spring.application.name
     */
    String serviceName() default "${spring.application.name}";

    /**
     * Name of the query parameter that holds a numeric start time, not the time itself.
     */
    String startTimeStr() default "startTime";

    String endTimeStr() default "endTime";

    String dbType() default "${invoke.dbType}";
}
