package stubs.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.StandIns;

/**
 * Stand-in for the shop's web server (hosts shop.example and shop-api.example), which is not to be had:
 * not the product's server. It holds a small shop as data (categories, products with colours, options,
 * properties, comments, discounts and tags, provinces and cities, users, coupons, orders) and computes
 * every answer of /mobile/m_requests.php from the request and that data, in the app's
 * "result#type@payload" shape; the order page ("?mobileOrder&input=...") stores an order; the about
 * page shows the shop's about text; image paths of the data get a small generated PNG.
 */
public class ShopServer implements HttpHandler {

    public static final String SID = "101815";
    static final int CITY_LIST_ID = 3, PAGE = 15, ORIGIN_PROVINCE = 8, TAX = 9;
    static final int CART_RULE_MIN = 2000000, CART_RULE_PERCENT = 5, FREE_SHIPPING_MIN = 3000000;
    static final String BUYER_PAYS = "بر عهده خریدار", UNAVAILABLE = "عدم امکان استفاده";
    static final String[] SORTS = {"date", "price", "name", "sold"};
    static final String ABOUT = "فروشگاه نمونه از سال ۱۳۹۰ پوشاک، کتاب و لوازم خانه می فروشد.";

    /** The app's latest version: a request from an older version gets isUpdate 0. */
    public static int latestVersion = 1;
    /** When true, firstPage says the app is deactivated (settings.appDeactive 1). */
    public static boolean appDeactive;
    /** Every request as it arrived (path and raw query), the last one last. */
    public static final List<String> requests = new CopyOnWriteArrayList<>();
    public static volatile String lastRequest = "";
    /** The requests of that list that came over TLS. */
    public static final List<String> overTls = new CopyOnWriteArrayList<>();
    public static final List<Order> orders = new CopyOnWriteArrayList<>();
    public static final List<User> users = new CopyOnWriteArrayList<>();
    /** Comments sent from the app, waiting for the shop's approval (so not yet shown). */
    public static final List<Comment> pendingComments = new CopyOnWriteArrayList<>();
    /** E-mail addresses a password-reset mail went to. */
    public static final List<String> passwordResets = new CopyOnWriteArrayList<>();

    static final List<Cat> cats = new ArrayList<>();
    static final List<Prod> products = new ArrayList<>();
    static final Map<Integer, String> tags = new LinkedHashMap<>();
    static final List<int[]> cities = new ArrayList<>(); // id, province id
    static final List<String> cityNames = new ArrayList<>();
    static final List<Coupon> coupons = new ArrayList<>();
    static final Set<String> images = java.util.concurrent.ConcurrentHashMap.newKeySet();
    static long loadedAt;

    private static final ShopServer INSTANCE = new ShopServer();

    /** Starts the stand-in network, gives the shop its initial data and routes the shop's hosts here. */
    public static synchronized void start() {
        StandIns.start();
        try {
            load();
        } catch (Exception e) {
            throw new IllegalStateException("shop data", e);
        }
        StandIns.route("shop.example", INSTANCE);
        StandIns.route("shop-api.example", INSTANCE);
    }

    //*************************************** data ***************************************

    public static class Cat {
        public int id, oldId, parent, order;
        public String name, img;

        /** Products and the app name a category by its old id where it has one. */
        int key() {
            return oldId != 0 ? oldId : id;
        }
    }

    public static class Opt {
        int id;
        String cn, type, value, value2;
    }

    public static class Comment {
        public String fname, lname, text, date, reply = "", repliedAt = "";
        public int pid;
        public boolean approved;
    }

    public static class Prod {
        public int id, cid, price, mojoodi = 5, mval, inf, disc, weight, featured, shipFree, forCod, codprice, noTax,
                orderable = 1, sold, age, sumRates, countRates, commentOpen = 1;
        public long discUntil;
        public String name, ptype = "hasPrice", type = "forPost", img, img2 = "", details = "", details2 = "";
        int[] tagIds = {};
        final List<Opt> colors = new ArrayList<>(), customs = new ArrayList<>(), props = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();

        Prod stock(int mojoodi, int mval, int inf) { this.mojoodi = mojoodi; this.mval = mval; this.inf = inf; return this; }
        Prod disc(int amount, int hours) { disc = amount; discUntil = hours == 0 ? 0 : loadedAt + hours * 3600000L; return this; }
        Prod kind(String type, int weight) { this.type = type; this.weight = weight; return this; }
        Prod flags(int featured, int shipFree, int noTax) { this.featured = featured; this.shipFree = shipFree; this.noTax = noTax; return this; }
        Prod cod() { forCod = 1; codprice = price; return this; }
        Prod tags(int... ids) { tagIds = ids; return this; }
        Prod sales(int sold, int age, int sumRates, int countRates) { this.sold = sold; this.age = age; this.sumRates = sumRates; this.countRates = countRates; return this; }
        Prod desc(String details, String details2) { this.details = details; this.details2 = details2; return this; }
        Prod color(String name, String hex) { colors.add(opt(colors.size() + 10 * id + 1, "رنگ", "color", name, hex)); return this; }
        Prod custom(String label, String... values) { for (String v : values) customs.add(opt(customs.size() + 100 * id + 1, label, "custom", v, "")); return this; }
        Prod prop(String name, String value) { props.add(opt(props.size() + 1, "", "prop", name, value)); return this; }
        Prod comment(String fname, String lname, String text, String reply) {
            Comment c = new Comment();
            c.pid = id; c.fname = fname; c.lname = lname; c.text = text; c.approved = true;
            c.date = jalali(LocalDate.now().minusDays(2 + comments.size()));
            if (reply.length() > 0) { c.reply = reply; c.repliedAt = jalali(LocalDate.now().minusDays(1)); }
            comments.add(c);
            return this;
        }

        /** The discount of one item while it runs, else 0. */
        int discount() {
            return ptype.equals("hasPrice") && disc > 0 && (discUntil == 0 || discUntil > System.currentTimeMillis()) ? disc : 0;
        }

        int unitPrice() {
            return ptype.equals("freePrice") ? 0 : price;
        }

        boolean available() {
            return orderable == 1 && (ptype.equals("hasPrice") || ptype.equals("freePrice"))
                    && (mojoodi == 4 || mojoodi == 5) && (inf == 1 || mval > 0);
        }

