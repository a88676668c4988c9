/*
 * Stands in for the app's backend server (plays, episodes, coins, unlocks, play records, orders),
 * which cannot be had. An HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) that keeps real
 * state loaded from a data file (backend-data.json beside this file): what a purchase, an unlock
 * or a record report changes, later answers show. Orders stay unpaid: payment is a billing
 * service. Every answer is the envelope the app's network layer reads:
 * {"code": 0, "msg": "ok", "body": …}; a refusal has the error code the app checks and no body.
 */
package com.torbedor.stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class BackendServer {

    // Error codes the app checks (EpisodesDetailsFeedViewModel) and the server's own.
    static final int BAD_PARAMS = 1001;
    static final int UNKNOWN_USER = 1002;
    static final int PLAY_NOT_EXIST = 1202016;
    static final int EPISODE_NOT_EXIST = 1202017;
    static final int VIP_NOT_BUY = 1202018;
    static final int PRICE_NOT_EQUAL = 1202020;
    static final int ACCOUNT_NOT_ENOUGH = 1202021;
    static final int HAS_BUY_CHAPTER = 1202023;
    static final int ORDER_NOT_EXIST = 1203001;
    static final int PRODUCT_NOT_EXIST = 1203002;
    static final int TASK_NOT_EXIST = 1301001;
    static final int TASK_DONE = 1301002;

    /** The data file next to this class in the source tree. */
    public static final String DEFAULT_DATA = "stubs/com/torbedor/stub/backend/backend-data.json";

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    final Map<String, User> users = new HashMap<>();
    final Map<Integer, Play> plays = new LinkedHashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final JsonArray rechargeGears;
    private final JsonArray rechargeTips;
    private final JsonObject payAlias;
    private final JsonObject operations;
    private final JsonArray tasks;
    private final JsonArray adTasks;
    final JsonArray vipProducts;
    /** The checkout's surprise red envelope (none when the data has none). */
    private final JsonObject redEnvelope;
    /** The mine page's settings shared by all users: cashier, benefits, refund entry. */
    private final JsonObject mine;
    /** The theater: its channels, each with sections of plays, and the channel offered with a red dot. */
    private final JsonObject theater;
    private final JsonArray hotWords;
    /** The come-back offer's texts (pop_text), as the data file words them. */
    private final JsonObject unsubscribePopText;
    /** The image paths under /media/ the data file names (covers, operation images, backgrounds). */
    private final Set<String> mediaPaths = new HashSet<>();
    private int nextOrder = 1;

    private BackendServer(int port, JsonObject data) throws IOException {
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("users").entrySet()) {
            JsonObject u = e.getValue().getAsJsonObject();
            User user = new User(e.getKey(), u.get("coins").getAsInt(), u.get("vip_expire").getAsLong());
            user.readMine(u);
            user.unsubscribed = u.has("unsubscribed") && u.get("unsubscribed").getAsBoolean();
            if (u.has("cashier_type")) user.cashierType = u.get("cashier_type").getAsString();
            users.put(e.getKey(), user);
        }
        for (JsonElement p : data.getAsJsonArray("plays")) {
            Play play = GSON.fromJson(p, Play.class);
            plays.put(play.id, play);
        }
        JsonObject unlocked = data.has("unlocked") ? data.getAsJsonObject("unlocked") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : unlocked.entrySet()) {
            for (Map.Entry<String, JsonElement> p : e.getValue().getAsJsonObject().entrySet()) {
                for (JsonElement order : p.getValue().getAsJsonArray()) {
                    user(e.getKey()).unlocked(Integer.parseInt(p.getKey())).add(order.getAsInt());
                }
            }
        }
        JsonObject records = data.has("records") ? data.getAsJsonObject("records") : new JsonObject();
        for (Map.Entry<String, JsonElement> e : records.entrySet()) {
            for (Map.Entry<String, JsonElement> p : e.getValue().getAsJsonObject().entrySet()) {
                JsonObject r = p.getValue().getAsJsonObject();
                Record record = new Record(Integer.parseInt(p.getKey()), r.get("episode_id").getAsInt(),
                        r.get("name").getAsString(), r.get("order").getAsInt());
                record.update_time = System.currentTimeMillis();
                user(e.getKey()).records.put(record.play_id, record);
            }
        }
        operations = data.getAsJsonObject("operations");
        tasks = data.getAsJsonArray("tasks");
        adTasks = data.getAsJsonArray("ad_tasks");
        rechargeTips = data.getAsJsonArray("recharge_tips");
        payAlias = data.getAsJsonObject("pay_alias");
        rechargeGears = data.getAsJsonArray("recharge_gears");
        vipProducts = data.getAsJsonArray("vip_products");
        redEnvelope = data.has("red_envelope") ? data.getAsJsonObject("red_envelope") : null;
        mine = data.has("mine") ? data.getAsJsonObject("mine") : new JsonObject();
        theater = data.has("theater") ? data.getAsJsonObject("theater") : new JsonObject();
        hotWords = data.has("hot_words") ? data.getAsJsonArray("hot_words") : new JsonArray();
        unsubscribePopText = data.has("unsubscribe_pop_text") ? data.getAsJsonObject("unsubscribe_pop_text") : new JsonObject();
        collectMediaPaths(data, mediaPaths);

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/video/client/short_play/episode_list", this::episodeList);
        route("/bookstore/short_play/recommend/list", this::recommendList);
        route("/bookstore/short_play/recommend/pop", this::recommendPop);
        route("/bookstore/short_play/recommend/end/v2", this::recommendEnd);
        route("/bookstore/shared_link/domain", this::sharedLink);
        route("/trade/serial/fee/pay/order/fee", this::buyEpisodes);
        route("/trade/serial/fee/pay/video_unlock_reward", this::videoUnlockReward);
        route("/trade/serial/fee/pay/checkout", this::checkout);
        route("/trade/serial/fee/pay/unlock_info", this::unlockInfo);
        route("/trade/serial/fee/pay/unsubscribe_pop", this::unsubscribePop);
        route("/trade/serial/fee/pay/recharge_tips", (params, exchange) -> rechargeTips);
        route("/trade/serial/fee/pay/alias", (params, exchange) -> payAlias);
        route("/trade/order/create", this::createOrder);
        route("/trade/order/status", this::orderStatus);
        route("/operation/strategy/info", this::operationStrategy);
        route("/operation/strategy/report", this::operationShown);
        route("/task/ad/list", this::adTaskList);
        route("/task/ad/draw_gift", this::drawGift);
        route("/task/list", this::taskList);
        route("/task/complete", this::completeTask);
        route("/bookstore/theater/channel/list", this::theaterChannels);
        route("/bookstore/theater/channel/content", this::theaterContent);
        route("/bookstore/theater/red_dot/click", this::theaterRedDotClick);
        route("/search/hot_words", this::hotWords);
        route("/bookstore/rank/tabs", this::rankTabs);
        route("/bookstore/rank/list", this::rankList);
        route("/usercenter/record/progress", this::recordProgress);
        route("/usercenter/record/report", this::recordReport);
        route("/usercenter/push/token", this::pushToken);
        route("/usercenter/record/list", this::recordList);
        route("/usercenter/mine/info", this::mineInfo);
        route("/usercenter/virtual/account", this::virtualAccount);
        route("/usercenter/message/unread_num", this::unreadNum);
        route("/usercenter/collect/add", (params, exchange) -> collect(params, true));
        route("/usercenter/collect/cancel", (params, exchange) -> collect(params, false));
        route("/usercenter/like/add", (params, exchange) -> like(params, true));
        route("/usercenter/like/cancel", (params, exchange) -> like(params, false));
        route("/usercenter/follow", this::follow);
        route("/usercenter/share/add", this::addShare);
        route("/video/client/short_play/video_url", this::videoUrl);
        server.createContext("/media/", this::media);
        server.start();
    }

    /** Starts a server on 127.0.0.1 at [port] (0: any free port) with the state in [dataFile]. */
    public static BackendServer start(int port, Path dataFile) throws IOException {
        try (InputStream in = Files.newInputStream(dataFile)) {
            return start(port, in);
        }
    }

    public static BackendServer start(int port, InputStream data) throws IOException {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
        return new BackendServer(port, json);
    }

    /** The address the app's base-URL setting takes, e.g. http://127.0.0.1:41234. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server alone: {@code BackendServer [port] [data file]}. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = Path.of(args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println(start(port, data).baseUrl());
    }

    // ---- plumbing ----

    private interface Handler {
        Object handle(Map<String, String> params, HttpExchange exchange);
    }

    private static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                if ("POST".equals(exchange.getRequestMethod())) {
                    parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
                }
                JsonObject envelope = new JsonObject();
                try {
                    Object data;
                    synchronized (this) {
                        data = handler.handle(params, exchange);
                    }
                    envelope.addProperty("code", 0);
                    envelope.addProperty("msg", "ok");
                    envelope.add("body", GSON.toJsonTree(data));
                } catch (ApiError e) {
                    envelope.addProperty("code", e.code);
                    envelope.addProperty("msg", e.getMessage());
                }
                send(exchange, 200, GSON.toJson(envelope));
            } catch (RuntimeException e) {
                send(exchange, 500, "{\"code\":500,\"msg\":\"" + e + "\"}");
            }
        });
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    /** Every string of [element] that is a path under /media/. */
    private static void collectMediaPaths(JsonElement element, Set<String> into) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) collectMediaPaths(e.getValue(), into);
        } else if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) collectMediaPaths(e, into);
        } else if (element.isJsonPrimitive() && element.getAsString().startsWith("/media/")) {
            into.add(element.getAsString());
        }
    }

    /** Media files: each image path the data file names is a plain generated picture; nothing else is served. */
    private void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!mediaPaths.contains(path)) {
            send(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
            return;
        }
        String format = path.endsWith(".png") ? "png" : "jpg";
        java.awt.image.BufferedImage cover = new java.awt.image.BufferedImage(270, 360, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = cover.createGraphics();
        g.setColor(new java.awt.Color(0x3A, 0x4B, 0x8C));
        g.fillRect(0, 0, cover.getWidth(), cover.getHeight());
        g.dispose();
        java.io.ByteArrayOutputStream encoded = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(cover, format, encoded);
        byte[] bytes = encoded.toByteArray();
        exchange.getResponseHeaders().set("Content-Type", "png".equals(format) ? "image/png" : "image/jpeg");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String required(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) throw new ApiError(BAD_PARAMS, "缺少参数 " + key);
        return value;
    }

    private static int requiredInt(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(required(params, key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(BAD_PARAMS, "参数 " + key + " 不是数字");
        }
    }

    private static int optInt(Map<String, String> params, String key, int fallback) {
        return params.containsKey(key) ? requiredInt(params, key) : fallback;
    }

    private User user(String name) {
        User user = users.get(name);
        if (user == null) throw new ApiError(UNKNOWN_USER, "未知用户 " + name);
        return user;
    }

    private User caller(Map<String, String> params) {
        return user(required(params, "usr"));
    }

    private Play play(Map<String, String> params, String key) {
        Play play = plays.get(requiredInt(params, key));
        if (play == null) throw new ApiError(PLAY_NOT_EXIST, "短剧不存在");
        return play;
    }

    private static String baseUrl(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    // ---- state ----

    static final class User {
        final String name;
        int coins;
        long vipExpire;
        final Map<Integer, TreeSet<Integer>> unlocked = new HashMap<>();
        /** In the order last watched, the latest last. */
        final Map<Integer, Record> records = new LinkedHashMap<>();
        int feedOffset;
        /** Gift coins (vouchers), shown beside the coins. */
        int vouchers;
        String nick;
        /** Whether the VIP period renews by itself. */
        boolean vipRenew;
        /** Whether the user is in the mine page's VIP experiment group. */
        boolean vipExperiment;
        int unreadMessages;
        /** Ids of the plays the user collected. */
        final Set<Integer> collected = new HashSet<>();
        /** Liked episodes, each "playId_order". */
        final Set<String> liked = new HashSet<>();
        /** Codes of the authors the user follows. */
        final Set<String> followed = new HashSet<>();

        void readMine(JsonObject u) {
            if (u.has("vouchers")) vouchers = u.get("vouchers").getAsInt();
            if (u.has("nick")) nick = u.get("nick").getAsString();
            if (u.has("vip_renew")) vipRenew = u.get("vip_renew").getAsBoolean();
            if (u.has("vip_experiment")) vipExperiment = u.get("vip_experiment").getAsBoolean();
            if (u.has("unread_messages")) unreadMessages = u.get("unread_messages").getAsInt();
        }

        String vipStatus() {
            if (isVip()) return vipRenew ? "active_renewing" : "active_not_renewing";
            return vipExpire > 0 ? "expired" : "never";
        }
        /** Ended an automatic VIP renewal: gets the come-back offer. */
        boolean unsubscribed;
        /** The checkout the user is shown: "normal" (coin gears and cards) or "vip" (cards only). */
        String cashierType = "normal";
        /** Ad sub tasks whose reward the user has drawn. */
        final java.util.Set<String> subTasksRewarded = new java.util.HashSet<>();
        /** Welfare tasks the user has finished. */
        final java.util.Set<String> tasksDone = new java.util.HashSet<>();
        /** Theater channels whose red dot the user has tapped. */
        final java.util.Set<String> redDotsClicked = new java.util.HashSet<>();
        /** Operation strategies whose every material the user has seen. */
        final java.util.Set<Integer> strategiesSeen = new java.util.HashSet<>();
        /** Push tokens by channel. */
        final Map<String, String> pushTokens = new HashMap<>();

        User(String name, int coins, long vipExpire) {
            this.name = name;
            this.coins = coins;
            this.vipExpire = vipExpire;
        }

        TreeSet<Integer> unlocked(int playId) {
            return unlocked.computeIfAbsent(playId, k -> new TreeSet<>());
        }

        boolean isVip() {
            return vipExpire > System.currentTimeMillis();
        }
    }

    static final class Play {
        int id;
        String name;
        String cover;
        String introduce;
        /** The checkout's unlock-button text. */
        String unlock_text;
        int episodes;
        int free;
        int price;
        int video_unlock_num;
        int unlock_style;
        boolean complete;
        float multiple_speed;
        /** Seconds of its first paid episode that may be watched before buying it; 0: no trial. */
        int try_duration;
        int play_count;
        int share_count;
        /** Sold through the web recharge page: the app gets no checkout for it. */
        boolean web_cashier;

        int episodeId(int order) {
            return id * 1000 + order;
        }

        /** The order of episode [episodeId] of this play, or 0. */
        int orderOf(int episodeId) {
            int order = episodeId - id * 1000;
            return order >= 1 && order <= episodes ? order : 0;
        }

        boolean canPlay(User user, int order) {
            return order <= free || user.isVip() || user.unlocked(id).contains(order);
        }

        /** A locked episode that may be tried: the first paid one of a play with a trial. */
        boolean tryWatch(User user, int order) {
            return try_duration > 0 && order == free + 1 && !canPlay(user, order);
        }
    }

    static final class Record {
        final int play_id;
        final int episode_id;
        final String name;
        final int order;
        /** When it was reported (epoch ms); the server's start for records from the data file. */
        long update_time;

        Record(int playId, int episodeId, String name, int order) {
            this.play_id = playId;
            this.episode_id = episodeId;
            this.name = name;
            this.order = order;
        }
    }

    static final class Order {
        String order_id;
        String pay_order_id;
        String order_type;
        String product_id;
        String play_id;
        String amount;
        /** The pay channel. */
        String type;
        String status = "unpaid";
        transient String user;
    }

    // ---- answers ----

    private Map<String, Object> video(User user, Play play, int order, String chainId, String base) {
        boolean canPlay = play.canPlay(user, order);
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("play_id", String.valueOf(play.id));
        info.put("book_id", String.valueOf(play.id));
        info.put("id", String.valueOf(play.episodeId(order)));
        info.put("order", order);
        info.put("current_count", play.episodes);
        info.put("play_name", play.name);
        info.put("cover", base + play.cover);
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("vid", "v" + play.episodeId(order));
        video.put("juji_id", play.episodeId(order));
        video.put("juji_name", "第" + order + "集");
        video.put("desc", play.introduce);
        video.put("can_play", canPlay ? 1 : 2);
        video.put("price", order <= play.free ? 0 : play.price);
        boolean trial = play.tryWatch(user, order);
        video.put("url", canPlay || trial ? base + "/media/" + play.id + "/" + order + ".mp4" : "");
        if (play.try_duration > 0) video.put("collection_try_type", 2);
        if (trial) {
            video.put("try_type", 2);
            video.put("try_duration", play.try_duration);
        }
        // A play URL is good for an hour (seconds since the epoch).
        video.put("expire_time", canPlay || trial ? System.currentTimeMillis() / 1000 + 3600 : 0);
        video.put("chain_id", chainId);
        video.put("collect", Map.of("status", user.collected.contains(play.id)));
        video.put("collection_info", info);
        return video;
    }

    private Map<String, Object> account(User user) {
        Map<String, Object> vip = new LinkedHashMap<>();
        vip.put("status", user.isVip() ? 1 : 0);
        vip.put("expire_time", user.vipExpire);
        return vip;
    }

    private Object episodeList(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        Play play = play(params, "play_id");
        int start = optInt(params, "start_id", 1);
        int end = Math.min(optInt(params, "end_id", start), play.episodes);
        if (start < 1 || start > play.episodes || end < start) throw new ApiError(EPISODE_NOT_EXIST, "剧集不存在");
        List<Object> videos = new ArrayList<>();
        for (int order = start; order <= end; order++) {
            videos.add(video(user, play, order, params.get("chain_id"), baseUrl(exchange)));
        }
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("id", play.id);
        page.put("name", play.name);
        page.put("complete_status", play.complete ? 2 : 0);
        page.put("cover", baseUrl(exchange) + play.cover);
        page.put("start_charge_point", play.free + 1);
        page.put("collect", Map.of("status", user.collected.contains(play.id)));
        page.put("vip", account(user));
        page.put("virtual_account", Map.of("total_amount", user.coins));
        page.put("current_count", play.episodes);
        page.put("target_count", play.episodes);
        page.put("videos", videos);
        page.put("multiple_speed", play.multiple_speed);
        return page;
    }

    /** The feed: one episode of each play (where the user stopped, else the first), page by page. */
    private Object recommendList(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        int size = optInt(params, "size", 10);
        if ("1".equals(params.get("behavior"))) user.feedOffset = 0;
        List<Play> all = new ArrayList<>(plays.values());
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < Math.min(size, all.size()); i++) {
            Play play = all.get((user.feedOffset + i) % all.size());
            Record record = user.records.get(play.id);
            list.add(video(user, play, record == null ? 1 : record.order, null, baseUrl(exchange)));
        }
        user.feedOffset += list.size();
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("list", list);
        page.put("cursor", user.feedOffset);
        return page;
    }

    private Object recommendPop(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        int size = optInt(params, "size", 5);
        List<Object> list = new ArrayList<>();
        for (Play play : plays.values()) {
            if (list.size() >= size) break;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", play.id);
            item.put("name", play.name);
            item.put("cover", baseUrl(exchange) + play.cover);
            item.put("current_count", play.episodes);
            item.put("videos", List.of(video(user, play, 1, null, baseUrl(exchange))));
            Map<String, Object> h265 = video(user, play, 1, null, baseUrl(exchange));
            if (h265.get("url") != null) h265.put("url", ((String) h265.get("url")).replace(".mp4", ".h265.mp4"));
            item.put("videos_h265", List.of(h265));
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("app_id", "");
        data.put("user_name", user.name);
        data.put("short_play_list", list);
        return data;
    }

    /** Plays to go on with after [last_play_id] ends: the others, most played first. */
    private Object recommendEnd(Map<String, String> params, HttpExchange exchange) {
        caller(params);
        int last = requiredInt(params, "last_play_id");
        int size = optInt(params, "size", 1);
        List<Play> others = new ArrayList<>();
        for (Play play : plays.values()) if (play.id != last) others.add(play);
        others.sort((a, b) -> Integer.compare(b.play_count, a.play_count));
        List<Object> list = new ArrayList<>();
        for (Play play : others.subList(0, Math.min(size, others.size()))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", play.id);
            item.put("name", play.name);
            item.put("introduce", play.introduce);
            item.put("cover_url", baseUrl(exchange) + play.cover);
            item.put("episode_id", play.episodeId(1));
            item.put("episode_order", 1);
            item.put("episode_name", "第1集");
            item.put("episode_cover", baseUrl(exchange) + play.cover);
            item.put("target_count", play.episodes);
            item.put("play_count", play.play_count);
            item.put("chain_id", "end_" + last + "_" + play.id);
            list.add(item);
        }
        return Map.of("list", list);
    }

    /** Registers the push [token] of [channel] for the caller; a later token of that channel replaces it. */
    private Object pushToken(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        user.pushTokens.put(required(params, "channel"), required(params, "token"));
        return null;
    }

    private Object sharedLink(Map<String, String> params, HttpExchange exchange) {
        String source = required(params, "target_source");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("target_source", source);
        data.put("url", baseUrl(exchange) + "/h5/share");
        return data;
    }

    /** Buys episodes with coins: [episode_ids] (comma list) for [price] coins in all. */
    private Object buyEpisodes(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        Play play = play(params, "play_id");
        int price = requiredInt(params, "price");
        List<Integer> orders = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        for (String id : required(params, "episode_ids").split(",")) {
            int episodeId;
            try {
                episodeId = Integer.parseInt(id.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(BAD_PARAMS, "参数 episode_ids 不是数字");
            }
            int order = play.orderOf(episodeId);
            if (order == 0) throw new ApiError(EPISODE_NOT_EXIST, "剧集不存在");
            orders.add(order);
            ids.add(episodeId);
        }
        if (user.isVip()) throw new ApiError(VIP_NOT_BUY, "会员无需购买");
        int total = 0;
        for (int order : orders) {
            if (play.canPlay(user, order)) throw new ApiError(HAS_BUY_CHAPTER, "已购买该剧集");
            total += play.price;
        }
        if (total != price) throw new ApiError(PRICE_NOT_EQUAL, "价格已变化");
        if (user.coins < total) throw new ApiError(ACCOUNT_NOT_ENOUGH, "余额不足");
        user.coins -= total;
        user.unlocked(play.id).addAll(orders);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("episode_ids", ids);
        data.put("total_amount", user.coins);
        return data;
    }

    /**
     * A watched unlock video: the next locked episodes from episode [episode_id] (the order the app
     * sends) of play [serial_id] open, [video_unlock_num] of them, one more with [extra_reward].
     */
    private Object videoUnlockReward(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        Play play = play(params, "serial_id");
        int from = requiredInt(params, "episode_id");
        if (from < 1 || from > play.episodes) throw new ApiError(EPISODE_NOT_EXIST, "剧集不存在");
        int extra = "true".equals(params.get("extra_reward")) ? 1 : 0;
        int base = 0;
        int more = 0;
        for (int order = from; order <= play.episodes && base + more < play.video_unlock_num + extra; order++) {
            if (play.canPlay(user, order)) continue;
            user.unlocked(play.id).add(order);
            if (base < play.video_unlock_num) base++;
            else more++;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("unlock_num", base);
        data.put("extra_unlock_num", more);
        return data;
    }

    /** The checkout of a play: how it unlocks and the coin gears and VIP cards on offer. */
    private Object checkout(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        Play play = play(params, "play_id");
        if (play.web_cashier) return null;
        List<Object> items = new ArrayList<>();
        if (user.cashierType.equals("normal")) for (JsonElement gear : rechargeGears) items.add(Map.of("type", "recharge", "gears", gear));
        for (JsonElement card : vipProducts) items.add(Map.of("type", "privilege", "amount", card));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", "checkout_" + play.id);
        data.put("cashier_type", user.cashierType);
        data.put("unlock_style", play.unlock_style);
        data.put("unlock_text", play.unlock_text);
        data.put("item_list", items);
        // Offered once a day when the cashier closes unpaid: the first VIP card.
        JsonObject card = vipProducts.get(0).getAsJsonObject();
        data.put("retention_conf", Map.of("id", "retention_checkout_" + play.id, "scene", List.of("close_recharge"), "show_limit", 1,
                "first_retention", Map.of("privilege_retention", Map.of("product_id", card.get("product_id").getAsString(),
                        "price_fen", card.get("price").getAsInt() * 100, "days", card.get("days").getAsInt(),
                        "period_unit", card.get("period_unit").getAsString()))));
        // The KOC offer's price: the first VIP card.
        data.put("koc_gear_index", items.size() - vipProducts.size());
        if (redEnvelope != null) data.put("player_surprise_red_envelope_V2", redEnvelope);
        return data;
    }

    /** The video-unlock offer of a play; no data when the play has none. */
    private Object unlockInfo(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        Play play = play(params, "play_id");
        if (play.video_unlock_num == 0) return null;
        int locked = 0;
        for (int order = 1; order <= play.episodes; order++) if (!play.canPlay(user, order)) locked++;
        Map<String, Object> gradient = new LinkedHashMap<>();
        gradient.put("id", play.id);
        gradient.put("unlock_count", play.video_unlock_num);
        gradient.put("total_video_count", locked);
        // The tiers of a day: one video once, then two videos once, each opening video_unlock_num episodes.
        gradient.put("video_ad_list", List.of(
                Map.of("sub_id", play.id + "_1", "video_count", 1, "reward_type", "episode",
                        "reward_amount", play.video_unlock_num, "reward_limit", 1),
                Map.of("sub_id", play.id + "_2", "video_count", 2, "reward_type", "episode",
                        "reward_amount", play.video_unlock_num, "reward_limit", 1)));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("id", "unlock_" + play.id);
        data.put("cashier_type", "gradient");
        data.put("unlock_style", play.unlock_style);
        data.put("item_list", List.of(Map.of("type", "gradient", "gradient", gradient)));
        // Offered when an unlock video fails or the unlock dialog closes: one more video, a 5 s countdown to it.
        Map<String, Object> retentionGradient = new LinkedHashMap<>();
        retentionGradient.put("id", play.id);
        retentionGradient.put("dateline_flag", 1);
        retentionGradient.put("dateline_time", 5);
        retentionGradient.put("video_ad_list", List.of(Map.of("sub_id", play.id + "_r1", "video_count", 1,
                "reward_type", "episode", "reward_amount", play.video_unlock_num, "reward_limit", 1)));
        data.put("retention_conf", Map.of("id", "retention_" + play.id, "scene", List.of("watch_ad_fail", "close_unlock_window"),
                "show_limit", 1, "first_retention", Map.of("retention_type", "gradient", "gradient", retentionGradient)));
        return data;
    }

    /**
     * An order of [order_type]: a VIP card [product_id], or coins: a gear [product_id] or [amount]
     * coins (retention offers name no gear). It stays unpaid.
     */
    private Object createOrder(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        String type = required(params, "order_type");
        if (!type.equals("vip") && !type.equals("recharge") && !type.equals("purchase")) {
            throw new ApiError(BAD_PARAMS, "未知订单类型 " + type);
        }
        if (params.containsKey("play_id")) play(params, "play_id");
        else if (type.equals("purchase")) required(params, "play_id");
        JsonObject product = null;
        String productId = params.getOrDefault("product_id", "");
        for (JsonElement p : type.equals("vip") ? vipProducts : rechargeGears) {
            if (productId.equals(p.getAsJsonObject().get("product_id").getAsString())) product = p.getAsJsonObject();
        }
        String amount;
        if (product != null) {
            amount = product.has("price") ? product.get("price").getAsString() : product.get("amount_yuan").getAsString();
        } else if (!type.equals("vip") && params.containsKey("amount") && requiredInt(params, "amount") > 0) {
            amount = String.valueOf(requiredInt(params, "amount"));
        } else {
            throw new ApiError(PRODUCT_NOT_EXIST, "商品不存在");
        }
        Order order = new Order();
        order.order_id = "o" + (nextOrder++);
        order.pay_order_id = "p" + order.order_id;
        order.order_type = type;
        order.product_id = productId;
        order.play_id = params.get("play_id");
        order.amount = amount;
        order.type = params.get("pay_type");
        order.user = user.name;
        orders.put(order.order_id, order);
        return order;
    }

    /** The come-back offer for a user who ended an automatic renewal; none for the others. */
    private Object unsubscribePop(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        if (!user.unsubscribed || user.isVip()) return null;
        List<Object> items = new ArrayList<>();
        for (JsonElement card : vipProducts) items.add(Map.of("type", "privilege", "amount", card));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("cashier_id", "unsubscribe_pop");
        data.put("ab_result", "A");
        data.put("checkout_counter", Map.of("item_list", items));
        data.put("pop_text", unsubscribePopText);
        data.put("show_retention_popup", false);
        return data;
    }

    /** Whether order [order_id] is paid: never here, payment being a billing service. */
    private Object orderStatus(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        Order order = orders.get(required(params, "order_id"));
        if (order == null || !order.user.equals(user.name)) throw new ApiError(ORDER_NOT_EXIST, "订单不存在");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", order.order_id);
        data.put("status", order.status);
        data.put("success", "paid".equals(order.status) ? 1 : 0);
        return data;
    }

    /** The strategy of operation position [pos]; none once the user has seen all its materials. */
    private Object operationStrategy(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        JsonElement strategy = operations.get(required(params, "pos"));
        if (strategy == null) return null;
        JsonObject copy = strategy.deepCopy().getAsJsonObject();
        if (user.strategiesSeen.contains(copy.get("id").getAsInt())) return null;
        for (JsonElement m : copy.getAsJsonArray("materials")) {
            JsonObject material = m.getAsJsonObject();
            material.addProperty("strategy_id", copy.get("id").getAsInt());
            for (String image : new String[] {"img_uri", "cover_url"}) {
                if (material.has(image)) material.addProperty(image, baseUrl(exchange) + material.get(image).getAsString());
            }
        }
        return copy;
    }

    private Object operationShown(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        JsonElement strategy = operations.get(required(params, "pos"));
        int id = requiredInt(params, "strategy_id");
        if (strategy == null || strategy.getAsJsonObject().get("id").getAsInt() != id) {
            throw new ApiError(BAD_PARAMS, "运营位策略不存在");
        }
        user.strategiesSeen.add(id);
        return Map.of("strategy_id", id);
    }

    private JsonObject adTask(User user, JsonElement task) {
        JsonObject copy = task.deepCopy().getAsJsonObject();
        for (JsonElement sub : copy.getAsJsonArray("sub_task_list")) {
            String id = sub.getAsJsonObject().get("id").getAsString();
            sub.getAsJsonObject().addProperty("reward_status", user.subTasksRewarded.contains(id) ? 1 : 0);
        }
        return copy;
    }

    /** The ad tasks with the reward state of their sub tasks. */
    private Object adTaskList(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        List<Object> list = new ArrayList<>();
        for (JsonElement t : adTasks) list.add(adTask(user, t));
        return list;
    }

    /**
     * Draws the reward of sub task [sub_task_id] of ad task [task_id], once. An episode gift
     * unlocks that many episodes of [play_id] from episode [order] on; a VIP-time gift adds that
     * many seconds of VIP.
     */
    private Object drawGift(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        String taskId = required(params, "task_id");
        String subId = required(params, "sub_task_id");
        for (JsonElement t : adTasks) {
            if (!taskId.equals(t.getAsJsonObject().get("id").getAsString())) continue;
            for (JsonElement s : t.getAsJsonObject().getAsJsonArray("sub_task_list")) {
                JsonObject sub = s.getAsJsonObject();
                if (!subId.equals(sub.get("id").getAsString())) continue;
                if (user.subTasksRewarded.contains(subId)) throw new ApiError(TASK_DONE, "奖励已领取");
                JsonArray gifts = sub.getAsJsonArray("gift_info");
                Play play = null;
                int from = 0;
                for (JsonElement g : gifts) {
                    JsonObject gift = g.getAsJsonObject();
                    if ("vip_time".equals(gift.get("gift_type").getAsString())) {
                        // VIP time of [amount] seconds, from now or from the end of the user's VIP
                        user.vipExpire = Math.max(user.vipExpire, System.currentTimeMillis()) + gift.get("amount").getAsLong() * 1000;
                        continue;
                    }
                    if (!"episode".equals(gift.get("gift_type").getAsString())) continue;
                    if (play == null) {
                        play = play(params, "play_id");
                        from = requiredInt(params, "order");
                        if (from < 1 || from > play.episodes) throw new ApiError(EPISODE_NOT_EXIST, "剧集不存在");
                    }
                    int amount = gift.get("amount").getAsInt();
                    for (int order = from; order < from + amount && order <= play.episodes; order++) {
                        user.unlocked(play.id).add(order);
                    }
                }
                user.subTasksRewarded.add(subId);
                return Map.of("gift_info", gifts);
            }
        }
        throw new ApiError(TASK_NOT_EXIST, "任务不存在");
    }

    private JsonObject task(User user, JsonElement task) {
        JsonObject copy = task.deepCopy().getAsJsonObject();
        copy.addProperty("status", user.tasksDone.contains(copy.get("id").getAsString()) ? "finished" : "un_finished");
        return copy;
    }

    /** The welfare tasks of [scene] with the user's state. */
    private Object taskList(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        String scene = required(params, "scene");
        List<Object> list = new ArrayList<>();
        for (JsonElement t : tasks) {
            if (scene.equals(t.getAsJsonObject().get("scene").getAsString())) list.add(task(user, t));
        }
        return list;
    }

    /** Finishes task [task_id]: its reward goes to the user's coins. */
    private Object completeTask(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        String id = required(params, "task_id");
        for (JsonElement t : tasks) {
            JsonObject task = t.getAsJsonObject();
            if (!id.equals(task.get("id").getAsString())) continue;
            if (!user.tasksDone.add(id)) throw new ApiError(TASK_DONE, "任务已完成");
            user.coins += task.get("reward_amount").getAsInt();
            return task(user, task);
        }
        throw new ApiError(TASK_NOT_EXIST, "任务不存在");
    }

    // ---- theater and ranking ----

    private JsonArray theaterChannelList() {
        return theater.has("channels") ? theater.getAsJsonArray("channels") : new JsonArray();
    }

    /**
     * The theater's channels. The red dot's channel is offered (theater_info) until the user taps
     * it, with the plays it points at.
     */
    private Object theaterChannels(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        List<Object> list = new ArrayList<>();
        for (JsonElement c : theaterChannelList()) {
            JsonObject channel = c.getAsJsonObject();
            Map<String, Object> item = new LinkedHashMap<>();
            for (String key : new String[] {"key", "title", "ui_style", "check_icon", "uncheck_icon"}) {
                if (channel.has(key)) item.put(key, channel.get(key).getAsString());
            }
            if (channel.has("background_img")) item.put("background_img", baseUrl(exchange) + channel.get("background_img").getAsString());
            list.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("preference_key", params.getOrDefault("nav_key", "theater"));
        data.put("list", list);
        if (theater.has("red_dot")) {
            JsonObject dot = theater.getAsJsonObject("red_dot");
            String key = dot.get("channel_key").getAsString();
            if (!user.redDotsClicked.contains(key)) {
                List<String> ids = new ArrayList<>();
                for (JsonElement id : dot.getAsJsonArray("plays")) ids.add(id.getAsString());
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("display", dot.has("display") ? dot.get("display").getAsString() : "");
                info.put("channel_key", key);
                info.put("tab_short_play_ids", String.join(",", ids));
                info.put("channel_short_play_ids", String.join(",", ids));
                data.put("theater_info", info);
            }
        }
        return data;
    }

    /** The plays a section or ranking list names: listed ids, or "all"/"complete" by play count. */
    private List<Play> playsOf(JsonElement rule) {
        List<Play> result = new ArrayList<>();
        if (rule.isJsonArray()) {
            for (JsonElement id : rule.getAsJsonArray()) {
                Play play = plays.get(id.getAsInt());
                if (play != null) result.add(play);
            }
            return result;
        }
        for (Play play : plays.values()) if (!"complete".equals(rule.getAsString()) || play.complete) result.add(play);
        result.sort((a, b) -> Integer.compare(b.play_count, a.play_count));
        return result;
    }

    private Map<String, Object> theaterPlay(Play play, String chainId, String base) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", String.valueOf(play.id));
        item.put("short_play_name", play.name);
        item.put("current_count", play.episodes);
        item.put("target_count", play.episodes);
        item.put("cover_url", base + play.cover);
        item.put("complete_status", play.complete ? 2 : 0);
        item.put("introduce", play.introduce);
        item.put("chain_id", chainId);
        return item;
    }

    /** Channel [channel_key]'s page: its sections, each with its plays as the data file names them. */
    private Object theaterContent(Map<String, String> params, HttpExchange exchange) {
        caller(params);
        String key = required(params, "channel_key");
        for (JsonElement c : theaterChannelList()) {
            JsonObject channel = c.getAsJsonObject();
            if (!key.equals(channel.get("key").getAsString())) continue;
            List<Object> sections = new ArrayList<>();
            for (JsonElement s : channel.getAsJsonArray("sections")) {
                JsonObject section = s.getAsJsonObject();
                List<Object> items = new ArrayList<>();
                for (Play play : playsOf(section.get("plays"))) {
                    items.add(theaterPlay(play, "theater_" + key + "_" + play.id, baseUrl(exchange)));
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", section.get("id").getAsString());
                item.put("title", section.get("title").getAsString());
                item.put("component_type", section.get("component_type").getAsString());
                item.put("short_plays", items);
                sections.add(item);
            }
            return Map.of("section", sections);
        }
        throw new ApiError(BAD_PARAMS, "频道不存在 " + key);
    }

    private Object theaterRedDotClick(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        user.redDotsClicked.add(required(params, "channel_key"));
        return null;
    }

    private Object hotWords(Map<String, String> params, HttpExchange exchange) {
        caller(params);
        List<Object> list = new ArrayList<>();
        for (JsonElement word : hotWords) list.add(Map.of("keyword", word.getAsString()));
        return list;
    }

    private JsonObject ranking(Map<String, String> params) {
        String type = required(params, "rank_type");
        JsonObject rankings = theater.has("rankings") ? theater.getAsJsonObject("rankings") : new JsonObject();
        if (!rankings.has(type)) throw new ApiError(BAD_PARAMS, "榜单不存在 " + type);
        return rankings.getAsJsonObject(type);
    }

    /** The lists of ranking [rank_type]. */
    private Object rankTabs(Map<String, String> params, HttpExchange exchange) {
        caller(params);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : ranking(params).entrySet()) {
            list.add(Map.of("id", e.getKey(), "name", e.getValue().getAsJsonObject().get("name").getAsString()));
        }
        return list;
    }

    /** List [list_id] of ranking [rank_type]: its plays, most played first, where the user is in each. */
    private Object rankList(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        JsonObject list = ranking(params).getAsJsonObject(required(params, "list_id"));
        if (list == null) throw new ApiError(BAD_PARAMS, "榜单不存在");
        List<Object> section = new ArrayList<>();
        for (Play play : playsOf(list.get("plays"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(play.id));
            item.put("name", play.name);
            item.put("target_count", play.episodes);
            item.put("cover_url", baseUrl(exchange) + play.cover);
            item.put("introduce", play.introduce);
            item.put("play_count", String.valueOf(play.play_count));
            Record record = user.records.get(play.id);
            item.put("episode_order", record == null ? 1 : record.order);
            section.add(item);
        }
        return Map.of("section", section);
    }

    private Object recordProgress(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        Play play = play(params, "play_id");
        return user.records.get(play.id);
    }

    private Object recordReport(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        Play play = play(params, "play_id");
        int order = requiredInt(params, "order");
        if (order < 1 || order > play.episodes) throw new ApiError(EPISODE_NOT_EXIST, "剧集不存在");
        Record record = new Record(play.id, play.episodeId(order), params.getOrDefault("name", ""), order);
        record.update_time = System.currentTimeMillis();
        user.records.remove(play.id);
        user.records.put(play.id, record);
        return record;
    }

    /** Collects ([on]) or uncollects play play_id for the caller; answers the collected state. */
    private Object collect(Map<String, String> params, boolean on) {
        User user = caller(params);
        Play play = play(params, "play_id");
        if (on) user.collected.add(play.id); else user.collected.remove(play.id);
        return Map.of("status", on);
    }

    /** Likes ([on]) or unlikes the episode named by target ("playId_order"). */
    private Object like(Map<String, String> params, boolean on) {
        User user = caller(params);
        String target = required(params, "target");
        if (on) user.liked.add(target); else user.liked.remove(target);
        return Map.of("status", on);
    }

    /** The caller follows author author_code. */
    private Object follow(Map<String, String> params, HttpExchange exchange) {
        caller(params).followed.add(required(params, "author_code"));
        return Map.of("status", true);
    }

    /** Counts one more share of play play_id; answers the play's share count. */
    private synchronized Object addShare(Map<String, String> params, HttpExchange exchange) {
        caller(params);
        Play play = play(params, "play_id");
        play.share_count++;
        return Map.of("share_count", play.share_count);
    }

    /** The episode video vid ("v" + episode id) as the episode list gives it, its url set when the caller may play it. */
    private Object videoUrl(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        String vid = required(params, "vid");
        int episodeId;
        try {
            episodeId = Integer.parseInt(vid.substring(1));
        } catch (RuntimeException e) {
            throw new ApiError(EPISODE_NOT_EXIST, "剧集不存在");
        }
        Play play = plays.get(episodeId / 1000);
        int order = episodeId % 1000;
        if (play == null || order < 1 || order > play.episodes) throw new ApiError(EPISODE_NOT_EXIST, "剧集不存在");
        return video(user, play, order, params.get("chain_id"), baseUrl(exchange));
    }

    /** The user's watch history, latest first: the episode reached in each play. */
    private Object recordList(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        int offset = optInt(params, "offset", 0);
        int limit = optInt(params, "limit", 20);
        if (offset < 0 || limit < 1) throw new ApiError(BAD_PARAMS, "参数 offset/limit 不对");
        long since = params.containsKey("days")
                ? System.currentTimeMillis() - requiredInt(params, "days") * 86_400_000L : Long.MIN_VALUE;
        List<Record> latestFirst = new ArrayList<>();
        for (Record record : user.records.values()) if (record.update_time >= since) latestFirst.add(record);
        java.util.Collections.reverse(latestFirst);
        List<Object> videos = new ArrayList<>();
        for (int i = offset; i < latestFirst.size() && videos.size() < limit; i++) {
            Record record = latestFirst.get(i);
            Play play = plays.get(record.play_id);
            if (play != null) videos.add(video(user, play, record.order, null, baseUrl(exchange)));
        }
        return videos;
    }

    /** The mine page for the user: name, VIP state and the page's settings. */
    private Object mineInfo(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        JsonObject info = mine.deepCopy();
        info.addProperty("nick", user.nick != null ? user.nick : user.name);
        info.addProperty("vip_status", user.vipStatus());
        info.addProperty("vip_expire_time", user.vipExpire);
        info.addProperty("experiment_group", user.vipExperiment);
        if (info.has("refund_url") && info.get("refund_url").getAsString().startsWith("/")) {
            info.addProperty("refund_url", baseUrl(exchange) + info.get("refund_url").getAsString());
        }
        return info;
    }

    /** The user's balance: coins (what episodes are bought with) and gift coins. */
    private Object virtualAccount(Map<String, String> params, HttpExchange exchange) {
        User user = caller(params);
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("total_amount", user.coins);
        account.put("coin_amount", String.valueOf(user.coins));
        account.put("voucher_amount", String.valueOf(user.vouchers));
        return account;
    }

    private Object unreadNum(Map<String, String> params, HttpExchange exchange) {
        return Map.of("num", caller(params).unreadMessages);
    }
}
