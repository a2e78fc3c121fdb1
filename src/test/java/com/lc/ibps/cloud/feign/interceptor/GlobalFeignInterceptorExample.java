/*
 * Starts a local HTTP server that echoes back the Authorization and X-Authorization-inner headers
 * it receives, then calls it twice through a Feign client carrying the interceptor. The first call
 * runs with no servlet request bound to the thread; the second runs after binding a mock request
 * whose authorization header comes from the first argument.
 */
package com.lc.ibps.cloud.feign.interceptor;

import java.net.InetSocketAddress;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import com.sun.net.httpserver.HttpServer;

import feign.Feign;
import feign.RequestLine;

/**
 * Calls a local echo server through a Feign client that registers the interceptor.
 */
public class GlobalFeignInterceptorExample {

	interface Echo {
		@RequestLine("GET /")
		String headers();
	}

	public static void main(String[] args) throws Exception {
		// Port 0 asks the OS for any free port, which is read back from getAddress when building
		// the target URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("Authorization=" + exchange.getRequestHeaders().getFirst("Authorization")
					+ " X-Authorization-inner=" + exchange.getRequestHeaders().getFirst("X-Authorization-inner")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			Echo echo = Feign.builder().requestInterceptor(new GlobalFeignInterceptor())
					.target(Echo.class, "http://127.0.0.1:" + server.getAddress().getPort());
			System.out.println("without parent request: " + echo.headers());
			MockHttpServletRequest parent = new MockHttpServletRequest();
			// Running without an argument fails here with ArrayIndexOutOfBoundsException, after
			// the first call has already printed.
			parent.addHeader("authorization", args[0]);
			// The binding is thread-local, so the interceptor sees it only because the next call
			// runs on this same thread.
			RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(parent));
			System.out.println("within parent request: " + echo.headers());
		} finally {
			// The finally block stops the server even if a call throws.
			server.stop(0);
		}
	}
}
