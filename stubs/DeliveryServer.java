// A stand-in for the delivery server and the GPX track server, for local runs and tests.
// It is NOT the real servers: it only keeps orders and track points in memory.
// Run: java stubs/DeliveryServer.java PORT [orders.xml]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;
import org.xml.sax.helpers.DefaultHandler;

public class DeliveryServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final Document orders;                  // root <orders>, one <order> element per order
    private final List<String> log = new ArrayList<>();
    private final List<String[]> points = new ArrayList<>();
    private String lastUserAgent;

    private DeliveryServer(int port, Path ordersXml) throws Exception {
        orders = parseXml(Files.readAllBytes(ordersXml));
        stripBlankText(orders.getDocumentElement());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public static DeliveryServer start(int port, Path ordersXml) throws Exception {
        DeliveryServer s = new DeliveryServer(port, ordersXml);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized List<String> log() { return new ArrayList<>(log); }

    public synchronized int status(long orderId) {
        Element o = findOrder(orderId);
        return o == null ? -1 : (int) number(text(o, "status"), -1);
    }

    public synchronized long expeditor(long orderId) {
        Element o = findOrder(orderId);
        return o == null ? -1 : number(text(o, "expeditorid"), -1);
    }

    public synchronized List<String[]> points() {
        List<String[]> copy = new ArrayList<>();
        for (String[] p : points) copy.add(p.clone());
        return copy;
    }

    public synchronized String lastUserAgent() { return lastUserAgent; }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java stubs/DeliveryServer.java PORT [orders.xml]");
            System.exit(2);
        }
        Path xml = Paths.get(args.length > 1 ? args[1] : "src/main/assets/demo/demo_order_list.xml");
        DeliveryServer s = start(Integer.parseInt(args[0]), xml);
        System.out.println("DeliveryServer on http://127.0.0.1:" + s.port() + "/");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code;
        String type = "text/plain; charset=utf-8";
        String body;
        try {
            byte[] in = readAll(ex.getRequestBody());   // read outside the lock: a slow client blocks no one
            synchronized (this) {
                String path = ex.getRequestURI().getPath();
                if (!path.endsWith("/")) path += "/";
                String method = ex.getRequestMethod();
                try {
                    Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                    if (method.equals("GET") && path.equals("/api/orders/list/")) {
                        long restId = Long.parseLong(need(q, "restid"));
                        List<Element> found = new ArrayList<>();
                        for (Element o : allOrders())
                            if (number(text(o, "restaurantid"), -1) == restId && number(text(o, "status"), -1) != 12)
                                found.add(o);
                        body = write(found); type = "text/xml; charset=utf-8"; code = 200;
                    } else if (method.equals("GET") && path.equals("/api/orders/my/")) {
                        List<Element> found = new ArrayList<>();
                        for (String id : need(q, "orderids").split(";")) {
                            if (id.trim().isEmpty()) continue;
                            Element o = findOrder(Long.parseLong(id.trim()));
                            if (o != null && !found.contains(o)) found.add(o);
                        }
                        body = write(found); type = "text/xml; charset=utf-8"; code = 200;
                    } else if (method.equals("POST") && path.equals("/api/orders/event/")) {
                        int event = Integer.parseInt(need(q, "status"));
                        long orderId = Long.parseLong(need(q, "orderid"));
                        Long.parseLong(need(q, "restid"));
                        long expId = Long.parseLong(need(q, "expid"));
                        Element o = findOrder(orderId);
                        if (event != 23 && event != 24) { code = 400; body = "Bad Request: unknown event " + event; }
                        else if (o == null) { code = 404; body = "Not Found: no order " + orderId; }
                        else {
                            if (event == 23) { setText(o, "expeditorid", String.valueOf(expId)); setText(o, "status", "3"); }
                            else setText(o, "status", "4");
                            code = 200; body = "OK";
                        }
                    } else if (method.equals("POST") && path.equals("/api/gpx/addgpx/")) {
                        body = addGpx(in, ex.getRequestHeaders().getFirst("User-Agent"));
                        code = body.equals("OK") ? 200 : 400;
                    } else {
                        code = 404; body = "Not Found";
                    }
                } catch (IllegalArgumentException e) {      // missing/non-numeric parameter, bad %-escape
                    code = 400; body = "Bad Request: " + e.getMessage();
                } catch (Exception e) {
                    code = 500; body = "Internal Server Error: " + e;
                }
                String line = "DeliveryServer: " + method + " " + ex.getRequestURI() + " -> " + code;
                log.add(line);
                System.out.println(line);
            }
        } catch (IOException e) {
            code = 500; body = "Internal Server Error: " + e;
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    private String addGpx(byte[] in, String userAgent) {
        Element gpx;
        try {
            gpx = parseXml(in).getDocumentElement();
        } catch (Exception e) {
            return "Bad Request: not XML";
        }
        if (!gpx.getNodeName().replaceFirst("^.*:", "").equals("gpx")) return "Bad Request: root is not gpx";
        String author = gpx.getAttribute("author");
        NodeList trks = gpx.getElementsByTagName("trk");
        for (int i = 0; i < trks.getLength(); i++) {
            Element trk = (Element) trks.item(i);
            NodeList pts = trk.getElementsByTagName("trkpt");
            for (int k = 0; k < pts.getLength(); k++) {
                Element p = (Element) pts.item(k);
                points.add(new String[] {trk.getAttribute("guid"), author,
                        p.getAttribute("lat"), p.getAttribute("lon"), text(p, "time")});
            }
        }
        lastUserAgent = userAgent;
        return "OK";
    }

    private static String need(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null) throw new IllegalArgumentException("missing parameter " + name);
        return v;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    // ---- XML ----

    private static Document parseXml(byte[] data) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        f.setExpandEntityReferences(false);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(new DefaultHandler());    // errors are thrown, not printed on stderr
        return b.parse(new ByteArrayInputStream(data));
    }

    private static String write(List<Element> list) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("orders");
        doc.appendChild(root);
        for (Element o : list) root.appendChild(doc.importNode(o, true));
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        t.transform(new DOMSource(doc), new StreamResult(out));
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private List<Element> allOrders() {
        List<Element> list = new ArrayList<>();
        for (Node n = orders.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE) list.add((Element) n);
        return list;
    }

    private Element findOrder(long id) {
        for (Element o : allOrders()) if (number(text(o, "orderid"), -1) == id) return o;
        return null;
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name)) return (Element) n;
        return null;
    }

    private static String text(Element parent, String name) {
        Element c = child(parent, name);
        return c == null ? "" : c.getTextContent().trim();
    }

    private static long number(String s, long fallback) {
        try { return Long.parseLong(s); } catch (NumberFormatException e) { return fallback; }
    }

    private static void setText(Element order, String name, String value) {
        Element c = child(order, name);
        if (c == null) {
            c = order.getOwnerDocument().createElement(name);
            order.insertBefore(c, child(order, "fio"));     // null reference appends at the end
        }
        c.setTextContent(value);
    }

    private static void stripBlankText(Node node) {
        for (Node n = node.getFirstChild(); n != null; ) {
            Node next = n.getNextSibling();
            if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().isEmpty()) node.removeChild(n);
            else stripBlankText(n);
            n = next;
        }
    }
}
