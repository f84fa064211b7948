// Stand-in for the two servers the app names, which can't be had here: the wallpapers server
// (Piwigo's web API, ws.php, method pwg.tags.getImages.sampleApps, and its -th/-me/-la.jpg images)
// and the suggestions server (suggestionsPHP?store=X and the apps' icons). A small working
// replacement on 127.0.0.1 at a free port: every answer is computed from the request and the data
// files beside this one (catalog.csv, suggestions.csv).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServers {
    public static final String SUGGESTIONS_PATH = "/AppsRelated/android/";
    private static final Pattern IMAGE = Pattern.compile("/(\\d+)-(th|me|la)\\.jpg");
    private static final Pattern ICON = Pattern.compile("/icons/(.+)\\.png");

    private final HttpServer server;
    private final List<String[]> catalog;
    private final List<String[]> apps;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StandInServers() throws IOException {
        this(rows("catalog.csv"));
    }

    /** A catalog of one's own: rows of id, name, tags (a|b), rank, hit, width, height, colour. */
    public StandInServers(List<String[]> catalog) throws IOException {
        this.catalog = catalog;
        this.apps = rows("suggestions.csv");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static List<String[]> rows(String dataFile) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get("stubs/servers", dataFile), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) rows.add(line.split(","));
        }
        return rows;
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String suggestionsPHP() {
        return address() + SUGGESTIONS_PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        // Unlike a real server, every request is logged here, with its raw query, so tests can
        // check which images were fetched and in what order.
        requests.add(path + (query == null ? "" : "?" + query));
        try {
            Matcher image = IMAGE.matcher(path), icon = ICON.matcher(path);
            String[] wallpaper = image.matches() ? find(catalog, 0, image.group(1)) : null;
            String[] app = icon.matches() ? find(apps, 1, icon.group(1)) : null;
            if (path.equals("/ws.php")) {
                send(exchange, 200, "application/json; charset=utf-8", wallpapers(params(query)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(SUGGESTIONS_PATH)) {
                send(exchange, 200, "application/json; charset=utf-8", suggestions(params(query)).toString().getBytes(StandardCharsets.UTF_8));
            } else if (wallpaper != null) {
                // A real server sends the stored photo; here each size is a flat fill of the row's
                // colour, 120, 480 or 960 pixels wide, with the height scaled from the catalogue's
                // aspect ratio. For example, a 1080×1920 row gives a -me image of 480 × 1920 /
                // 1080 = 853 pixels high.
                int width = image.group(2).equals("th") ? 120 : image.group(2).equals("me") ? 480 : 960;
                int height = width * Integer.parseInt(wallpaper[6]) / Integer.parseInt(wallpaper[5]);
                send(exchange, 200, "image/jpeg", picture(wallpaper[7], width, height, "jpg"));
            } else if (app != null) {
                // App icons are likewise a flat fill of the row's colour, always 48 by 48 pixels.
                send(exchange, 200, "image/png", picture(app[3], 48, 48, "png"));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject wallpapers(List<String[]> params) throws Exception {
        if (!"pwg.tags.getImages.sampleApps".equals(param(params, "method"))) {
            return new JSONObject().put("stat", "fail").put("err", 501).put("message", "Method name is not valid");
        }
        List<String> tags = new ArrayList<>();
        for (String[] p : params) if (p[0].equals("tag_name") || p[0].equals("tag_name[]")) tags.add(p[1]);
        boolean all = "true".equals(param(params, "tag_mode_and"));
        List<String[]> chosen = new ArrayList<>();
        for (String[] w : catalog) {
            List<String> own = Arrays.asList(w[2].split("\\|"));
            if (all ? own.containsAll(tags) : !Collections.disjoint(own, tags)) chosen.add(w);
        }
        Collections.shuffle(chosen, new Random(Long.parseLong(param(params, "sample_random_seed"))));
        int perPage = Integer.parseInt(param(params, "per_page")), page = Integer.parseInt(param(params, "page"));
        JSONArray images = new JSONArray();
        for (int i = page * perPage; i < Math.min(chosen.size(), (page + 1) * perPage); i++) {
            String[] w = chosen.get(i);
            images.put(new JSONObject().put("id", Integer.parseInt(w[0])).put("name", w[1])
                    .put("element_url", address() + "/" + w[0] + "-la.jpg").put("thumb_url", address() + "/" + w[0] + "-th.jpg")
                    .put("tags", new JSONArray(Arrays.asList(w[2].split("\\|")))).put("rank", Integer.parseInt(w[3]))
                    .put("hit", Integer.parseInt(w[4])).put("width", Integer.parseInt(w[5])).put("height", Integer.parseInt(w[6])));
        }
        JSONObject paging = new JSONObject().put("page", page).put("per_page", perPage)
                .put("count", images.length()).put("total_count", chosen.size());
        return new JSONObject().put("stat", "ok").put("result", new JSONObject().put("paging", paging).put("images", images));
    }

    private JSONObject suggestions(List<String[]> params) throws Exception {
        JSONArray entries = new JSONArray();
        for (String[] app : apps) {
            if (app[2].startsWith(param(params, "store") + "..")) {
                entries.put(new JSONObject().put("s_appname", app[0]).put("s_appid", app[1])
                        .put("s_appicon_address", address() + "/icons/" + app[1] + ".png").put("developer_store_id", app[2]));
            }
        }
        return new JSONObject().put("suggestionEntries", entries);
    }

    private static List<String[]> params(String query) throws IOException {
        List<String[]> params = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.add(new String[]{URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : ""});
        }
        return params;
    }

    private static String param(List<String[]> params, String name) {
        for (String[] p : params) if (p[0].equals(name)) return p[1];
        return null;
    }

    private static String[] find(List<String[]> rows, int column, String value) {
        for (String[] row : rows) if (row[column].equals(value)) return row;
        return null;
    }

    private static byte[] picture(String colour, int width, int height, String format) throws IOException {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colour).getRGB();
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) picture.setRGB(x, y, rgb);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(picture, format, bytes);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }
}
