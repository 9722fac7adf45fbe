// Plain stand-in for the app's server (apiRequest.ashx): a small HTTP server on loopback that answers every
// (cls, fun) the app sends from its own data (seeded from api-data.json, changed by the calls) and serves the
// html pages its page and notice urls point at.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    private static final int PAGE_SIZE = 10;

    private JsonObject db;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Random random = new Random();

    private static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    private ApiServer(JsonObject db) throws IOException {
        this.db = db;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "ApiServer");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start() {
        try {
            return new ApiServer(seed());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Puts the data back to the seed, for the next test. */
    public synchronized void reset() {
        db = seed();
    }

    private static JsonObject seed() {
        try (Reader r = new InputStreamReader(ApiServer.class.getResourceAsStream("/stubserver/api-data.json"),
                StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return base() + "/apiRequest.ashx";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String type = "application/json";
            String body;
            int code = 200;
            if (path.endsWith("/apiRequest.ashx")) {
                body = api(form(ex).get("params"));
            } else {
                type = "text/html";
                synchronized (this) {
                    body = html(path);
                }
                if (body == null) {
                    code = 404;
                    body = "not found";
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        String all = buf.toString("UTF-8") + (query == null ? "" : "&" + query);
        Map<String, String> map = new HashMap<>();
        for (String pair : all.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private String api(String params) {
        JsonObject env = new JsonObject();
        JsonObject req;
        try {
            req = JsonParser.parseString(params).getAsJsonObject();
        } catch (RuntimeException e) {
            req = new JsonObject();
        }
        String cls = s(req, "cls");
        String fun = s(req, "fun");
        JsonArray in = req.has("payload") && req.get("payload").isJsonArray() ? req.getAsJsonArray("payload") : new JsonArray();
        JsonObject p = in.size() > 0 && in.get(0).isJsonObject() ? in.get(0).getAsJsonObject() : new JsonObject();
        env.addProperty("cls", cls);
        env.addProperty("fun", fun);
        env.addProperty("type", s(req, "type").isEmpty() ? "0" : s(req, "type"));
        try {
            JsonArray out;
            synchronized (this) {
                out = call(cls + "/" + fun, p);
            }
            env.addProperty("status", 0);
            env.addProperty("code", "1");
            env.add("payload", out);
        } catch (Fail e) {
            env.addProperty("status", 1);
            env.addProperty("code", "0");
            env.addProperty("msg", e.getMessage());
            env.add("payload", new JsonArray());
        }
        return env.toString();
    }

    private JsonArray call(String name, JsonObject p) {
        switch (name) {
            case "userCls/userLogin": {
                JsonObject u = find("users", "phone", s(p, "user"));
                if (u == null || s(p, "pass").isEmpty() || !s(u, "password").equals(s(p, "pass"))) {
                    throw new Fail("账号或密码错误");
                }
                JsonObject o = pick(u, "xm", "vote", "phone");
                o.addProperty("msg", "登录成功");
                o.addProperty("status", 0);
                return one(o);
            }
            case "userCls/getCarsByPhone": {
                JsonArray out = new JsonArray();
                for (JsonObject b : where("bikes", "phone", need(p, "phone"))) {
                    out.add(pick(b, "cid", "cph", "sfzt", "deviceid"));
                }
                return nonEmpty(out, "没有车辆");
            }
            case "userCls/getUinfoByphone":
                return one(pick(user(need(p, "phone")), "dz", "zcsj", "sfzh", "xm", "phone"));
            case "userCls/checkPhone":
                return find("users", "phone", need(p, "phone")) != null ? msg(1, "手机号已注册") : msg(0, "手机号未注册");
            case "userCls/getYzm": {
                need(p, "phone");
                JsonObject o = new JsonObject();
                o.addProperty("ycode", String.valueOf(100000 + random.nextInt(900000)));
                return one(o);
            }
            case "userCls/registerInfo": {
                if (missing(p, "truename", "user", "pass")) {
                    return msg(1, "注册信息不完整");
                }
                if (find("users", "phone", s(p, "user")) != null) {
                    return msg(1, "手机号已注册");
                }
                JsonObject u = new JsonObject();
                u.addProperty("phone", s(p, "user"));
                u.addProperty("xm", s(p, "truename"));
                u.addProperty("password", s(p, "pass"));
                u.addProperty("vote", 0);
                u.addProperty("sfzh", "");
                u.addProperty("dz", "");
                u.addProperty("zcsj", now());
                db.getAsJsonArray("users").add(u);
                return msg(0, "注册成功");
            }
            case "userCls/editPass": {
                JsonObject u = find("users", "phone", s(p, "user"));
                if (u == null) {
                    return msg(1, "用户不存在");
                }
                if (!s(u, "password").equals(s(p, "oldpass"))) {
                    return msg(1, "原密码错误");
                }
                return setPass(u, s(p, "newpass"));
            }
            case "userCls/forgetPass": {
                JsonObject u = find("users", "phone", s(p, "user"));
                return u == null ? msg(1, "手机号未注册") : setPass(u, s(p, "newpass"));
            }
            case "userCls/getCinfoById":
                return one(pick(bike("cid", s(p, "cid")), "bx", "bqh", "lx", "ys", "djrq", "clsl", "shzt", "cph", "sfzt", "pinPai"));
            case "userCls/yuYue": {
                need(p, "phone", "xm", "sfzh", "clys", "pp", "dq", "xs", "dz");
                if (i(p, "bxsc") < 1 || i(p, "bxsc") > 3) {
                    throw new Fail("保险时长错误");
                }
                JsonObject o = p.deepCopy();
                o.addProperty("time", now());
                list("orders").add(o);
                return msg(0, "预约成功");
            }
            case "commonCls/getPp":
                return db.getAsJsonArray("brands").deepCopy();
            case "carInfoCls/setDefence": {
                JsonObject b = bike("deviceid", need(p, "deviceid", "deviceToken"));
                if (!p.has("zt")) {
                    throw new Fail("缺少状态");
                }
                boolean zt = p.get("zt").getAsBoolean();
                b.addProperty("sfzt", zt);
                addMsg(b, zt ? "车辆已设防" : "车辆已撤防");
                return msg(0, "操作成功");
            }
            case "carInfoCls/zszdOneStep": {
                int type = i(p, "type");
                if (type < 1 || type > 3) {
                    throw new Fail("搜索类型错误");
                }
                JsonObject b = bike(type == 1 ? "deviceid" : type == 2 ? "cjh" : "djh", need(p, "key"));
                JsonObject o = pick(b, "djh", "cjh", "zt", "cid");
                o.add("clys", b.get("ys"));
                o.add("clpp", b.get("pinPai"));
                return one(o);
            }
            case "carInfoCls/zszdTwoStep": {
                user(need(p, "phone", "zmPic", "fmPic", "rcPic", "zdPic"));
                JsonObject b = bike("cid", s(p, "cid"));
                if (i(b, "zt") == 1) {
                    throw new Fail("车辆已绑定");
                }
                b.addProperty("phone", s(p, "phone"));
                b.addProperty("zt", 1);
                JsonObject o = pick(b, "cid", "zt");
                o.add("deviceId", b.get("deviceid"));
                return one(o);
            }
            case "routeCls/getZbByCid": {
                JsonObject last = null;
                for (JsonObject pt : points(need(p, "deviceid"))) {
                    if (last == null || s(pt, "time").compareTo(s(last, "time")) > 0) {
                        last = pt;
                    }
                }
                if (last == null) {
                    throw new Fail("没有位置");
                }
                return one(pick(last, "lng", "lat", "time"));
            }
            case "routeCls/getRouteByCid": {
                need(p, "deviceid", "qtime", "ztime");
                JsonArray out = new JsonArray();
                for (JsonObject pt : points(s(p, "deviceid"))) {
                    String t = s(pt, "time");
                    if (t.compareTo(s(p, "qtime")) >= 0 && t.compareTo(s(p, "ztime")) <= 0) {
                        out.add(pick(pt, "bear", "speed", "lng", "time", "lat"));
                    }
                }
                return nonEmpty(out, "本时间段没有轨迹");
            }
            case "commonCls/getPage": {
                if (!db.getAsJsonObject("pages").has(s(p, "pid"))) {
                    throw new Fail("页面不存在");
                }
                JsonObject o = new JsonObject();
                o.addProperty("pageUrl", base() + "/page/" + s(p, "pid") + ".html");
                return one(o);
            }
            case "commonCls/getDq": {
                JsonObject prov = db.getAsJsonObject("areas").getAsJsonObject(need(p, "sf"));
                JsonArray out = new JsonArray();
                if (prov != null) {
                    prov.keySet().forEach(out::add);
                }
                return nonEmpty(out, "没有城市");
            }
            case "commonCls/getServiceXs": {
                for (Map.Entry<String, JsonElement> prov : db.getAsJsonObject("areas").entrySet()) {
                    JsonElement areas = prov.getValue().getAsJsonObject().get(need(p, "dq"));
                    if (areas != null) {
                        return nonEmpty(areas.getAsJsonArray().deepCopy(), "没有区县");
                    }
                }
                throw new Fail("没有区县");
            }
            case "commonCls/getXs": {
                JsonElement st = db.getAsJsonObject("police").get(need(p, "dq"));
                return nonEmpty(st == null ? new JsonArray() : st.getAsJsonArray().deepCopy(), "没有派出所");
            }
            case "commonCls/feedback": {
                if (missing(p, "phone", "content")) {
                    return msg(1, "反馈内容不完整");
                }
                JsonObject o = p.deepCopy();
                o.addProperty("time", now());
                list("feedbacks").add(o);
                return msg(0, "反馈成功");
            }
            case "newsCls/getNews": {
                List<JsonObject> items = sorted(where("news", "classid", need(p, "classid")), "time");
                JsonArray out = new JsonArray();
                for (JsonObject n : page(items, i(p, "page"))) {
                    JsonObject o = pick(n, "tit", "time");
                    o.addProperty("url", base() + "/news/" + s(n, "id") + ".html");
                    out.add(o);
                }
                return nonEmpty(out, "没有更多公告");
            }
            case "secretCls/getZdlist": {
                JsonArray out = new JsonArray();
                for (JsonObject m : page(sorted(where("messages", "cid", s(p, "cid")), "time"), i(p, "page"))) {
                    out.add(pick(m, "tit", "time"));
                }
                return nonEmpty(out, "没有更多消息");
            }
            case "secretCls/getBjlist": {
                JsonArray out = new JsonArray();
                for (JsonObject a : sorted(where("alarms", "phone", need(p, "phone")), "bjsj")) {
                    out.add(a.deepCopy());
                }
                return nonEmpty(out, "没有报警记录");
            }
            case "secretCls/AddBjinfo": {
                need(p, "dq", "xs", "dcdd", "phone", "dcsj");
                JsonObject b = bike("deviceid", need(p, "deviceid"));
                if (!s(b, "phone").equals(s(p, "phone"))) {
                    throw new Fail("不是您的车辆");
                }
                int bid = 0;
                for (JsonObject a : where("alarms", null, null)) {
                    bid = Math.max(bid, i(a, "bid"));
                }
                JsonObject a = pick(p, "phone", "deviceid", "dq", "xs", "dcdd", "dcsj");
                a.addProperty("bid", bid + 1);
                a.addProperty("bjsj", now());
                a.addProperty("bz", s(p, "qksm"));
                for (String k : new String[]{"jjry", "jjsj", "clsj", "jazj", "pj"}) {
                    a.addProperty(k, "");
                }
                a.addProperty("zt", 0);
                a.addProperty("pjzt", 0);
                a.addProperty("xing", 0);
                db.getAsJsonArray("alarms").add(a);
                addMsg(b, "车辆已报警");
                return msg(0, "报警成功");
            }
            case "caseCls/pingBjByBid": {
                JsonObject a = find("alarms", "bid", s(p, "bid"));
                if (a == null || i(a, "zt") != 3 || i(a, "pjzt") != 0 || i(p, "xing") < 1 || i(p, "xing") > 5) {
                    throw new Fail("不能评价");
                }
                a.addProperty("pjzt", 1);
                a.addProperty("xing", i(p, "xing"));
                a.addProperty("pj", s(p, "pj"));
                return msg(0, "评价成功");
            }
            case "serviceCls/getService": {
                JsonArray out = new JsonArray();
                for (JsonObject sv : where("services", "dq", need(p, "dq", "xs"))) {
                    if (s(sv, "xs").equals(s(p, "xs")) && s(sv, "classid").equals(s(p, "classid"))) {
                        out.add(pick(sv, "dz", "name", "lat", "lxr", "lng", "phone"));
                    }
                }
                return nonEmpty(out, "该地区没有服务点");
            }
            case "serviceCls/addService": {
                need(p, "name", "dq", "xs", "lat", "lng");
                if (i(p, "classid") < 1 || i(p, "classid") > 3) {
                    throw new Fail("类别错误");
                }
                try {
                    Double.parseDouble(s(p, "lat"));
                    Double.parseDouble(s(p, "lng"));
                } catch (NumberFormatException e) {
                    throw new Fail("经纬度错误");
                }
                db.getAsJsonArray("services").add(pick(p, "dq", "xs", "classid", "name", "dz", "lxr", "phone", "lat", "lng", "bz"));
                return msg(0, "录入成功");
            }
            default:
                throw new Fail("未知接口");
        }
    }

    private String html(String path) {
        String[] parts = path.replaceFirst("^/", "").replaceFirst("\\.html$", "").split("/");
        if (parts.length != 2) {
            return null;
        }
        JsonObject o = "news".equals(parts[0]) ? find("news", "id", parts[1]) : null;
        if ("page".equals(parts[0]) && db.getAsJsonObject("pages").has(parts[1])) {
            o = db.getAsJsonObject("pages").getAsJsonObject(parts[1]);
        }
        if (o == null) {
            return null;
        }
        String title = s(o, "title") + s(o, "tit");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>"
                + title + "</h2><p>" + s(o, "time") + "</p><p>" + s(o, "body") + "</p></body></html>";
    }

    private JsonArray setPass(JsonObject u, String pass) {
        if (pass.isEmpty()) {
            return msg(1, "新密码不能为空");
        }
        u.addProperty("password", pass);
        return msg(0, "修改成功");
    }

    private void addMsg(JsonObject bike, String tit) {
        JsonObject m = new JsonObject();
        m.add("cid", bike.get("cid"));
        m.addProperty("tit", tit);
        m.addProperty("time", now());
        db.getAsJsonArray("messages").add(m);
    }

    private JsonObject user(String phone) {
        JsonObject u = find("users", "phone", phone);
        if (u == null) {
            throw new Fail("用户不存在");
        }
        return u;
    }

    private JsonObject bike(String key, String value) {
        JsonObject b = value.isEmpty() ? null : find("bikes", key, value);
        if (b == null) {
            throw new Fail("车辆不存在");
        }
        return b;
    }

    private List<JsonObject> points(String deviceid) {
        JsonElement e = db.getAsJsonObject("positions").get(deviceid);
        return e == null ? new ArrayList<>() : objects(e.getAsJsonArray());
    }

    private JsonArray list(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String table, String key, String value) {
        List<JsonObject> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : objects(list(table))) {
            if (key == null || s(o, key).equals(value)) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        a.forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static List<JsonObject> sorted(List<JsonObject> l, String key) {
        l.sort((a, b) -> s(b, key).compareTo(s(a, key)));
        return l;
    }

    private static List<JsonObject> page(List<JsonObject> l, int page) {
        int from = (page - 1) * PAGE_SIZE;
        return page < 1 || from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + PAGE_SIZE));
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            if (src.has(k)) {
                o.add(k, src.get(k).deepCopy());
            }
        }
        return o;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }

    private static JsonArray msg(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        return one(o);
    }

    private static JsonArray nonEmpty(JsonArray a, String msg) {
        if (a.size() == 0) {
            throw new Fail(msg);
        }
        return a;
    }

    private static boolean missing(JsonObject o, String... keys) {
        for (String k : keys) {
            if (s(o, k).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static String need(JsonObject o, String... keys) {
        if (missing(o, keys)) {
            throw new Fail("参数不完整");
        }
        return s(o, keys[0]);
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static int i(JsonObject o, String key) {
        try {
            return (int) Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
