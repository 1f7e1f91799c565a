/*
 * Stand-in for the venue's booking server, used by tests (the real server can't be reached).
 * Start (from the repo root, gson 2.11.0 on the class path):
 *   javac -cp gson-2.11.0.jar -d /tmp/stub stubs/server/cn/ralravan/stub/BookingServer.java
 *   java -cp /tmp/stub:gson-2.11.0.jar cn.ralravan.stub.BookingServer 8080 stubs/booking-data.json
 */
package cn.ralravan.stub;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookingServer {

    // ---- seed model (JSON keys are the snake_case forms of these names) ----

    record Seed(Version version, int dateDays, List<User> users, List<Stadium> stadiums, List<SeedOrder> orders) {}
    record Version(int current, int lowest, String description, String url) {}
    record User(String id, String mobile, String password, String name, String stadiumId) {}
    record Stadium(String id, String name, List<Court> courts, List<Period> periods, List<Member> members) {}
    record Court(String id, String name, String field, String people) {}
    record Period(String id, String start, String end, String price, String memberPrice) {}
    record SeedOrder(int dayOffset, String courtId, String periodId, String mobile, String payStatus) {}

    static class Member {
        String mobile, nickname;
        int isMember;
    }

    static class Order {
        String id, realName, mobile, payStatus, money;
        Stadium stadium;
        Court court;
        Period period;
        LocalDate date;
        LocalDateTime createdAt;
        int isMember;
        boolean cancelled;
    }

    /** A request that fails with a message the app shows (status 0). */
    static class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private static final Gson GSON = new Gson();
    private static final Pattern NAME = Pattern.compile("(?i)(?<![\\w-])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Seed seed;
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> lastFiles = new HashMap<>();
    private final Map<String, String> lastFields = new HashMap<>();
    private final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();
    private int nextOrderId = 1;
    private HttpServer server;
    private ExecutorService executor;

    private BookingServer(Seed seed) {
        this.seed = seed;
        routes.put("/s1/version", this::version);
        routes.put("/s1/user/login", this::login);
        routes.put("/s1/user/logout", this::logout);
        routes.put("/s1/stadium/list", this::stadiumList);
        routes.put("/s1/stadium/date", this::stadiumDates);
        routes.put("/s1/field/list", this::fieldList);
        routes.put("/s1/field/submit", this::fieldSubmit);
        routes.put("/s1/member/list", this::memberList);
        routes.put("/s1/member/submit", this::memberSubmit);
        routes.put("/s1/order/time", this::orderTime);
        routes.put("/s1/order/list", this::orderList);
        routes.put("/s1/order/cancel", this::orderCancel);
        LocalDate today = LocalDate.now();
        for (SeedOrder so : seed.orders()) {
            book(slot(so.courtId(), so.periodId(), today.plusDays(so.dayOffset())), so.mobile(), so.mobile(),
                    so.payStatus());
        }
    }

    public static BookingServer start(int port, String dataFile) throws IOException {
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        Seed seed;
        try (Reader reader = Files.newBufferedReader(Path.of(dataFile), UTF_8)) {
            seed = gson.fromJson(reader, Seed.class);
        }
        BookingServer bs = new BookingServer(seed);
        bs.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        bs.executor = Executors.newCachedThreadPool();
        bs.server.setExecutor(bs.executor);
        bs.server.createContext("/", bs::handle);
        bs.server.start();
        return bs;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized byte[] lastFile(String field) {
        return lastFiles.get(field);
    }

    public synchronized String lastField(String field) {
        return lastFields.get(field);
    }

    public static void main(String[] args) throws IOException {
        BookingServer bs = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stubs/booking-data.json");
        System.out.println("Booking stand-in listening on http://127.0.0.1:" + bs.getPort() + "/");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            Map<String, String> fields = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            parseForm(query == null ? "" : query, fields);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, fields, files);
            } else {
                parseForm(new String(body, UTF_8), fields);
            }
            reply = dispatch(ex.getRequestURI().getPath(), fields, files);
        } catch (Fail e) {
            reply = reply(0, e.getMessage(), null);
        } catch (RuntimeException e) {
            reply = reply(0, "服务器错误: " + e, null);
        }
        byte[] out = reply.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parseForm(String text, Map<String, String> fields) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    /** Bytes map 1:1 to chars (ISO-8859-1) so that parts can be cut out with string operations. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, String> fields,
                                       Map<String, byte[]> files) {
        Matcher boundary = BOUNDARY.matcher(contentType);
        if (!boundary.find()) {
            throw new Fail("缺少 boundary");
        }
        String[] parts = ("\r\n" + new String(body, ISO_8859_1)).split(Pattern.quote("\r\n--" + boundary.group(1)));
        for (int i = 1; i < parts.length; i++) {
            int split = parts[i].indexOf("\r\n\r\n");
            String headers = split < 0 ? "" : parts[i].substring(0, split);
            Matcher name = NAME.matcher(headers);
            if (name.find()) {
                byte[] content = parts[i].substring(split + 4).getBytes(ISO_8859_1);
                String field = new String(name.group(1).getBytes(ISO_8859_1), UTF_8);
                if (FILENAME.matcher(headers).find()) {
                    files.put(field, content);
                } else {
                    fields.put(field, new String(content, UTF_8));
                }
            }
        }
    }

    private static JsonObject reply(int status, String message, JsonElement data) {
        JsonObject o = obj("status", status, "message", message);
        if (data != null) {
            o.add("data", data);
        }
        o.addProperty("hasnext", 0);
        return o;
    }

    private static JsonObject ok(String message, JsonElement data) {
        return reply(1, message, data);
    }

    /** Builds an object from key/value pairs; values are Strings, Numbers or JsonElements. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    // ---- endpoints (state is only touched under this object's lock) ----

    private synchronized JsonObject dispatch(String path, Map<String, String> f, Map<String, byte[]> files) {
        lastFiles.clear();
        lastFiles.putAll(files);
        lastFields.clear();
        lastFields.putAll(f);
        Function<Map<String, String>, JsonObject> route = routes.get(path);
        if (route == null) {
            throw new Fail("接口不存在");
        }
        String uid = sessions.get(f.getOrDefault("session_id", ""));
        boolean open = path.equals("/s1/version") || path.equals("/s1/user/login");
        if (!open && (uid == null || !uid.equals(f.get("user_id")))) {
            return reply(10000, "登录已失效，请重新登录", null);
        }
        return route.apply(f);
    }

    private JsonObject version(Map<String, String> f) {
        String text = f.getOrDefault("version_code", "").trim();
        int code = text.matches("\\d{1,9}") ? Integer.parseInt(text) : 0;
        Version v = seed.version();
        int update = code >= v.current() ? 0 : code < v.lowest() ? 1 : 2;
        return ok("获取成功", obj("update", update, "description", v.description(), "url", v.url()));
    }

    private JsonObject login(Map<String, String> f) {
        User u = seed.users().stream()
                .filter(x -> x.mobile().equals(f.get("mobile")) && x.password().equals(f.get("password")))
                .findFirst().orElseThrow(() -> new Fail("手机号或密码错误"));
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, u.id());
        String stadiumName = "0".equals(u.stadiumId()) ? "全部场馆" : stadium(u.stadiumId()).name();
        return ok("登录成功", obj("user_id", u.id(), "session_id", sid, "stadium_id", u.stadiumId(),
                "user_name", u.name(), "mobile", u.mobile(), "stadium_name", stadiumName));
    }

    private JsonObject logout(Map<String, String> f) {
        sessions.remove(f.get("session_id"));
        return ok("退出成功", null);
    }

    private JsonObject stadiumList(Map<String, String> f) {
        JsonArray list = new JsonArray();
        seed.stadiums().forEach(st -> list.add(obj("id", st.id(), "name", st.name())));
        return ok("获取成功", list);
    }

    private JsonObject stadiumDates(Map<String, String> f) {
        stadium(f.get("stadium_id"));
        JsonArray list = new JsonArray();
        for (int i = 0; i < seed.dateDays(); i++) {
            LocalDate d = LocalDate.now().plusDays(i);
            list.add(obj("date", d.format(DATE), "date_desc", dayText(d, "\n")));
        }
        return ok("获取成功", list);
    }

    private JsonObject fieldList(Map<String, String> f) {
        Stadium st = stadium(f.get("stadium_id"));
        LocalDate date = date(f.get("date"));
        JsonArray header = new JsonArray();
        st.periods().forEach(p -> header.add(p.start() + "-" + p.end()));
        JsonArray table = new JsonArray();
        for (Court c : st.courts()) {
            JsonArray times = new JsonArray();
            for (Period p : st.periods()) {
                times.add(obj("id", c.id() + "-" + p.id(), "status", booked(c, p, date) ? 1 : 0,
                        "price", p.price(), "member_price", p.memberPrice()));
            }
            table.add(obj("name", c.name(), "field", c.field(), "people", c.people(), "times", times));
        }
        return ok("获取成功", obj("header", header, "table", table));
    }

    private JsonObject fieldSubmit(Map<String, String> f) {
        String[] ids = f.getOrDefault("period_id", "").split("-", 2);
        Order o = slot(ids[0], ids.length > 1 ? ids[1] : "", date(f.get("order_date")));
        if (booked(o.court, o.period, o.date)) {
            throw new Fail("该时段已被预订");
        }
        book(o, f.getOrDefault("mobile", ""), f.getOrDefault("nickname", ""), "线下支付");
        return ok("预订成功", null);
    }

    private JsonObject memberList(Map<String, String> f) {
        JsonArray list = new JsonArray();
        stadium(f.get("stadium_id")).members().forEach(m -> list.add(obj("mobile", m.mobile,
                "nickname", m.nickname, "is_member", m.isMember)));
        return ok("获取成功", list);
    }

    private JsonObject memberSubmit(Map<String, String> f) {
        Stadium st = stadium(f.get("stadium_id"));
        String mobile = f.getOrDefault("mobile", "");
        Member m = findMember(st, mobile);
        if (m == null) {
            m = new Member();
            m.mobile = mobile;
            st.members().add(m);
        }
        m.nickname = f.getOrDefault("nickname", "");
        return ok("保存成功", null);
    }

    private JsonObject orderTime(Map<String, String> f) {
        Stadium st = stadium(f.get("stadium_id"));
        TreeSet<LocalDate> dates = new TreeSet<>();
        orders.stream().filter(o -> !o.cancelled && o.stadium == st).forEach(o -> dates.add(o.date));
        JsonArray list = new JsonArray();
        dates.forEach(d -> list.add(obj("order_date", d.format(DATE))));
        return ok("获取成功", list);
    }

    private JsonObject orderList(Map<String, String> f) {
        Stadium st = stadium(f.get("stadium_id"));
        LocalDate date = date(f.get("order_date"));
        JsonArray list = new JsonArray();
        orders.stream()
                .filter(o -> !o.cancelled && o.stadium == st && o.date.equals(date))
                .sorted(Comparator.comparing((Order o) -> o.period.start()).thenComparing(o -> o.court.name()))
                .forEach(o -> list.add(obj("id", o.id, "created_at", o.createdAt.format(DATE_TIME),
                        "real_name", o.realName, "is_member", o.isMember, "mobile", o.mobile,
                        "date_desc", dayText(o.date, " "), "period", o.period.start() + "-" + o.period.end(),
                        "court_number", o.court.name(), "area_type", o.court.field(),
                        "person_type", o.court.people(), "pay_status", o.payStatus, "money", o.money,
                        "can_cancel", o.date.isBefore(LocalDate.now()) ? 0 : 1)));
        return ok("获取成功", list);
    }

    private JsonObject orderCancel(Map<String, String> f) {
        orders.stream().filter(o -> o.id.equals(f.get("order_id")) && !o.cancelled).findFirst()
                .orElseThrow(() -> new Fail("订单不存在或已取消")).cancelled = true;
        return ok("取消成功", null);
    }

    // ---- state helpers ----

    /** An unsaved order for the court and a period of the court's stadium on date; Fail when unknown. */
    private Order slot(String courtId, String periodId, LocalDate date) {
        Order o = new Order();
        for (Stadium st : seed.stadiums()) {
            for (Court c : st.courts()) {
                if (c.id().equals(courtId)) {
                    o.stadium = st;
                    o.court = c;
                    o.period = st.periods().stream().filter(p -> p.id().equals(periodId)).findFirst().orElse(null);
                }
            }
        }
        if (o.period == null) {
            throw new Fail("该时段不存在");
        }
        o.date = date;
        return o;
    }

    /** Saves the order; name and member flag come from the stadium's member with that mobile, if any. */
    private void book(Order o, String mobile, String nickname, String payStatus) {
        Member m = findMember(o.stadium, mobile);
        o.id = String.valueOf(nextOrderId++);
        o.createdAt = LocalDateTime.now();
        o.mobile = mobile;
        o.realName = m != null ? m.nickname : nickname;
        o.isMember = m != null ? m.isMember : 0;
        o.money = o.isMember == 1 ? o.period.memberPrice() : o.period.price();
        o.payStatus = payStatus;
        orders.add(o);
    }

    private boolean booked(Court court, Period period, LocalDate date) {
        return orders.stream().anyMatch(o -> !o.cancelled && o.court == court && o.period == period
                && o.date.equals(date));
    }

    private Stadium stadium(String id) {
        return seed.stadiums().stream().filter(s -> s.id().equals(id)).findFirst()
                .orElseThrow(() -> new Fail("场馆不存在"));
    }

    private static Member findMember(Stadium st, String mobile) {
        return st.members().stream().filter(m -> m.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private static LocalDate date(String text) {
        try {
            return LocalDate.parse(text == null ? "" : text.trim(), DATE);
        } catch (DateTimeParseException e) {
            throw new Fail("日期格式错误");
        }
    }

    /** "MM月dd日" + separator + "周X". */
    private static String dayText(LocalDate d, String separator) {
        return String.format("%02d月%02d日%s周%c", d.getMonthValue(), d.getDayOfMonth(), separator,
                "一二三四五六日".charAt(d.getDayOfWeek().getValue() - 1));
    }
}
