/*
 * Stand-in for the app's backend: a small working server for every endpoint in
 * cn.brimetor.find.common.constant.Urls, built on the JDK's sockets and Gson only (a small HTTP/1.1 reader, so that the
 * Set-Cookie header goes out spelt as the app reads it). State lives in
 * memory; the catalogue is read from catalogue.json beside this file.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The backend stand-in. {@code new FindServer().start(port)} serves until {@link #stop()}.
 * <p>
 * Order status codes: 0 待支付, 1 待发货 (paid), 2 待收货 (shipped), 3 已收货 (待评价), 4 已取消 (cancelled
 * before payment), 5 已退款 (cancelled after payment, before shipping), 6 已关闭 (unpaid for 24 hours).
 * <p>
 * Besides the HTTP endpoints, the back-office side of the shop is offered as methods: the SMS box
 * ({@link #smsCode}), the payment provider's notice ({@link #notifyPaid}), the warehouse's dispatch
 * ({@link #ship}) and the received custom orders ({@link #customOrders}).
 */
public class FindServer {

    private static final int PAGE_SIZE = 10;
    private static final long CODE_TTL = 10 * 60 * 1000L;
    private static final long UNPAID_TTL = 24 * 60 * 60 * 1000L;
    private static final int PIC_SIZE = 160;
    /**
     * WX_APP_ID and WX_PARTNER_ID are fixed values, and wxKey is drawn at random for each server.
     * WeChat Pay checks the app id, the merchant id and the sign against what it holds for a
     * merchant, so the parameters wxPay hands out would not be accepted by WeChat Pay itself.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_PARTNER_ID = "1230000109";
    private static final String ALI_PARTNER = "2088000000000000";
    private static final String ALI_SELLER = "pay@find.example";

    // 错误码
    static final int E_LOGIN = -1;
    static final int E_PARAM = 1001;
    static final int E_PHONE = 1002;
    static final int E_CODE = 1003;
    static final int E_REGISTERED = 1004;
    static final int E_NO_USER = 1005;
    static final int E_PASSWORD = 1006;
    static final int E_NOT_FOUND = 2001;
    static final int E_STATUS = 2002;
    static final int E_SKU = 2003;
    static final int E_AMOUNT = 2004;
    static final int E_IMAGE = 3001;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Catalogue catalogue;
    private final Map<String, Cloth> cloths = new LinkedHashMap<String, Cloth>();
    private final Map<String, Sku> skus = new HashMap<String, Sku>();
    private final Map<String, Category> categories = new LinkedHashMap<String, Category>();

    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Map<String, Upload> uploads = new HashMap<String, Upload>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private final Map<String, Map<String, Integer>> hotKeys = new HashMap<String, Map<String, Integer>>();
    private final List<Map<String, String>> customs = new ArrayList<Map<String, String>>();
    /**
     * A new RSA pair is made in every constructor call, so an Alipay order string signed in aliPay
     * can be checked only against this object's own key. Alipay checks the sign with the key it
     * holds for the partner, so it would refuse these strings, unlike strings signed with a
     * merchant's real key.
     */
    private final KeyPair aliKeys;
    private final String wxKey;
    private long userSeq = 10000, orderSeq = 0, lineSeq = 0;

