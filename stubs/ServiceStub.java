// Stand-in for the online services the widgets read, which cannot be had on this machine: the
// regional traffic-and-weather service, static map images with traffic, the geocoder and the weather
// icons. One small HTTP server, speaking the format ArtUtil uses, with its data from a plain text
// file read at each request. The map is a plain picture (a band per layer, a mark at the centre),
// not a map renderer.
// Run: java stubs/ServiceStub.java PORT DATAFILE
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ServiceStub {
    static Path data;

    public static void main(String[] args) throws IOException {
        data = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", ServiceStub::handle);
        server.start();
        System.out.println("ServiceStub on port " + args[0] + " with " + data);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/region/")) region(ex, path.substring(8));
            else if (path.equals("/map")) map(ex, query);
            else if (path.equals("/geocode")) geocode(ex, query.getOrDefault("text", ""));
            else if (path.startsWith("/icon/") && path.endsWith(".png")) icon(ex, path.substring(6, path.length() - 4));
            else if (path.startsWith("/weather/")) send(ex, 200, "text/html", ("<h1>Weather of region " + path.substring(9) + "</h1>").getBytes(StandardCharsets.UTF_8));
            else send(ex, 404, "text/plain", new byte[0]);
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    /** The data file's lines of one kind ("region" or "place"), split at '|'. */
    static List<String[]> rows(String kind) throws IOException {
        return Files.readAllLines(data, StandardCharsets.UTF_8).stream().map(String::trim)
                .filter(l -> l.startsWith(kind + "|")).map(l -> l.split("\\|")).toList();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    // region|id|traffic level|temperature|weather code|weather text|four parts "type code from to"
    static void region(HttpExchange ex, String id) throws IOException {
        String icons = "http://" + ex.getRequestHeaders().getFirst("Host") + "/icon/";
        for (String[] r : rows("region")) {
            if (!r[1].equals(id)) continue;
            StringBuilder json = new StringBuilder("{\"level\":" + r[2] + ",\"temp\":" + r[3]
                    + ",\"icon\":" + quote(icons + r[4] + ".png") + ",\"text\":" + quote(r[5]) + ",\"parts\":[");
            for (int i = 0; i < 4; i++) {
                String[] p = r[6 + i].trim().split("\\s+");
                json.append(i > 0 ? "," : "").append("{\"type\":").append(p[0]).append(",\"icon\":")
                        .append(quote(icons + p[1] + ".png")).append(",\"from\":").append(p[2]).append(",\"to\":").append(p[3]).append('}');
            }
            send(ex, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 404, "text/plain", ("no region " + id).getBytes(StandardCharsets.UTF_8));
    }

    // place|name|lon,lat; no match gives an empty result list, as a geocoder does.
    static void geocode(HttpExchange ex, String text) throws IOException {
        String results = "";
        for (String[] r : rows("place"))
            if (r[1].equalsIgnoreCase(text.trim())) results = "{\"name\":" + quote(r[1]) + ",\"ll\":" + quote(r[2]) + "}";
        send(ex, 200, "application/json", ("{\"results\":[" + results + "]}").getBytes(StandardCharsets.UTF_8));
    }

    static final Map<String, Color> LAYERS = Map.of("map", new Color(0xEFE6D2), "trf", new Color(0x7CB342), "skl", new Color(0x90A4AE));

    /** W x H picture: one horizontal band per layer in its colour, a red mark at the centre. */
    static void map(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] size = q.get("size").split(","), layers = q.get("l").split(",");
        String[] ll = q.get("ll").split(",");
        Double.parseDouble(ll[0]);
        Double.parseDouble(ll[1]);
        int w = Integer.parseInt(size[0]), h = Integer.parseInt(size[1]);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        for (int i = 0; i < layers.length; i++) {
            g.setColor(LAYERS.getOrDefault(layers[i], Color.MAGENTA));
            g.fillRect(0, h * i / layers.length, w, h / layers.length + 1);
        }
        g.setColor(Color.RED);
        g.fillOval(w / 2 - 6, h / 2 - 6, 12, 12);
        png(ex, image);
    }

    /** A 32 x 32 disc whose colour follows the weather code. */
    static void icon(HttpExchange ex, String code) throws IOException {
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((code.hashCode() & 0xff) / 256f, 0.8f, 0.9f));
        g.fillOval(0, 0, 32, 32);
        png(ex, image);
    }

    static void png(HttpExchange ex, BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
