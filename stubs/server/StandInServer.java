// Stand-in for the app's server, which can't be had here: answers the app's form POSTs on
// 127.0.0.1 from the data in stubs/server/data.tsv. Run from the project's root:
// java -cp target/classes server.StandInServer <port>
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class StandInServer {
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException {
        final List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/server/data.tsv"), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] answer = answer(rows, form).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    static String answer(List<String[]> rows, Map<String, String> form) {
        String task = form.get("task");
        if ("get_interad_apps_new".equals(task)) {
            String adType = "0";
            List<String> apps = new ArrayList<>();
            for (String[] row : rows) {
                if (row[0].equals("ad_type")) {
                    adType = row[1];
                } else if (row[0].equals("app") && !row[1].equals(form.get("package"))) {
                    apps.add(object("package", row[1], "title", row[2], "img_url", row[3]));
                }
            }
            String list = adType.equals("0") ? "interad_apps" : "featured_apps";
            return "{\"success\":1,\"ad_type\":" + adType + ",\"response\":{\"" + list + "\":" + apps + "}}";
        }
        if ("get_videos".equals(task)) {
            List<String> videos = new ArrayList<>();
            for (String[] row : rows) {
                if (row[0].equals("video") && row[1].equals(form.get("category"))) {
                    videos.add(object("title", row[2], "url", row[3], "thumbnail", row[4]));
                }
            }
            return "{\"success\":1,\"response\":{\"videos\":" + videos + "}}";
        }
        return "{\"success\":0}";
    }

    /** A JSON object of the given names and values, in that order. */
    static String object(String... namesAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i++) {
            json.append(i == 0 ? "" : i % 2 == 0 ? "," : ":").append('"')
                    .append(namesAndValues[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString();
    }
}
