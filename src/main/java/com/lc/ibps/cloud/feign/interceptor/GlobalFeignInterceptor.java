/*
 * Implements a Feign request interceptor that copies the Authorization header from the servlet
 * request bound to the calling thread onto each outgoing Feign request. It also marks every such
 * request with an inner-call header. No state is kept between calls; each apply reads the current
 * thread's request context afresh.
 */
package com.lc.ibps.cloud.feign.interceptor;

import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 全局header设置
 *
 */
public class GlobalFeignInterceptor implements RequestInterceptor {
	private static final Logger LOGGER = LoggerFactory.getLogger(GlobalFeignInterceptor.class);

	public GlobalFeignInterceptor() {
		LOGGER.debug("GlobalFeignInterceptor initial.");
	}

	@Override
	public void apply(RequestTemplate requestTemplate) {
		LOGGER.debug("<=========================== start set global default header ===========================>");
		LOGGER.debug("== feign thread id: {}.", Thread.currentThread().getId());
        // This is null when no servlet request is bound to the current thread, such as a call made
        // from a separate thread. In that case no Authorization header is copied, and only the
        // inner-call header is added.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (null == attributes) {
            LOGGER.warn("== ServletRequestAttributes is null.");
        } else {
        	// 获取parent header
            HttpServletRequest request = attributes.getRequest();
            Enumeration<String> headerNames = request.getHeaderNames();
            if (headerNames != null) {
                while (headerNames.hasMoreElements()) {
                    String name = headerNames.nextElement();
                    // getHeader returns only the first value when a header repeats.
                    String values = request.getHeader(name);
                    LOGGER.trace("== parent request header name:{}.", name);
                    // The match ignores case, so an incoming "authorization" header is forwarded
                    // under the canonical name.
                    if (HttpHeaders.AUTHORIZATION.equalsIgnoreCase(name)) {
	                    	requestTemplate.header(HttpHeaders.AUTHORIZATION,values);
	                    	LOGGER.debug("== set global default header name:{} values:{}.", HttpHeaders.AUTHORIZATION, "******");
	                    }
                }
            }
        }
        
        // 设置是否内部通信header
        String interControl = "X-Authorization-inner";
        // This runs whether or not a parent request was found, so every outgoing request carries
        // the header.
        requestTemplate.header(interControl, "Y");
        LOGGER.debug("== set global default header name:{} values:{}.", interControl, "Y");
        LOGGER.debug("<=========================== end set global default header ===========================>");
	}

}
