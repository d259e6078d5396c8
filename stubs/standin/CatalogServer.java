package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the more-apps catalog server and the ideas image host (neither can be reached
 * here): one small JDK HTTP server on 127.0.0.1 answering
 * <ul>
 * <li>{@code /moreapps/catalog.php} (POST or GET): {@code {"FontView":[apps]}}</li>
 * <li>{@code /moreapps/list.php}: {@code {"WildPhotoEditor":[apps]}}</li>
 * <li>{@code /img/<file>}: the placeholder PNG from stubs/standin/img/</li>
 * <li>{@code /idea/<love|English|hug|Hindi>/1 (<n>).jpg}: a 64x64 solid-colour JPEG, its colour
 * set by n, for n in 1..90, 144, 144, 60</li>
 * </ul>
 * and 404 to anything else. [apps] is the array in stubs/standin/apps.json (name, logo, package,
 * image), whose relative logo and image paths become URLs on this server. Paths are relative to
 * the repo root, where it is run: {@code java stubs/standin/CatalogServer.java [port]}.
 */
public class CatalogServer {
    private static final Path DIR = Paths.get("stubs", "standin");
    private static final Pattern IDEA = Pattern.compile("/idea/([^/]+)/1 \\((\\d{1,9})\\)\\.jpg");
    private static final Pattern RELATIVE = Pattern.compile("(\"(?:logo|image)\"\\s*:\\s*\")(?![a-z]+://)");
    private static final Map<String, Integer> IDEA_COUNTS = new HashMap<String, Integer>();
    private static final List<HttpServer> SERVERS = new ArrayList<HttpServer>();

    static {
        IDEA_COUNTS.put("love", 90);
        IDEA_COUNTS.put("English", 144);
        IDEA_COUNTS.put("hug", 144);
        IDEA_COUNTS.put("Hindi", 60);
    }

    /**
     * Starts a server on 127.0.0.1 at the port (0: any free one) and returns its base URL, e.g.
     * {@code http://127.0.0.1:41234}.
     */
    public static synchronized String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, base);
            }
        });
        server.start();
        SERVERS.add(server);
        return base;
    }

    /** Stops every server started here. */
    public static synchronized void stop() {
        for (HttpServer server : SERVERS) {
            server.stop(0);
        }
        SERVERS.clear();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    private static void answer(HttpExchange exchange, String base) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher idea = IDEA.matcher(path);
        byte[] body = null;
        String type = null;
        if (path.equals("/moreapps/catalog.php") || path.equals("/moreapps/list.php")) {
            String apps = new String(Files.readAllBytes(DIR.resolve("apps.json")), StandardCharsets.UTF_8);
            apps = RELATIVE.matcher(apps.trim()).replaceAll("$1" + Matcher.quoteReplacement(base + "/"));
            String key = path.endsWith("catalog.php") ? "FontView" : "WildPhotoEditor";
            body = ("{\"" + key + "\":" + apps + "}").getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        } else if (path.startsWith("/img/") && Files.isRegularFile(DIR.resolve(path.substring(1)))) {
            body = Files.readAllBytes(DIR.resolve(path.substring(1)));
            type = "image/png";
        } else if (idea.matches() && IDEA_COUNTS.containsKey(idea.group(1))) {
            int n = Integer.parseInt(idea.group(2));
            if (n >= 1 && n <= IDEA_COUNTS.get(idea.group(1))) {
                body = placeholderJpeg(Color.HSBtoRGB(n * 37 % 360 / 360f, 0.6f, 0.9f));
                type = "image/jpeg";
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private static byte[] placeholderJpeg(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[64 * 64];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 64, 64, pixels, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
