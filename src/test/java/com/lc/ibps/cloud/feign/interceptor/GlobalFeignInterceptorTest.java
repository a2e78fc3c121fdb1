/*
 * Tests the interceptor's apply on a bare RequestTemplate, once with a mock servlet request bound
 * through RequestContextHolder and once with none, checking which headers end up on the outgoing
 * template.
 */
package com.lc.ibps.cloud.feign.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import feign.RequestTemplate;

public class GlobalFeignInterceptorTest {

	@After
	public void reset() {
		// The holder is thread-bound, so clearing it stops one test's parent request from leaking
		// into the next.
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	public void forwardsParentAuthorizationOnly() {
		MockHttpServletRequest parent = new MockHttpServletRequest();
		// The lower-case name here, read back as "Authorization" on the template, shows the header
		// is matched on the parent without regard to case.
		parent.addHeader("authorization", "Bearer abc");
		parent.addHeader("X-Other", "other");
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(parent));
		RequestTemplate template = new RequestTemplate();
		new GlobalFeignInterceptor().apply(template);
		assertEquals(Collections.singletonList("Bearer abc"), template.headers().get("Authorization"));
		// Other parent headers are not copied across.
		assertNull(template.headers().get("X-Other"));
		// The inner marker is added as well as the forwarded token.
		assertEquals(Collections.singletonList("Y"), template.headers().get("X-Authorization-inner"));
	}

	@Test
	public void marksInternalWithoutParent() {
		RequestTemplate template = new RequestTemplate();
		new GlobalFeignInterceptor().apply(template);
		// With nothing bound, no Authorization header is added at all, not even an empty one, yet
		// the marker still is.
		assertNull(template.headers().get("Authorization"));
		assertEquals(Collections.singletonList("Y"), template.headers().get("X-Authorization-inner"));
	}
}
