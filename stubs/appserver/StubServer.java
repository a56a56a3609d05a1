/*
 * Stand-in for the two servers the app talks to and that can't be had here: the app's own server
 * (http://app-server.example:9999/phoneRecyclerServer/) and the lunar-calendar web service
 * (http://apicloud.mob.com/appstore/calendar/day). One small HTTP server answers both; the app keeps
 * its URLs and reaches it through the JVM's http.proxyHost/http.proxyPort on 127.0.0.1.
 *
 * Start (port 8099, data stubs/data): mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=appserver.StubServer
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nlf.calendar.Solar;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StubServer {

    final HttpServer server;
    final File dataDir;
    final Gson gson = new Gson();
    /** Every feedback record received, in order. */
    public final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());

    /**
     * dataDir holds functions.json (id, name, icon, time, hits), version.json and the files served
     * by name (images/ and the update package). Port 0 takes a free port.
     */
    public StubServer(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/phoneRecyclerServer/", this::app);
        server.createContext("/appstore/calendar/day", this::lunar);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    void app(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/phoneRecyclerServer/".length());
        if (exchange.getRequestMethod().equals("GET")) {
            File file = new File(dataDir, name);
            if (file.isFile()) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, new byte[0]);
            }
            return;
        }
        JsonElement body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonElement.class);
        switch (name) {
            case "getFunctionList":
                send(exchange, 200, functionList(body.getAsJsonObject()).toString().getBytes(StandardCharsets.UTF_8));
                break;
            case "putFeedback":
                feedback.add(body.getAsJsonObject());
                send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
                break;
            case "checkUpdate":
                send(exchange, 200, Files.readAllBytes(new File(dataDir, "version.json").toPath()));
                break;
            default:
                send(exchange, 404, new byte[0]);
        }
    }

    /** Names containing condition, newest first (sortKind 0) or hottest first (1), one page. */
    JsonArray functionList(JsonObject request) throws IOException {
        String condition = request.has("condition") ? request.get("condition").getAsString() : "";
        final String key = request.get("sortKind").getAsInt() == 0 ? "time" : "hits";
        int page = request.get("page").getAsInt();
        int pageSize = request.get("pageSize").getAsInt();
        JsonArray all = gson.fromJson(new String(Files.readAllBytes(new File(dataDir, "functions.json").toPath()), StandardCharsets.UTF_8), JsonArray.class);
        List<JsonObject> matches = new ArrayList<>();
        for (JsonElement element : all) {
            if (element.getAsJsonObject().get("name").getAsString().contains(condition)) {
                matches.add(element.getAsJsonObject());
            }
        }
        matches.sort(Comparator.comparingLong((JsonObject function) -> function.get(key).getAsLong()).reversed());
        JsonArray result = new JsonArray();
        for (int i = page * pageSize; i < Math.min(matches.size(), (page + 1) * pageSize); i++) {
            JsonObject function = new JsonObject();
            function.add("id", matches.get(i).get("id"));
            function.add("name", matches.get(i).get("name"));
            function.add("icon", matches.get(i).get("icon"));
            result.add(function);
        }
        return result;
    }

    /** date=yyyy-MM-dd → {"result": {"lunar": "…"}}, the lunar date of that day. */
    void lunar(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String date = query.replaceAll(".*date=([0-9-]+).*", "$1");
        String[] parts = date.split("-");
        JsonObject result = new JsonObject();
        result.addProperty("lunar", Solar.fromYmd(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])).getLunar().toString());
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099, new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("stand-in server on 127.0.0.1:" + stub.port());
    }
}
