// Stand-in for the game's server (not rebuilt here): it takes the app's `json=<object>` form posts
// on "/", keeps players in memory, draws products from a catalogue file (stubs/server/products.tsv
// or a test's own) and serves a placeholder PNG for every product image. The app keeps its URL;
// runs point the JVM's http.proxyHost/http.proxyPort at this server.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class GameServer {
    /** Coins by player uid. */
    public final Map<String, Integer> players = new ConcurrentHashMap<>();
    /** Every request received, in order. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** Every reply sent to a post, in order. */
    public final List<String> replies = new CopyOnWriteArrayList<>();
    private volatile List<JSONObject> products;
    private final HttpServer http;
    private final byte[] image;

    public GameServer(Path catalogue) throws Exception {
        load(catalogue);
        BufferedImage placeholder = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                placeholder.setRGB(x, y, 0x8899AA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(placeholder, "png", png);
        image = png.toByteArray();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Replaces the catalogue with the products of a tab-separated file: id, name, brand, image, link, price. */
    public void load(Path catalogue) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (String line : Files.readAllLines(catalogue)) {
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            String[] f = line.split("\t");
            list.add(new JSONObject().put("id", Integer.parseInt(f[0])).put("name", f[1]).put("brand", f[2])
                    .put("image", f[3]).put("link", f[4]).put("price", Double.parseDouble(f[5])));
        }
        products = list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json";
        try {
            if (exchange.getRequestURI().getPath().startsWith("/images/products/")) {
                body = image;
                type = "image/png";
            } else {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject request = new JSONObject(URLDecoder.decode(form.substring(form.indexOf("json=") + 5), "UTF-8"));
                requests.add(request);
                String reply = answer(request);
                replies.add(reply);
                body = reply.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 400;
            body = JSONObject.quote("" + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(JSONObject request) throws Exception {
        String uid = request.optString("uid");
        switch (request.getString("action")) {
            case "createPlayer":
                players.putIfAbsent(uid, 0);
                return new JSONObject().put("uid", uid).toString();
            case "getPlayer":
                return coins(uid, 0);
            case "addCoins":
                return coins(uid, request.getInt("amount"));
            case "getProduct":
                return randomProducts(1).get(0).toString();
            case "getRandomProducts":
                return new JSONArray(randomProducts(request.getInt("count"))).toString();
            case "setAnswer":
                return coins(uid, reward(request));
            default:
                throw new IllegalArgumentException("unknown action");
        }
    }

    private String coins(String uid, int amount) throws Exception {
        if (!players.containsKey(uid))
            throw new IllegalArgumentException("unknown player");
        return new JSONObject().put("coins", players.merge(uid, amount, Integer::sum)).toString();
    }

    private List<JSONObject> randomProducts(int count) {
        List<JSONObject> shuffled = new ArrayList<>(products);
        Collections.shuffle(shuffled);
        return shuffled.subList(0, count);
    }

    /** Scores the answer against the product's own price, in floats as the app does, and returns the coins it earns. */
    private int reward(JSONObject request) throws Exception {
        float actual = 0;
        for (JSONObject product : products)
            if (product.getInt("id") == request.getInt("product_id"))
                actual = (float) product.getDouble("price");
        float low = (float) request.getDouble("low_price");
        float high = (float) request.getDouble("high_price");
        float answer = (float) request.getDouble("answer_price");
        float max = Math.max(Math.abs(actual - low), Math.abs(actual - high));
        int score = (int) ((1 - Math.abs(actual - answer) / max) * 100);
        return score >= 90 ? 30 : score >= 80 ? 20 : score >= 70 ? 10 : score >= 60 ? 5 : score >= 50 ? 1 : 0;
    }
}
