/*
 * Stand-in for the theme server (the theme store), served by StubServer under /store/ from the
 * files in stubs/data/themes. The app adds these paths to AppSettings.KEY_THEME_SERVER:
 *   GET store/themes?page=1&size=10[&sort=new|rating][&top=1]
 *   GET store/wallpapers?(the same)
 *       -> {"page":1,"pages":2,"total":14,"items":[...]}: themes.json or wallpapers.json, newest
 *          first (sort=new, the default) or best rated first (sort=rating); top=1 keeps the items
 *          marked isTop. Themes are in the form DyThemeEntity.toJSon writes, plus id, creator,
 *          filePath, isPro, isTop.
 *   GET store/trending?type=Theme|Wallpaper
 *       -> {"items":[{"id","name","trendingScore","thumbnailPath","colors":[...]}]}: the ten most
 *          downloaded, scored by their downloads.
 *   GET store/images/<file>           -> an image from images/ (thumbnails and wallpapers)
 *   GET store/files/<packageName>.zip -> a zip of the theme folder files/<packageName>/
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each request drops the /store/ prefix and picks its reply by the rest of the path. The JSON
 * routes read their data file again on every call, so a change to that file shows on the next
 * request. A JSONException, such as from a file that will not parse, answers 500 with the
 * exception's text. Paging counts pages from 1 and raises page and size to at least 1. A zip is
 * built whole in memory before it is sent.
 */
final class ThemeHandler implements HttpHandler {

    private static final File DIR = new File(StubServer.DATA, "themes");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/store/".length());
            Map<String, String> params = StubServer.query(exchange);
            if (path.equals("themes") || path.equals("wallpapers")) {
                sendPage(exchange, items(path), params);
            } else if (path.equals("trending")) {
                sendTrending(exchange, items("Wallpaper".equals(params.get("type")) ? "wallpapers" : "themes"));
            } else if (path.startsWith("images/") && !path.contains("..")) {
                sendFile(exchange, new File(DIR, path));
            } else if (path.startsWith("files/") && path.endsWith(".zip") && !path.contains("..")) {
                sendZip(exchange, new File(DIR, path.substring(0, path.length() - ".zip".length())));
            } else {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static List<JSONObject> items(String name) throws IOException, JSONException {
        JSONArray array = new JSONArray(StubServer.read("themes/" + name + ".json"));
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            items.add(array.getJSONObject(i));
        }
        return items;
    }

    private static void sendPage(HttpExchange exchange, List<JSONObject> items, Map<String, String> params)
            throws IOException, JSONException {
        String sortKey = "rating".equals(params.get("sort")) ? "rating" : "created";
        List<JSONObject> selected = items.stream()
                .filter(item -> !"1".equals(params.get("top")) || item.optInt("isTop") == 1)
                .sorted(Comparator.comparingDouble((JSONObject item) -> item.optDouble(sortKey, 0)).reversed())
                .collect(Collectors.toList());
        int size = Math.max(1, StubServer.intParam(params, "size", 10));
        int page = Math.max(1, StubServer.intParam(params, "page", 1));
        int from = Math.min((page - 1) * size, selected.size());
        JSONObject answer = new JSONObject()
                .put("page", page)
                .put("pages", (selected.size() + size - 1) / size)
                .put("total", selected.size())
                .put("items", new JSONArray(selected.subList(from, Math.min(from + size, selected.size()))));
        StubServer.sendJson(exchange, answer.toString());
    }

    private static void sendTrending(HttpExchange exchange, List<JSONObject> items) throws IOException, JSONException {
        items.sort(Comparator.comparingInt((JSONObject item) -> item.optInt("downloads")).reversed());
        JSONArray trending = new JSONArray();
        for (JSONObject item : items.subList(0, Math.min(10, items.size()))) {
            JSONArray colors = item.optJSONArray("colors");
            if (colors == null) {
                colors = new JSONArray();
                for (String id : item.optString("colorsInt").split(",")) {
                    if (!id.isEmpty()) {
                        colors.put(Integer.parseInt(id.trim()));
                    }
                }
            }
            trending.put(new JSONObject()
                    .put("id", item.getInt("id"))
                    .put("name", item.getString("name"))
                    .put("trendingScore", item.optInt("downloads"))
                    .put("thumbnailPath", item.has("urlThumb") ? item.getString("urlThumb") : item.getString("thumb"))
                    .put("colors", colors));
        }
        StubServer.sendJson(exchange, new JSONObject().put("items", trending).toString());
    }

    private static void sendFile(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String type = file.getName().endsWith(".png") ? "image/png" : "application/octet-stream";
        StubServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    /** Zips the folder's files, with paths relative to the folder. */
    private static void sendZip(HttpExchange exchange, File folder) throws IOException {
        if (!folder.isDirectory()) {
            StubServer.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder.toPath())) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                zip.putNextEntry(new ZipEntry(folder.toPath().relativize(file).toString().replace(File.separatorChar, '/')));
                Files.copy(file, zip);
                zip.closeEntry();
            }
        }
        StubServer.send(exchange, 200, "application/zip", bytes.toByteArray());
    }
}
