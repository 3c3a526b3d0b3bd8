/*
 * Before each method marked with OperationLog runs, builds an OperationLogDto from the
 * annotation's values and the current HTTP request, and hands it to IPushInvokeStatService. A
 * config flag switches recording on. The before-advice wraps handleLog so that any failure only
 * logs a warning.
 */
package com.valdanix.lib.http.annotation;

import com.alibaba.fastjson.JSON;
import com.valdanix.lib.http.bean.OperationLogDto;
import com.valdanix.lib.http.service.IPushInvokeStatService;

import jakarta.servlet.http.HttpServletRequest;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class OperationLogAspect {
    private static Logger LOGGER = LoggerFactory.getLogger(OperationLogAspect.class);
    
    /**
     * Defaults to false when operation.open is unset; handleLog then returns before reading the
     * request, so nothing is pushed.
     */
    @Value("${operation.open:false}")
    private Boolean open;
    
    @Autowired
    private IPushInvokeStatService pushInvokeStatService;
    
    @Pointcut("@annotation(OperationLog)")  
    public void logPointCut() {
    }
    
    /**
     * Binding operationLog in the expression passes the matched annotation instance in, giving
     * access to its attribute values.
     */
    @Before("logPointCut() && @annotation(operationLog)")
    public void beforePointcut(JoinPoint point,OperationLog operationLog) {
        // Any exception is logged and swallowed here, so a bad parameter or missing request never
        // stops the annotated method from running.
        try {
            handleLog(point,operationLog);
        } catch (Exception e) {
            LOGGER.warn("OperationLog error : {}",e.toString(),e);
        }
    }
    
    protected void handleLog(final JoinPoint joinPoint,OperationLog operationLog) {
        if(!open) {
            return;
        }
        
        OperationLogDto operationLogDto = new OperationLogDto();
                
        operationLogDto.setServiceName(operationLog.serviceName());
        operationLogDto.setDbType(operationLog.dbType());

        // currentRequestAttributes throws when no request is bound to the thread, and the cast
        // needs servlet-backed attributes; either failure ends up in beforePointcut's catch.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes())
                .getRequest();
        String uri = request.getRequestURI();
        operationLogDto.setInterfaceUrl(uri);

        // Parameter names come from the annotation, so with the defaults "?beginTime=1000" yields
        // "1000".
        String beginTime = request.getParameter(operationLog.beginTimeStr());
        String endTime = request.getParameter(operationLog.endTimeStr());
        
        // An absent parameter stays null; "1000" becomes 1000L, while "abc" throws
        // NumberFormatException and skips the push.
        operationLogDto.setBeginTime(beginTime != null ? Long.parseLong(beginTime) : null);
        operationLogDto.setEndTime(endTime != null ? Long.parseLong(endTime) : null);
                
        LOGGER.debug("handleLog dto : {}", JSON.toJSONString(operationLogDto));
        pushInvokeStatService.push(operationLogDto);
    }
}
