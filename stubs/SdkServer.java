/*
 * Stand-in for the SDK's server, for tries and tests on this machine; it is not that server.
 * GET /geo answers {"country":"<the country it was started with>"}; POST /gdpr takes an
 * acceptance record (its query and its form fields), prints it, keeps it and answers 200.
 * Start: java stubs/SdkServer.java PORT COUNTRY
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SdkServer {

    /** One acceptance record: the fields of its query and of its form. */
    public static class Record {
        public final Map<String, String> query;
        public final Map<String, String> form;

        Record(Map<String, String> query, Map<String, String> form) {
            this.query = query;
            this.form = form;
        }

        @Override
        public String toString() {
            return "query " + query + " form " + form;
        }
    }

    public final List<Record> records = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Listens on the loopback address; port 0 takes a free one. */
    public SdkServer(int port, String country) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/geo", exchange -> answer(exchange, "{\"country\":\"" + country + "\"}"));
        server.createContext("/gdpr", exchange -> {
            Record record = new Record(fields(exchange.getRequestURI().getRawQuery()),
                    fields(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            System.out.println("GDPR record: " + record);
            records.add(record);
            answer(exchange, "{}");
        });
        server.start();
    }

    /** The base address to give the SDK's start. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> fields(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SdkServer server = new SdkServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("SDK server stand-in at " + server.url() + ", country " + args[1]);
    }
}
