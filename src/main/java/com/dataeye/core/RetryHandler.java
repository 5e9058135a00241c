/*
 * Tells the HTTP client whether to send a failed request again.
 */
package com.dataeye.core;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Retries a failed post twice, but not when the host is unknown.
 */
class RetryHandler implements HttpRequestRetryHandler {
	@Override
	public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
		// executionCount counts the tries made: 1 and 2 retry and 3 stops, so a post is sent at
		// most three times.
		return executionCount <= 2 && !(exception instanceof UnknownHostException);
	}
}