    private ServerSocket listener;
    private ExecutorService workers;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort();
        new FindServer().start(port);
        System.out.println("FindServer listening on port " + port);
    }

    /** find.server.port, else the port of find.server (the root the app calls), else 18080. */
    public static int defaultPort() {
        String p = System.getProperty("find.server.port");
        if (p != null && p.length() > 0) {
            return Integer.parseInt(p);
        }
        String root = System.getProperty("find.server");
        if (root != null && root.length() > 0) {
            int port = URI.create(root).getPort();
            if (port > 0) {
                return port;
            }
        }
        return 18080;
    }

    public FindServer() {
        catalogue = loadCatalogue();
        for (Category parent : catalogue.categories) {
            parent.pid = "0";
            categories.put(parent.cid, parent);
            for (Category child : parent.item) {
                child.pid = parent.cid;
                categories.put(child.cid, child);
            }
        }
        for (Cloth c : catalogue.cloths) {
            if (c.sku == null) {
                c.sku = new ArrayList<Sku>();
            }
            cloths.put(c.spuid, c);
            for (Sku s : c.sku) {
                s.cloth = c;
                skus.put(s.skuid, s);
            }
        }
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024, random);
            aliKeys = g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        wxKey = hex(12);
    }

    public void start(int port) throws IOException {
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        listener = socket;
        workers = Executors.newCachedThreadPool();
        workers.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    final Socket client = socket.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    public void stop() {
        if (listener != null) {
            try {
                listener.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            workers.shutdownNow();
            listener = null;
        }
    }

    // ---------------------------------------------------------------- back office

    /** The last verification code the stand-in SMS sent to this phone, or null. */
    public synchronized String smsCode(String phone) {
        Code reg = codes.get("reg:" + phone), reset = codes.get("resetPwd:" + phone);
        Code last = reg == null ? reset : reset == null ? reg : reg.time >= reset.time ? reg : reset;
        return last == null ? null : last.code;
    }

    /** The payment provider reports the prepared payment of an unpaid order as made. */
    public synchronized boolean notifyPaid(String ordersn) {
        // Orders are marked paid only by this method call. Alipay and WeChat Pay post a signed
        // notice to the merchant's server, but no such endpoint exists here and nothing is checked
        // except the order's state. A test must therefore call this after aliPay or wxPay has set
        // payname.
        Order o = orders.get(ordersn);
        if (o == null || o.payname == null || !"0".equals(refresh(o).status)) {
            return false;
        }
        o.status = "1";
        o.paytime = System.currentTimeMillis();
        o.paynote = o.payname + " " + yuan(o.payAmount()) + "元";
        return true;
    }

    /** The warehouse dispatches a paid order with the courier (a code of catalogue.json) and its number. */
    public synchronized boolean ship(String ordersn, String courierCode, String trackingNo) {
        Order o = orders.get(ordersn);
        Courier courier = null;
        for (Courier c : catalogue.couriers) {
            if (c.code.equals(courierCode)) {
                courier = c;
            }
        }
        if (o == null || courier == null || trackingNo == null || trackingNo.isEmpty() || !"1".equals(o.status)) {
            return false;
        }
        o.status = "2";
        o.tsname = courier.name;
        o.tscode = courier.code;
        o.tsordersn = trackingNo;
        o.shippingtime = System.currentTimeMillis();
        return true;
    }

    /** The custom orders received, each with the fields it was sent with. */
    public synchronized List<Map<String, String>> customOrders() {
        return new ArrayList<Map<String, String>>(customs);
    }

    // ---------------------------------------------------------------- http

    private void serve(Socket client) {
        try (Socket c = client) {
            handle(new Exchange(c));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void handle(Exchange ex) throws IOException {
        try {
            String path = ex.uri.getPath().replaceFirst("^/+", "");
            Req r = new Req(ex);
            if (path.startsWith("img/")) {
                byte[] png;
                synchronized (this) {
                    png = picture(path.substring(4));
                }
                if (png == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "no such picture".getBytes(StandardCharsets.UTF_8), null);
                } else {
                    String type = png.length > 3 && (png[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
                    send(ex, 200, type, png, null);
                }
                return;
            }
            if (path.equals("logistics") || path.equals("event")) {
                String html;
                synchronized (this) {
                    html = path.equals("event") ? eventPage(r) : logisticsPage(r);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? page("快递查询", "<p>未查询到该运单信息</p>") : html).getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            Reply reply;
            synchronized (this) {
                reply = route(path, r);
            }
            if (reply == null) {
                send(ex, 404, "application/json; charset=utf-8",
                        gson.toJson(err(E_NOT_FOUND, "接口不存在")).getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8), reply.cookie);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    private static void send(Exchange ex, int code, String type, byte[] body, String cookie) throws IOException {
        // Every status other than 200 goes out with the reason phrase Error. Every reply also
        // closes the connection after one request, whereas HTTP/1.1 keeps connections open by
        // default, so a client must open a new connection for each call.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(code).append(code == 200 ? " OK" : " Error")
                .append("\r\nContent-Type: ").append(type).append("\r\nContent-Length: ").append(body.length)
                .append("\r\nConnection: close\r\n");
        if (cookie != null) {
            head.append("Set-Cookie: ").append(cookie).append("\r\n");
        }
        ex.out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
        ex.out.write(body);
        ex.out.flush();
    }

    /** One HTTP/1.1 request read off a socket: its request line, headers and Content-Length body. */
    private static class Exchange {
        final URI uri;
        final Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
        final byte[] body;
        final int localPort;
        final OutputStream out;

        /**
         * Only a body framed by Content-Length is read. A request sent with Transfer-Encoding:
         * chunked, which HTTP/1.1 allows, arrives here with an empty body. A request line without
         * a target throws instead of drawing a 400 reply.
         */
        Exchange(Socket socket) throws IOException {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            localPort = socket.getLocalPort();
            uri = URI.create(line(in).split(" ")[1]);
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                headers.computeIfAbsent(h.substring(0, colon).trim(), k -> new ArrayList<String>()).add(h.substring(colon + 1).trim());
            }
            String length = getFirst("Content-Length");
            body = new byte[length == null ? 0 : Integer.parseInt(length)];
            new DataInputStream(in).readFully(body);
        }

        String getFirst(String name) {
            List<String> values = headers.get(name);
            return values == null ? null : values.get(0);
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
                if (c != '\r') {
                    b.write(c);
                }
            }
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private Reply route(String path, Req r) {
        switch (path) {
            case "user/login": return login(r);
            case "user/logout": return member(r, this::logout);
            case "user/reg": return register(r, "reg");
            case "user/resetPwd": return register(r, "resetPwd");
            case "user/getUserBaseInfo": return member(r, this::userInfo);
            case "goods/search": return search(r);
            case "goods/sku": return sku(r);
            case "goods/hotSearch": return hotSearch(r);
            case "index/events": return indexEvents(r);
            case "upload/img": return r.file == null && r.get("userimg") != null ? member(r, this::userImg) : upload(r);
            case "order/produceOrder": return member(r, this::produceOrder);
            case "order/orderDetailList": return member(r, this::orderList);
            case "order/orderDetail": return member(r, this::orderDetail);
            case "order/getOrderStatus": return member(r, this::orderStatus);
            case "order/getOrderStatusCount": return member(r, this::orderStatusCount);
            case "order/cancelOrder": return member(r, this::cancelOrder);
            case "order/confirmOrder": return member(r, this::confirmOrder);
            case "order/getDisableAddress": return member(r, this::defaultAddress);
            case "order/saveInvoice": return member(r, this::saveInvoice);
            case "pay/payOrder": return member(r, this::wxPay);
            case "pay/alipayOrder": return member(r, this::aliPay);
            case "custom/addCustomOrder": return member(r, this::addCustomOrder);
            case "custom/upload": return member(r, this::upload);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- accounts

    private Reply register(Req r, String purpose) {
        String sms = r.get("sms");
        if (sms != null) {
            if (!sms.matches("^1\\d{10}$")) {
                return err(E_PHONE, "手机号格式不正确");
            }
            if ("reg".equals(purpose) && users.containsKey(sms)) {
                return err(E_REGISTERED, "该手机号已注册");
            }
            if ("resetPwd".equals(purpose) && !users.containsKey(sms)) {
                return err(E_NO_USER, "该手机号未注册");
            }
            Code c = new Code();
            c.code = String.format("%06d", random.nextInt(1000000));
            c.time = System.currentTimeMillis();
            codes.put(purpose + ":" + sms, c);
            System.out.println("[SMS] " + sms + " 验证码 " + c.code + "（" + ("reg".equals(purpose) ? "注册" : "重置密码") + "，10分钟内有效）");
            return ok(null);
        }
        String u = r.get("u"), p = r.get("p"), c = r.get("c");
        if (isEmpty(u) || isEmpty(p) || isEmpty(c)) {
            return err(E_PARAM, "手机号、密码和验证码不能为空");
        }
        Code sent = codes.get(purpose + ":" + u);
        if (sent == null || !sent.code.equals(c) || System.currentTimeMillis() - sent.time > CODE_TTL) {
            return err(E_CODE, "验证码错误或已过期");
        }
        User user = users.get(u);
        if ("reg".equals(purpose)) {
            if (user != null) {
                return err(E_REGISTERED, "该手机号已注册");
            }
            user = new User();
            user.uid = String.valueOf(++userSeq);
            user.phone = u;
            user.created = System.currentTimeMillis();
            user.invitecode = r.get("invitecode");
            users.put(u, user);
        } else if (user == null) {
            return err(E_NO_USER, "该手机号未注册");
        } else {
            // 重置密码后旧的登录失效
            sessions.values().removeIf(phone -> phone.equals(u));
        }
        codes.remove(purpose + ":" + u);
        user.salt = hex(8);
        user.pwd = sha256(user.salt + p);
        user.modified = System.currentTimeMillis();
        return ok(null);
    }

    private Reply login(Req r) {
        String u = r.get("u"), p = r.get("p");
        if (isEmpty(u) || isEmpty(p)) {
            return err(E_PARAM, "请输入手机号和密码");
        }
        User user = users.get(u);
        if (user == null) {
            return err(E_NO_USER, "该手机号未注册");
        }
        if (!user.pwd.equals(sha256(user.salt + p))) {
            return err(E_PASSWORD, "密码错误");
        }
        String sid = hex(16);
        sessions.put(sid, u);
        user.lastlogin = System.currentTimeMillis();
        Reply reply = ok(null);
        reply.cookie = "sid=" + sid + "; Path=/";
        return reply;
    }

    private Reply logout(Req r) {
        sessions.remove(r.sid);
        return ok(null);
    }

    private Reply userInfo(Req r) {
        User u = r.user;
        Upload avatar = u.avatar == null ? null : uploads.get(u.avatar);
        return ok(m("email", "", "created", time(u.created), "modified", time(u.modified),
                "lastlogin", time(u.lastlogin), "nickname", u.phone.substring(0, 3) + "****" + u.phone.substring(7),
                "avatar", avatar == null ? "" : r.root + "img/" + u.avatar + "." + avatar.ext, "state", "1"));
    }

    /** A form post of userimg (the imgname of an earlier upload) makes that picture the user's avatar. */
    private Reply userImg(Req r) {
        String name = r.get("userimg");
        if (isEmpty(name) || !uploads.containsKey(name)) {
            return err(E_IMAGE, "图片不存在");
        }
        r.user.avatar = name;
        r.user.modified = System.currentTimeMillis();
        return ok(null);
    }

    // ---------------------------------------------------------------- pictures

    private Reply upload(Req r) {
        if (r.file == null || r.file.length == 0) {
            return err(E_PARAM, "请选择图片");
        }
        BufferedImage img;
        String format;
        try {
            img = ImageIO.read(new ByteArrayInputStream(r.file));
            format = (r.file[0] & 0xff) == 0xff ? "jpg" : (r.file[0] & 0xff) == 0x89 ? "png" : null;
        } catch (IOException e) {
            img = null;
            format = null;
        }
        if (img == null || format == null) {
            return err(E_IMAGE, "图片无法识别，请上传jpg或png图片");
        }
        Upload up = new Upload();
        up.data = r.file;
        up.ext = format;
        up.rgb = averageColour(img);
        String name = "up" + hex(8);
        uploads.put(name, up);
        return ok(m("imgname", name, "imgurl", r.root + "img/" + name + "." + format));
    }

    /** The stored upload, or a generated PNG in the colour of a cloth, SKU, category or the event. */
    private byte[] picture(String file) {
        int end = 0;
        while (end < file.length() && Character.isLetterOrDigit(file.charAt(end)) && file.charAt(end) < 128) {
            end++;
        }
        String name = file.substring(0, end);
        Upload up = uploads.get(name);
        if (up != null) {
            return up.data;
        }
        byte[] png = pictures.get(name);
        if (png != null) {
            return png;
        }
        int[] rgb = null;
        if (name.startsWith("spu") && cloths.containsKey(name.substring(3))) {
            rgb = rgb(cloths.get(name.substring(3)).rgb);
        } else if (name.startsWith("sku") && skus.containsKey(name.substring(3))) {
            Sku s = skus.get(name.substring(3));
            rgb = rgb(s.rgb != null ? s.rgb : s.cloth.rgb);
        } else if (name.startsWith("cat") && categories.containsKey(name.substring(3))) {
            rgb = categoryColour(name.substring(3));
        } else if (name.equals("event")) {
            rgb = rgb(catalogue.event.rgb);
        }
        if (rgb == null) {
            return null;
        }
        BufferedImage img = new BufferedImage(PIC_SIZE, PIC_SIZE, BufferedImage.TYPE_INT_RGB);
        int pixel = (rgb[0] << 16) | (rgb[1] << 8) | rgb[2];
        for (int y = 0; y < PIC_SIZE; y++) {
            for (int x = 0; x < PIC_SIZE; x++) {
                img.setRGB(x, y, pixel);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        pictures.put(name, out.toByteArray());
        return out.toByteArray();
    }

    /** Average colour of the cloths in a category (and its children). */
    private int[] categoryColour(String cid) {
        long[] sum = new long[3];
        int n = 0;
        for (Cloth c : cloths.values()) {
            if (inCategory(c, cid)) {
                int[] v = rgb(c.rgb);
                for (int i = 0; i < 3; i++) {
                    sum[i] += v[i];
                }
                n++;
            }
        }
        return n == 0 ? new int[]{200, 200, 200} : new int[]{(int) (sum[0] / n), (int) (sum[1] / n), (int) (sum[2] / n)};
    }

    private static int[] averageColour(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int step = Math.max(1, (int) Math.sqrt((double) w * h / 40000));
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                int p = img.getRGB(x, y);
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
                n++;
            }
        }
        return new int[]{(int) (r / n), (int) (g / n), (int) (b / n)};
    }

    // ---------------------------------------------------------------- catalogue

    private Reply search(Req r) {
        String keyword = r.get("keyword"), imgname = r.get("imgname"), cid = r.get("cid");
        int page = Math.max(1, r.getInt("page", 1));
        int[] colour = null;
        if (!isEmpty(imgname)) {
            Upload up = uploads.get(imgname);
            if (up == null) {
                return err(E_IMAGE, "图片不存在，请重新拍照");
            }
            colour = up.rgb;
        }
        if (!isEmpty(keyword) && page == 1) {
            Map<String, Integer> day = hotKeys.computeIfAbsent(day(System.currentTimeMillis()), k -> new LinkedHashMap<String, Integer>());
            day.merge(keyword.trim(), 1, Integer::sum);
        }
        List<Cloth> base = new ArrayList<Cloth>();
        for (Cloth c : cloths.values()) {
            if ((isEmpty(keyword) || matches(c, keyword)) && (isEmpty(cid) || inCategory(c, cid))) {
                base.add(c);
            }
        }
        List<Cloth> found = new ArrayList<Cloth>();
        long prices = r.getLong("prices", Long.MIN_VALUE), pricee = r.getLong("pricee", Long.MAX_VALUE);
        for (Cloth c : base) {
            if (filter(r, "color", c.color) && filter(r, "place", c.place) && filter(r, "pattern", c.pattern)
                    && filter(r, "technology", c.technology) && filter(r, "purpose", c.purpose)
                    && c.price >= prices && c.price <= pricee) {
                found.add(c);
            }
        }
        if (colour != null) {
            final int[] target = colour;
            found.sort((a, b) -> Long.compare(distance(rgb(a.rgb), target), distance(rgb(b.rgb), target)));
        }
        List<Object> rows = new ArrayList<Object>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            Cloth c = found.get(i);
            rows.add(m("img", r.root + "img/spu" + c.spuid + ".png", "id", c.spuid, "title", c.title, "py", c.py,
                    "price", str(c.price), "num", str(monthlySales(c))));
        }
        Map<String, Object> facets = new LinkedHashMap<String, Object>();
        for (String f : new String[]{"color", "place", "pattern", "technology", "purpose"}) {
            List<Object> opts = new ArrayList<Object>();
            for (Option o : catalogue.filters.get(f)) {
                for (Cloth c : base) {
                    if (o.title.equals(field(c, f))) {
                        opts.add(m("title", o.title, "cid", o.cid));
                        break;
                    }
                }
            }
            facets.put(f, opts);
        }
        List<Object> cats = new ArrayList<Object>();
        for (Category parent : catalogue.categories) {
            List<Object> kids = new ArrayList<Object>();
            for (Category child : parent.item) {
                for (Cloth c : base) {
                    if (c.cid.equals(child.cid)) {
                        kids.add(m("title", child.name, "cid", child.cid));
                        break;
                    }
                }
            }
            if (!kids.isEmpty()) {
                cats.add(m("title", parent.name, "cid", parent.cid, "item", kids));
            }
        }
        facets.put("category", cats);
        Map<String, Object> sel = m("keyword", keyword, "color", r.get("color"), "place", r.get("place"),
                "pattern", r.get("pattern"), "technology", r.get("technology"), "purpose", r.get("purpose"),
                "category", cid, "prices", r.get("prices"), "pricee", r.get("pricee"), "page", String.valueOf(page));
        return ok(m("sel_item", sel, "s_item", facets, "s_data", rows));
    }

    private boolean matches(Cloth c, String keyword) {
        Category cat = categories.get(c.cid);
        String text = (c.title + " " + c.py + " " + c.keyword + " " + c.component + " " + c.technology + " "
                + c.purpose + " " + c.color + " " + c.place + " " + c.pattern + " " + cat.name + " "
                + categories.get(cat.pid).name).toLowerCase();
        for (String sku : skuColours(c)) {
            text += " " + sku;
        }
        for (String word : keyword.trim().toLowerCase().split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static List<String> skuColours(Cloth c) {
        List<String> list = new ArrayList<String>();
        for (Sku s : c.sku) {
            list.add(s.color);
        }
        return list;
    }

    private boolean inCategory(Cloth c, String cid) {
        return c.cid.equals(cid) || cid.equals(categories.get(c.cid).pid);
    }

    /** A filter given by its option id passes the cloths whose field holds that option's title. */
    private boolean filter(Req r, String name, String value) {
        String id = r.get(name);
        if (isEmpty(id)) {
            return true;
        }
        for (Option o : catalogue.filters.get(name)) {
            if (o.cid.equals(id)) {
                return o.title.equals(value);
            }
        }
        return false;
    }

    private static String field(Cloth c, String name) {
        switch (name) {
            case "color": return c.color;
            case "place": return c.place;
            case "pattern": return c.pattern;
            case "technology": return c.technology;
            default: return c.purpose;
        }
    }

    /** Quantity of the cloth in orders of the last 30 days that were not cancelled, refunded or closed. */
    private long monthlySales(Cloth c) {
        long since = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000, n = 0;
        for (Order o : orders.values()) {
            if (o.createtime >= since && "0123".contains(refresh(o).status)) {
                for (Line l : o.lines) {
                    if (l.sku.cloth == c) {
                        n += l.num;
                    }
                }
            }
        }
        return n;
    }

    private Reply sku(Req r) {
        // The id is a spuid (result list) or a skuid (scan, purchase list, order): a skuid gives its cloth.
        Sku asked = skus.get(r.get("id"));
        Cloth c = asked != null ? asked.cloth : cloths.get(r.get("id"));
        if (c == null) {
            return err(E_NOT_FOUND, "商品不存在或已下架");
        }
        Category cat = categories.get(c.cid);
        List<Object> list = new ArrayList<Object>();
        for (Sku s : c.sku) {
            list.add(m("skuid", s.skuid, "img", r.root + "img/sku" + s.skuid + ".png", "stock", str(s.stock), "color", s.color));
        }
        return ok(m("price", str(c.price), "purpose", c.purpose, "component", c.component, "orstructure", c.orstructure,
                "structure", c.structure, "technology", c.technology, "spudesc", c.spudesc, "sprice", str(c.sprice),
                "property", c.property, "spuid", c.spuid, "cname", cat.name, "title", c.title, "cid", c.cid,
                "cpname", categories.get(cat.pid).name, "quality", c.quality, "weight", c.weight, "width", c.width,
                "sskuid", c.sku.isEmpty() ? "" : c.sku.get(0).skuid, "sku", list));
    }

    private Reply hotSearch(Req r) {
        String keyday = r.get("keyday");
        if (isEmpty(keyday) || !keyday.matches("\\d{8}")) {
            return err(E_PARAM, "日期格式不正确");
        }
        List<Map.Entry<String, Integer>> counts = new ArrayList<Map.Entry<String, Integer>>(
                hotKeys.getOrDefault(keyday, Collections.<String, Integer>emptyMap()).entrySet());
        counts.sort((a, b) -> b.getValue() - a.getValue());
        List<Object> list = new ArrayList<Object>();
        for (Map.Entry<String, Integer> e : counts.subList(0, Math.min(10, counts.size()))) {
            list.add(m("keywordstr", e.getKey(), "keycount", String.valueOf(e.getValue()), "keydate", keyday));
        }
        return ok(list);
    }

    private Reply indexEvents(Req r) {
        return ok(m("img", r.root + "img/event.png", "url", r.root + "event"));
    }

    private String eventPage(Req r) {
        StringBuilder sb = new StringBuilder("<p>" + esc(catalogue.event.text) + "</p><ul>");
        for (String spuid : catalogue.event.spuids) {
            Cloth c = cloths.get(spuid);
            sb.append("<li><img src=\"").append(r.root).append("img/spu").append(c.spuid).append(".png\" width=\"60\"> ")
                    .append(esc(c.title)).append(" ￥").append(yuan(c.price)).append("/")
                    .append("0".equals(c.property) ? "米" : "公斤").append("</li>");
        }
        return page(catalogue.event.title, sb.append("</ul>").toString());
    }

    // ---------------------------------------------------------------- orders

    private Reply produceOrder(Req r) {
        JsonObject pdata;
        try {
            pdata = JsonParser.parseString(r.get("pdata")).getAsJsonObject();
        } catch (RuntimeException e) {
            return err(E_PARAM, "订单数据格式不正确");
        }
        JsonArray skulist = pdata.has("skulist") && pdata.get("skulist").isJsonArray() ? pdata.getAsJsonArray("skulist") : null;
        if (skulist == null || skulist.size() == 0) {
            return err(E_SKU, "请选择商品");
        }
        if (isEmpty(text(pdata, "consignee")) || isEmpty(text(pdata, "mobile")) || isEmpty(text(pdata, "address"))) {
            return err(E_PARAM, "请设置收货人");
        }
        Order o = new Order();
        long amount = 0;
        Map<Sku, Long> need = new HashMap<Sku, Long>();
        for (JsonElement el : skulist) {
            if (!el.isJsonObject()) {
                return err(E_PARAM, "订单数据格式不正确");
            }
            JsonObject item = el.getAsJsonObject();
            Sku s = skus.get(text(item, "skuid"));
            if (s == null || !s.cloth.spuid.equals(text(item, "spuid"))) {
                return err(E_SKU, "商品不存在或已下架");
            }
            String type = text(item, "skutype");
            long price;
            if ("0".equals(type)) {
                price = s.cloth.price;
            } else if ("1".equals(type)) {
                price = 0;
            } else if ("2".equals(type)) {
                price = s.cloth.sprice;
            } else {
                return err(E_SKU, "商品规格类型不正确");
            }
            long num;
            try {
                num = Long.parseLong(text(item, "skunum"));
            } catch (NumberFormatException e) {
                num = 0;
            }
            if (num <= 0) {
                return err(E_SKU, "商品数量不正确");
            }
            if (!String.valueOf(price).equals(text(item, "price"))) {
                return err(E_AMOUNT, "商品价格已变动，请重新下单");
            }
            need.merge(s, num, Long::sum);
            if (need.get(s) > s.stock) {
                return err(E_SKU, "库存不足：" + title(s.cloth) + " " + s.color);
            }
            Line l = new Line();
            l.id = ++lineSeq;
            l.sku = s;
            l.type = type;
            l.num = num;
            l.price = price;
            o.lines.add(l);
            amount += price * num;
        }
        if (!String.valueOf(amount).equals(text(pdata, "amount"))) {
            return err(E_AMOUNT, "订单金额有误");
        }
        for (Map.Entry<Sku, Long> e : need.entrySet()) {
            e.getKey().stock -= e.getValue();
        }
        o.orderid = String.valueOf(++orderSeq);
        o.ordersn = new SimpleDateFormat("yyMMddHHmmss").format(new Date()) + String.format("%04d", orderSeq % 10000);
        o.uid = r.user.uid;
        o.createtime = System.currentTimeMillis();
        o.apptype = r.get("apptype");
        for (String f : new String[]{"consignee", "mobile", "email", "country", "province", "city", "district",
                "address", "zipcode", "tel", "besttime", "invcontent", "invpayee", "postscript"}) {
            o.info.put(f, text(pdata, f));
        }
        o.amount = amount;
        // 开发票时应付金额含10%税金
        o.yamount = isEmpty(o.info.get("invpayee")) ? amount : amount + amount / 10;
        if (o.yamount == 0) {
            o.status = "1";
            o.paytime = o.createtime;
            o.payname = "无需支付";
        } else {
            o.status = "0";
        }
        orders.put(o.ordersn, o);
        return ok(m("ordersn", o.ordersn));
    }

    private Order mine(Req r, String snParam) {
        Order o = orders.get(r.get(snParam));
        return o != null && o.uid.equals(r.user.uid) ? refresh(o) : null;
    }

    /** An order left unpaid for 24 hours closes and gives its stock back. */
    private Order refresh(Order o) {
        if ("0".equals(o.status) && System.currentTimeMillis() - o.createtime > UNPAID_TTL) {
            o.status = "6";
            restock(o);
        }
        return o;
    }

    private static void restock(Order o) {
        for (Line l : o.lines) {
            l.sku.stock += l.num;
        }
    }

    private Reply orderList(Req r) {
        Set<String> statuses = new LinkedHashSet<String>();
        String status = r.get("status");
        if (!isEmpty(status)) {
            for (String s : status.replaceAll("[\\[\\]\"\\s]", "").split(",")) {
                statuses.add(s);
            }
        }
        List<Order> list = new ArrayList<Order>();
        for (Order o : orders.values()) {
            if (o.uid.equals(r.user.uid) && (statuses.isEmpty() || statuses.contains(refresh(o).status))) {
                list.add(o);
            }
        }
        Collections.reverse(list);
        int page = Math.max(0, r.getInt("page", 0));
        List<Object> rows = new ArrayList<Object>();
        for (int i = page * PAGE_SIZE; i < Math.min(list.size(), (page + 1) * PAGE_SIZE); i++) {
            Order o = list.get(i);
            List<Object> items = new ArrayList<Object>();
            for (Line l : o.lines) {
                items.add(m("skutitle", lineTitle(l), "skuimg", r.root + "img/sku" + l.sku.skuid + ".png",
                        "skuprice", str(l.price), "productnums", str(l.num)));
            }
            rows.add(m("orderid", o.orderid, "ordersn", o.ordersn, "amount", str(o.amount), "yamount", str(o.yamount),
                    "status", o.status, "createtime", o.createtime, "orderitem", items));
        }
        return ok(rows);
    }

    private Reply orderDetail(Req r) {
        Order o = mine(r, "ordersn");
        if (o == null) {
            return err(E_NOT_FOUND, "订单不存在");
        }
        List<Object> lines = new ArrayList<Object>();
        for (Line l : o.lines) {
            lines.add(m("id", str(l.id), "ordersn", o.ordersn, "skuid", l.sku.skuid, "spuid", l.sku.cloth.spuid,
                    "skutitle", lineTitle(l), "skuimg", r.root + "img/sku" + l.sku.skuid + ".png", "skutype", l.type,
                    "skucode", l.sku.code, "productnums", str(l.num), "skuprice", str(l.price)));
        }
        Map<String, Object> d = m("uid", o.uid, "orderid", o.orderid, "ordersn", o.ordersn, "amount", str(o.amount),
                "yamount", str(o.yamount), "payid", o.payid, "payname", o.payname, "paynote", o.paynote,
                "paytime", time(o.paytime), "status", o.status, "createtime", time(o.createtime), "tsname", o.tsname,
                "tscode", o.tscode, "tsordersn", o.tsordersn, "shippingtime", time(o.shippingtime),
                "confirmtime", time(o.confirmtime), "skulist", lines);
        d.putAll(o.info);
        return ok(m("orderdetail", d));
    }

    private Reply orderStatus(Req r) {
        Order o = mine(r, "ordersn");
        return o == null ? err(E_NOT_FOUND, "订单不存在") : ok(m("orderstatus", o.status));
    }

    private Reply orderStatusCount(Req r) {
        int[] n = new int[7];
        int all = 0;
        for (Order o : orders.values()) {
            if (o.uid.equals(r.user.uid)) {
                n[Integer.parseInt(refresh(o).status)]++;
                all++;
            }
        }
        return ok(m("all", all, "wait", n[0], "paid", n[1], "wreceive", n[2], "confirm", n[3], "refund", n[5]));
    }

    private Reply cancelOrder(Req r) {
        Order o = mine(r, "ordersn");
        if (o == null) {
            return err(E_NOT_FOUND, "订单不存在");
        }
        if ("0".equals(o.status)) {
            o.status = "4";
        } else if ("1".equals(o.status)) {
            o.status = "5";
        } else {
            return err(E_STATUS, "当前订单状态不能取消");
        }
        restock(o);
        return ok(null);
    }

    private Reply confirmOrder(Req r) {
        Order o = mine(r, "ordersn");
        if (o == null) {
            return err(E_NOT_FOUND, "订单不存在");
        }
        if (!"2".equals(o.status)) {
            return err(E_STATUS, "订单尚未发货，不能确认收货");
        }
        o.status = "3";
        o.confirmtime = System.currentTimeMillis();
        return ok(null);
    }

    /** The user's default consignee from the last order, with the saved invoice; no data when there is neither. */
    private Reply defaultAddress(Req r) {
        Order last = null;
        for (Order o : orders.values()) {
            if (o.uid.equals(r.user.uid)) {
                last = o;
            }
        }
        Map<String, Object> info = new LinkedHashMap<String, Object>();
        if (last != null) {
            info = m("name", last.info.get("consignee"), "phone", last.info.get("mobile"), "address", last.info.get("address"),
                    "province", last.info.get("province"), "city", last.info.get("city"), "district", last.info.get("district"),
                    "zipcode", last.info.get("zipcode"), "invcontent", last.info.get("invcontent"), "invpayee", last.info.get("invpayee"));
        }
        if (r.user.invpayee != null) {
            info.put("invcontent", r.user.invcontent);
            info.put("invpayee", r.user.invpayee);
        }
        return ok(info.isEmpty() ? null : info);
    }

    private Reply saveInvoice(Req r) {
        String content = r.get("invcontent"), payee = r.get("invpayee");
        if (isEmpty(content) || isEmpty(payee)) {
            return err(E_PARAM, "请填写发票抬头和发票内容");
        }
        r.user.invcontent = content;
        r.user.invpayee = payee;
        return ok(null);
    }

    private Reply wxPay(Req r) {
        Order o = mine(r, "sn");
        if (o == null) {
            return err(E_NOT_FOUND, "订单不存在");
        }
        if (!"0".equals(o.status)) {
            return err(E_STATUS, "该订单无需支付");
        }
        o.payname = "微信支付";
        // WeChat Pay hands out prepay ids only from its own unified-order call. This one is built
        // from the clock and random hex, so it names no payment WeChat knows, and the app's WeChat
        // payment cannot complete against it; the order reaches status 1 only through notifyPaid.
        o.payid = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8);
        TreeMap<String, String> p = new TreeMap<String, String>();
        p.put("appid", WX_APP_ID);
        p.put("partnerid", WX_PARTNER_ID);
        p.put("prepayid", o.payid);
        p.put("package", "Sign=WXPay");
        p.put("noncestr", hex(16));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        // The sign is made with wxKey, which is random for each server rather than a merchant's
        // API key, so WeChat Pay could not verify it even though the parameter layout matches.
        String sign = md5(sb.append("key=").append(wxKey).toString()).toUpperCase();
        System.out.println("[WXPay] prepay " + o.payid + " for order " + o.ordersn + " total_fee " + o.payAmount());
        Map<String, Object> item = new LinkedHashMap<String, Object>(p);
        item.put("sign", sign);
        return ok(item);
    }

    private Reply aliPay(Req r) {
        Order o = mine(r, "sn");
        if (o == null) {
            return err(E_NOT_FOUND, "订单不存在");
        }
        if (!"0".equals(o.status)) {
            return err(E_STATUS, "该订单无需支付");
        }
        o.payname = "支付宝";
        o.payid = o.ordersn;
        String subject = lineTitle(o.lines.get(0)) + (o.lines.size() > 1 ? "等" + o.lines.size() + "件商品" : "");
        String info = "partner=\"" + ALI_PARTNER + "\"&seller_id=\"" + ALI_SELLER + "\"&out_trade_no=\"" + o.ordersn
                + "\"&subject=\"" + subject + "\"&body=\"" + subject + "\"&total_fee=\"" + yuan(o.payAmount())
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
        try {
            Signature s = Signature.getInstance("SHA1withRSA");
            // The private key signing here is the one made in the constructor, not a key Alipay
            // holds for ALI_PARTNER, so Alipay's check of this sign would fail. A client can
            // accept the string, but the payment itself is completed only by notifyPaid.
            s.initSign(aliKeys.getPrivate());
            s.update(info.getBytes(StandardCharsets.UTF_8));
            String sign = URLEncoder.encode(Base64.getEncoder().encodeToString(s.sign()), "UTF-8");
            return ok(info + "&sign=\"" + sign + "\"&sign_type=\"RSA\"");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String logisticsPage(Req r) {
        String code = r.get("code"), sn = r.get("sn");
        for (Order o : orders.values()) {
            if (o.tsordersn != null && o.tsordersn.equals(sn) && o.tscode.equals(code)) {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                StringBuilder sb = new StringBuilder();
                sb.append("<p>").append(esc(o.tsname)).append(" 运单号：").append(esc(sn)).append("</p>")
                        .append("<p>收件地址：").append(esc(nz(o.info.get("province")) + nz(o.info.get("city")) + nz(o.info.get("district"))))
                        .append("</p><ul>");
                if (o.confirmtime > 0) {
                    sb.append("<li>").append(f.format(new Date(o.confirmtime))).append(" 已签收，签收人：")
                            .append(esc(o.info.get("consignee"))).append("</li>");
                } else {
                    sb.append("<li>").append(f.format(new Date())).append(" 运输中，发往")
                            .append(esc(nz(o.info.get("city")))).append("</li>");
                }
                sb.append("<li>").append(f.format(new Date(o.shippingtime))).append(" ")
                        .append(esc(o.lines.get(0).sku.cloth.place)).append("仓库已发货，").append(esc(o.tsname))
                        .append("已揽收</li></ul>");
                return page("快递查询", sb.toString());
            }
        }
        return null;
    }

    private Reply addCustomOrder(Req r) {
        String[] fields = {"company", "contact", "tel", "standard", "component", "width", "weight", "nums", "orderdesc",
                "property", "cimage"};
        if (isEmpty(r.get("contact")) || isEmpty(r.get("tel"))) {
            return err(E_PARAM, "请填写联系人和电话");
        }
        String cimage = r.get("cimage");
        if (!isEmpty(cimage) && !uploads.containsKey(cimage)) {
            return err(E_IMAGE, "参考图片不存在，请重新上传");
        }
        Map<String, String> order = new LinkedHashMap<String, String>();
        order.put("uid", r.user.uid);
        for (String f : fields) {
            order.put(f, r.get(f));
        }
        order.put("ctime", String.valueOf(System.currentTimeMillis()));
        customs.add(order);
        System.out.println("[Custom] " + order);
        return ok(null);
    }

    // ---------------------------------------------------------------- helpers

    private String lineTitle(Line l) {
        return title(l.sku.cloth) + " " + l.sku.color;
    }

    /** The cloth's title, or the name the app builds when it has none: category name + technology + 布. */
    private String title(Cloth c) {
        return isEmpty(c.title) ? categories.get(c.cid).name + c.technology + "布" : c.title;
    }

    private static Reply ok(Object data) {
        Reply r = new Reply();
        r.data = data;
        return r;
    }

    private static Reply err(int errno, String msg) {
        Reply r = new Reply();
        r.errno = errno;
        r.errmsg = msg;
        return r;
    }

    /** Serves the handler to a logged-in user only; anyone else is told to log in first. */
    private static Reply member(Req r, Function<Req, Reply> handler) {
        return r.user == null ? needLogin() : handler.apply(r);
    }

    private static Reply needLogin() {
        return err(E_LOGIN, "请先登录");
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String str(long v) {
        return String.valueOf(v);
    }

    /** Times go out as milliseconds since the epoch, in a string; a time not yet reached goes out as "". */
    private static String time(long v) {
        return v == 0 ? "" : String.valueOf(v);
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(time));
    }

    private static int[] rgb(String hex) {
        int v = Integer.parseInt(hex.substring(1), 16);
        return new int[]{(v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff};
    }

    private static long distance(int[] a, int[] b) {
        long d = 0;
        for (int i = 0; i < 3; i++) {
            d += (long) (a[i] - b[i]) * (a[i] - b[i]);
        }
        return d;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String digest(String algorithm, String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sha256(String s) {
        return digest("SHA-256", s);
    }

    private static String md5(String s) {
        return digest("MD5", s);
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    private Catalogue loadCatalogue() {
        try {
            InputStream in = FindServer.class.getResourceAsStream("catalogue.json");
            if (in == null) {
                String path = System.getProperty("find.catalogue", "stubs/backend/catalogue.json");
                in = Files.newInputStream(new File(path).toPath());
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return gson.fromJson(reader, Catalogue.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException("catalogue.json not found", e);
        }
    }

    // ---------------------------------------------------------------- request

    /** One request: form fields from the query and the url-encoded or multipart body, the file part, the login. */
    private class Req {
        final String path;
        final String root;
        final Map<String, String> params = new HashMap<String, String>();
        byte[] file;
        String sid;
        User user;

        Req(Exchange ex) throws IOException {
            path = ex.uri.getPath().replaceFirst("^/+", "");
            String host = ex.getFirst("Host");
            root = "http://" + (host != null ? host : "127.0.0.1:" + ex.localPort) + "/";
            form(ex.uri.getRawQuery());
            byte[] body = ex.body;
            String type = ex.getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(body, type);
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
            List<String> cookies = ex.headers.get("Cookie");
            if (cookies != null) {
                for (String header : cookies) {
                    for (String c : header.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals("sid")) {
                            sid = kv[1];
                        }
                    }
                }
            }
            synchronized (FindServer.this) {
                String phone = sid == null ? null : sessions.get(sid);
                user = phone == null ? null : users.get(phone);
            }
        }

        String get(String name) {
            return params.get(name);
        }

        int getInt(String name, int def) {
            return (int) getLong(name, def);
        }

        long getLong(String name, long def) {
            try {
                return isEmpty(get(name)) ? def : Long.parseLong(get(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        private void form(String s) throws IOException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        /** Text parts become fields; the first part that carries a file name (or, failing that, is not text) is the file. */
        private void multipart(byte[] body, String type) {
            String boundary = type.replaceFirst("(?i).*boundary=", "").replaceAll("^\"|\"$|;.*$", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] other = null;
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    int dataEnd = next - 2 >= headEnd + 4 ? next - 2 : next;
                    byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, dataEnd);
                    String lower = head.toLowerCase();
                    String name = head.replaceFirst("(?is).*\\bname=\"([^\"]*)\".*", "$1");
                    if (lower.contains("filename=")) {
                        if (file == null) {
                            file = data;
                        }
                    } else if (lower.contains("content-type:") && !lower.contains("content-type: text/")) {
                        if (other == null) {
                            other = data;
                        }
                    } else if (!name.equals(head)) {
                        params.put(name, new String(data, StandardCharsets.UTF_8));
                    }
                }
                pos = next;
            }
            if (file == null) {
                file = other;
            }
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- data

    /** The reply envelope; the cookie goes out as a header, not in the body. */
    static class Reply {
        int errno = 0;
        String errmsg = "";
        Object data;
        transient String cookie;
    }

    static class Catalogue {
        List<Category> categories;
        Map<String, List<Option>> filters;
        List<Cloth> cloths;
        List<Courier> couriers;
        Event event;
    }

    static class Category {
        String cid, name, property;
        List<Category> item = new ArrayList<Category>();
        transient String pid;
    }

    static class Option {
        String cid, title;
    }

    static class Cloth {
        String spuid, cid, title, py, keyword, color, rgb, place, pattern, technology, purpose, component, quality,
                weight, width, structure, orstructure, spudesc, property;
        long price, sprice;
        List<Sku> sku;
    }

    static class Sku {
        String skuid, color, rgb, code;
        long stock;
        transient Cloth cloth;
    }

    static class Courier {
        String code, name;
    }

    static class Event {
        String title, text, rgb;
        List<String> spuids;
    }

    static class User {
        String uid, phone, pwd, salt, invitecode, avatar, invcontent, invpayee;
        long created, modified, lastlogin;
    }

    static class Code {
        String code;
        long time;
    }

    static class Upload {
        byte[] data;
        String ext;
        int[] rgb;
    }

    static class Order {
        String orderid, ordersn, uid, status, apptype, payid, payname, paynote, tsname, tscode, tsordersn;
        long amount, yamount, createtime, paytime, shippingtime, confirmtime;
        final Map<String, String> info = new LinkedHashMap<String, String>();
        final List<Line> lines = new ArrayList<Line>();

        long payAmount() {
            return yamount;
        }
    }

    static class Line {
        long id, num, price;
        Sku sku;
        String type;
    }
}
