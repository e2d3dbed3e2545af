/*
 * Stand-in for the news server and the trends server: StubServer's routes under /news/, served
 * from the data files in stubs/data/news/.
 *   GET /news/feed?lang=en&page=0&size=10  one page (counted from 0) of the news items in that
 *       language, as NewsResponse JSON: {"success":true,"message":"OK","data":{"content":[...],
 *       "page":0,"size":10,"totalElements":14,"totalPages":2}}
 *   GET /news/trends  the trending searches, a JSON array of strings.
 * The app asks AppSettings.KEY_NEWS_SERVER + "news/feed" and AppSettings.KEY_TRENDS_SERVER + "news/trends".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

final class NewsHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/news/trends")) {
                StubServer.sendJson(exchange, StubServer.read("news/trends.json"));
            } else if (path.equals("/news/feed")) {
                StubServer.sendJson(exchange, feed(StubServer.query(exchange)).toString());
            } else {
                StubServer.send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            StubServer.send(exchange, 500, "text/plain", e.toString().getBytes());
        }
    }

    private static JSONObject feed(Map<String, String> params) throws IOException, JSONException {
        String lang = params.getOrDefault("lang", "en");
        int page = Math.max(0, StubServer.intParam(params, "page", 0));
        int size = Math.max(1, StubServer.intParam(params, "size", 10));
        JSONArray all = new JSONArray(StubServer.read("news/news.json"));
        JSONArray matching = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (lang.equals(all.getJSONObject(i).getString("language"))) {
                matching.put(all.getJSONObject(i));
            }
        }
        JSONArray content = new JSONArray();
        for (int i = page * size; i < Math.min(matching.length(), (page + 1) * size); i++) {
            content.put(matching.get(i));
        }
        JSONObject data = new JSONObject()
                .put("content", content)
                .put("page", page)
                .put("size", size)
                .put("totalElements", matching.length())
                .put("totalPages", (matching.length() + size - 1) / size);
        return new JSONObject().put("success", true).put("message", "OK").put("data", data);
    }
}
