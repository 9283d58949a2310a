/*
 * Process-wide singleton around one JDK HttpClient. It posts JSON bodies and reports only the
 * status code or the failure.
 */
package com.zenrevia.utils;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/**
 * 基于 JDK HttpClient 的 HTTP 工具
 */
public class HttpClientUtils {

    private static final HttpClientUtils INSTANCE = new HttpClientUtils();

    /**
     * Shared by every post call. The 5-second connect timeout limits opening a connection, while
     * each request's own 10-second timeout limits the whole exchange.
     */
    private final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    public static HttpClientUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 以 JSON 为请求体 POST；请求本身失败时不抛出，异常放在 HttpResult.t 中
     */
    public HttpResult post(String url, String content) {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(10))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(content)).build();
            // The response body is discarded, so callers learn only the status.
            HttpResponse<Void> response = client.send(request, HttpResponse.BodyHandlers.discarding());
            return new HttpResult(response.statusCode(), null);
        } catch (Exception e) {
            // -1 marks that no response arrived, and the exception says why, whether a malformed
            // URL, a timeout or an interruption.
            return new HttpResult(-1, e);
        }
    }

    public static class HttpResult {

        private final int statusCode;
        private final Exception t;

        public HttpResult(int statusCode, Exception t) {
            this.statusCode = statusCode;
            this.t = t;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public Exception getT() {
            return t;
        }
    }
}
