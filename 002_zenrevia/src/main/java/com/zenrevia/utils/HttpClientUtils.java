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
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            return new HttpResult(response.statusCode(), response.body(), null);
        } catch (Exception e) {
            return new HttpResult(-1, null, e);
        }
    }

    public static class HttpResult {

        private final int statusCode;
        private final String body;
        private final Exception t;

        public HttpResult(int statusCode, String body, Exception t) {
            this.statusCode = statusCode;
            this.body = body;
            this.t = t;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getBody() {
            return body;
        }

        public Exception getT() {
            return t;
        }
    }
}
