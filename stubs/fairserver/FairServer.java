/*
 * Stands in for the fair server that R.string.apiurl points the app at (the REST service behind
 * RemoteUpdateManager, which can't be had here). It serves a data folder holding the same JSON as
 * the bundled assets: the fair (apiurl + fair id, e.g. /json/en_83 -> json/en_83.json), each
 * section and page detail document at its Uri, and the image files. Every Uri, Url and MapImage
 * that is a relative path is handed out as http://localhost:<port>/<path>, and "since" keeps only
 * the array entries whose Updated is later than the given time.
 * Start: FairServer <dataDir> <port>
 */
package fairserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class FairServer {

    private static final List<String> LINKS = Arrays.asList("Uri", "Url", "MapImage");
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Fair server on http://localhost:" + args[1] + "/ serving " + args[0]);
    }

    public static HttpServer start(File dataDir, int port) throws IOException {
        final Path root = dataDir.getCanonicalFile().toPath();
        final String base = "http://localhost:" + port + "/";
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange, root, base);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
            }
        });
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Path root, String base) throws Exception {
        Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!Files.isRegularFile(file) && Files.isRegularFile(file.resolveSibling(file.getFileName() + ".json"))) {
            file = file.resolveSibling(file.getFileName() + ".json");
        }
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", ("No " + exchange.getRequestURI().getPath()).getBytes("UTF-8"));
            return;
        }
        if (!file.toString().endsWith(".json")) {
            send(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
            return;
        }
        JsonNode document = MAPPER.readTree(file.toFile());
        String since = parameter(exchange.getRequestURI().getRawQuery(), "since");
        if (since != null && document.isArray()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            long after = format.parse(since).getTime();
            for (Iterator<JsonNode> entries = document.getElements(); entries.hasNext();) {
                JsonNode updated = entries.next().get("Updated");
                if (updated == null || format.parse(updated.getTextValue()).getTime() <= after) {
                    entries.remove();
                }
            }
        }
        pointAtServer(document, base);
        send(exchange, 200, "application/json; charset=UTF-8", MAPPER.writeValueAsBytes(document));
    }

    /** Turns every relative (schemeless) Uri, Url and MapImage in the tree into an address on this server. */
    private static void pointAtServer(JsonNode node, String base) {
        if (node instanceof ObjectNode) {
            ObjectNode object = (ObjectNode) node;
            for (Iterator<Map.Entry<String, JsonNode>> fields = object.getFields(); fields.hasNext();) {
                Map.Entry<String, JsonNode> field = fields.next();
                String value = field.getValue().getTextValue();
                if (LINKS.contains(field.getKey()) && value != null && !value.isEmpty() && !value.matches("^[A-Za-z][A-Za-z0-9+.-]*:.*")) {
                    field.setValue(object.textNode(base + value.replaceFirst("^/", "")));
                } else {
                    pointAtServer(field.getValue(), base);
                }
            }
        } else if (node instanceof ArrayNode) {
            for (JsonNode element : node) {
                pointAtServer(element, base);
            }
        }
    }

    private static String parameter(String query, String name) throws Exception {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
