/*
 * Stand-in for the Open-Falcon reporting agent, which no package registry serves. It is not part
 * of the program: it only lets MonitorClient's POST reach something while the program runs here.
 *
 * Run with the JDK alone: java stubs/FalconAgent.java [port]   (port 1988 by default, 127.0.0.1)
 * POST /v1/push with a JSON array answers 200 "success" and prints each item; anything else 400.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FalconAgent {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 1988;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/push", FalconAgent::push);
        server.start();
        System.out.println("FalconAgent listening on 127.0.0.1:" + port + "/v1/push");
    }

    private static void push(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        List<String> items = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                items = new Json(body).array();
            } catch (IllegalArgumentException e) {
                System.out.println("refused: " + e.getMessage());
            }
        }
        if (items != null) {
            System.out.println("received " + items.size() + " items");
            // Each item is only printed here, whereas the Open-Falcon agent passes pushed metrics
            // on to its transfer service.
            items.forEach(System.out::println);
        }
        byte[] answer = (items != null ? "success" : "bad request").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(items != null ? 200 : 400, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /** Checks that a text is one JSON array and returns the text of each of its items. */
    private static class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        List<String> array() {
            List<String> items = new ArrayList<>();
            space();
            if (peek() != '[') {
                throw new IllegalArgumentException("not an array");
            }
            value(items);
            space();
            if (i != s.length()) {
                throw new IllegalArgumentException("text after the array at " + i);
            }
            return items;
        }

        /** Reads one value; for an array, items (when not null) takes the text of each element. */
        private void value(List<String> items) {
            space();
            char c = peek();
            if (c == '{' || c == '[') {
                char close = c == '{' ? '}' : ']';
                i++;
                space();
                if (peek() == close) {
                    i++;
                    return;
                }
                do {
                    space();
                    if (close == '}') {
                        string();
                        space();
                        expect(':');
                    }
                    int start = i;
                    value(null);
                    if (items != null) {
                        items.add(s.substring(start, i));
                    }
                    space();
                } while (next() == ',');
                if (s.charAt(i - 1) != close) {
                    throw new IllegalArgumentException("expected " + close + " at " + (i - 1));
                }
            } else if (c == '"') {
                string();
            } else if (s.startsWith("true", i) || s.startsWith("null", i)) {
                i += 4;
            } else if (s.startsWith("false", i)) {
                i += 5;
            } else {
                int start = i;
                while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                    i++;
                }
                try {
                    Double.parseDouble(s.substring(start, i));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("no JSON value at " + start);
                }
            }
        }

        private void string() {
            expect('"');
            while (peek() != '"') {
                if (next() == '\\') {
                    next();
                }
            }
            i++;
        }

        private void expect(char c) {
            if (next() != c) {
                throw new IllegalArgumentException("expected " + c + " at " + (i - 1));
            }
        }

        private char peek() {
            if (i >= s.length()) {
                throw new IllegalArgumentException("unexpected end");
            }
            return s.charAt(i);
        }

        private char next() {
            char c = peek();
            i++;
            return c;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
