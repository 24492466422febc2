/*
 * Stand-in for the app's backend server (the /APP/... HTTP API behind http://app.carbook.example).
 * It runs in-process on 127.0.0.1 (free port) with the JDK's com.sun.net.httpserver and keeps every
 * business, vehicle and record in memory. The JVM's http.proxyHost/http.proxyPort send the app's
 * requests here, so they arrive with absolute URIs and are matched on the path. There is no SMS
 * gateway: each text it would send is logged and kept (sentTexts()). The operator's lists (colours,
 * repair types, notices, trial terms, SMS wording) come from backend-data.json.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final long CODE_MILLIS = 5 * 60 * 1000L;

    private final HttpServer http;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final List<String> sent = new ArrayList<>();
    private int nextId = 1;

    private final List<Business> businesses = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();     // token -> business id
    private final Map<String, String[]> codes = new HashMap<>();    // phone -> {code, expiry millis}
    private final List<Vehicle> vehicles = new ArrayList<>();
    private final List<Repair> repairs = new ArrayList<>();
    private final List<Wash> washes = new ArrayList<>();
    private final List<LinkMan> linkMen = new ArrayList<>();
    private final List<Sms> messages = new ArrayList<>();
    private final Map<String, Upload> uploads = new HashMap<>();    // "/Upload/x.jpg" -> file

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    /** Runs the stand-in on its own (e.g. for curl): prints the port and keeps serving. */
    public static void main(String[] args) throws IOException {
        System.out.println("backend stand-in listening on 127.0.0.1:" + start().port());
    }

    private BackendServer() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/backend-data.json");
        if (in == null) throw new IOException("classpath resource /backend/backend-data.json is missing");
        try {
            data = JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<String> sentTexts() {
        return new ArrayList<>(sent);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/Upload/")) {
                Upload u;
                synchronized (this) {
                    u = uploads.get(path);
                }
                if (u == null) {
                    reply(ex, 404, "text/plain; charset=UTF-8", "Not Found");
                } else {
                    send(ex, 200, u.type, u.bytes);
                }
                return;
            }
            Req q = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(type, body, q);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), q);
            }
            if (path.equals("/APP/Recharge/WapIndex")) {
                String page;
                synchronized (this) {
                    page = payPage(q);
                }
                reply(ex, 200, "text/html; charset=UTF-8", page);
                return;
            }
            String json;
            synchronized (this) {
                json = api(path, q);
            }
            if (json == null) {
                reply(ex, 404, "text/plain; charset=UTF-8", "Not Found");
            } else {
                reply(ex, 200, "application/json; charset=UTF-8", json);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain; charset=UTF-8", "Server Error: " + e);
        }
    }

    private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Req q) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (!k.isEmpty()) {
                q.p.put(k, v);
            }
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*([^\\r\\n;]+)");

    private static void parseMultipart(String contentType, byte[] body, Req q) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;                                   // closing delimiter
            }
            start += 2;                                  // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher name = NAME.matcher(head);
            if (name.find()) {
                Matcher file = FILENAME.matcher(head);
                if (file.find()) {
                    Matcher t = PART_TYPE.matcher(head);
                    q.files.put(name.group(1), new Upload(file.group(1), t.find() ? t.group(1).trim() : null, content));
                } else {
                    q.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** Answers the envelope for a known /APP path, or null (404) for any other path. */
    private String api(String path, Req q) {
        Map<String, Object> env = new LinkedHashMap<>();
        try {
            Object result = route(path, q);
            if (result == null) return null;
            Ok ok = result instanceof Ok ? (Ok) result : new Ok(result, "操作成功");
            env.put("resultType", 0);
            env.put("appendData", ok.data);
            env.put("message", ok.message);
        } catch (Refusal r) {
            env.put("resultType", r.code);
            env.put("appendData", "");
            env.put("message", r.getMessage());
        }
        return JSON.toJSONString(env);
    }

    private Object route(String path, Req q) {
        switch (path) {
            case "/APP/LoginManage/SendVerificationCode": return sendCode(q);
            case "/APP/LoginManage/CheckLogin": return login(q);
            case "/APP/BusinessManage/AddBusiness": return register(q);
            case "/APP/SystemManage/UpdatePWD": return resetPassword(q);
            case "/APP/SystemManage/ChangePWD": return changePassword(q);
            case "/APP/BusinessManage/GetCurrentBusiness": return one(me(q).json());
            case "/APP/NewsManage/GetNewsList": me(q); return data.getJSONArray("news");
            case "/APP/VehicleManage/GetVehicleColor": me(q); return data.getJSONArray("vehicleColors");
            case "/APP/MaintainManage/GetMaintainType": me(q); return data.getJSONArray("repairTypes");
            case "/APP/VehicleManage/AddVehicle": return saveVehicle(q, true);
            case "/APP/VehicleManage/EditVehicle": return saveVehicle(q, false);
            case "/APP/VehicleManage/GetVehicleList": return vehicleList(q);
            case "/APP/VehicleManage/EditVehicleList": return one(vehicle(me(q), q.get("VehicleId")).json());
            case "/APP/VehicleManage/DeleteVehicle": return deleteVehicle(q);
            case "/APP/VehicleManage/GetVehicleMaxCount": return platePrefix(q);
            case "/APP/MaintainManage/AddMaintain": return saveRepair(q, true);
            case "/APP/MaintainManage/EditMaintain": return saveRepair(q, false);
            case "/APP/MaintainManage/GetMaintainList": return repairList(q);
            case "/APP/MaintainManage/EditMaintainIndex": return one(repair(me(q), q.get("MaintainId")).json());
            case "/APP/MaintainManage/DeleteMaintain": return deleteRepair(q);
            case "/APP/CarWasRecord/CarWashRecharge": return addWash(q);
            case "/APP/CarWasRecord/GetCarWashConsume": return washList(q);
            case "/APP/CarWasRecord/DeleteCarWash": return deleteWash(q);
            case "/APP/BusinessLinkMan/Add": return addLinkMan(q);
            case "/APP/BusinessLinkMan/GetBusinessLinkManList": return linkManList(q);
            case "/APP/BusinessLinkMan/Delete": return deleteLinkMan(q);
            case "/APP/Message/GetVehicleList": return reminderList(q);
            case "/APP/Message/SendMessage": return sendReminders(q);
            case "/APP/Message/DeleteVehicle": return dropReminder(q);
            case "/APP/Message/GetSendMessageList": return sentList(q);
            case "/APP/StatisticsManage/GetMaintainTotal": return incomeTotal(q);
            case "/APP/StatisticsManage/GetVehicleTotal": return vehicleIncome(q);
            case "/APP/StatisticsManage/GetCarWashTotal": return washTotal(q);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- sign-up, sign-in, passwords

    private Object sendCode(Req q) {
        String phone = phone(q.get("PhoneNumber"));
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_MILLIS)});
        sms(phone, data.getJSONObject("smsTemplates").getString("code").replace("{code}", code));
        return new Ok("", "验证码已发送");
    }

    private void checkCode(String phone, String code) {
        String[] c = codes.get(phone);
        if (c == null || !c[0].equals(code) || System.currentTimeMillis() > Long.parseLong(c[1])) {
            throw fail("验证码错误或已过期");
        }
        codes.remove(phone);
    }

    private Object register(Req q) {
        String name = required(q, "BusinessName", "商户名称不能为空");
        String phone = phone(q.get("PhoneNumber"));
        String password = required(q, "PassWord", "密码不能为空");
        if (businessByPhone(phone) != null) throw fail("该手机号已注册");
        checkCode(phone, required(q, "VerificationCode", "验证码不能为空"));
        JSONObject terms = data.getJSONObject("newBusiness");
        Business b = new Business();
        b.id = id();
        b.name = name;
        b.phone = phone;
        b.password = password;
        b.salesman = q.get("SalesmanName");
        b.remark = terms.getString("remark");
        b.price = terms.getString("price");
        b.messageCount = terms.getIntValue("messageCount");
        b.createTime = now();
        b.stopTime = format(new Date(System.currentTimeMillis() + terms.getIntValue("trialDays") * 86400000L));
        businesses.add(b);
        return new Ok(b.id, "注册成功");
    }

    private Object login(Req q) {
        String user = q.get("UserName");
        String password = q.get("PassWord");
        Business b = businessByPhone(user);
        String businessId = b != null && b.password.equals(password) ? b.id : null;
        for (LinkMan m : linkMen) {                       // staff contacts sign in to their business
            if (businessId == null && m.phone.equals(user) && m.password.equals(password)) {
                businessId = m.bid;
            }
        }
        if (user.isEmpty() || businessId == null) throw fail("账号或密码错误");
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte x : raw) {
            token.append(String.format("%02x", x & 0xff));
        }
        tokens.put(token.toString(), businessId);
        return new Ok(token.toString(), "登录成功");
    }

    private Object resetPassword(Req q) {
        String phone = phone(q.get("PhoneNumber"));
        String password = password(q.get("Password"));
        Business b = businessByPhone(phone);
        if (b == null) throw fail("该手机号未注册");
        checkCode(phone, required(q, "AuthCode", "请输入收到的验证码"));
        b.password = password;
        return new Ok("", "密码重置成功");
    }

    private Object changePassword(Req q) {
        Business b = me(q);
        String password = password(q.get("Password"));
        if (!password.equals(q.get("RePassword"))) throw fail("两次输入密码不一致");
        b.password = password;
        return new Ok("", "密码修改成功");
    }

    private String payPage(Req q) {
        String id = tokens.get(q.get("AccessToken"));
        Business b = id == null ? null : find(businesses, id);
        String body = b == null ? "<p>请先登录</p>"
                : "<p>商户：" + html(b.name) + "</p><p>VIP年费：" + html(b.price) + "元</p>"
                + "<p>VIP到期日期：" + (b.remark.contains("试用") ? "未开通" : html(day(b.stopTime))) + "</p>"
                + "<p>未开通：支付不可用</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>开通VIP</title></head><body>"
                + "<h3>修车本 VIP</h3>" + body + "</body></html>";
    }

    // ---------------------------------------------------------------- vehicles

    private Object saveVehicle(Req q, boolean add) {
        Business b = me(q);
        Vehicle v = add ? new Vehicle() : vehicle(b, q.get("Id"));
        String number = required(q, "VehicleNumber", "请输入车牌号").toUpperCase();
        for (Vehicle o : vehicles) {
            if (o != v && o.bid.equals(b.id) && o.number.equals(number)) throw fail("车牌号" + number + "已存在");
        }
        String km = q.get("NextMaintainKM");
        if (!km.matches("\\d{0,7}")) throw fail("保养里程格式不正确");
        String colorId = q.get("VehicleColorId");
        String colorName = nameOf("vehicleColors", colorId);
        if (!colorId.isEmpty() && colorName == null) throw fail("车身颜色不存在");
        v.nextMaintainTime = day(q.get("NextMaintainTime"));
        v.insuranceStopTime = day(q.get("InsuranceStopTime"));
        v.number = number;
        v.clientPhone = required(q, "ClientPhone", "请输入车主手机号");
        if (colorName != null) {
            v.colorName = colorName;                      // the screen cannot clear a colour: keep it
        }
        v.brand = q.get("VehicleBrandName");
        v.clientName = q.get("ClientName");
        v.km = km;
        v.remark = q.get("Remark");
        v.description = q.get("description");
        if (add) store(vehicles, v, b);
        return new Ok(v.id, add ? "添加成功" : "修改成功");
    }

    private Object vehicleList(Req q) {
        return page(rows(vehicles, me(q), v -> matches(v.number, q.get("VehicleNumber"))
                && inRange(v.createTime, q.get("StartTime"), q.get("EndTime"))), q, 0); // its one pager starts at 0
    }

    private Object deleteVehicle(Req q) {
        vehicles.remove(vehicle(me(q), q.get("VehicleId")));
        return new Ok("", "删除成功");
    }

    /** The plate prefix (province) most used among the business's vehicles. */
    private Object platePrefix(Req q) {
        Business b = me(q);
        Map<String, Integer> counts = new LinkedHashMap<>();
        String best = data.getString("defaultPlatePrefix");
        int max = 0;
        for (Vehicle v : vehicles) {
            if (v.bid.equals(b.id) && !v.number.isEmpty()) {
                String p = v.number.substring(0, 1);
                Integer n = counts.get(p);
                counts.put(p, n == null ? 1 : n + 1);
                if (counts.get(p) > max) {
                    max = counts.get(p);
                    best = p;
                }
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- repair records

    private Object saveRepair(Req q, boolean add) {
        Business b = me(q);
        Repair r = add ? new Repair() : repair(b, q.get("Id"));
        Vehicle v = vehicle(b, q.get("VehicleId"));
        String money = money(required(q, "Money", "请填写维修费用"), "维修费用");
        String result = required(q, "Result", "请填写维修内容");
        String type = nameOf("repairTypes", q.get("Type"));
        Upload photo = q.files.get("Access");
        if (photo != null) {
            String ext = photo.name.toLowerCase().replaceAll("^.*?(\\.[a-z0-9]{1,5})?$", "$1");
            String path = "/Upload/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    + "_" + id() + (ext.isEmpty() ? ".jpg" : ext);
            if (photo.type == null || photo.type.equals("application/octet-stream")) {
                String guess = URLConnection.guessContentTypeFromName(path);
                photo.type = guess != null ? guess : "image/jpeg";
            }
            uploads.remove(r.access);
            uploads.put(path, photo);
            r.access = path;
        }
        r.vehicleId = v.id;
        r.vehicleNumber = v.number;
        r.type = type != null ? type : q.get("Type");
        r.reason = q.get("Reason");
        r.money = money;
        r.result = result;
        r.remark = q.get("Remark");
        if (add) store(repairs, r, b);
        return new Ok(r.id, add ? "添加成功" : "修改成功");
    }

    private Object repairList(Req q) {
        return page(rows(repairs, me(q), r -> matches(r.vehicleNumber, q.get("VehicleNumber"))
                && inRange(r.createTime, q.get("StartTime"), q.get("EndTime"))), q, 1);
    }

    private Object deleteRepair(Req q) {
        Repair r = repair(me(q), q.get("MaintainId"));
        repairs.remove(r);
        uploads.remove(r.access);
        return new Ok("", "删除成功");
    }

    // ---------------------------------------------------------------- wash card

    private Object addWash(Req q) {
        Business b = me(q);
        String kind = q.get("ConsumeType");
        if (!kind.equals("消费") && !kind.equals("充值")) throw fail("类型错误");
        Vehicle v = vehicle(b, q.get("VehicleId"));
        String count = q.get("CarWashNumber");
        if (!count.matches("0*[1-9]\\d{0,5}")) throw fail("请输入正确的次数");
        int n = Integer.parseInt(count);
        if (kind.equals("消费") && v.wash < n) throw fail("洗车卡剩余次数不足（剩余" + v.wash + "次）");
        Wash w = new Wash();
        w.money = money(kind.equals("消费") && q.get("Price").isEmpty() ? "0" : required(q, "Price", "请输入金额"), "金额");
        v.wash += kind.equals("消费") ? -n : n;
        w.vehicleId = v.id;
        w.vehicleNumber = v.number;
        w.consumeType = kind;
        w.number = n;
        w.remark = q.get("Remark");
        store(washes, w, b);
        return new Ok(w.id, kind + "成功");
    }

    private Object washList(Req q) {
        String kind = q.get("consumeType");
        return page(rows(washes, me(q), w -> (kind.isEmpty() || kind.equals(w.consumeType))
                && matches(w.vehicleNumber, q.get("VehicleNumber"))
                && inRange(w.createTime, q.get("StartTime"), q.get("StopTime"))), q, 1);
    }

    private Object deleteWash(Req q) {
        Wash w = owned(washes, me(q), q.get("CarWashRecordId"), "记录不存在");
        Vehicle v = find(vehicles, w.vehicleId);
        if (v != null) {
            int change = w.consumeType.equals("充值") ? -w.number : w.number;
            if (v.wash + change < 0) throw fail("该充值的次数已被使用，不能删除");
            v.wash += change;
        }
        washes.remove(w);
        return new Ok("", "删除成功");
    }

    // ---------------------------------------------------------------- staff contacts

    private Object addLinkMan(Req q) {
        Business b = me(q);
        if (!b.id.equals(q.get("BusinessId"))) throw fail("商户信息不正确");
        String phone = required(q, "Phone", "电话不能为空");
        String password = required(q, "Password", "登录密码不能为空");
        if (!password.equals(q.get("RePassword"))) throw fail("两次输入密码不一致");
        if (businessByPhone(phone) != null) throw fail("该电话已被商户使用");
        for (LinkMan o : linkMen) {
            if (o.phone.equals(phone)) throw fail("该电话已添加");
        }
        LinkMan m = new LinkMan();
        m.realName = required(q, "RealName", "姓名不能为空");
        m.phone = phone;
        m.password = password;
        m.sex = q.get("Sex");
        m.address = q.get("Address");
        m.email = q.get("Email");
        m.department = q.get("Department");
        m.position = q.get("Position");
        m.remark = q.get("Remark");
        store(linkMen, m, b);
        return new Ok(m.id, "添加成功");
    }

    private Object linkManList(Req q) {
        return rows(linkMen, me(q), m -> true);
    }

    private Object deleteLinkMan(Req q) {
        linkMen.remove(owned(linkMen, me(q), q.get("BusinessLinkManId"), "联系人不存在"));
        return new Ok("", "删除成功");
    }

    // ---------------------------------------------------------------- reminders (SMS)

    /** The vehicles matching the filters; they become the business's reminder selection. */
    private Object reminderList(Req q) {
        Business b = me(q);
        String surplus = q.get("CarWashNumber");
        if (!surplus.matches("\\d{0,6}")) throw fail("剩余次数格式不正确");
        b.selection.clear();
        List<Map<String, Object>> out = new ArrayList<>();
        for (Vehicle v : newestFirst(vehicles)) {
            if (v.bid.equals(b.id) && !v.noReminder && matches(v.number, q.get("VehicleNumber"))
                    && (surplus.isEmpty() || v.wash <= Integer.parseInt(surplus))
                    && inRange(v.nextMaintainTime, q.get("StartTime"), q.get("EndTime"))
                    && inRange(v.insuranceStopTime, q.get("InsuranceStartTime"), q.get("InsuranceEndTime"))) {
                b.selection.add(v.id);
                out.add(v.json());
            }
        }
        return out;
    }

    private Object sendReminders(Req q) {
        Business b = me(q);
        String kind = q.get("MessageContent");
        String template = data.getJSONObject("smsTemplates").getString(kind);
        if (kind.equals("code") || template == null) throw fail("请选择短信类型");
        List<Vehicle> targets = new ArrayList<>();
        for (String id : b.selection) {
            Vehicle v = find(vehicles, id);
            if (v != null && !v.noReminder && !(kind.equals("SendMaintain") && v.nextMaintainTime.isEmpty())
                    && !(kind.equals("SendInsurance") && v.insuranceStopTime.isEmpty())) {
                targets.add(v);
            }
        }
        if (targets.isEmpty()) throw fail("没有可发送的车辆");
        if (b.messageCount - b.messageSent < targets.size()) {
            throw fail("短信余量不足（剩余" + (b.messageCount - b.messageSent) + "条，需要" + targets.size() + "条）");
        }
        for (Vehicle v : targets) {
            Sms m = new Sms();
            m.vehicleNumber = v.number;
            m.phone = v.clientPhone;
            m.content = template.replace("{business}", b.name).replace("{vehicleNumber}", v.number)
                    .replace("{carWashNumber}", String.valueOf(v.wash))
                    .replace("{nextMaintainTime}", v.nextMaintainTime)
                    .replace("{insuranceStopTime}", v.insuranceStopTime);
            store(messages, m, b);
            sms(m.phone, m.content);
            b.messageSent++;
        }
        return new Ok(String.valueOf(targets.size()), "已发送" + targets.size() + "条短信");
    }

    private Object dropReminder(Req q) {
        Vehicle v = vehicle(me(q), q.get("VehicleId"));
        v.noReminder = true;
        return new Ok("", "已删除");
    }

    private Object sentList(Req q) {
        return page(rows(messages, me(q), m -> matches(m.vehicleNumber, q.get("VehicleNumber"))
                && inRange(m.createTime, q.get("StartTime"), q.get("EndTime"))), q, 1);
    }

    // ---------------------------------------------------------------- statistics

    /** Repair income, wash-card recharge income and their sum over the month range (one row). */
    private Object incomeTotal(Req q) {
        Business b = me(q);
        String from = month(q.get("StartTime"));
        String to = month(q.get("EndTime"));
        BigDecimal repair = BigDecimal.ZERO;
        BigDecimal wash = BigDecimal.ZERO;
        for (Repair r : repairs) {
            if (r.bid.equals(b.id) && inRange(r.createTime, from, to)) {
                repair = repair.add(new BigDecimal(r.money));
            }
        }
        for (Wash w : washes) {
            if (w.bid.equals(b.id) && w.consumeType.equals("充值") && inRange(w.createTime, from, to)) {
                wash = wash.add(new BigDecimal(w.money));
            }
        }
        return one(map("startTime", from, "endTime", to, "maintainMoneyCount", plain(repair),
                "carsWashMoneyCount", plain(wash), "moneyCount", plain(repair.add(wash))));
    }

    /** Income per vehicle over the month range: IsAdmin 1 = wash-card recharges, 2 = repairs. */
    private Object vehicleIncome(Req q) {
        Business b = me(q);
        boolean card = !q.get("IsAdmin").equals("2");
        String from = month(q.get("StartTime"));
        String to = month(q.get("EndTime"));
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        for (Wash w : card ? washes : Collections.<Wash>emptyList()) {
            if (w.bid.equals(b.id) && w.consumeType.equals("充值") && inRange(w.createTime, from, to)) {
                add(sums, w.vehicleNumber, new BigDecimal(w.money));
            }
        }
        for (Repair r : card ? Collections.<Repair>emptyList() : repairs) {
            if (r.bid.equals(b.id) && inRange(r.createTime, from, to)) {
                add(sums, r.vehicleNumber, new BigDecimal(r.money));
            }
        }
        List<Map.Entry<String, BigDecimal>> rows = new ArrayList<>(sums.entrySet());
        Collections.sort(rows, (x, y) -> y.getValue().compareTo(x.getValue()));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, BigDecimal> e : rows) {
            out.add(map("rownumber", String.valueOf(out.size() + 1), "type", card ? "洗车卡充值" : "维修",
                    "vehicleNumber", e.getKey(), "money", plain(e.getValue())));
        }
        return out;
    }

    private static void add(Map<String, BigDecimal> sums, String key, BigDecimal value) {
        BigDecimal old = sums.get(key);
        sums.put(key, old == null ? value : old.add(value));
    }

    /** Per vehicle: remaining, recharged and used washes; then a total row with an empty vehicleNumber. */
    private Object washTotal(Req q) {
        Business b = me(q);
        List<Map<String, Object>> out = new ArrayList<>();
        int left = 0;
        int in = 0;
        int used = 0;
        for (Vehicle v : newestFirst(vehicles)) {
            if (!v.bid.equals(b.id) || !matches(v.number, q.get("VehicleNumber"))) continue;
            int vin = 0;
            int vused = 0;
            for (Wash w : washes) {
                if (!w.vehicleId.equals(v.id)) continue;
                if (w.consumeType.equals("充值")) vin += w.number;
                else vused += w.number;
            }
            if (vin + vused + v.wash > 0) {
                out.add(washRow(v.number, v.clientName, v.clientPhone, v.wash, vin, vused));
                left += v.wash;
                in += vin;
                used += vused;
            }
        }
        if (!out.isEmpty()) {
            out.add(washRow("", "", "", left, in, used));
        }
        return out;
    }

    private static Map<String, Object> washRow(String number, String name, String phone, int left, int in, int used) {
        return map("vehicleNumber", number, "clientName", name, "clientPhone", phone,
                "carWashNumber", String.valueOf(left), "rechargeCount", String.valueOf(in),
                "consumeCount", String.valueOf(used));
    }

    // ---------------------------------------------------------------- helpers

    private Business me(Req q) {
        String id = tokens.get(q.get("AccessToken"));
        Business b = id == null ? null : find(businesses, id);
        if (b == null) throw new Refusal(2, "请先登录");
        return b;
    }

    private Business businessByPhone(String phone) {
        for (Business b : businesses) {
            if (b.phone.equals(phone)) return b;
        }
        return null;
    }

    private Vehicle vehicle(Business b, String id) {
        return owned(vehicles, b, id, "车辆不存在");
    }

    private Repair repair(Business b, String id) {
        return owned(repairs, b, id, "维修记录不存在");
    }

    private static <T extends Row> T owned(List<T> rows, Business b, String id, String missing) {
        T row = find(rows, id);
        if (row == null || !row.bid.equals(b.id)) throw fail(missing);
        return row;
    }

    /** Gives a new row its id, owner and creation time, and stores it. */
    private <T extends Row> void store(List<T> rows, T row, Business b) {
        row.id = id();
        row.bid = b.id;
        row.createTime = now();
        rows.add(row);
    }

    /** The business's rows that pass the filter, newest first, as reply objects. */
    private static <T extends Row> List<Map<String, Object>> rows(List<T> all, Business b, Predicate<T> keep) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (T row : newestFirst(all)) {
            if (row.bid.equals(b.id) && keep.test(row)) out.add(row.json());
        }
        return out;
    }

    /** The name of the entry with this id in an operator list of backend-data.json, or null. */
    private String nameOf(String list, String id) {
        for (Object o : data.getJSONArray(list)) {
            if (String.valueOf(((JSONObject) o).get("id")).equals(id)) return ((JSONObject) o).getString("name");
        }
        return null;
    }

    private static <T extends Row> T find(List<T> rows, String id) {
        for (T row : rows) {
            if (row.id.equals(id)) return row;
        }
        return null;
    }

    private static <T> List<T> newestFirst(List<T> rows) {
        List<T> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    /** PageNumber/PageSize when PageSize is sent (first page = base), else everything. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Req q, int base) {
        if (!q.get("PageSize").matches("\\d{1,6}") || Integer.parseInt(q.get("PageSize")) == 0) return all;
        int size = Integer.parseInt(q.get("PageSize"));
        int number = q.get("PageNumber").matches("\\d{1,6}") ? Integer.parseInt(q.get("PageNumber")) : base;
        long from = (long) Math.max(0, number - base) * size;
        return from >= all.size() ? new ArrayList<Map<String, Object>>()
                : all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private static boolean matches(String value, String filter) {
        return value.toUpperCase().contains(filter.toUpperCase());
    }

    /** Whether a date or date-time lies within [start, end]; bounds are days or months, either may be "". */
    private static boolean inRange(String value, String start, String end) {
        if (start.isEmpty() && end.isEmpty()) return true;
        String d = day(value);
        if (d.isEmpty()) return false;
        String from = start.split("[-/.]").length > 2 ? day(start) : month(start);
        String to = end.split("[-/.]").length > 2 ? day(end) : month(end);
        return (from.isEmpty() || d.substring(0, from.length()).compareTo(from) >= 0)
                && (to.isEmpty() || d.substring(0, to.length()).compareTo(to) <= 0);
    }

    /** "2024-3-5", "2024/03/05" or "2024-03-05 10:00:00" -> "2024-03-05"; "" stays "". */
    private static String day(String s) {
        return date(s, 3);
    }

    /** "2024-5" or "2024-05" -> "2024-05"; "" stays "". */
    private static String month(String s) {
        return date(s, 2);
    }

    private static String date(String s, int parts) {
        if (s.trim().isEmpty()) return "";
        String[] p = s.trim().split(" ")[0].split("[-/.]");
        try {
            String out = String.format("%04d-%02d", Integer.parseInt(p[0]), Integer.parseInt(p[1]));
            return parts > 2 ? out + String.format("-%02d", Integer.parseInt(p[2])) : out;
        } catch (RuntimeException e) {                    // too few parts or not numbers
            throw fail("日期格式不正确：" + s);
        }
    }

    private static String money(String s, String what) {
        try {
            BigDecimal m = new BigDecimal(s);
            if (m.signum() < 0) throw fail(what + "不能为负数");
            return plain(m);
        } catch (NumberFormatException e) {
            throw fail(what + "格式不正确");
        }
    }

    private static String plain(BigDecimal m) {
        return m.signum() == 0 ? "0" : m.stripTrailingZeros().toPlainString();
    }

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) throw fail("手机号格式错误");
        return phone;
    }

    private static String password(String password) {
        if (password.length() < 6 || password.length() > 16) throw fail("请输入6到16位密码");
        return password;
    }

    private static String required(Req q, String name, String message) {
        if (q.get(name).isEmpty()) throw fail(message);
        return q.get(name);
    }

    private void sms(String phone, String text) {
        sent.add(phone + ":" + text);
        System.out.println("[backend] SMS to " + phone + ": " + text);
    }

    private String id() {
        return String.valueOf(nextId++);
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static List<Object> one(Object row) {
        return Collections.singletonList(row);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Refusal fail(String message) {
        return new Refusal(1, message);
    }

    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final class Ok {
        final Object data;
        final String message;

        Ok(Object data, String message) {
            this.data = data;
            this.message = message;
        }
    }

    private static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v.trim();
        }
    }

    private static final class Upload {
        final String name;
        String type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    // ---------------------------------------------------------------- stored rows

    private abstract static class Row {
        String id = "";
        String bid = "";                                  // owning business id
        String createTime = "";

        abstract Map<String, Object> json();
    }

    private static final class Business extends Row {
        String name, phone, password, salesman, remark, price, stopTime;
        String address = "";
        int messageCount, messageSent;
        final List<String> selection = new ArrayList<>(); // vehicles of the last reminder search

        Map<String, Object> json() {
            return map("id", id, "name", name, "phone", phone, "address", address, "stopTime", stopTime,
                    "remark", remark, "messageCount", String.valueOf(messageCount),
                    "messageSendCount", String.valueOf(messageSent),
                    "messageResidueCount", String.valueOf(messageCount - messageSent), "price", price,
                    "createTime", createTime);
        }
    }

    private static final class Vehicle extends Row {
        String number, colorName = "", brand, clientName, clientPhone, remark, description, km;
        String nextMaintainTime, insuranceStopTime;       // "yyyy-MM-dd" or ""
        int wash;
        boolean noReminder;

        /** Dates go out as yyyy/MM/dd, the form the edit screen parses to preselect its pickers. */
        Map<String, Object> json() {
            return map("id", id, "vehicleNumber", number, "vehicleColorName", colorName,
                    "vehicleBrandName", brand, "carWashNumber", String.valueOf(wash),
                    "nextMaintainTime", nextMaintainTime.replace('-', '/'), "nextMaintainKM", km,
                    "insuranceStopTime", insuranceStopTime.replace('-', '/'), "description", description,
                    "clientName", clientName, "clientPhone", clientPhone, "remark", remark,
                    "createTime", createTime);
        }
    }

    private final class Repair extends Row {
        String vehicleId, vehicleNumber, type, reason, money, result, remark;
        String access = "";

        Map<String, Object> json() {
            Vehicle v = find(vehicles, vehicleId);
            return map("id", id, "vehicleId", vehicleId, "vehicleNumber", vehicleNumber,
                    "vehicleColorName", v == null ? "" : v.colorName, "vehicleBrandName", v == null ? "" : v.brand,
                    "clientName", v == null ? "" : v.clientName, "clientPhone", v == null ? "" : v.clientPhone,
                    "type", type, "reason", reason, "money", money, "result", result, "remark", remark,
                    "access", access, "createTime", createTime);
        }
    }

    private final class Wash extends Row {
        String vehicleId, vehicleNumber, consumeType, money, remark;
        int number;

        Map<String, Object> json() {
            Vehicle v = find(vehicles, vehicleId);
            return map("id", id, "vehicleId", vehicleId, "vehicleNumber", vehicleNumber,
                    "vehicleColorName", v == null ? "" : v.colorName, "vehicleBrandName", v == null ? "" : v.brand,
                    "consumeType", consumeType, "number", String.valueOf(number), "money", money,
                    "remark", remark, "createTime", createTime);
        }
    }

    private static final class LinkMan extends Row {
        String realName, phone, password, sex, address, email, department, position, remark;

        Map<String, Object> json() {
            return map("id", id, "realName", realName, "phone", phone, "sex", sex, "address", address,
                    "email", email, "department", department, "position", position, "remark", remark,
                    "createTime", createTime);
        }
    }

    private static final class Sms extends Row {
        String vehicleNumber, phone, content;

        Map<String, Object> json() {
            return map("id", id, "vehicleNumber", vehicleNumber, "clientPhone", phone, "content", content,
                    "createTime", createTime);
        }
    }
}
