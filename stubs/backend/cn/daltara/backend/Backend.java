// Stand-in for the company's back-end web services (not available here; see Backend.java).
package cn.daltara.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the company's back-end web services (not available here): one HTTP server on a free
 * loopback port that the app reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so no URL in the
 * app changes. It answers by the request path's last segment (the ASMX method, e.g. "userLoginV1"),
 * whatever host the app names, or by a registered path suffix; the routes come from the services below.
 */
public final class Backend {

    /** A route: answers one request. */
    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    /** An area's service: registers its routes. */
    public interface Service {
        void register(Backend backend);
    }

    /** The services, one line each. */
    static Service[] services() {
        return new Service[] {
            new BrowserService(),
            new ChatService(),
            new LoginService(),
            new HomeService(),
            new MiscService(),
            new BookService(),
            new AttendService(),
        };
    }

    private static Backend instance;

    public final Store store = new Store();
    private final Map<String, Route> byName = new LinkedHashMap<>();
    private final Map<String, Route> bySuffix = new LinkedHashMap<>();
    private final Map<String, Route> byHost = new LinkedHashMap<>();
    private final AtomicInteger busy = new AtomicInteger();
    private volatile long lastActivity;
    private HttpServer server;

    /** Starts the server once (later calls return the running one) and makes it the JVM's HTTP proxy. */
    public static synchronized Backend start() {
        if (instance == null) {
            Backend backend = new Backend();
            for (Service service : services()) {
                service.register(backend);
            }
            backend.listen();
            instance = backend;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        System.setProperty("http.nonProxyHosts", "");
        return instance;
    }

    /** Registers a route by the path's last segment (the method name, matched ignoring case). */
    public void route(String name, Route route) {
        byName.put(name.toLowerCase(), route);
    }

    /** Registers a route by a path suffix (e.g. "/hmservice/CarCheck/CheckItem.aspx"), tried before names. */
    public void routeSuffix(String suffix, Route route) {
        bySuffix.put(suffix.toLowerCase(), route);
    }

    /** Registers a route for every path of a host (e.g. a file server), tried first. */
    public void routeHost(String host, Route route) {
        byHost.put(host.toLowerCase(), route);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Requests being answered now. */
    public int busy() {
        return busy.get();
    }

    /** System.currentTimeMillis() when the last request began or ended. */
    public long lastActivity() {
        return lastActivity;
    }

    private void listen() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::exchange);
        server.start();
    }

    private void exchange(HttpExchange exchange) throws IOException {
        busy.incrementAndGet();
        lastActivity = System.currentTimeMillis();
        try {
            Request request = new Request(exchange);
            System.err.println("backend: " + request.method + " " + request.url);
            Reply reply;
            try {
                reply = dispatch(request);
            } catch (Exception e) {
                System.err.println("backend: " + e);
                reply = Reply.text("error: " + e).status(500);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } finally {
            exchange.close();
            lastActivity = System.currentTimeMillis();
            busy.decrementAndGet();
        }
    }

    private Reply dispatch(Request request) throws Exception {
        Route route = byHost.get(request.host.toLowerCase());
        String path = request.path.toLowerCase();
        for (Map.Entry<String, Route> e : bySuffix.entrySet()) {
            if (route == null && path.endsWith(e.getKey())) {
                route = e.getValue();
                break;
            }
        }
        if (route == null) {
            route = byName.get(request.name.toLowerCase());
        }
        if (route == null) {
            System.err.println("backend: no route for " + request.path);
            return Reply.text("not found: " + request.path).status(404);
        }
        synchronized (store) {
            return route.handle(request);
        }
    }
}
