/*
 * Marks methods whose calls get recorded at runtime. Its attributes give a service name, the
 * request parameter names for begin and end times, and a database type.
 */
package com.valdanix.lib.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention on methods lets the aspect match these methods and read these values on each
 * call.
 */
@Target({ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OperationLog {

    /**
     * 服务名称
     * @return
     */
    String serviceName() default "";
    
    /**
     * 请求中开始时间参数key
     * @return
     */
    String beginTimeStr() default "beginTime";

    /**
     * 请求中结束时间参数key
     * @return
     */
    String endTimeStr() default "endTime";
    
    /**
     * 数据库类型
     * @return
     */
    String dbType() default "tsdb";

}
