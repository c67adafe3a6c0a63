// Stand-in for the recipe server behind WebAPI, which can't be had: a small working replacement on
// the JDK's HTTP server. Recipes and users come from stubs/server/recipes.json; favourites,
// bindings and feedback are kept in memory. It prints one line per request.
package com.cyveren.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class RecipeServer implements HttpHandler {
    public static final int PORT = 8765;
    private static RecipeServer running;

    static class Recipe {
        int cook_id;
        String title;
        String thumb_path;
        List<String> tags, major, minor;
    }

    static class User {
        String userid, name, password, nick;
        List<Integer> favorites;
    }

    static class Data {
        List<Recipe> recipes;
        List<User> users;
    }

    /** An answer with an HTTP error status and {"msg": ...}. */
    static class Refused extends Exception {
        final int status;

        Refused(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final Data data;
    /** "userid channel" to the bound account id. */
    public final Map<String, String> bindings = new HashMap<>();
    public final List<String> feedback = new ArrayList<>();

    private RecipeServer(int port) throws IOException {
        try (FileReader reader = new FileReader("stubs/server/recipes.json", StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Data.class);
        }
        for (Recipe recipe : data.recipes) {
            recipe.thumb_path = "http://127.0.0.1:" + port + "/img/" + recipe.cook_id + ".png";
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts the server once per class loader and returns it. */
    public static synchronized RecipeServer start(int port) throws IOException {
        if (running == null) {
            running = new RecipeServer(port);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("stub recipe server on 127.0.0.1:" + port);
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", StandardCharsets.UTF_8));
        }
        System.out.println("stub server: " + path + " " + query);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith("img/")) {
                body = image(Integer.parseInt(path.replaceAll("\\D", "")));
                type = "image/png";
            } else {
                body = gson.toJson(answer(path, query)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refused e) {
            status = e.status;
            body = gson.toJson(Map.of("msg", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            body = gson.toJson(Map.of("msg", "请求有误")).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object answer(String path, Map<String, String> q) throws Refused {
        switch (path) {
        case "search":
            List<Recipe> found = matching(data.recipes, q.get("q"));
            Comparator<Recipe> newest = Comparator.comparingInt(r -> -r.cook_id);
            found.sort("1".equals(q.get("order"))
                    ? Comparator.comparingInt((Recipe r) -> -favoriteCount(r)).thenComparing(newest)
                    : newest);
            return page(found, q);
        case "favorites":
            List<Recipe> favorites = new ArrayList<>();
            for (int id : user(q).favorites) {
                favorites.add(recipe(id));
            }
            return page(matching(favorites, q.get("q")), q);
        case "favorite/add":
            User adder = user(q);
            int added = recipe(Integer.parseInt(q.get("cook_id"))).cook_id;
            if (adder.favorites.contains(added)) {
                throw new Refused(409, "已经收藏过了");
            }
            adder.favorites.add(0, added);
            return Map.of("msg", "收藏成功");
        case "favorite/cancel":
            if (!user(q).favorites.remove(Integer.valueOf(q.get("cook_id")))) {
                throw new Refused(404, "该菜谱不在收藏中");
            }
            return Map.of("msg", "取消收藏成功");
        case "login":
            for (User user : data.users) {
                if (user.name.equals(q.get("name")) && user.password.equals(q.get("password"))) {
                    return Map.of("userid", user.userid, "nick", user.nick);
                }
            }
            throw new Refused(401, "用户名或密码错误");
        case "feedback":
            if (q.getOrDefault("content", "").isBlank()) {
                throw new Refused(400, "反馈内容不能为空");
            }
            feedback.add(q.get("content") + " / " + q.get("email"));
            return Map.of("msg", "感谢您的反馈");
        case "bind":
        case "unbind":
            String key = user(q).userid + " " + q.get("channel");
            if (q.getOrDefault("auid", "").isEmpty()) {
                throw new Refused(400, "缺少账号");
            }
            if (path.equals("bind")) {
                bindings.put(key, q.get("auid"));
            } else if (!q.get("auid").equals(bindings.remove(key))) {
                throw new Refused(404, "没有这个绑定");
            }
            return Map.of("msg", path + " ok");
        default:
            throw new Refused(404, "没有这个接口");
        }
    }

    private User user(Map<String, String> q) throws Refused {
        for (User user : data.users) {
            if (user.userid.equals(q.get("userid"))) {
                return user;
            }
        }
        throw new Refused(401, "请先登录");
    }

    private Recipe recipe(int id) throws Refused {
        for (Recipe recipe : data.recipes) {
            if (recipe.cook_id == id) {
                return recipe;
            }
        }
        throw new Refused(404, "没有这个菜谱");
    }

    private int favoriteCount(Recipe recipe) {
        int count = 0;
        for (User user : data.users) {
            count += user.favorites.contains(recipe.cook_id) ? 1 : 0;
        }
        return count;
    }

    /** The recipes whose title, tags or ingredients hold the query; all for an empty one. */
    private static List<Recipe> matching(List<Recipe> recipes, String query) {
        List<Recipe> found = new ArrayList<>();
        for (Recipe r : recipes) {
            String text = r.title + " " + r.tags + " " + r.major + " " + r.minor;
            if (query == null || text.contains(query)) {
                found.add(r);
            }
        }
        return found;
    }

    private static Map<String, Object> page(List<Recipe> recipes, Map<String, String> q) {
        int start = Math.min(Integer.parseInt(q.get("start")), recipes.size());
        int end = Math.min(start + Integer.parseInt(q.get("size")), recipes.size());
        return Collections.singletonMap("recipes", recipes.subList(start, end));
    }

    /** A solid placeholder picture whose colour differs by recipe. */
    private static byte[] image(int id) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(id / 24f, 0.5f, 0.9f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
