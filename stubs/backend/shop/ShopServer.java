// Stand-in for the shop's backend (the .asp endpoints the app calls), which can't be had here: a
// small HTTP server on the JDK alone that keeps accounts, products, orders and pictures in memory,
// starting from the seed file beside it, and answers each endpoint from that state.
// Run: java stubs/backend/shop/ShopServer.java [port] [seed file]
package shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ShopServer {

    static final int PAGE_SIZE = 10;

    static class Account {
        String mobileno, password, cname, company, address, bank, portrait = "", token;
    }

    static class Product {
        int id, delsta;
        String seller, proname, model, propic, remarks;
        double price, stock;
        List<Map<String, Object>> stocklist = new ArrayList<>();
    }

    static class Line {
        Product product;
        double price, total;
        int procount;
        String remarks;
    }

    static class Order {
        int orderid, sta, dsta, delsta, checksta;
        String seller, ctmobileno, ctname, dt;
        double moneys;
        List<Line> lines = new ArrayList<>();
    }

    /** Thrown by an endpoint for an answer of status "false" with this message. */
    static class Refusal extends RuntimeException {
        Refusal(String message) {
            super(message);
        }
    }

    private final Properties seed;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Product> products = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<byte[]> pictures = new ArrayList<>();
    private final Random random = new Random();
    private HttpServer http;
    private String host;

    public ShopServer(Path seedFile) throws IOException {
        seed = new Properties();
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed.load(reader);
        }
        for (String key : seed.stringPropertyNames()) {
            if (key.startsWith("account.")) {
                String[] f = seed.getProperty(key).split("\\|", -1);
                Account a = new Account();
                a.mobileno = key.substring("account.".length());
                a.password = f[0];
                a.cname = f[1];
                a.company = f[2];
                a.address = f[3];
                a.bank = f[4];
                accounts.put(a.mobileno, a);
            }
        }
    }

    public static ShopServer start(int port, Path seedFile) throws IOException {
        ShopServer server = new ShopServer(seedFile);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path seedFile = Paths.get(args.length > 1 ? args[1] : "stubs/backend/shop/seed.properties");
        ShopServer server = start(port, seedFile);
        System.out.println("Shop backend on http://127.0.0.1:" + server.port() + "/");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/pic/")) {
            int n = Integer.parseInt(path.substring(5, path.lastIndexOf('.')));
            if (n < pictures.size()) {
                send(exchange, 200, "image/jpeg", pictures.get(n));
                return;
            }
        }
        if (!path.endsWith(".asp")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String api = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        try {
            Element request = body.length == 0 ? null : parse(body);
            answer(api, request, answer);
        } catch (Refusal e) {
            answer.put("status", "false");
            answer.put("error", e.getMessage());
        } catch (Exception e) {
            answer.put("status", "false");
            answer.put("error", "请求错误: " + e.getMessage());
        }
        send(exchange, 200, "application/json; charset=utf-8", json(List.of(answer)).getBytes(StandardCharsets.UTF_8));
    }

    private void answer(String api, Element request, Map<String, Object> answer) {
        switch (api) {
            case "getterm":
                answer.put("term", seed.getProperty("term"));
                return;
            case "getabout":
                answer.put("aboutus", seed.getProperty("about"));
                answer.put("compic", "");
                return;
            case "login": {
                Account a = accounts.get(text(request, "mobileno"));
                if (a == null || !a.password.equals(text(request, "password"))) {
                    throw new Refusal("手机号码或密码错误");
                }
                a.token = UUID.randomUUID().toString();
                putAccount(answer, a);
                return;
            }
            case "forgotpass": {
                Account a = accounts.get(text(request, "mobileno"));
                if (a == null) {
                    throw new Refusal("该手机号码未注册");
                }
                a.password = String.format("%06d", random.nextInt(1000000));
                a.token = null;
                System.out.println("Temporary password for " + a.mobileno + ": " + a.password);
                answer.put("error", "临时密码已发送到您的手机");
                return;
            }
        }
        Account me = accounts.get(text(request, "mobileno"));
        if (me == null || me.token == null || !me.token.equals(text(request, "token"))) {
            answer.put("status", "false");
            answer.put("error", "tokenerror");
            return;
        }
        switch (api) {
            case "logout":
                me.token = null;
                return;
            case "update":
                me.password = text(request, "passwd");
                me.cname = text(request, "cname");
                me.company = text(request, "company");
                me.address = text(request, "address");
                me.bank = text(request, "bank");
                me.portrait = picture(text(request, "portrait"), me.portrait);
                putAccount(answer, me);
                return;
            case "addpro": {
                String model = text(request, "model");
                if (find(products, p -> p.seller.equals(me.mobileno) && p.model.equals(model)) != null) {
                    throw new Refusal("型号已存在");
                }
                Product p = new Product();
                p.id = products.size() + 1;
                p.seller = me.mobileno;
                p.model = model;
                p.propic = "";
                products.add(p);
                setProduct(p, request);
                return;
            }
            case "editpro":
                setProduct(product(me, text(request, "id")), request);
                return;
            case "delpro":
                product(me, text(request, "id")).delsta = number(request, "delsta").intValue();
                return;
            case "getpros":
                answer.put("prolist", productsJson(page(newestFirst(filter(products, p -> p.seller.equals(me.mobileno))), request)));
                return;
            case "getprosall":
                answer.put("prolist", productsJson(filter(products, p -> p.seller.equals(me.mobileno) && p.delsta == 0)));
                return;
            case "addorder":
                answer.put("orderid", addOrder(me, request).orderid);
                return;
            case "payset":
                sellerOrder(me, request).sta = number(request, "paysetsta").intValue();
                return;
            case "deliveryset":
                sellerOrder(me, request).dsta = number(request, "dsta").intValue();
                return;
            case "orderset":
                sellerOrder(me, request).delsta = number(request, "delsta").intValue();
                return;
            case "checkset":
                buyerOrder(me, request).checksta = number(request, "checksta").intValue();
                return;
            case "getorders": {
                boolean all = number(request, "paid").intValue() == 1;
                List<Order> range = inRange(me, request, o -> all || (o.sta == 0 && o.delsta == 0));
                answer.put("orderslist", ordersJson(page(newestFirst(range), request)));
                putTotals(answer, range, "ordercount", "orderproduct", "amount");
                return;
            }
            case "selectdate": {
                List<Order> range = inRange(me, request, o -> true);
                putTotals(answer, range, "orderlist", "product", "amount");
                answer.put("orderlist", answer.get("orderlist") + "张");
                double due = 0;
                for (Order o : filter(range, o -> o.delsta == 0 && o.sta == 0)) {
                    due += o.moneys;
                }
                answer.put("dueincome", due);
                answer.put("android_verion", seed.getProperty("android_version"));
                answer.put("link_update", seed.getProperty("link_update"));
                answer.put("cont_update", seed.getProperty("cont_update"));
                return;
            }
            case "getsales": {
                Map<Product, Integer> units = new LinkedHashMap<>();
                for (Order o : inRange(me, request, o -> o.delsta == 0)) {
                    for (Line l : o.lines) {
                        units.merge(l.product, l.procount, Integer::sum);
                    }
                }
                List<Product> ranked = new ArrayList<>(units.keySet());
                ranked.sort((a, b) -> units.get(b) - units.get(a));
                List<Object> list = new ArrayList<>();
                for (Product p : page(ranked, request)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("model", p.model);
                    row.put("proname", p.proname);
                    row.put("propic", address(p.propic));
                    row.put("procount", units.get(p));
                    list.add(row);
                }
                answer.put("prolist", list);
                return;
            }
            case "getuser": {
                String keywords = text(request, "keywords");
                Map<String, Map<String, Object>> users = new LinkedHashMap<>();
                for (Order o : filter(orders, o -> o.seller.equals(me.mobileno))) {
                    if (o.ctname.contains(keywords) || o.ctmobileno.contains(keywords)) {
                        Map<String, Object> user = new LinkedHashMap<>();
                        user.put("ctname", o.ctname);
                        user.put("ctmobileno", o.ctmobileno);
                        users.put(o.ctmobileno, user);
                    }
                }
                answer.put("userlist", new ArrayList<>(users.values()));
                return;
            }
            case "getmyorders":
                answer.put("orderslist", ordersJson(page(newestFirst(filter(orders, o -> o.ctmobileno.equals(me.mobileno))), request)));
                return;
            case "getorderdetail": {
                Order o = sellerOrder(me, request);
                answer.put("ctmobileno", o.ctmobileno);
                answer.put("ctname", o.ctname);
                answer.put("sta", o.sta);
                answer.put("dsta", o.dsta);
                answer.put("delsta", o.delsta);
                answer.put("orderlist", linesJson(o));
                return;
            }
            case "getmyorderdetail": {
                Order o = buyerOrder(me, request);
                Account seller = accounts.get(o.seller);
                answer.put("mobileno", seller.mobileno);
                answer.put("cname", seller.cname);
                answer.put("address", seller.address);
                answer.put("bank", seller.bank);
                answer.put("checksta", o.checksta);
                answer.put("orderlist", linesJson(o));
                return;
            }
            default:
                throw new Refusal("未知接口: " + api);
        }
    }

    private void setProduct(Product p, Element request) {
        p.proname = text(request, "proname");
        p.price = number(request, "price");
        p.remarks = text(request, "remarks");
        p.propic = picture(text(request, "propic"), p.propic);
        setStock(p, number(request, "stock"));
    }

    private void setStock(Product p, double stock) {
        p.stock = stock;
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("dt", now());
        entry.put("stock", stock);
        p.stocklist.add(entry);
    }

    private Order addOrder(Account me, Element request) {
        Order o = new Order();
        o.seller = me.mobileno;
        o.ctmobileno = text(request, "ctmobileno");
        o.ctname = text(request, "ctname");
        NodeList items = request.getElementsByTagName("prolist");
        if (items.getLength() == 0) {
            throw new Refusal("请选择产品");
        }
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String model = text(item, "model");
            Line l = new Line();
            l.product = find(products, p -> p.seller.equals(me.mobileno) && p.model.equals(model));
            if (l.product == null) {
                throw new Refusal("产品不存在: " + model);
            }
            l.price = number(item, "price");
            l.procount = number(item, "procount").intValue();
            l.remarks = text(item, "remarks");
            l.total = l.price * l.procount;
            o.lines.add(l);
            o.moneys += l.total;
        }
        for (Line l : o.lines) {
            setStock(l.product, l.product.stock - l.procount);
        }
        o.orderid = orders.size() + 1;
        o.dt = now();
        orders.add(o);
        return o;
    }

    private Product product(Account me, String id) {
        Product p = find(products, x -> String.valueOf(x.id).equals(id) && x.seller.equals(me.mobileno));
        if (p == null) {
            throw new Refusal("产品不存在");
        }
        return p;
    }

    private Order order(Element request, Predicate<Order> mine) {
        String id = text(request, "orderid");
        Order o = find(orders, x -> String.valueOf(x.orderid).equals(id) && mine.test(x));
        if (o == null) {
            throw new Refusal("订单不存在");
        }
        return o;
    }

    private Order sellerOrder(Account me, Element request) {
        return order(request, o -> o.seller.equals(me.mobileno));
    }

    private Order buyerOrder(Account me, Element request) {
        return order(request, o -> o.ctmobileno.equals(me.mobileno));
    }

    /** The seller's orders whose day is within dtfrom..dtto, both included. */
    private List<Order> inRange(Account me, Element request, Predicate<Order> also) {
        String from = text(request, "dtfrom");
        String to = text(request, "dtto");
        return filter(orders, o -> o.seller.equals(me.mobileno) && o.dt.substring(0, 10).compareTo(from) >= 0
                && o.dt.substring(0, 10).compareTo(to) <= 0 && also.test(o));
    }

    /** Count, units and amount of the orders that are not voided. */
    private static void putTotals(Map<String, Object> answer, List<Order> orders, String count, String units, String amount) {
        int n = 0, procount = 0;
        double moneys = 0;
        for (Order o : filter(orders, o -> o.delsta == 0)) {
            n++;
            moneys += o.moneys;
            for (Line l : o.lines) {
                procount += l.procount;
            }
        }
        answer.put(count, n);
        answer.put(units, procount);
        answer.put(amount, moneys);
    }

    private void putAccount(Map<String, Object> answer, Account a) {
        answer.put("mobileno", a.mobileno);
        answer.put("token", a.token);
        answer.put("cname", a.cname);
        answer.put("company", a.company);
        answer.put("address", a.address);
        answer.put("portrait", address(a.portrait));
        answer.put("bank", a.bank);
    }

    private Map<String, Object> productJson(Product p) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", p.id);
        row.put("proname", p.proname);
        row.put("model", p.model);
        row.put("price", p.price);
        row.put("propic", address(p.propic));
        row.put("delsta", p.delsta);
        row.put("remarks", p.remarks);
        row.put("stock", p.stock);
        row.put("stocklist", p.stocklist);
        return row;
    }

    private List<Object> productsJson(List<Product> list) {
        List<Object> json = new ArrayList<>();
        for (Product p : list) {
            json.add(productJson(p));
        }
        return json;
    }

    private List<Object> ordersJson(List<Order> list) {
        List<Object> json = new ArrayList<>();
        for (Order o : list) {
            json.add(orderJson(o));
        }
        return json;
    }

    private Map<String, Object> orderJson(Order o) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("orderid", o.orderid);
        row.put("ctmobileno", o.ctmobileno);
        row.put("ctname", o.ctname);
        row.put("moneys", o.moneys);
        row.put("dt", o.dt);
        row.put("sta", o.sta);
        row.put("dsta", o.dsta);
        row.put("delsta", o.delsta);
        row.put("checksta", o.checksta);
        row.put("mobileno", o.seller);
        row.put("cname", accounts.get(o.seller).cname);
        return row;
    }

    private List<Object> linesJson(Order o) {
        List<Object> list = new ArrayList<>();
        for (Line l : o.lines) {
            Map<String, Object> row = productJson(l.product);
            row.remove("stocklist");
            row.put("price", l.price);
            row.put("procount", l.procount);
            row.put("remarks", l.remarks);
            row.put("total", l.total);
            list.add(row);
        }
        return list;
    }

    /** Keeps a Base64 picture and gives its place; an empty one leaves the current. */
    private String picture(String base64, String current) {
        if (base64.isEmpty()) {
            return current;
        }
        pictures.add(Base64.getMimeDecoder().decode(base64));
        return "pic/" + (pictures.size() - 1) + ".jpg";
    }

    private String address(String picture) {
        return picture.isEmpty() ? "" : host + picture;
    }

    /** The page of the list that the request's page (from 1) names. */
    private static <T> List<T> page(List<T> list, Element request) {
        int from = Math.min((number(request, "page").intValue() - 1) * PAGE_SIZE, list.size());
        return list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    private static <T> List<T> newestFirst(List<T> list) {
        List<T> newest = new ArrayList<>(list);
        Collections.reverse(newest);
        return newest;
    }

    private static <T> List<T> filter(List<T> list, Predicate<T> keep) {
        List<T> kept = new ArrayList<>();
        for (T t : list) {
            if (keep.test(t)) {
                kept.add(t);
            }
        }
        return kept;
    }

    private static <T> T find(List<T> list, Predicate<T> match) {
        List<T> found = filter(list, match);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Element parse(byte[] body) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
        return document.getDocumentElement();
    }

    private static String text(Element element, String tag) {
        NodeList found = element.getElementsByTagName(tag);
        return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }

    private static Double number(Element element, String tag) {
        try {
            return Double.valueOf(text(element, tag));
        } catch (NumberFormatException e) {
            throw new Refusal("请输入正确的" + tag);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : String.valueOf(d);
        }
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
