// STAND-IN for the offers server (an ad service, not rebuilt here): see the class comment below.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the offers server, which is an ad service and is not rebuilt here. A plain local HTTP
 * server that answers every path of api/WallApi with the {"c", "m", "d"} envelope of
 * api/ApiResponse, computed from the query and a data file (stubs/offers.json). It checks no
 * signature. Step start and finish move a step's record status (1 ongoing, 2 rewarded), which the
 * offer list, the offer detail and the task records then show.
 */
public class OffersServerStub {

    public static final String DATA_FILE = "stubs/offers.json";

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer server;
    /** step id to record status */
    private final Map<Long, Integer> stepStatus = new ConcurrentHashMap<>();
    private final Map<String, Long> users = new ConcurrentHashMap<>();
    /** path to the decoded queries it was called with, oldest first */
    public final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
    /** path to a non-zero code that the path answers with instead, set by a test */
    public final Map<String, Integer> failWith = new ConcurrentHashMap<>();

    public OffersServerStub(JsonObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static OffersServerStub fromDataFile() throws IOException {
        try (Reader reader = new FileReader(new File(DATA_FILE))) {
            return new OffersServerStub(new Gson().fromJson(reader, JsonObject.class));
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The query of the newest call to the path, or null. */
    public Map<String, String> last(String path) {
        List<Map<String, String>> list = requests.get(path);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new ConcurrentHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        requests.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(query);
        JsonObject body = new JsonObject();
        Integer forced = failWith.get(path);
        if (forced != null) {
            body.addProperty("c", forced);
            body.addProperty("m", "forced");
        } else {
            JsonElement answer = answer(path, query);
            // The offers list takes -1300 as "no offers" on any page.
            boolean noOffers = answer != null && "/v1/ads".equals(path)
                    && answer.getAsJsonObject().getAsJsonArray("ads").size() == 0;
            body.addProperty("c", answer == null ? -5001 : noOffers ? -1300 : 0);
            body.addProperty("m", answer == null ? "not found" : noOffers ? "no offers" : "ok");
            body.add("d", noOffers ? null : answer);
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The d of the answer; null answers an unknown path, offer or step with a non-zero code. */
    private JsonElement answer(String path, Map<String, String> query) {
        switch (path) {
            case "/v1/sdk_register": {
                String user = query.getOrDefault("android_id", "") + "/" + query.getOrDefault("third_uid", "");
                long userId = users.computeIfAbsent(user, u -> 10000L + users.size() + 1);
                JsonObject d = new JsonObject();
                d.addProperty("app_id", query.getOrDefault("aid", ""));
                d.addProperty("sign_key", "key-" + query.getOrDefault("aid", ""));
                d.addProperty("token", "token-" + userId);
                d.addProperty("user_id", userId);
                return d;
            }
            case "/v1/locale_setup":
                return data.getAsJsonObject("config");
            case "/v1/ads":
                return page("ads", offers(), query);
            case "/v1/ads/detail": {
                JsonObject ad = offer(query.get("oid"));
                return ad == null ? null : detail(ad);
            }
            case "/v1/ads/steps/start":
            case "/v1/ads/steps/finish": {
                JsonObject step = step(offer(query.get("oid")), query.get("step_id"));
                if (step == null) {
                    return null;
                }
                long id = step.get("id").getAsLong();
                stepStatus.put(id, path.endsWith("finish") ? 2 : Math.max(1, stepStatus.getOrDefault(id, 0)));
                return new JsonObject();
            }
            case "/v1/task_records":
                return page("records", records(query.getOrDefault("status", "")), query);
            case "/v1/p":
            case "/v1/yy":
            case "/v1/app_dau":
                return new JsonObject();
            default:
                return null;
        }
    }

    /** One page of the list, which may be empty past its end. */
    private JsonElement page(String key, JsonArray all, Map<String, String> query) {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int size = Integer.parseInt(query.getOrDefault("page_size", "20"));
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            slice.add(all.get(i));
        }
        JsonObject d = new JsonObject();
        d.add(key, slice);
        return d;
    }

    private JsonArray offers() {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String key : new String[]{"id", "name", "icon", "conversion_flow"}) {
                row.add(key, ad.get(key));
            }
            row.addProperty("payout", totalPayout(ad));
            boolean started = false;
            for (JsonElement step : ad.getAsJsonArray("steps")) {
                started |= stepStatus.getOrDefault(step.getAsJsonObject().get("id").getAsLong(), 0) == 1;
            }
            row.addProperty("record_status", started ? 1 : 0);
            list.add(row);
        }
        return list;
    }

    private JsonObject detail(JsonObject ad) {
        JsonObject d = new JsonObject();
        d.addProperty("oid", ad.get("id").getAsLong());
        for (String key : new String[]{"name", "icon", "package"}) {
            d.add(key, ad.get(key));
        }
        d.addProperty("tot_payout", totalPayout(ad));
        JsonArray steps = new JsonArray();
        int current = 0;
        for (JsonElement element : ad.getAsJsonArray("steps")) {
            JsonObject step = element.getAsJsonObject().deepCopy();
            int status = stepStatus.getOrDefault(step.get("id").getAsLong(), 0);
            step.addProperty("record_status", status);
            steps.add(step);
            if (current == 0 && status != 2) {
                current = steps.size();
            }
        }
        // With every step rewarded the last one is current.
        d.addProperty("current_step", current == 0 ? steps.size() : current);
        d.add("steps", steps);
        return d;
    }

    private JsonArray records(String status) {
        JsonArray list = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject();
            for (JsonElement s : ad.getAsJsonArray("steps")) {
                JsonObject step = s.getAsJsonObject();
                int stepState = stepStatus.getOrDefault(step.get("id").getAsLong(), 0);
                if (String.valueOf(stepState).equals(status)) {
                    JsonObject record = new JsonObject();
                    record.add("oid", ad.get("id"));
                    record.add("name", ad.get("name"));
                    record.add("title", step.get("title"));
                    record.add("step", step.get("step"));
                    record.addProperty("points", step.get("payout").getAsLong());
                    record.addProperty("status", stepState);
                    record.addProperty("status_name", stepState == 2 ? "rewarded" : "ongoing");
                    record.addProperty("time", "2026-12-16 12:00:00");
                    list.add(record);
                }
            }
        }
        return list;
    }

    private JsonObject offer(String oid) {
        for (JsonElement element : data.getAsJsonArray("ads")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(oid)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject step(JsonObject ad, String stepId) {
        if (ad != null) {
            for (JsonElement element : ad.getAsJsonArray("steps")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(stepId)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String totalPayout(JsonObject ad) {
        long total = 0;
        for (JsonElement step : ad.getAsJsonArray("steps")) {
            total += step.getAsJsonObject().get("payout").getAsLong();
        }
        return String.valueOf(total);
    }
}