        Cat cat() {
            for (Cat c : cats) if (c.key() == cid) return c;
            return null;
        }
    }

    public static class User {
        public int id, city, province;
        public String email, pass, fname, lname, mobile = "", tel = "", address = "", zip = "";
    }

    static class Coupon {
        String code;
        int percent, amount, max, min, cat;
        long until;
    }

    public static class Line {
        public Prod p;
        public int qty, price, off;
        public String color = "", custom = "", colorId = "", detailsId = "0";
    }

    public static class Order {
        public long number;
        public int uid, payed, isCod, shippingPrice, cartPrice, cartPriceNoTax;
        public String rand = "", created, enCreated, shippingType, bank, status = "", datePay = "0", paymentId = "0",
                codBill = "", fname = "", lname = "", note = "", email = "", mobile = "", address = "", zip = "", coupon = "";
        public int city, province;
        public final List<Line> lines = new ArrayList<>();
    }

    static Opt opt(int id, String cn, String type, String value, String value2) {
        Opt o = new Opt();
        o.id = id; o.cn = cn; o.type = type; o.value = value; o.value2 = value2;
        return o;
    }

    static Cat cat(int id, int oldId, int parent, int order, String name) {
        Cat c = new Cat();
        c.id = id; c.oldId = oldId; c.parent = parent; c.order = order; c.name = name; c.img = "cat" + id + ".png";
        images.add(c.img);
        cats.add(c);
        return c;
    }

    static Prod prod(int id, int cid, String name, int price, int mval) {
        Prod p = new Prod();
        p.id = id; p.cid = cid; p.name = name; p.price = price; p.mval = mval; p.img = "p" + id + ".jpg";
        p.weight = 400; p.age = id; p.details = "<p>" + name + "</p>";
        images.add(p.img);
        products.add(p);
        return p;
    }

    static void city(int id, int province, String name) {
        cities.add(new int[]{id, province});
        cityNames.add(name);
    }

    static User user(int id, String email, String pass, String fname, String lname, int province, int city) {
        User u = new User();
        u.id = id; u.email = email; u.pass = pass; u.fname = fname; u.lname = lname; u.province = province; u.city = city;
        u.mobile = "0912000000" + id; u.address = "خیابان آزادی، پلاک " + (10 + id); u.zip = "1234567" + id + "90";
        users.add(u);
        return u;
    }

    static void coupon(String code, int percent, int amount, int max, int min, int cat, int days) {
        Coupon c = new Coupon();
        c.code = code; c.percent = percent; c.amount = amount; c.max = max; c.min = min; c.cat = cat;
        c.until = days == 0 ? 0 : loadedAt + days * 86400000L;
        coupons.add(c);
    }

    /** The shop as it starts: every start() gives the same fresh shop. */
    static synchronized void load() throws Exception {
        loadedAt = System.currentTimeMillis();
        for (List<?> l : new List<?>[]{cats, products, cities, cityNames, coupons, orders, users, pendingComments, passwordResets, requests, overTls})
            l.clear();
        tags.clear();
        images.clear();
        images.add("logo.png");
        appDeactive = false;
        latestVersion = 1;

        cat(1, 0, 0, 1, "پوشاک");
        cat(2, 0, 1, 1, "پیراهن مردانه");
        cat(3, 0, 1, 2, "کفش");
        cat(4, 0, 0, 2, "کتاب");
        cat(5, 105, 4, 1, "فایل آموزشی");
        cat(6, 0, 0, 3, "لوازم خانه");
        tags.put(1, "پیشنهاد ویژه");
        tags.put(2, "تابستانه");
        tags.put(3, "هدیه");

        prod(1, 2, "پیراهن کتان آبی", 450000, 12).disc(50000, 50).flags(1, 0, 0).cod().tags(1, 2).sales(40, 3, 36, 4)
                .color("آبی", "#1e63c8").color("قرمز", "#d32f2f").custom("سایز", "M", "L", "XL")
                .prop("جنس", "کتان").prop("کشور سازنده", "ایران")
                .desc("<p>پیراهن <b>کتان</b> آبی با دوخت دوبل.</p>", "پیراهن کتان خنک برای تابستان")
                .comment("مریم", "احمدی", "جنس پارچه عالی است.", "ممنون از نظر شما").comment("رضا", "کریمی", "سایز کمی بزرگ است.", "");
        products.get(0).img2 = "p1-2.jpg";
        images.add("p1-2.jpg");
        prod(2, 2, "پیراهن چهارخانه", 380000, 0).stock(5, 0, 1).tags(2).sales(25, 10, 8, 1).color("سبز", "#388e3c");
        prod(3, 2, "پیراهن رسمی سفید", 520000, 0).stock(4, 0, 0).sales(60, 30, 0, 0);
        prod(4, 2, "پیراهن آستین کوتاه", 290000, 0).stock(6, 0, 0).sales(12, 25, 0, 0);
        prod(5, 2, "پیراهن لینن", 610000, 0).stock(3, 0, 0).sales(0, 1, 0, 0);
        prod(6, 2, "پیراهن جین", 330000, 0).stock(2, 0, 0).sales(5, 40, 0, 0);
        prod(7, 2, "پیراهن یقه دیپلمات", 410000, 0).stock(1, 0, 0).sales(3, 45, 0, 0);
        prod(8, 2, "پیراهن طرح دار", 350000, 3).disc(30000, 5).sales(18, 6, 14, 2).desc("پیراهن نخی طرح دار", "");
        prod(9, 2, "پیراهن تابستانه", 270000, 20).flags(0, 1, 0).tags(2).sales(22, 8, 0, 0);
        prod(10, 3, "کفش ورزشی", 890000, 5).disc(90000, 0).kind("forPost", 900).cod().tags(1).sales(33, 12, 18, 2)
                .custom("شماره", "41", "42", "43");
        prod(11, 3, "کفش چرم مردانه", 1250000, 2).kind("forPost", 1200).sales(9, 20, 0, 0);
        prod(12, 3, "صندل تابستانه", 240000, 10).stock(5, 10, 0).tags(2).sales(4, 14, 0, 0).ptype = "noPrice";
        prod(13, 3, "کفش کوهنوردی", 1500000, 4).sales(2, 16, 0, 0).ptype = "tamasBegirid";
        prod(14, 4, "کتاب آشپزی ایرانی", 180000, 15).kind("forPost", 600).flags(0, 0, 1).tags(3).sales(50, 35, 20, 3);
        prod(15, 4, "کتاب داستان کوتاه", 0, 0).stock(5, 0, 1).kind("forPost", 300).flags(0, 0, 1).sales(70, 50, 0, 0).ptype = "freePrice";
        prod(16, 105, "آموزش عکاسی (PDF)", 150000, 0).stock(5, 0, 1).kind("forDownload", 0).sales(15, 4, 0, 0);
        prod(17, 105, "آموزش برنامه نویسی", 220000, 0).stock(5, 0, 1).kind("forDownload", 0).disc(20000, 0).sales(11, 2, 0, 0);
        prod(18, 6, "ماگ سرامیکی", 95000, 30).kind("forPost", 350).cod().tags(3).sales(45, 22, 0, 0).commentOpen = 0;
        prod(19, 6, "قوری چینی", 320000, 3).sales(1, 60, 0, 0).orderable = 0;
        prod(20, 1, "جوراب نخی", 45000, 100).flags(0, 1, 0).sales(80, 18, 0, 0);
        prod(21, 1, "کلاه آفتابی", 120000, 7).tags(2).sales(6, 9, 0, 0);
        prod(22, 1, "شال گردن", 160000, 9).sales(7, 11, 0, 0).color("مشکی", "#212121").color("طوسی", "#9e9e9e");

        city(1, 8, "تهران");
        city(2, 8, "شهریار");
        city(3, 4, "اصفهان");
        city(4, 4, "کاشان");
        city(5, 17, "شیراز");
        city(6, 5, "کرج");
        // every other province of the app's list (by its position there) with its capital
        String[] capitals = {"تبریز", "ارومیه", "اردبیل", "", "", "ایلام", "بوشهر", "", "شهرکرد", "بیرجند", "مشهد", "بجنورد",
                "اهواز", "زنجان", "سمنان", "زاهدان", "", "قزوین", "قم", "سنندج", "کرمان", "کرمانشاه", "یاسوج", "گرگان",
                "رشت", "خرم آباد", "ساری", "اراک", "بندرعباس", "همدان", "یزد"};
        for (int i = 0; i < capitals.length; i++) if (!capitals[i].isEmpty()) city(cities.size() + 1, i + 1, capitals[i]);

        coupon("OFF10", 10, 0, 150000, 0, 0, 0);
        coupon("SHIRT50", 0, 50000, 0, 300000, 2, 30);
        coupon("NOROOZ", 20, 0, 0, 0, 0, -1);

        User ali = user(1, "ali@example.com", "123456", "علی", "رضایی", 8, 1);
        user(2, "sara@example.com", "sara1234", "سارا", "محمدی", 4, 3);
        Order o = placeOrder(ali, new int[][]{{18, 2}, {14, 1}}, "", "exp", "zarinpal", 12);
        o.payed = 1; o.datePay = o.created; o.paymentId = "700" + o.number; o.status = "sent";
        o = placeOrder(ali, new int[][]{{10, 1}}, "", "pcod", "pcod", 4);
        o.status = "ersal"; o.codBill = "CB" + o.number;
    }

