/*
 * Reports calls to methods marked with InvokeLog by running before each call and handing a summary
 * to the push service. The advice resolves the service name and database type from the Spring
 * environment. It takes the URI and optional start and end times from the current HTTP request,
 * and serializes the arguments according to the HTTP method. Nothing is sent unless invoke.open is
 * true. Any failure is logged and swallowed, so the annotated method still runs.
 */
package com.valdanix.lib.http.annotation;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.valdanix.lib.http.service.IPushInvokeStatService;

import jakarta.servlet.http.HttpServletRequest;

import java.util.Collections;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 日志 aop
 *
 */
@Aspect
@Component
public class InvokeLogAspect {

    private static Logger LOGGER = LoggerFactory.getLogger(InvokeLogAspect.class);

    /**
     * 是否开启自动监控
     */
    @Value("${invoke.open:false}")
    private Boolean open;

    /** 服务调用 数据上送-请求数据 */
    @Autowired
    private IPushInvokeStatService pushInvokeStatService;

    @Autowired
    private ApplicationContext applicationContext;


    @Pointcut("@annotation(com.valdanix.lib.http.annotation.InvokeLog)")
    public void logPointCut() {
    }

    /**
     * Binding the annotation as a parameter gives the advice the attribute values of the matched
     * method.
     */
    @Before("logPointCut() && @annotation(invokeLog)")
    public void beforePointcut(JoinPoint point, InvokeLog invokeLog) {
        // Catching here means a bad time parameter or a missing request context only produces a
        // warning and never stops the annotated call.
        try {
            handleLog(point, invokeLog);
        } catch (Exception e) {
            LOGGER.warn("InvokeLog error : {}", e.toString(), e);
        }
    }

    protected void handleLog(final JoinPoint joinPoint, InvokeLog invokeLog) {
        if (!open) {
            return;
        }
        // 请求的时间
        Long callTime = System.currentTimeMillis();
        // 服务名
        String serviceName = applicationContext.getEnvironment().resolvePlaceholders(invokeLog.serviceName());
        // Spring leaves unresolvable placeholders as written, so without an invoke.dbType property
        // the literal placeholder text is sent.
        String dbType = applicationContext.getEnvironment().resolvePlaceholders(invokeLog.dbType());
        // 接口地址
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                .getRequest();
        // currentRequestAttributes above throws IllegalStateException on a thread with no bound
        // request, and the caller's catch turns that into a warning.
        String interfaceUrl = request.getRequestURI();
        // Reads the parameters whose names the annotation gives; with the defaults, a query of
        // ?startTime=1500 yields the string 1500, which is later parsed to 1500L.
        String startTimeStr = request.getParameter(invokeLog.startTimeStr());
        String endTimeStr = request.getParameter(invokeLog.endTimeStr());
        // 接口请求数据
        String method = request.getMethod();
        Object[] args = joinPoint.getArgs();
        String reqParams = null;
        // GET records every argument by parameter name, POST records only the first argument (null
        // when there is none), and other methods send null.
        if (HttpMethod.GET.name().equals(method)) {
            Map<String, Object> nameAndValue = getNameAndValue(joinPoint);
            reqParams = JSON.toJSONString(nameAndValue);
        } else if (HttpMethod.POST.name().equals(method)) {
            reqParams = args.length > 0 ? JSON.toJSONString(args[0]) : null;
        }

        // A non-numeric value makes parseLong throw NumberFormatException, so the whole record is
        // dropped rather than sent without times.
        Long startTime = (startTimeStr != null) ?  Long.parseLong(startTimeStr) : null;
        Long endTime = (endTimeStr != null) ?  Long.parseLong(endTimeStr) : null;

        // 数据上传
        pushInvokeStatService.push(callTime, serviceName, interfaceUrl, reqParams, startTime, endTime, dbType);
    }


    /**
     * Pairs each parameter name with its argument, e.g. find(String id, int page) called with
     * ("a", 2) gives {id=a, page=2}; a count mismatch yields an empty map, serialized as {}.
     */
    private Map<String, Object> getNameAndValue(JoinPoint joinPoint) {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        String[] names = methodSignature.getParameterNames();
        Object[] args = joinPoint.getArgs();
        if (names.length != args.length) {
            return Collections.emptyMap();
        }
        Map<String, Object> map = Maps.newHashMap();
        for (int i = 0; i < names.length; i++ ) {
            map.put(names[i], args[i]);
        }
        return map ;
    }
}
