package com.bravano.vvportal.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's server (api.portal.example/manager), which can't be had: a small HTTP
 * server on 127.0.0.1 answering the form POSTs of response2/ApiRequests. Its data is the seed file
 * stubs/server/seed.json (users with passwords, an organisation, channels with categories, series,
 * books, messages, keywords, micro-library kinds and groups), changed by what the app sends:
 * logins issue tokens, orders are created unpaid, a cancelled account (data/cancelUser) is gone.
 * Every answer is computed from that data in the envelope {"status":…,"time":<s>,…}. The answers
 * the app decrypts (ResponseParser.decryptResponse) are sent as Base64(deflate(json)), XOR-ed with
 * the key RequestSigner builds from the X-NO, X-TS, X-APPID and X-UID response headers, then
 * Base64 again; the stand-in DemoTool undoes the XOR.
 * An order turns paid only through {@link #markOrderPaid}, called by a test, never over HTTP; a
 * paid order of a VIP card's goods (item type 20) extends its buyer's VIP term.
 * HLS media a test adds ({@link #addHlsMedia}) are served as a playlist (GET data/getHlsPlaylist)
 * with its AES key (GET data/getHlsKey); an unknown media id gets the line "1001". A book's files a
 * test adds ({@link #addBookFile}, a course's HLS lessons {@link #addLessonDownload}) are listed by getBookInfo with the flag set (its download info)
 * and served at GET files/<book>/<name>, from a Range's offset. A lesson's files a test adds
 * ({@link #addLessonFile}) are served at the addresses the course detail names; a seed lesson's
 * rich_text at app/sv/lessonRichText.
 */
public final class PortalStubServer {

    private static final int KICKED = 1215;
    private static final int ALREADY_PAID = 4005;
    /** Answers the app reads through decryptResponse; the rest go out as plain JSON. */
    private static final Set<String> ENCRYPTED = new HashSet<>(Arrays.asList(
            "/data/setToken", "/data/getGuestUserId", "/data/login", "/data/logout", "/data/getUserInfo",
            "/data/getAppInfo", "/data/getCompanyInfo", "/data/getBookInfo", "/data/getPayOrderInfo", "/data/pay",
            "/data/verifyUserWallet", "/data/getEnterpriseByUser", "/data/getMessage",
            "/data/active", "/data/getVipCardGoods", "/data/getRebateRecord", "/data/getRechargeCoin"));
    /** The item type of a VIP card's goods: paying one gives its buyer a VIP term. */
    private static final int VIP_ITEM_TYPE = 20;
    /** The item type of a coin recharge tier (seed recharge_coins, by its text id). */
    private static final int RECHARGE_ITEM_TYPE = 99;

    private final JsonObject seed;
    private final HttpServer http;
    private final AtomicInteger responseNo = new AtomicInteger();
    private final AtomicInteger nextOrderNo = new AtomicInteger(1);
    private int nextGuestId;
    /** user id -> the token of its current sign-in; a request with an older token is kicked out. */
    private final Map<Integer, String> tokens = new HashMap<>();
    /** media id -> its segment names and AES key. */
    private final Map<Integer, Object[]> hlsMedia = new HashMap<>();
    /** The forms the app sent to stat/insertMaterialRecord (its recorded statistics), in order. */
    private final List<Map<String, String>> statistics = new ArrayList<>();
    /** book id -> its files a test made (file type, path), listed by getBookInfo with the flag set and served at /manager/files/. */
    private final Map<Integer, List<Object[]>> bookFiles = new HashMap<>();
    private final Map<Integer, JsonObject> guests = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    /** "userId:messageId" of the messages each user has read. */
    private final Set<String> readMessages = new HashSet<>();
    private final Map<String, String> appTokens = new HashMap<>();
    /** activation code -> the user who used it. */
    private final Map<String, Integer> usedCodes = new HashMap<>();

    /** One order of a user for one item; paid only after {@link #markOrderPaid}. */
    private static final class Order {
        final String orderNo;
        final int userId;
        final int itemId;
        final int itemType;
        final double price;
        final long createTime;
        boolean paid;
        long buyTime;

        Order(String orderNo, int userId, int itemId, int itemType, double price, long createTime) {
            this.orderNo = orderNo;
            this.userId = userId;
            this.itemId = itemId;
            this.itemType = itemType;
            this.price = price;
            this.createTime = createTime;
        }
    }

    private PortalStubServer(JsonObject seed, int port) throws IOException {
        this.seed = seed;
        this.nextGuestId = seed.getAsJsonObject("guest").get("first_user_id").getAsInt();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/manager/", this::handle);
        http.createContext("/manager/data/getHls", this::handleHls);
        http.createContext("/manager/files/", this::handleFile);
        http.createContext("/manager/cards/", this::handleCardFile);
        http.createContext("/manager/covers/", this::handleCover);
        http.createContext("/manager/lessons/", this::handleLessonFile);
        http.createContext("/manager/app/sv/lessonRichText/", this::handleRichText);
        // a thread per exchange, as a server answers: a file served slowly holds up no other request
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts on the port of the system property portal.api.host ("127.0.0.1:port"), with the seed file. */
    public static PortalStubServer start() throws IOException {
        String host = System.getProperty("portal.api.host", "127.0.0.1:0");
        int port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
        return start(Paths.get("stubs", "server", "seed.json"), port);
    }

    public static PortalStubServer start(Path seedFile, int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            return new PortalStubServer(new JsonParser().parse(reader).getAsJsonObject(), port);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves an HLS media: its playlist lists the segments (in order), encrypted with the key. */
    public synchronized void addHlsMedia(int mediaId, List<String> segmentNames, byte[] key) {
        hlsMedia.put(mediaId, new Object[]{segmentNames, key});
    }

    /** The statistics the app sent (stat/insertMaterialRecord forms: records and traffic as JSON arrays), oldest first. */
    public synchronized List<Map<String, String>> receivedStatistics() {
        return new ArrayList<>(statistics);
    }

    /** A book's file to download (a file the test made): getBookInfo with the flag set lists it, with its type. */
    public synchronized void addBookFile(int bookId, int fileType, Path file) {
        bookFiles.computeIfAbsent(bookId, k -> new ArrayList<>()).add(new Object[]{fileType, file});
    }

    /** A course's lesson file to download (an HLS lesson's segments, zipped): its download info lists it as a lesson's file (type 21, its unit the lesson) of the media. */
    public synchronized void addLessonDownload(int courseId, int lessonId, int mediaId, Path zip) {
        bookFiles.computeIfAbsent(courseId, k -> new ArrayList<>()).add(new Object[]{21, zip, lessonId, mediaId});
    }

    /** book id -> the bytes its files (and a course's card files) go out in each 10 ms (a slow line a test asks for); others go at once. */
    private final Map<Integer, Integer> slowBooks = new HashMap<>();

    public synchronized void serveSlowly(int bookId, int bytesPer10ms) {
        slowBooks.put(bookId, bytesPer10ms);
    }

    /** GET files/<book>/<name>: the file's bytes from the offset a "bytes=N-" Range asks for (206), else whole. */
    private void handleFile(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Path file = null;
        synchronized (this) {
            for (Object[] f : bookFiles.getOrDefault(intOf(parts[3]), new ArrayList<>())) {
                if (((Path) f[1]).getFileName().toString().equals(parts[4])) file = (Path) f[1];
            }
        }
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] data = Files.readAllBytes(file);
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, data.length - from);
        int step;
        synchronized (this) {
            step = slowBooks.getOrDefault(intOf(parts[3]), data.length);
        }
        sendInSteps(exchange, data, from, step);
    }

    /** The data from the offset, step bytes each 10 ms (all at once when the step is its length). */
    private static void sendInSteps(HttpExchange exchange, byte[] data, int from, int step) throws IOException {
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < data.length; i += step) {
                out.write(data, i, Math.min(step, data.length - i));
                if (step < data.length) {
                    out.flush();
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void handleHls(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        Object[] media;
        synchronized (this) {
            media = hlsMedia.get(intOf(params.get("media_id")));
        }
        byte[] body;
        if (media == null) {
            body = "1001\n".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith("/getHlsKey")) {
            body = (byte[]) media[1];
        } else {
            String base = "http://127.0.0.1:" + port() + "/manager/data/";
            StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n")
                    .append("#EXT-X-KEY:METHOD=AES-128,URI=\"").append(base).append("getHlsKey\",IV=0x00000000000000000000000000000000\n");
            @SuppressWarnings("unchecked")
            List<String> segments = (List<String>) media[0];
            for (String segment : segments) {
                m3u8.append("#EXTINF:10.0,\n").append(base).append("hls/").append(params.get("media_id")).append('/').append(segment).append('\n');
            }
            body = m3u8.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The payment went through: the order turns paid and its item goes on the buyer's bookshelf. */
    public synchronized void markOrderPaid(String orderNo) {
        Order order = orders.get(orderNo);
        order.paid = true;
        order.buyTime = now();
        if (order.itemType == VIP_ITEM_TYPE) extendVip(userById(order.userId), vipGoods(order.itemId));
    }

    /** The account bought the book outside the app (a test's call): a paid order of it. */
    public synchronized void markBought(String account, int bookId) {
        String orderNo = String.format(Locale.ROOT, "SO%06d", nextOrderNo.getAndIncrement());
        orders.put(orderNo, new Order(orderNo, findUser(account).get("user_id").getAsInt(), bookId, 1,
                bookById(bookId).get("book_real_price").getAsDouble(), now()));
        markOrderPaid(orderNo);
    }

    /** The account signs in as /data/login signs it in; the token its requests then carry. */
    public synchronized String signIn(String account) {
        int id = findUser(account).get("user_id").getAsInt();
        tokens.put(id, newToken(id));
        return tokens.get(id);
    }

    /** The account signs in on another device: the token the app holds is no longer valid. Returns the new one. */
    public synchronized String signInElsewhere(String account) {
        return signIn(account);
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/manager".length());
        Map<String, String> form = readForm(exchange);
        JsonObject answer;
        synchronized (this) {
            answer = answer(path, form);
        }
        if (answer == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        answer.addProperty("time", now());
        byte[] body;
        // the dictionary report answers (a student's reports, a service's report) are read through decryptResponse too
        if (ENCRYPTED.contains(path) || path.equals("/data/getServiceInfo") || form.containsKey("student")) {
            String no = String.valueOf(responseNo.incrementAndGet());
            String ts = String.valueOf(now());
            String appId = form.containsKey("app_id") ? form.get("app_id") : "0";
            String uid = answer.has("user") ? answer.getAsJsonObject("user").get("user_id").getAsString()
                    : form.containsKey("user_id") ? form.get("user_id") : "0";
            exchange.getResponseHeaders().add("X-NO", no);
            exchange.getResponseHeaders().add("X-TS", ts);
            exchange.getResponseHeaders().add("X-APPID", appId);
            exchange.getResponseHeaders().add("X-UID", uid);
            body = encrypt(no + ":" + ts + ":" + appId + ":" + uid, answer.toString()).getBytes(StandardCharsets.UTF_8);
        } else {
            body = answer.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("/data/getAuthKey")) exchange.getResponseHeaders().add("X-TS", String.valueOf(now())); // the key's issue time
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        String text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            form.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Base64(deflate(json)), XOR-ed with the key bytes, Base64 again. */
    static String encrypt(String key, String json) throws IOException {
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        byte[] inner = Base64.getEncoder().encode(deflated.toByteArray());
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < inner.length; i++) inner[i] ^= k[i % k.length];
        return Base64.getEncoder().encodeToString(inner);
    }

    // ---------------------------------------------------------------------------------------
    // Answers

    private JsonObject answer(String path, Map<String, String> form) {
        int userId = intOf(form.get("user_id"));
        if (userId != 0 && form.containsKey("token") && !path.equals("/data/login") && !path.equals("/data/getGuestUserId")
                && !form.get("token").equals(tokens.get(userId))) {
            return error(KICKED, "token", "signed in on another device");
        }
        switch (path) {
            case "/data/setToken": return setToken(form);
            case "/data/getGuestUserId": return guestUser();
            case "/data/login": return login(form.get("account"), form.get("password"));
            case "/data/logout": tokens.remove(userId); return status(1);
            case "/stat/insertMaterialRecord": statistics.add(form); return status(1);
            case "/data/getAuthKey": return authKey(userId, intOf(form.get("book_id")));
            case "/data/getUserInfo": return userInfo(userId);
            case "/data/getAppInfo": return appInfo();
            case "/data/getCompanyInfo": return companyInfo();
            case "/data/getStatConfig": return statConfig();
            case "/data/getPageData": return pageData(intOf(lastOf(form.get("id_list"))));
            case "/data/getCategoryBook": return categoryBooks(intOf(form.get("category_id")), intOf(form.get("start")), intOf(form.get("limit")));
            case "/data/getSeriesInfo": return form.containsKey("student") ? dictReports(form.get("student")) : seriesInfo(intOf(form.get("series_id")));
            // the dictionary report parser passes (user id, service id, service type) in that order
            // with no service asked for (the "Me" tab's service list) it is the app's service list
            case "/data/getServiceInfo": return intOf(form.get("only_try_in")) == 0 ? services() : dictReport(intOf(form.get("only_try_in")));
            case "/data/getBookInfo": return "1".equals(form.get("flag")) ? downloadInfo(intOf(form.get("book_ids")))
                    : bookInfo(intOf(firstOf(form.get("book_ids"))));
            case "/data/getShareUrl": return shareUrl(form);
            case "/data/getKeyword": return keywords();
            case "/data/searchByKeyWord": return search(form.get("keyword"));
            case "/data/getMessage": return messages(userId, longOf(form.get("datetime")), intOf(form.get("num")));
            case "/data/readMessage": return readMessage(userId, intOf(form.get("message_id")));
            case "/data/consumptionRecord": return consumptionRecord(userId);
            case "/data/getPayOrderInfo": return payOrder(userId, form.get("item_id"), intOf(form.get("item_type")));
            case "/data/pay": return orderPaid(userId, form.get("order_no"), true);
            case "/data/verifyUserWallet": return orderPaid(userId, form.get("order_no"), false);
            case "/data/getUserGradeAndCourse": return userGrades(userId);
            case "/data/getEnterpriseByUser": return userOrgs(userId);
            case "/data/teachClassList": return teachClasses(userId, intOf(form.get("class_id")));
            case "/data/cancelUser": return cancelUser(userId);
            case "/MicroLibData/getKindsCategory": return kinds();
            case "/MicroLibData/getGroupItem": return groupItems(intOf(form.get("kinds_id")));
            case "/MicroLibData/getItem": return itemContents(intOf(form.get("item_id")));
            case "/data/active": return activate(userId, form.get("activation"));
            case "/data/getVipCardGoods": return listOf("list", seed.getAsJsonArray("vip_cards"));
            case "/data/getRebateRecord": return promoAccount(userId);
            case "/data/getCardCollectList": return favorites(userId, intOf(form.get("type")));
            case "/data/getRechargeCoin": return rechargeCoins();
            case "/data/getCourseCard": return courseCard(intOf(form.get("course_id")));
            case "/data/getCourseCardCollect": return courseCardCollects(userId, intOf(form.get("course_id")));
            default: return null;
        }
    }

    /** The classes (grades) the user is in, each with its trainings ("userLearnList"). */
    private JsonObject userGrades(int userId) {
        JsonArray learn = new JsonArray();
        for (JsonElement g : seed.getAsJsonArray("grades")) {
            JsonObject grade = g.getAsJsonObject();
            if (!grade.getAsJsonArray("user_ids").contains(new com.google.gson.JsonPrimitive(userId))) continue;
            JsonObject out = new JsonObject();
            out.add("group_id", grade.get("group_id"));
            out.add("group_name", grade.get("group_name"));
            JsonArray trainings = new JsonArray();
            for (JsonElement t : grade.getAsJsonArray("training_list")) {
                JsonObject training = t.getAsJsonObject().deepCopy();
                training.add("group_id", grade.get("group_id"));
                training.addProperty("company_id", org().get("company_id").getAsInt());
                training.addProperty("company_identifier", org().get("company_identifier").getAsString());
                trainings.add(training);
            }
            out.add("training_list", trainings);
            learn.add(out);
        }
        JsonObject answer = status(1);
        answer.add("userLearnList", learn);
        answer.add("gradeList", gradeList(userId));
        return answer;
    }

    /**
     * The trainings the user teaches in the organisation ("list"); a user outside the organisation
     * (or an unknown organisation) gets an error.
     */
    private JsonObject teachClasses(int userId, int enterpriseId) {
        JsonObject enterprise = null;
        for (JsonElement e : seed.getAsJsonArray("enterprises")) {
            if (e.getAsJsonObject().get("enterprise_id").getAsInt() == enterpriseId) enterprise = e.getAsJsonObject();
        }
        com.google.gson.JsonPrimitive user = new com.google.gson.JsonPrimitive(userId);
        if (enterprise == null || !enterprise.getAsJsonArray("user_ids").contains(user)) {
            return error(1301, "class_id", "not a member of the organisation");
        }
        JsonArray list = new JsonArray();
        if (enterprise.has("teach_trainings")) {
            for (JsonElement t : enterprise.getAsJsonArray("teach_trainings")) {
                JsonObject training = t.getAsJsonObject();
                if (!training.getAsJsonArray("teacher_ids").contains(user)) continue;
                JsonObject out = training.deepCopy();
                out.remove("teacher_ids");
                list.add(out);
            }
        }
        JsonObject answer = status(1);
        answer.add("list", list);
        return answer;
    }

    /**
     * Cancels the account of the signed-in user (its token was checked): the account and its
     * sign-in are gone, so it can no longer log in. A guest or an unknown user has no account to
     * cancel.
     */
    private JsonObject cancelUser(int userId) {
        JsonArray users = seed.getAsJsonArray("users");
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getAsJsonObject().get("user_id").getAsInt() == userId) {
                users.remove(i);
                tokens.remove(userId);
                return status(1);
            }
        }
        return error(1101, "user_id", "no account to cancel");
    }

    /** The same classes as the classroom list reads them ("gradeList"): each with its period and textbooks (seed book_ids). */
    private JsonArray gradeList(int userId) {
        JsonArray grades = new JsonArray();
        for (JsonElement g : seed.getAsJsonArray("grades")) {
            JsonObject grade = g.getAsJsonObject();
            if (!grade.getAsJsonArray("user_ids").contains(new com.google.gson.JsonPrimitive(userId))) continue;
            JsonObject out = new JsonObject();
            for (String key : new String[]{"group_id", "group_name", "group_period_end"}) out.add(key, grade.get(key));
            JsonArray books = new JsonArray();
            for (JsonElement id : grade.getAsJsonArray("book_ids")) {
                for (JsonElement b : seed.getAsJsonArray("books")) {
                    if (b.getAsJsonObject().get("book_id").getAsInt() != id.getAsInt()) continue;
                    JsonObject book = b.getAsJsonObject().deepCopy();
                    book.addProperty("company_id", org().get("company_id").getAsInt());
                    book.addProperty("company_identifier", org().get("company_identifier").getAsString());
                    books.add(book);
                }
            }
            out.add("books", books);
            grades.add(out);
        }
        return grades;
    }

    /** The organisations the user belongs to ("org"); the first one is the selected one. */
    private JsonObject userOrgs(int userId) {
        JsonArray orgs = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("enterprises")) {
            JsonObject seedOrg = e.getAsJsonObject();
            if (!seedOrg.getAsJsonArray("user_ids").contains(new com.google.gson.JsonPrimitive(userId))) continue;
            JsonObject out = new JsonObject();
            for (String key : new String[]{"enterprise_id", "org_name", "department_name", "logo_url", "org_status"}) out.add(key, seedOrg.get(key));
            out.addProperty("select_state", orgs.size() == 0 ? 1 : 0);
            orgs.add(out);
        }
        JsonObject answer = status(1);
        answer.add("org", orgs);
        return answer;
    }

    private JsonObject setToken(Map<String, String> form) {
        appTokens.put(form.get("token"), form.get("password"));
        JsonObject app = seed.getAsJsonObject("app");
        JsonObject org = org();
        JsonObject answer = status(1);
        answer.addProperty("appType", app.get("app_type_id").getAsInt());
        answer.addProperty("companyId", org.get("company_id").getAsInt());
        answer.addProperty("companyIdentifier", org.get("company_identifier").getAsString());
        answer.addProperty("appIdentifier", app.get("app_identifier").getAsString());
        answer.addProperty("pageShowType", app.get("page_show_type").getAsInt());
        answer.addProperty("coinName", app.get("coin_name").getAsString());
        answer.addProperty("token_time", app.get("token_time").getAsString());
        answer.addProperty("token_is_exist", 1);
        answer.add("config", app.get("config"));
        return answer;
    }

    private JsonObject guestUser() {
        JsonObject guestSeed = seed.getAsJsonObject("guest");
        int id = nextGuestId++;
        JsonObject guest = new JsonObject();
        guest.addProperty("user_id", id);
        guest.addProperty("user_type", guestSeed.get("user_type").getAsInt());
        guest.addProperty("user_identifier", "g" + id);
        guest.addProperty("user_nickname", guestSeed.get("user_nickname").getAsString());
        guest.addProperty("user_account", "");
        guests.put(id, guest);
        return withUser(guest, true);
    }

    private JsonObject login(String account, String password) {
        JsonObject user = findUser(account);
        if (user == null) return error(1101, "account", "no such account");
        if (!user.get("password").getAsString().equals(password)) return error(1102, "password", "wrong password");
        return withUser(user, true);
    }

    private JsonObject userInfo(int userId) {
        JsonObject user = userById(userId);
        return user == null ? error(1101, "user_id", "no such user") : withUser(user, false);
    }

    /** The user's answer; a sign-in gets a new token, and the one it replaces is no longer valid. */
    private JsonObject withUser(JsonObject user, boolean signIn) {
        int id = user.get("user_id").getAsInt();
        if (signIn) tokens.put(id, newToken(id));
        String token = tokens.get(id);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : user.entrySet()) {
            if (!e.getKey().equals("password")) out.add(e.getKey(), e.getValue());
        }
        out.addProperty("user_login_token", token);
        JsonObject answer = status(1);
        answer.add("user", out);
        return answer;
    }

    private JsonObject appInfo() {
        JsonObject app = seed.getAsJsonObject("app");
        JsonObject answer = status(1);
        for (Map.Entry<String, JsonElement> e : app.entrySet()) answer.add(e.getKey(), e.getValue());
        // the organisation the app belongs to
        answer.addProperty("company_identifier", org().get("company_identifier").getAsString());
        answer.add("advertisement", ads);
        return answer;
    }

    private JsonObject statConfig() {
        JsonObject answer = status(1);
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("app").getAsJsonObject("stat").entrySet()) answer.add(e.getKey(), e.getValue());
        answer.addProperty("stat_domain", "http://127.0.0.1:" + port() + "/manager"); // the statistics server is this one
        return answer;
    }

    private JsonObject companyInfo() {
        JsonObject org = org();
        JsonObject info = new JsonObject();
        for (String key : new String[]{"company_name", "company_logo_url", "helpdesk_tel", "helpdesk_mail"}) info.add(key, org.get(key));
        JsonObject answer = status(1);
        answer.add("info", info);
        return answer;
    }

    /** The page's channels: a seed channel with page_ids is on those pages only, one without on every page. */
    private JsonObject pageData(int pageId) {
        JsonArray channels = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("channels")) {
            JsonObject seedChannel = c.getAsJsonObject();
            if (seedChannel.has("page_ids") && !seedChannel.getAsJsonArray("page_ids").contains(new com.google.gson.JsonPrimitive(pageId))) continue;
            JsonObject channel = new JsonObject();
            channel.add("channel_id", seedChannel.get("channel_id"));
            channel.add("channel_name", seedChannel.get("channel_name"));
            channel.add("channel_order", seedChannel.get("channel_order"));
            for (String key : new String[]{"channel_type_id", "channel_show_num"}) {
                if (seedChannel.has(key)) channel.add(key, seedChannel.get(key));
            }
            channel.addProperty("company_id", org().get("company_id").getAsInt());
            channel.addProperty("company_identifier", org().get("company_identifier").getAsString());
            channel.addProperty("app_identifier", seed.getAsJsonObject("app").get("app_identifier").getAsString());
            channel.addProperty("channel_show_in_client", 1);
            channel.addProperty("channel_show_type", 1);
            JsonArray groups = new JsonArray();
            for (JsonElement g : seedChannel.getAsJsonArray("categories")) {
                JsonObject seedGroup = g.getAsJsonObject();
                JsonArray children = new JsonArray();
                int groupBooks = 0;
                for (JsonElement ch : seedGroup.getAsJsonArray("child")) {
                    JsonObject child = ch.getAsJsonObject().deepCopy();
                    int count = booksInCategory(child.get("category_id").getAsInt()).size();
                    child.addProperty("book_count", count);
                    child.addProperty("open_book_count", count);
                    groupBooks += count;
                    children.add(child);
                }
                JsonObject group = new JsonObject();
                group.add("category_id", seedGroup.get("category_id"));
                group.add("category_text", seedGroup.get("category_text"));
                group.add("category_order", seedGroup.get("category_order"));
                group.addProperty("book_count", groupBooks);
                group.addProperty("open_book_count", groupBooks);
                group.add("child", children);
                groups.add(group);
            }
            JsonObject cat = new JsonObject();
            cat.addProperty("display_style", seed.getAsJsonObject("app").get("display_style").getAsInt());
            cat.add("category", groups);
            channel.add("cat", cat);
            JsonArray series = new JsonArray();
            for (JsonElement id : seedChannel.getAsJsonArray("series_ids")) series.add(seriesJson(seriesById(id.getAsInt())));
            channel.add("series", series);
            channel.add("group", new JsonArray());
            channel.add("comp", new JsonArray());
            channels.add(channel);
        }
        JsonObject answer = status(1);
        answer.addProperty("page_name", seed.getAsJsonObject("app").getAsJsonArray("page").get(0).getAsJsonObject().get("page_name").getAsString());
        answer.add("rel_page_name", answer.get("page_name"));
        answer.add("channel", channels);
        return answer;
    }

    /** A share address: the app's share page (config shareUrl) naming the shared object's type and id. */
    private JsonObject shareUrl(Map<String, String> form) {
        JsonObject answer = status(1);
        answer.addProperty("share_url", seed.getAsJsonObject("app").getAsJsonObject("config").get("shareUrl").getAsString()
                + "?type=" + intOf(form.get("type")) + "&id=" + intOf(form.get("object_id")));
        return answer;
    }

    private JsonObject categoryBooks(int categoryId, int start, int limit) {
        List<JsonObject> books = booksInCategory(categoryId);
        JsonArray page = new JsonArray();
        for (int i = start; i < books.size() && (limit <= 0 || i < start + limit); i++) page.add(bookJson(books.get(i)));
        JsonObject answer = status(1);
        answer.add("book", page);
        return answer;
    }

    private JsonObject seriesInfo(int seriesId) {
        JsonObject series = seriesById(seriesId);
        if (series == null) return error(4012, "series_id", "no such series");
        JsonObject answer = status(1);
        JsonObject json = seriesJson(series);
        answer.add("book", json.remove("book"));
        answer.add("series", json);
        return answer;
    }

    /** The dictionary reports written for a student: their web service ids and types. */
    private JsonObject dictReports(String student) {
        JsonArray books = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("dict_reports")) {
            JsonObject report = e.getAsJsonObject();
            if (report.get("student").getAsString().equals(student)) {
                JsonObject book = new JsonObject();
                book.add("web_service_id", report.get("web_service_id"));
                book.add("web_service_type", report.get("web_service_type"));
                books.add(book);
            }
        }
        JsonObject answer = status(1);
        answer.add("book", books);
        return answer;
    }

    /** One dictionary report, written (dated) when it is asked for. */
    private JsonObject dictReport(int serviceId) {
        for (JsonElement e : seed.getAsJsonArray("dict_reports")) {
            JsonObject report = e.getAsJsonObject();
            if (report.get("web_service_id").getAsInt() == serviceId) {
                JsonObject info = new JsonObject();
                info.add("title", report.get("title"));
                info.add("contents", report.get("contents"));
                info.addProperty("createdate", System.currentTimeMillis() / 1000);
                JsonObject answer = status(1);
                answer.add("info", info);
                return answer;
            }
        }
        return error(4012, "book_id", "no such service");
    }

    private JsonObject bookInfo(int bookId) {
        JsonObject book = bookById(bookId);
        if (book == null) return error(4012, "book_id", "no such book");
        JsonObject answer = status(1);
        answer.add("book", bookJson(book));
        if (book.get("book_charge").getAsInt() == 1) {
            // a charged book is sold whole and for ever: one goods entry at its price
            JsonObject goods = new JsonObject();
            goods.add("id", book.get("book_id"));
            goods.add("item_id", book.get("book_id"));
            goods.add("item_type", book.get("book_type"));
            goods.addProperty("is_active", 1);
            goods.addProperty("charge", 1);
            goods.add("real_price", book.get("book_real_price"));
            goods.add("base_price", book.get("book_real_price"));
            JsonArray list = new JsonArray();
            list.add(goods);
            answer.getAsJsonObject("book").add("period_e_book", list);
        }
        answer.add("book_isbn", book.get("book_isbn"));
        int categoryId = book.getAsJsonArray("category_ids").get(0).getAsInt();
        answer.addProperty("category_id", categoryId);
        answer.addProperty("category_text", categoryText(categoryId));
        JsonArray relevant = new JsonArray();
        for (JsonObject other : booksInCategory(categoryId)) {
            if (other.get("book_id").getAsInt() != bookId) relevant.add(bookJson(other));
        }
        answer.add("relevant", relevant);
        courseDetail(bookId, answer.getAsJsonObject("book"));
        return answer;
    }

    /** A book's download info: where its files go (data file type 5, auth key type 11) and the files with their sizes and addresses. */
    private JsonObject downloadInfo(int bookId) {
        List<Object[]> list = bookFiles.get(bookId);
        if (list == null) return error(4012, "book_id", "no files for the book");
        JsonObject resource = new JsonObject();
        JsonArray files = new JsonArray();
        for (Object[] f : list) {
            Path path = (Path) f[1];
            String name = path.getFileName().toString();
            if ((int) f[0] == 5) resource.addProperty("data_path", name);
            if ((int) f[0] == 11) resource.addProperty("auth_path", name);
            JsonObject file = new JsonObject();
            file.addProperty("file_type", (int) f[0]);
            file.addProperty("file_id", files.size() + 1);
            file.addProperty("file_size", path.toFile().length());
            file.addProperty("file_name", name);
            file.addProperty("url", "http://127.0.0.1:" + port() + "/manager/files/" + bookId + "/" + name);
            if (f.length > 2) {
                file.addProperty("lesson_id", (int) f[2]);
                file.addProperty("unit_id", (int) f[2]);
                file.addProperty("media_id", String.valueOf(f[3]));
                file.addProperty("format", "m3u8");
            }
            files.add(file);
        }
        JsonObject answer = status(1);
        answer.add("resource", resource);
        answer.add("files", files);
        return answer;
    }

    // ---- course detail: a book's counts and VIP offer, a course's lessons ----
    /** book id -> how often its detail was asked for. */
    private final Map<Integer, Integer> detailVisits = new HashMap<>();

    /** The detail's counts: the paid orders of the book ("saled") and the detail's visits ("visited"). */
    private void courseDetail(int bookId, JsonObject out) {
        int sold = 0;
        for (Order order : orders.values()) if (order.itemId == bookId && order.paid) sold++;
        out.addProperty("saled", sold);
        out.addProperty("visited", detailVisits.merge(bookId, 1, Integer::sum));
        JsonObject book = bookById(bookId);
        // an online course's catalogue and teacher ("course"), and the shops that sell the book, as the seed has them
        if (book.has("course")) {
            JsonObject course = book.getAsJsonObject("course").deepCopy();
            // its media lessons at the addresses where the stand-in serves the files a test adds
            for (Map.Entry<String, JsonElement> e : course.getAsJsonObject("details").entrySet()) {
                JsonObject lesson = e.getValue().getAsJsonObject();
                JsonObject file = lesson.getAsJsonObject("lesson_file_url");
                if (file.has("audio_file_url")) file.addProperty("audio_file_url", lessonUrl(lesson.get("lesson_id").getAsInt(), "media"));
            }
            out.add("course", course);
        }
        if (book.has("shops")) out.add("book_business_buy_setting", book.get("shops").deepCopy());
        if (!book.has("lessons")) return;
        // a media course's lessons ("column"), in the seed's order
        JsonArray column = new JsonArray();
        int order = 0;
        for (JsonElement l : book.getAsJsonArray("lessons")) {
            JsonObject lesson = l.getAsJsonObject().deepCopy();
            lesson.addProperty("order_num", order++);
            lesson.addProperty("create_time", 1767225600L);
            JsonObject file = new JsonObject();
            int type = lesson.get("lesson_type").getAsInt();
            // an exam lesson (types 9999, 16, 17) addresses its exam page
            boolean exam = type == 9999 || type == 16 || type == 17;
            int id = lesson.get("lesson_id").getAsInt();
            file.addProperty(type == 2 ? "audio_file_url" : "vidio_file_url", exam ? "http://127.0.0.1/exam/" + id : lessonUrl(id, "media"));
            // a subtitle file a test added is named, and the lesson marked as having subtitles
            if (lessonFiles.containsKey(id + "/subtitle")) {
                lesson.addProperty("has_subtitle", 1);
                file.addProperty(type == 2 ? "audio_subtitle_url" : "vidia_subtitle_url", lessonUrl(id, "subtitle"));
            }
            lesson.add("lesson_file_url", file);
            column.add(lesson);
        }
        out.add("column", column);
    }

    // ---- lesson files and rich text ----
    /** "lesson id/kind" (media, subtitle) -> the bytes of a lesson's file a test added. */
    private final Map<String, byte[]> lessonFiles = new HashMap<>();

    /** A lesson's media file or (ciphered) subtitle file, served at lessons/<lesson>/<kind>, the address the course detail sends. */
    public synchronized void addLessonFile(int lessonId, String kind, byte[] bytes) {
        lessonFiles.put(lessonId + "/" + kind, bytes);
    }

    private String lessonUrl(int lessonId, String kind) {
        return "http://127.0.0.1:" + port() + "/manager/lessons/" + lessonId + "/" + kind;
    }

    private void handleLessonFile(HttpExchange exchange) throws IOException {
        byte[] body;
        synchronized (this) {
            body = lessonFiles.get(exchange.getRequestURI().getPath().substring("/manager/lessons/".length()));
        }
        sendBytes(exchange, body, "application/octet-stream");
    }

    /** GET app/sv/lessonRichText/<app>?lessonId=N: the seed lesson's rich_text as a page; 404 for a lesson without one. */
    private void handleRichText(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        int lessonId = intOf(query == null ? null : query.substring(query.indexOf('=') + 1));
        byte[] body = null;
        synchronized (this) {
            for (JsonElement b : seed.getAsJsonArray("books")) {
                JsonArray lessons = b.getAsJsonObject().getAsJsonArray("lessons");
                for (int i = 0; lessons != null && i < lessons.size(); i++) {
                    JsonObject lesson = lessons.get(i).getAsJsonObject();
                    if (lesson.get("lesson_id").getAsInt() == lessonId && lesson.has("rich_text")) {
                        body = ("<html><body>" + lesson.get("rich_text").getAsString() + "</body></html>").getBytes(StandardCharsets.UTF_8);
                    }
                }
            }
        }
        sendBytes(exchange, body, "text/html; charset=UTF-8");
    }

    private static void sendBytes(HttpExchange exchange, byte[] body, String type) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject keywords() {
        JsonArray list = new JsonArray();
        for (JsonElement k : seed.getAsJsonArray("keywords")) {
            JsonObject keyword = new JsonObject();
            keyword.add("keyword_text", k);
            list.add(keyword);
        }
        JsonObject answer = status(1);
        answer.add("keyword", list);
        return answer;
    }

    private JsonObject search(String keyword) {
        String needle = keyword == null ? "" : keyword.toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement b : seed.getAsJsonArray("books")) {
            JsonObject book = b.getAsJsonObject();
            String text = (book.get("book_name").getAsString() + "\n" + book.get("book_author").getAsString() + "\n"
                    + book.get("book_intr").getAsString()).toLowerCase(Locale.ROOT);
            if (!needle.isEmpty() && text.contains(needle)) found.add(bookJson(book));
        }
        JsonObject answer = status(1);
        answer.add("book", found);
        return answer;
    }

    private JsonObject messages(int userId, long since, int num) {
        JsonArray list = new JsonArray();
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            JsonObject message = m.getAsJsonObject();
            if (message.get("send_time").getAsLong() > since && (num <= 0 || list.size() < num)) {
                JsonObject out = message.deepCopy();
                out.addProperty("is_read", readMessages.contains(userId + ":" + message.get("message_id").getAsInt()) ? 1 : 0);
                list.add(out);
            }
        }
        JsonObject answer = status(1);
        answer.add("message", list);
        return answer;
    }

    private JsonObject readMessage(int userId, int messageId) {
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            if (m.getAsJsonObject().get("message_id").getAsInt() == messageId) {
                readMessages.add(userId + ":" + messageId);
                return status(1);
            }
        }
        return error(1103, "message_id", "no such message");
    }

    private JsonObject consumptionRecord(int userId) {
        JsonObject org = org();
        JsonArray records = new JsonArray();
        for (Order order : orders.values()) {
            if (order.userId != userId || !order.paid || order.itemType == VIP_ITEM_TYPE || order.itemType == RECHARGE_ITEM_TYPE) continue;
            JsonObject book = bookById(order.itemId);
            JsonObject record = new JsonObject();
            record.add("item_buy_company_id", org.get("company_id"));
            record.add("item_company_id", org.get("company_id"));
            record.add("item_company_identifier", org.get("company_identifier"));
            record.addProperty("item_id", order.itemId);
            record.addProperty("item_type", order.itemType);
            record.add("item_book_type", book.get("book_type"));
            record.add("item_identifier", book.get("book_identifier"));
            record.add("item_name", book.get("book_name"));
            record.add("item_author", book.get("book_author"));
            record.addProperty("item_cover", coverUrl(order.itemId));
            record.addProperty("item_buy_time", order.buyTime);
            record.addProperty("item_buy_price", order.price);
            // the seed's books are sold without an end: their period runs from the buy time for ever
            record.addProperty("item_buy_period_start", order.buyTime);
            record.addProperty("item_buy_period", 9999999999L);
            record.addProperty("item_is_active", 1);
            records.add(record);
        }
        JsonObject answer = status(1);
        answer.add("record", records);
        return answer;
    }

    /**
     * The user's order for the item: 4005 once paid, otherwise the open order, created unpaid. A
     * recharge tier is asked for by its text id; its order keeps the tier's place in the list.
     */
    private JsonObject payOrder(int userId, String objectId, int itemType) {
        JsonObject book = itemType == VIP_ITEM_TYPE ? vipGoods(intOf(objectId))
                : itemType == RECHARGE_ITEM_TYPE ? rechargeTier(objectId) : bookById(intOf(objectId));
        if (book == null) return error(4012, "item_id", "no such item");
        int itemId = itemType == RECHARGE_ITEM_TYPE ? book.get("item_id").getAsInt() : intOf(objectId);
        Order order = null;
        for (Order o : orders.values()) {
            if (o.userId == userId && o.itemId == itemId && o.itemType == itemType) order = o;
        }
        if (order == null) {
            String orderNo = String.format(Locale.ROOT, "SO%06d", nextOrderNo.getAndIncrement());
            order = new Order(orderNo, userId, itemId, itemType, book.get("book_real_price").getAsDouble(), now());
            orders.put(orderNo, order);
        }
        JsonObject answer = status(order.paid ? ALREADY_PAID : 1);
        answer.addProperty("orderNo", order.orderNo);
        answer.addProperty("payed", order.paid ? 2 : 0);
        answer.addProperty("itemId", order.itemId);
        answer.addProperty("itemType", order.itemType);
        answer.add("companyId", org().get("company_id"));
        answer.addProperty("userId", userId);
        answer.addProperty("totalPrice", order.price);
        answer.addProperty("price", order.price);
        answer.addProperty("payWallet", 0);
        answer.addProperty("timeStamp", order.createTime);
        if (order.paid) answer.addProperty("buy_time", order.buyTime);
        answer.add("subject", book.get("book_name"));
        return answer;
    }

    /** 1 once the order is paid (with the buyer when asked), otherwise the unpaid error: paying happens outside this server. */
    private JsonObject orderPaid(int userId, String orderNo, boolean withUser) {
        Order order = orders.get(orderNo);
        if (order == null || order.userId != userId) return error(4011, "order_no", "no such order");
        if (!order.paid) return error(4010, "order_no", "order not paid");
        return withUser ? withUser(userById(userId), false) : status(1);
    }

    private JsonObject kinds() {
        JsonArray list = new JsonArray();
        for (JsonElement k : seed.getAsJsonArray("micro_kinds")) {
            JsonObject kind = k.getAsJsonObject().deepCopy();
            for (JsonElement c : kind.getAsJsonArray("child")) {
                c.getAsJsonObject().add("parent_category_id", kind.get("kinds_id"));
                c.getAsJsonObject().add("child", new JsonArray());
            }
            list.add(kind);
        }
        JsonObject answer = status(1);
        answer.add("cateResult", list);
        return answer;
    }

    private JsonObject groupItems(int categoryId) {
        for (JsonElement g : seed.getAsJsonArray("micro_groups")) {
            JsonObject seedGroup = g.getAsJsonObject();
            if (seedGroup.get("category_id").getAsInt() != categoryId) continue;
            JsonObject group = new JsonObject();
            for (String key : new String[]{"group_id", "group_identify", "group_name"}) group.add(key, seedGroup.get(key));
            group.add("company_id", org().get("company_id"));
            JsonArray items = new JsonArray();
            for (JsonElement i : seedGroup.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject().deepCopy();
                item.remove("contents");
                item.add("group_id", seedGroup.get("group_id"));
                item.add("company_id", org().get("company_id"));
                items.add(item);
            }
            JsonObject groupItems = new JsonObject();
            groupItems.add("item", items);
            JsonObject answer = status(1);
            answer.add("group", group);
            answer.add("group_items", groupItems);
            answer.addProperty("pageTotal", 1);
            return answer;
        }
        return error(1104, "kinds_id", "no group in this category");
    }

    private JsonObject itemContents(int itemId) {
        for (JsonElement g : seed.getAsJsonArray("micro_groups")) {
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("items")) {
                if (i.getAsJsonObject().get("item_id").getAsInt() == itemId) {
                    JsonObject answer = status(1);
                    answer.add("item_contents", i.getAsJsonObject().get("contents"));
                    return answer;
                }
            }
        }
        return error(1104, "item_id", "no such item");
    }

    // ---------------------------------------------------------------------------------------
    // The "Me" tab's pages: activation, VIP cards, promotion account, favourites, recharge, services

    /** A code of the seed activates once; it answers the user as /data/getUserInfo does. */
    private JsonObject activate(int userId, String code) {
        for (JsonElement c : seed.getAsJsonArray("activation_codes")) {
            if (!c.getAsJsonObject().get("code").getAsString().equals(code)) continue;
            if (usedCodes.containsKey(code)) return error(4014, "activation", "code already used");
            usedCodes.put(code, userId);
            return userInfo(userId);
        }
        return error(4013, "activation", "no such code");
    }

    /** A VIP card's goods entry, as an order's item: its price and the card's name. */
    private JsonObject vipGoods(int itemId) {
        for (JsonElement c : seed.getAsJsonArray("vip_cards")) {
            for (JsonElement g : c.getAsJsonObject().getAsJsonArray("period_e_book")) {
                if (g.getAsJsonObject().get("item_id").getAsInt() != itemId) continue;
                JsonObject item = g.getAsJsonObject().deepCopy();
                item.add("book_real_price", item.get("real_price"));
                item.add("book_name", c.getAsJsonObject().get("app_vip_card_name"));
                return item;
            }
        }
        return null;
    }

    /** The user's VIP term runs on from its end (or from now) by the goods' period in days. */
    private static void extendVip(JsonObject user, JsonObject goods) {
        long end = user.has("vip_end_time") ? user.get("vip_end_time").getAsLong() : 0L;
        if (end < now()) {
            end = now();
            user.addProperty("vip_start_time", end);
        }
        user.addProperty("vip_end_time", end + goods.get("use_period").getAsLong() * 86400L);
        user.addProperty("vip_type", 1);
    }

    /** The promoter's rebates and cash-outs, with the totals they add up to. */
    private JsonObject promoAccount(int userId) {
        for (JsonElement p : seed.getAsJsonArray("promoters")) {
            JsonObject promoter = p.getAsJsonObject();
            if (promoter.get("user_id").getAsInt() != userId) continue;
            double rebates = 0, cash = 0, month = 0;
            String thisMonth = java.time.YearMonth.now(java.time.ZoneOffset.UTC).toString();
            for (JsonElement r : promoter.getAsJsonArray("rebates")) {
                double amount = r.getAsJsonObject().get("rebate_amount").getAsDouble();
                rebates += amount;
                long time = r.getAsJsonObject().get("item_buy_time").getAsLong();
                if (java.time.Instant.ofEpochSecond(time).toString().startsWith(thisMonth)) month += amount;
            }
            for (JsonElement c : promoter.getAsJsonArray("cash")) cash += c.getAsJsonObject().get("cash_amount").getAsDouble();
            JsonObject answer = status(1);
            answer.addProperty("remainder_amount", rebates - cash);
            answer.addProperty("rebate_total", rebates);
            answer.addProperty("cash_total", cash);
            answer.addProperty("this_month_rebate", month);
            answer.add("rebateData", promoter.get("rebates"));
            answer.add("cashData", promoter.get("cash"));
            return answer;
        }
        return error(4015, "user_id", "not a promoter");
    }

    /** The user's favourites of the type, in the "body" the favourites reader looks in. */
    private JsonObject favorites(int userId, int type) {
        JsonArray list = new JsonArray();
        for (JsonElement f : seed.getAsJsonArray("favorites")) {
            JsonObject favorite = f.getAsJsonObject();
            if (favorite.get("user_id").getAsInt() == userId && favorite.get("type").getAsInt() == type) list.add(favorite);
        }
        JsonObject answer = status(1);
        answer.add("body", listOf("collect_source", list));
        return answer;
    }

    /** A recharge tier (by its text id) as an order's item: its place in the list (from 1), its coins' price and name. */
    private JsonObject rechargeTier(String tierId) {
        JsonArray tiers = seed.getAsJsonArray("recharge_coins");
        for (int i = 0; i < tiers.size(); i++) {
            JsonObject tier = tiers.get(i).getAsJsonObject();
            if (!tier.get("apple_price_tier_id").getAsString().equals(tierId)) continue;
            JsonObject item = new JsonObject();
            item.addProperty("item_id", i + 1);
            item.add("book_real_price", tier.get("apple_price_tier_value"));
            item.addProperty("book_name", tier.get("apple_price_tier_value").getAsString() + " "
                    + seed.getAsJsonObject("app").get("coin_name").getAsString());
            return item;
        }
        return null;
    }

    private JsonObject rechargeCoins() {
        JsonObject answer = listOf("coin", seed.getAsJsonArray("recharge_coins"));
        answer.add("coin_name", seed.getAsJsonObject("app").get("coin_name"));
        return answer;
    }

    private JsonObject services() {
        return listOf("list", seed.getAsJsonArray("services"));
    }

    private static JsonObject listOf(String name, JsonArray list) {
        JsonObject answer = status(1);
        answer.add(name, list);
        return answer;
    }

    // ---------------------------------------------------------------------------------------
    // Data

    private JsonObject org() {
        return seed.getAsJsonObject("organisation");
    }

    private JsonObject findUser(String account) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("user_account").getAsString().equals(account)) return u.getAsJsonObject();
        }
        return null;
    }

    private JsonObject userById(int id) {
        for (JsonElement u : seed.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("user_id").getAsInt() == id) return u.getAsJsonObject();
        }
        return guests.get(id);
    }

    private JsonObject bookById(int id) {
        for (JsonElement b : seed.getAsJsonArray("books")) {
            if (b.getAsJsonObject().get("book_id").getAsInt() == id) return b.getAsJsonObject();
        }
        return null;
    }

    private JsonObject seriesById(int id) {
        for (JsonElement s : seed.getAsJsonArray("series")) {
            if (s.getAsJsonObject().get("series_id").getAsInt() == id) return s.getAsJsonObject();
        }
        return null;
    }

    /** Books filed under the category or under one of its children. */
    private List<JsonObject> booksInCategory(int categoryId) {
        Set<Integer> ids = new HashSet<>();
        ids.add(categoryId);
        for (JsonElement c : seed.getAsJsonArray("channels")) {
            for (JsonElement g : c.getAsJsonObject().getAsJsonArray("categories")) {
                if (g.getAsJsonObject().get("category_id").getAsInt() != categoryId) continue;
                for (JsonElement ch : g.getAsJsonObject().getAsJsonArray("child")) ids.add(ch.getAsJsonObject().get("category_id").getAsInt());
            }
        }
        List<JsonObject> books = new ArrayList<>();
        for (JsonElement b : seed.getAsJsonArray("books")) {
            for (JsonElement c : b.getAsJsonObject().getAsJsonArray("category_ids")) {
                if (ids.contains(c.getAsInt())) {
                    books.add(b.getAsJsonObject());
                    break;
                }
            }
        }
        return books;
    }

    private String categoryText(int categoryId) {
        for (JsonElement c : seed.getAsJsonArray("channels")) {
            for (JsonElement g : c.getAsJsonObject().getAsJsonArray("categories")) {
                if (g.getAsJsonObject().get("category_id").getAsInt() == categoryId) return g.getAsJsonObject().get("category_text").getAsString();
                for (JsonElement ch : g.getAsJsonObject().getAsJsonArray("child")) {
                    if (ch.getAsJsonObject().get("category_id").getAsInt() == categoryId) return ch.getAsJsonObject().get("category_text").getAsString();
                }
            }
        }
        return "";
    }

    private JsonObject bookJson(JsonObject book) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"book_id", "book_identifier", "book_name", "book_author", "book_type", "book_charge", "book_real_price", "book_intr"}) {
            out.add(key, book.get(key));
        }
        out.add("book_base_price", book.get("book_real_price"));
        out.add("book_short_name", book.get("book_name")); // the seed keeps one name
        out.add("company_id", org().get("company_id"));
        out.add("company_identifier", org().get("company_identifier"));
        out.addProperty("book_cover_url", coverUrl(book.get("book_id").getAsInt()));
        if (book.has("book_vip")) {
            JsonObject vip = new JsonObject();
            vip.add("ordinary_vip", book.get("book_vip"));
            out.add("vip_param", vip);
        }
        return out;
    }

    private JsonObject seriesJson(JsonObject series) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"series_id", "series_identifier", "series_name", "series_type_id", "series_intr"}) {
            out.add(key, series.get(key));
        }
        out.add("company_id", org().get("company_id"));
        out.add("company_identifier", org().get("company_identifier"));
        JsonArray books = new JsonArray();
        List<String> ids = new ArrayList<>();
        for (JsonElement id : series.getAsJsonArray("book_ids")) {
            books.add(bookJson(bookById(id.getAsInt())));
            ids.add(id.getAsString());
        }
        out.addProperty("book_all", String.join(",", ids));
        out.add("book", books);
        return out;
    }

    // ---------------------------------------------------------------------------------------
    // Envelope

    /** A book's auth key for the user: Base64 of "auth:<book>:<user>". */
    private static JsonObject authKey(int userId, int bookId) {
        JsonObject answer = status(1);
        answer.addProperty("auth", Base64.getEncoder().encodeToString(
                ("auth:" + bookId + ":" + userId).getBytes(StandardCharsets.UTF_8)));
        return answer;
    }

    // ---------------------------------------------------------------------------------------
    // Course cards: a course's card resource (seed course_cards) with its files under cards/<course>/,
    // which a test adds ({@link #addCardFile}); a user's collected card items (seed card_collects).

    private final Map<String, byte[]> cardFiles = new HashMap<>();

    /** Serves a card file at cards/<path>, as the card's base_url names it. */
    public synchronized void addCardFile(String path, byte[] bytes) {
        cardFiles.put(path, bytes);
    }

    private final JsonArray ads = new JsonArray();

    /** A start-up ad the app info lists (3 s, skippable), linking to the link; its image is served at cards/ads/<n>.png. */
    public synchronized void addAd(byte[] image, String link) {
        String path = "ads/" + ads.size() + ".png";
        addCardFile(path, image);
        JsonObject urls = new JsonObject();
        urls.addProperty("t1", "http://127.0.0.1:" + port() + "/manager/cards/" + path);
        urls.addProperty("t2", urls.get("t1").getAsString());
        JsonObject ad = new JsonObject();
        ad.add("image_url", urls);
        ad.addProperty("url", link);
        ad.addProperty("duration", 3);
        ad.addProperty("skip_status", 1);
        ad.addProperty("link_status", 1);
        ads.add(ad);
    }

    /** The address of a book's cover, which this server serves. */
    private String coverUrl(int bookId) {
        return "http://127.0.0.1:" + port() + "/manager/covers/" + bookId + ".png";
    }

    /** GET covers/<id>.png: every book's cover is the one plain cover image, stubs/server/cover.png. */
    private void handleCover(HttpExchange exchange) throws IOException {
        sendBytes(exchange, Files.readAllBytes(Paths.get("stubs", "server", "cover.png")), "image/png");
    }

    private void handleCardFile(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/manager/cards/".length());
        byte[] body;
        int step;
        synchronized (this) {
            body = cardFiles.get(path);
            // a course's card files go out as slowly as its book files
            step = body == null ? 0 : slowBooks.getOrDefault(path.matches("\\d+/.*") ? intOf(path.substring(0, path.indexOf('/'))) : 0, body.length);
        }
        if (body == null) {
            sendBytes(exchange, null, null);
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        sendInSteps(exchange, body, 0, step);
    }

    /** The course's card resource, its base_url the course's folder of card files; status 0 for a course without one. */
    private JsonObject courseCard(int courseId) {
        for (JsonElement c : seed.getAsJsonArray("course_cards")) {
            if (c.getAsJsonObject().get("course_id").getAsInt() != courseId) continue;
            JsonObject card = c.getAsJsonObject().getAsJsonObject("card").deepCopy();
            card.addProperty("course_id", courseId);
            card.addProperty("base_url", "http://127.0.0.1:" + port() + "/manager/cards/" + courseId + "/");
            JsonObject body = new JsonObject();
            body.add("card", card);
            JsonObject answer = status(1);
            answer.add("body", body);
            return answer;
        }
        return status(0);
    }

    /** The card items the user collected in the course ("collect_source"). */
    private JsonObject courseCardCollects(int userId, int courseId) {
        JsonArray collects = new JsonArray();
        for (JsonElement c : seed.getAsJsonArray("card_collects")) {
            JsonObject collect = c.getAsJsonObject();
            if (collect.get("user_id").getAsInt() == userId && collect.get("course_id").getAsInt() == courseId) collects.add(collect);
        }
        JsonObject body = new JsonObject();
        body.add("collect_source", collects);
        JsonObject answer = status(1);
        answer.add("body", body);
        return answer;
    }

    private static JsonObject status(int status) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        return answer;
    }

    /** The error shape the app's parser reads: errorMessage{<field>: code, msg}. */
    private static JsonObject error(int code, String field, String msg) {
        JsonObject answer = status(code);
        JsonObject errorMessage = new JsonObject();
        errorMessage.addProperty(field, code);
        errorMessage.addProperty("msg", msg);
        answer.add("errorMessage", errorMessage);
        return answer;
    }

    private String newToken(int userId) {
        return "t" + userId + "-" + responseNo.incrementAndGet() + "-" + System.nanoTime();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static int intOf(String value) {
        if (value == null || value.isEmpty()) return 0;
        return Integer.parseInt(value.trim());
    }

    private static long longOf(String value) {
        if (value == null || value.isEmpty()) return 0;
        return Long.parseLong(value.trim());
    }

    private static String firstOf(String list) {
        return list == null ? null : list.split(",")[0];
    }

    private static String lastOf(String list) {
        return list == null ? null : list.substring(list.lastIndexOf(',') + 1);
    }
}