    //*************************************** HTTP ***************************************

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath() == null ? "" : exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery();
        lastRequest = path + "?" + query;
        requests.add(lastRequest);
        if ("https".equals(exchange.getRequestHeaders().getFirst("X-Forwarded-Proto"))) overTls.add(lastRequest);
        Map<String, String> p = params(query);
        byte[] body;
        String type = "text/html; charset=utf-8";
        int status = 200;
        try {
            if (path.startsWith("/images/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                body = images.contains(name) ? png(name) : null;
                type = "image/png";
            } else if (path.endsWith("/mobile/m_requests.php")) {
                body = answer(p).getBytes(StandardCharsets.UTF_8);
            } else if (query.startsWith("mobileOrder")) {
                body = orderPage(p).getBytes(StandardCharsets.UTF_8);
            } else if (query.startsWith("mobilePay")) {
                body = payPage(p).getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/mobile/helpers/parspeyk.php")) {
                body = codPage(p).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/page/about")) { // the home page's link slide
                body = page("درباره ما", ABOUT).getBytes(StandardCharsets.UTF_8);
            } else {
                body = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            body = e.toString().getBytes(StandardCharsets.UTF_8);
            status = 500;
        }
        if (body == null) {
            body = "Not Found".getBytes(StandardCharsets.UTF_8);
            status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> params(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            m.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static int num(Map<String, String> p, String key) {
        try {
            return (int) Double.parseDouble(p.getOrDefault(key, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Fetches a page the way a browser opens a link (characters a URL may not hold percent-encoded). */
    public static String browse(String url) throws IOException {
        url = url.replaceFirst("^(\\w+://[^/?#]+)(?=[?#]|$)", "$1/");
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= ' ' || c >= 127 || "\"{}|\\^<>`".indexOf(c) >= 0) sb.append(String.format("%%%02X", c));
            else sb.append((char) c);
        }
        HttpURLConnection con = (HttpURLConnection) new URL(sb.toString()).openConnection();
        InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    //*************************************** m_requests.php ***************************************

    static synchronized String answer(Map<String, String> p) throws Exception {
        String t = p.getOrDefault("t", "");
        if (!SID.equals(p.get("sid"))) return "0#" + t + "@ErrorGettingShopSettings";
        Object a;
        switch (t) {
            case "firstPage": a = firstPage(num(p, "version")); break;
            case "getCities": a = citiesJSON(); break;
            case "categories": a = categories(num(p, "f"), p.containsKey("e") ? num(p, "e") : 6000, "desc".equals(p.get("order"))); break;
            case "getACatItemsList": a = itemsList(p, false); break;
            case "getATagItemsList": a = itemsList(p, true); break;
            case "getSingleItem": a = singleItem(num(p, "pid")); break;
            case "addRate": a = addRate(num(p, "pid"), p.getOrDefault("rate", "0")); break;
            case "sendcomment": a = sendComment(p); break;
            case "processCart": a = cartJSON(cart(new JSONObject(p.getOrDefault("items", "{}")), p.getOrDefault("coupon", ""),
                    num(p, "province_id"), num(p, "city_id"))); break;
            case "loginUser": a = login(p.getOrDefault("email", ""), p.getOrDefault("pass", "")); break;
            case "registerUser": a = register(p); break;
            case "resetPass": a = resetPass(p.getOrDefault("email", "")); break;
            case "editUserDetails": a = editUser(p); break;
            case "getOrders": a = orderList(num(p, "uid")); break;
            case "getOrderDetails": a = orderDetails(num(p, "uid"), Long.parseLong("0" + p.getOrDefault("oid", "0").trim())); break;
            case "getCartAfterOrder": a = cartAfterOrder(p.getOrDefault("rand", "")); break;
            default: a = "UnknownRequest";
        }
        if (a instanceof Refusal) return "0#" + t + "@" + a;
        return "1#" + t + "@" + (a instanceof String ? a : ascii(a.toString())); // a message is shown as it is
    }

    /** A refused request: its text is the payload after "0#type@". */
    static class Refusal {
        final String text;

        Refusal(String text) {
            this.text = text;
        }

        public String toString() {
            return text;
        }
    }

    /** JSON with every non-ASCII character escaped, so the answer reads the same in any charset. */
    static String ascii(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c < 127) sb.append(c);
            else sb.append(String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    static JSONObject o(Object... kv) throws Exception {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static Prod product(int id) {
        for (Prod p : products) if (p.id == id) return p;
        return null;
    }

    static User user(int id) {
        for (User u : users) if (u.id == id) return u;
        return null;
    }

    static JSONObject firstPage(int version) throws Exception {
        JSONArray tagList = new JSONArray();
        for (Map.Entry<Integer, String> e : tags.entrySet()) tagList.put(o("id", e.getKey(), "name", e.getValue()));
        JSONObject settings = o("appDeactive", appDeactive ? 1 : 0, "shopDeactiveMessage", "فروشگاه موقتا غیرفعال است",
                "shopName", "فروشگاه نمونه", "shopURL", "shop.example", "colorTheme", "#39add1", "logoimg", "logo.png",
                "sliderEffectType", "f2", "sliderActive", 1, "PH1Active", 1, "PH2Active", 1, "PH3Active", 1,
                "isUpdate", version >= latestVersion ? 1 : 0, "version", latestVersion, "market", 0,
                "appLink", "http://shop.example/app.apk", "pauseTime", 5, "aboutEnable", 1,
                "aboutmessage", ABOUT,
                "email", "info@shop.example", "phone", "02188888888", "tags", tagList);
        JSONArray slider = new JSONArray();
        Prod top = null;
        for (Prod p : products) if (p.discount() > 0 && (top == null || p.discount() > top.discount())) top = p;
        if (top != null) slider.put(o("img", "/images/slider/s1.jpg", "text", top.name, "link", "", "type", "product", "proid", top.id, "catid", 0));
        slider.put(o("img", "/images/slider/s2.jpg", "text", cats.get(0).name, "link", "", "type", "cat", "proid", 0, "catid", cats.get(0).key()));
        slider.put(o("img", "/images/slider/s3.jpg", "text", "درباره ما", "link", "http://shop.example/page/about", "type", "link", "proid", 0, "catid", 0));
        images.add("s1.jpg");
        images.add("s2.jpg");
        images.add("s3.jpg");
        List<Prod> newest = sorted(products, "date", false), offers = new ArrayList<>(), best = sorted(products, "sold", false);
        for (Prod p : newest) if (p.discount() > 0 || p.featured == 1) offers.add(p);
        JSONObject positions = o("slider", slider,
                "PH1", o("title", "جدیدترین محصولات", "items", items(newest, 0, 8)),
                "PH2", o("title", "پیشنهادهای ویژه", "items", items(offers, 0, 8)),
                "PH3", o("title", "پرفروش ترین ها", "items", items(best, 0, 8)));
        JSONObject shop = o("shop_active", 1, "cityListId", CITY_LIST_ID, "statistics", "stat-" + SID, "rating_enabled", 1,
                "tax", 1, "tax_val", TAX, "melliActive", 1, "mellatActive", 0, "parsianActive", 0, "zarinpalActive", 1,
                "paylineActive", 0, "CTCActive", 1, "kart_bank_name", "بانک ملی", "kart_num", "6037-9911-2233-4455",
                "kart_name", "فروشگاه نمونه", "sheba", "IR120170000000112233445566",
                "expActive", 1, "emsActive", 1, "tpxActive", 1, "vtnActive", 1, "pykActive", 1, "ppActive", 1, "pcodActive", 1,
                "pykCites", new JSONArray().put(o("p", "8", "c", "1")),
                "pcodCites", new JSONArray().put(o("p", "8", "c", "1")).put(o("p", "4", "c", "3")),
                "expDesc", "پست پیشتاز، ۲ تا ۴ روز کاری", "emsDesc", "پست سفارشی، ۳ تا ۶ روز کاری", "tpxDesc", "تیپاکس، پرداخت هزینه هنگام تحویل",
                "vtnDesc", "باربری برای سفارش های سنگین", "pykDesc", "پیک فروشگاه در همان روز", "pcodDesc", "پرداخت در محل");
        JSONArray fields = new JSONArray();
        String[][] form = {{"name", "post", "1"}, {"email", "dl", "0"}, {"tel", "post", "1"}, {"city", "post", "1"},
                {"address", "post", "1"}, {"zipcode", "post", "0"}};
        for (String[] f : form) fields.put(o("key", f[0], "type", f[1], "need", Integer.parseInt(f[2]), "enable", 1));
        return o("settings", settings, "positions", positions, "shopSettings", shop, "formFields", fields);
    }

    static JSONArray citiesJSON() throws Exception {
        JSONArray a = new JSONArray();
        for (int i = 0; i < cities.size(); i++) a.put(o("id", cities.get(i)[0], "province_id", cities.get(i)[1], "name", cityNames.get(i)));
        return a;
    }

    /** Every category, each parent followed by its children, by their order ("desc" reverses it). */
    static JSONArray categories(int from, int count, boolean desc) throws Exception {
        List<Cat> tree = new ArrayList<>();
        addChildren(tree, 0, desc);
        JSONArray a = new JSONArray();
        for (int i = from; i < tree.size() && i < from + count; i++) {
            Cat c = tree.get(i);
            a.put(o("id", c.id, "old_id", c.oldId, "order", c.order, "name", c.name, "imgUrl", c.img, "parentId", c.parent));
        }
        return a;
    }

    static void addChildren(List<Cat> tree, int parent, boolean desc) {
        List<Cat> children = new ArrayList<>();
        for (Cat c : cats) if (c.parent == parent) children.add(c);
        children.sort(Comparator.comparingInt((Cat c) -> c.order).thenComparingInt(c -> c.id));
        if (desc) java.util.Collections.reverse(children);
        for (Cat c : children) {
            tree.add(c);
            addChildren(tree, c.id, desc);
        }
    }

    /** The category's products and its sub-categories', a search over names, or a tag's products: 15 a page. */
    static Object itemsList(Map<String, String> p, boolean byTag) throws Exception {
        List<Prod> found = new ArrayList<>();
        int cid = num(p, "cid"), stag = num(p, "stag");
        String search = p.getOrDefault("search", "").trim().toLowerCase();
        Set<Integer> keys = new HashSet<>();
        for (Cat c : cats) if (c.key() == cid) collectKeys(c, keys);
        for (Prod pr : products) {
            boolean tagged = false;
            for (int t : pr.tagIds) tagged |= t == stag;
            if (byTag ? tagged : cid != 0 ? keys.contains(pr.cid) : search.length() > 0 && pr.name.toLowerCase().contains(search))
                found.add(pr);
        }
        int sort = byTag ? 0 : Math.max(0, Math.min(SORTS.length - 1, num(p, "sort")));
        found = sorted(found, SORTS[sort], num(p, "sortdir") == 1);
        int page = Math.max(0, num(p, "offset"));
        if (page * PAGE >= found.size()) return new Refusal("No Items");
        return o("products", items(found, page * PAGE, PAGE), "count", found.size());
    }

    static void collectKeys(Cat c, Set<Integer> keys) {
        keys.add(c.key());
        for (Cat child : cats) if (child.parent == c.id) collectKeys(child, keys);
    }

    /** Sorted copy: "date" added (age in days), final "price", "name" or number "sold"; ascending or descending. */
    static List<Prod> sorted(List<Prod> list, String by, boolean ascending) {
        Comparator<Prod> c;
        switch (by) {
            case "price": c = Comparator.comparingInt(p -> p.unitPrice() - p.discount()); break;
            case "name": c = Comparator.comparing(p -> p.name); break;
            case "sold": c = Comparator.comparingInt(p -> p.sold); break;
            default: c = Comparator.comparingInt(p -> -p.age);
        }
        List<Prod> copy = new ArrayList<>(list);
        copy.sort((ascending ? c : c.reversed()).thenComparingInt(p -> p.id));
        return copy;
    }

    static JSONArray items(List<Prod> list, int from, int count) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = from; i < list.size() && i < from + count; i++) {
            Prod p = list.get(i);
            int d = p.discount();
            a.put(o("id", p.id, "name", p.name, "img", p.img, "price", p.unitPrice(), "off", p.unitPrice() - d, "show_off", d > 0 ? 1 : 0,
                    "featured", "" + p.featured, "orderable", "" + p.orderable, "post_free", "" + p.shipFree, "mojoodi", "" + p.mojoodi,
                    "mojoodi_val", "" + p.mval, "infinite", "" + p.inf, "price_type", p.ptype, "shipping_free", p.shipFree));
        }
        return a;
    }

    static String opts(List<Opt> list) throws Exception {
        if (list.isEmpty()) return "";
        JSONArray a = new JSONArray();
        for (Opt x : list) a.put(o("id", x.id, "cn", x.cn, "type", x.type, "value", x.value, "value2", x.value2));
        return a.toString();
    }

    static Object singleItem(int pid) throws Exception {
        Prod p = product(pid);
        if (p == null) return new Refusal("NoProduct");
        JSONArray comments = new JSONArray();
        for (Comment c : p.comments)
            if (c.approved) comments.put(o("cm", c.text, "created_at", c.date, "fname", c.fname, "lname", c.lname, "replied_at", c.repliedAt, "reply", c.reply));
        int d = p.discount();
        long left = d > 0 && p.discUntil > 0 ? (p.discUntil - System.currentTimeMillis()) / 1000 : 0;
        boolean dl = p.type.equals("forDownload");
        return o("product_id", p.id, "orderable", p.orderable, "name", p.name, "details", p.details, "details2", p.details2,
                "price", p.unitPrice(), "price_type", p.ptype, "no_tax", p.noTax, "featured", p.featured, "type", p.type,
                "forCod", p.forCod, "codprice", p.codprice, "download_type", dl ? "link" : "", "download_value", dl ? "p" + p.id + ".pdf" : "",
                "download_des", dl ? "پس از پرداخت، پیوند دانلود ایمیل می شود" : "", "hasOff", d > 0 ? 1 : 0, "off", p.unitPrice() - d,
                "mojoodi", p.mojoodi, "mojoodi_val", p.mval, "infinite", "" + p.inf, "weight", p.weight, "post_free", p.shipFree,
                "peyk_price", 0, "comment_open", p.commentOpen, "comment_count", comments.length(), "count_rates", p.countRates,
                "sum_rates", p.sumRates, "rate", p.countRates == 0 ? 0 : Math.round((float) p.sumRates / p.countRates),
                "sell", p.sold, "sold", p.sold, "image", p.img, "img2", p.img2, "img3", "", "img4", "",
                "comments", comments.toString(), "detail_color", opts(p.colors), "detail_custom", opts(p.customs),
                "item_properties", opts(p.props), "cid", "" + p.cid, "shipping_free", p.shipFree, "show_off", d > 0 ? 1 : 0,
                "discounts", d, "expire_discounts", left);
    }

    /** rate is the app's stars times two (1 to 10). */
    static Object addRate(int pid, String rate) {
        Prod p = product(pid);
        int r = (int) Math.round(Double.parseDouble("0" + rate.trim()));
        if (p == null || r < 1 || r > 10) return new Refusal("BadRate");
        p.sumRates += r;
        p.countRates++;
        return Math.round((float) p.sumRates / p.countRates);
    }

    static Object sendComment(Map<String, String> p) {
        Prod pr = product(num(p, "pid"));
        String name = p.getOrDefault("name", "").trim(), text = p.getOrDefault("message", "").trim();
        if (pr == null || pr.commentOpen == 0 || name.isEmpty() || text.isEmpty()) return new Refusal("BadComment");
        Comment c = new Comment();
        c.pid = pr.id; c.fname = name; c.lname = ""; c.text = text; c.date = jalali(LocalDate.now());
        pendingComments.add(c);
        pr.comments.add(c);
        return "pending";
    }

    //*************************************** cart ***************************************

    /** A cart's prices as the server works them out: item and cart discounts, coupon, tax and shipping. */
    static class Cart {
        int total, itemDiscounts, cartDiscount, tax, taxable, shippingDiscount;
        boolean post, couponApplied;
        final Map<String, String> shipping = new LinkedHashMap<>();
        final JSONObject rows = new JSONObject();
        final List<Line> lines = new ArrayList<>();

        int finalPrice() {
            return total - itemDiscounts - cartDiscount + tax;
        }
    }

    /** items: {"pid":{"product_id":"pid","meghdar":n,...},...} as the app sends them; the shop's own prices count. */
    static Cart cart(JSONObject items, String couponCode, int province, int city) throws Exception {
        Cart c = new Cart();
        int weight = 0;
        Set<Integer> lineCats = new HashSet<>();
        for (java.util.Iterator<String> it = items.keys(); it.hasNext(); ) {
            String key = it.next();
            Prod p = product(Integer.parseInt(key.trim()));
            JSONObject row = items.getJSONObject(key);
            if (p == null || !p.available()) {
                c.rows.put(key, o("discounts", "0", "infinite", "0", "mojoodi", p == null ? "1" : "" + p.mojoodi, "mojoodi_val", "0",
                        "codprice", "0", "price", p == null ? 0 : p.unitPrice()));
                continue;
            }
            int qty = Math.max(1, row.optInt("meghdar", 1));
            if (p.inf == 0) qty = Math.min(qty, p.mval);
            int price = p.unitPrice(), d = p.discount();
            c.total += price * qty;
            c.itemDiscounts += d * qty;
            if (p.noTax == 0) c.taxable += (price - d) * qty;
            if (p.type.equals("forPost")) {
                c.post = true;
                if (p.shipFree == 0) weight += p.weight * qty;
            }
            Cat cat = p.cat();
            if (cat != null) lineCats.add(cat.id);
            c.rows.put(key, o("discounts", "" + d, "infinite", "" + p.inf, "mojoodi", "" + p.mojoodi, "mojoodi_val", "" + p.mval,
                    "codprice", "" + p.codprice, "price", price));
            Line l = new Line();
            l.p = p; l.qty = qty; l.price = price; l.off = d > 0 ? price - d : 0;
            c.lines.add(l);
        }
        int net = c.total - c.itemDiscounts;
        if (net >= CART_RULE_MIN) c.cartDiscount += net * CART_RULE_PERCENT / 100;
        for (Coupon k : coupons) {
            if (!k.code.equalsIgnoreCase(couponCode.trim()) || couponCode.trim().isEmpty()) continue;
            if (k.until != 0 && k.until < System.currentTimeMillis() || net < k.min || k.cat != 0 && !lineCats.contains(k.cat)) continue;
            int off = k.percent > 0 ? net * k.percent / 100 : k.amount;
            if (k.max > 0) off = Math.min(off, k.max);
            c.cartDiscount += Math.min(off, net - c.cartDiscount);
            c.couponApplied = true;
        }
        if (net > 0 && c.taxable > 0)
            c.tax = (int) ((c.taxable - (long) c.cartDiscount * c.taxable / net) * TAX / 100);
        shipping(c, weight, province, city, net);
        return c;
    }

    static void shipping(Cart c, int weight, int province, int city, int net) {
        int steps = Math.max(0, (weight - 1) / 500);
        boolean away = province != ORIGIN_PROVINCE;
        int exp = (65000 + 15000 * steps) * (away ? 6 : 5) / 5, ems = (45000 + 10000 * steps) * (away ? 6 : 5) / 5;
        boolean courier = province == 8 && city == 1, codCourier = courier || province == 4 && city == 3;
        String[][] costs = {{"exp", "" + exp}, {"ems", "" + ems}, {"tpx", BUYER_PAYS},
                {"vtn", weight >= 5000 ? "" + (150000 + 20 * weight) : UNAVAILABLE},
                {"pyk", courier ? "40000" : UNAVAILABLE}, {"pcod", codCourier ? "30000" : "" + (55000 + 10000 * steps)}};
        boolean free = net >= FREE_SHIPPING_MIN;
        for (String[] cost : costs) {
            String v = !c.post ? "0" : free && cost[1].matches("\\d+") ? "0" : cost[1];
            c.shipping.put(cost[0], v);
        }
        if (c.post && free) c.shippingDiscount = exp;
    }

    static JSONObject cartJSON(Cart c) throws Exception {
        JSONObject o = o("totalPrice", c.total, "dicountOnItems", c.itemDiscounts, "dicountOnCart", c.cartDiscount,
                "taxValue", c.tax, "shipping_discounts", c.shippingDiscount, "postPrice", 0, "finalPrice", c.finalPrice(),
                "rows_cart", c.rows);
        for (Map.Entry<String, String> e : c.shipping.entrySet()) o.put("shipping_" + e.getKey() + "_cost", e.getValue());
        return o;
    }

    //*************************************** users ***************************************

    static JSONObject userJSON(User u) throws Exception {
        return o("id", "" + u.id, "fname", u.fname, "lname", u.lname, "mobile", u.mobile, "tel", u.tel, "city_id", "" + u.city,
                "province_id", "" + u.province, "address", u.address, "code_posti", u.zip, "email", u.email, "cart", "[]");
    }

    static User byEmail(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    static Object login(String email, String pass) throws Exception {
        User u = byEmail(email);
        if (u == null) return new Refusal("کاربری با این ایمیل ثبت نشده است");
        if (!u.pass.equals(pass)) return new Refusal("رمز عبور اشتباه است");
        return userJSON(u);
    }

    static Object register(Map<String, String> p) throws Exception {
        String email = p.getOrDefault("email", "").trim(), pass = p.getOrDefault("pass", "");
        if (p.getOrDefault("fname", "").trim().isEmpty() || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || pass.length() < 6)
            return new Refusal("اطلاعات وارد شده کامل نیست");
        if (byEmail(email) != null) return new Refusal("این ایمیل قبلا ثبت شده است");
        int id = 1;
        for (User u : users) id = Math.max(id, u.id + 1);
        User u = user(id, email, pass, p.get("fname").trim(), p.getOrDefault("lname", "").trim(), 0, 0);
        u.mobile = u.address = u.zip = "";
        return userJSON(u);
    }

    static Object resetPass(String email) {
        if (byEmail(email) == null) return new Refusal("کاربری با این ایمیل ثبت نشده است");
        passwordResets.add(email.trim());
        return "پیوند تغییر رمز عبور به ایمیل شما فرستاده شد";
    }

    static Object editUser(Map<String, String> p) throws Exception {
        User u = user(num(p, "uid"));
        if (u == null) return new Refusal("NoUser");
        u.fname = p.getOrDefault("fname", u.fname);
        u.lname = p.getOrDefault("lname", u.lname);
        u.mobile = p.getOrDefault("mobile", u.mobile);
        u.address = p.getOrDefault("address", u.address);
        u.zip = p.getOrDefault("code_posti", u.zip);
        u.province = num(p, "province");
        u.city = num(p, "city");
        return userJSON(u);
    }

    //*************************************** orders ***************************************

    static final String[][] BANKS = {{"melli", "بانک ملی"}, {"mellat", "بانک ملت"}, {"parsian", "بانک پارسیان"},
            {"zarinpal", "زرین پال"}, {"payline", "پی لاین"}, {"cart_be_cart", "کارت به کارت"}, {"free", "رایگان"}};

    /** Stores an order priced by the shop (items as {pid, quantity}); states as a new order's. */
    static Order placeOrder(User u, int[][] items, String coupon, String shippingType, String bank, int daysAgo) throws Exception {
        JSONObject in = new JSONObject();
        for (int[] it : items) in.put("" + it[0], o("meghdar", it[1]));
        Order o = new Order();
        o.uid = u.id; o.fname = u.fname; o.lname = u.lname; o.email = u.email; o.mobile = u.mobile; o.address = u.address;
        o.zip = u.zip; o.province = u.province; o.city = u.city;
        return store(o, in, coupon, shippingType, bank, daysAgo);
    }

    static Order store(Order o, JSONObject items, String coupon, String shippingType, String bank, int daysAgo) throws Exception {
        Cart c = cart(items, coupon, o.province, o.city);
        String cost = c.shipping.getOrDefault(shippingType, "0");
        if (c.lines.isEmpty() || cost.equals(UNAVAILABLE)) return null;
        long number = 1001;
        for (Order x : orders) number = Math.max(number, x.number + 1);
        o.number = number;
        o.coupon = c.couponApplied ? coupon : "";
        o.shippingType = shippingType;
        o.shippingPrice = cost.matches("\\d+") ? Integer.parseInt(cost) : 0;
        o.cartPrice = c.finalPrice();
        o.cartPriceNoTax = c.finalPrice() - c.tax;
        LocalDateTime when = LocalDateTime.now().minusDays(daysAgo);
        o.created = jalali(when.toLocalDate());
        o.enCreated = when.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        o.bank = "null";
        for (String[] b : BANKS) if (b[0].equals(bank)) o.bank = b[1];
        if (bank.equals("pcod")) {
            o.isCod = 1;
            o.status = "moalagh";
        } else if (bank.equals("free") || o.cartPrice + o.shippingPrice == 0) {
            o.payed = 1;
            o.datePay = o.created;
        } else if (bank.equals("cart_be_cart")) {
            o.datePay = o.created; // reported by the customer, waiting for the shop to check it
        }
        o.lines.addAll(c.lines);
        orders.add(o);
        return o;
    }

    static Order order(long number) {
        for (Order o : orders) if (o.number == number) return o;
        return null;
    }

    static Object orderList(int uid) throws Exception {
        JSONArray a = new JSONArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.uid != uid || uid == 0) continue;
            a.put(o("order_number", o.number, "created_at", o.created, "en_created_at", o.enCreated,
                    "final_price", "" + (o.cartPrice + o.shippingPrice), "shiping_status", o.status, "payed", o.payed,
                    "bank_name", o.bank, "payment_id", o.paymentId, "date_pay", o.datePay, "shipping_type", o.shippingType,
                    "shipping_price", "" + o.shippingPrice, "is_cod", "" + o.isCod));
        }
        return a;
    }

    static Object orderDetails(int uid, long oid) throws Exception {
        Order o = order(oid);
        if (o == null || o.uid != uid) return new Refusal("NoOrder");
        JSONArray a = new JSONArray();
        for (Line l : o.lines)
            a.put(o("name", l.p.name, "type", l.p.type, "date_pay", o.datePay, "shipping_type", o.shippingType,
                    "shipping_price", "" + o.shippingPrice, "is_old", "0", "order_id", "" + o.number, "status", "1",
                    "quantity", "" + l.qty, "price", "" + l.price, "off", "" + l.off, "detail_color", l.color,
                    "detail_custom", l.custom, "created_at", o.created, "payment_id", o.paymentId, "payed", "" + o.payed,
                    "shiping_status", o.status, "is_cod", "" + o.isCod, "cod_bill_no", o.codBill, "cart_price", "" + o.cartPrice,
                    "cart_price_no_tax", "" + o.cartPriceNoTax, "cod_tax", "0", "fname", o.fname, "lname", o.lname,
                    "post_type", o.shippingType, "seller_detail", o.note, "bank_name", o.bank, "image", l.p.img));
        return a;
    }

    /** The cart of an order not paid yet (its random string), as cart rows to put back; [] otherwise. */
    static Object cartAfterOrder(String rand) throws Exception {
        JSONArray a = new JSONArray();
        for (Order o : orders) {
            if (rand.isEmpty() || !o.rand.equals(rand) || o.payed == 1 || o.isCod == 1 || !o.datePay.equals("0")) continue;
            for (Line l : o.lines) {
                Prod p = l.p;
                String colorCode = "";
                for (Opt c : p.colors) if (("" + c.id).equals(l.colorId)) colorCode = c.value2;
                a.put(o("pid", p.id, "cid", p.cid, "name", p.name, "type", p.type, "price", p.unitPrice(), "price_type", p.ptype,
                        "off", p.discount(), "forcod", p.forCod, "codprice", p.codprice, "mojoodi", p.inf == 1 ? 30 : p.mval,
                        "weight", p.weight, "shipping_free", p.shipFree, "mojoodi_type", p.mojoodi, "infinite", p.inf,
                        "img", p.img, "number", l.qty, "color", l.color, "custom", l.custom.isEmpty() ? "" : l.custom.split(": ")[0],
                        "value", l.custom.isEmpty() ? "" : l.custom.substring(l.custom.indexOf(": ") + 2),
                        "colorid", l.colorId, "colorcode", colorCode, "detailsid", l.detailsId));
            }
        }
        return a;
    }

    /** The order page the invoice opens: stores the order, priced by the shop, and says what comes next. */
    static synchronized String orderPage(Map<String, String> p) throws Exception {
        if (!SID.equals(p.get("sid"))) return page("خطا", "فروشگاه یافت نشد.");
        JSONObject in = new JSONObject(p.getOrDefault("input", "{}"));
        JSONObject head = in.optJSONObject("0");
        JSONObject items = new JSONObject();
        for (java.util.Iterator<String> it = in.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("0")) items.put(k, in.getJSONObject(k));
        }
        Order o = new Order();
        o.uid = num(p, "uid");
        o.fname = p.getOrDefault("fname", ""); o.lname = p.getOrDefault("lname", ""); o.email = p.getOrDefault("email", "");
        o.mobile = p.getOrDefault("mobile", ""); o.address = p.getOrDefault("address", ""); o.zip = p.getOrDefault("code_posti", "");
        o.province = num(p, "selectprovince"); o.city = num(p, "selectcity"); o.note = p.getOrDefault("customerdtl", "");
        o.rand = p.getOrDefault("rand", "");
        String bank = p.getOrDefault("bank", "");
        if (bank.equals("cart_be_cart")) o.note = (o.note + " (کارت به کارت: " + p.getOrDefault("ctctrack", "") + ")").trim();
        String coupon = head == null ? "" : head.optString("discount_code", "");
        String shippingType = p.getOrDefault("typeshipping", head == null ? "" : head.optString("shipping_type", ""));
        if (store(o, items, coupon, shippingType, bank, 0) == null)
            return page("خطا", "سفارش ثبت نشد: کالاها موجود نیستند یا این روش ارسال ممکن نیست.");
        for (Line l : o.lines) {
            JSONObject d = items.getJSONObject("" + l.p.id).optJSONObject("details");
            if (d == null) continue;
            l.color = d.optJSONObject("color") == null ? "" : d.getJSONObject("color").optString("value", "");
            l.colorId = d.optJSONObject("color") == null ? "" : d.getJSONObject("color").optString("id", "");
            JSONObject cu = d.optJSONObject("custom");
            if (cu != null) l.detailsId = cu.optString("id", "0");
            if (cu != null && cu.optString("value", "").length() > 0) l.custom = cu.optString("name", "") + ": " + cu.optString("value");
        }
        int payable = o.cartPrice + o.shippingPrice;
        String next = o.payed == 1 ? "سفارش شما ثبت و پرداخت شد." : o.isCod == 1 ? "هزینه هنگام تحویل پرداخت می شود."
                : !o.datePay.equals("0") ? "پرداخت کارت به کارت شما پس از بررسی تایید می شود."
                : "<a href=\"http://shop.example/?mobilePay&order=" + o.number + "&sid=" + SID + "\">پرداخت با " + o.bank + "</a>";
        return page("سفارش " + o.number, "شماره سفارش: " + o.number + "<br>مبلغ قابل پرداخت: " + payable + " ریال<br>" + next);
    }

    /** The bank's return to the shop: the order is paid. */
    static synchronized String payPage(Map<String, String> p) {
        Order o = order(num(p, "order"));
        if (o == null || !SID.equals(p.get("sid"))) return page("خطا", "سفارش یافت نشد.");
        if (o.payed == 0 && o.isCod == 0) {
            o.payed = 1;
            o.datePay = jalali(LocalDate.now());
            o.paymentId = "" + (700000 + o.number);
        }
        return page("پرداخت", "پرداخت سفارش " + o.number + " انجام شد. کد پیگیری: " + o.paymentId);
    }

    /** The cash-on-delivery form for a city without the shop's courier: the cart priced by the shop. */
    static synchronized String codPage(Map<String, String> p) throws Exception {
        if (!SID.equals(p.get("sid"))) return page("خطا", "فروشگاه یافت نشد.");
        JSONObject in = new JSONObject(p.getOrDefault("input", "{}"));
        JSONObject items = new JSONObject();
        for (java.util.Iterator<String> it = in.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("0")) items.put(k, in.getJSONObject(k));
        }
        Cart c = cart(items, "", 0, 0);
        StringBuilder sb = new StringBuilder();
        for (Line l : c.lines) sb.append(l.p.name).append(" × ").append(l.qty).append("<br>");
        return page("پرداخت در محل", sb + "جمع: " + c.finalPrice() + " ریال<br>هزینه ارسال: " + c.shipping.get("pcod")
                + "<br>نشانی خود را برای ارسال وارد کنید.");
    }

    static String page(String title, String body) {
        return "<html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + body + "</p></body></html>";
    }

    //*************************************** helpers ***************************************

    /** A Gregorian date as the shop shows it, in the Persian calendar ("1403/05/12"). */
    static String jalali(LocalDate d) {
        int gy = d.getYear(), gm = d.getMonthValue(), gd = d.getDayOfMonth();
        int[] gdm = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + gdm[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format("%d/%02d/%02d", jy, jm, jd);
    }

    /** A small one-colour PNG, its colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int size = 160, rgb = name.hashCode() * 0x9E3779B1 >>> 8 | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
