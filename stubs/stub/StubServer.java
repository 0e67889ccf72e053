/*
 * Stub server for the outside servers that the SDK talks to and that can't be had here. The SDK's
 * URLs stay on their galratix hosts; a run or a test points the HTTP proxy at this server, which
 * routes by path:
 *  - /social/rest/people/@me/@self: the platform's profile, a plain sign-in stand-in. It answers with
 *    the one user given when it starts, and with 401 to a request that carries no OAuth header.
 *  - /api/home: the store's home info, a small working replacement. The answer is built from the
 *    data file stubs/data/apps.tsv, keeping the apps whose adult flag matches the is_adult query.
 *  - /img/NAME: the apps' images, solid-colour PNG files from stubs/data/img.
 *  - /pv: the log server. It records (and prints) each PV it gets.
 *
 * Start: java stubs/stub/StubServer.java PORT [USER_ID GRADE ADULT]   (from the project's root)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class StubServer {

    private static final Path DATA = Paths.get("stubs", "data");
    private static final String IMAGE_URL = "http://store.galratix.com/img/";

    private final HttpServer server;
    private final String userJson;
    private final List<String> pvs = new CopyOnWriteArrayList<String>();
    private final AtomicInteger profileRequests = new AtomicInteger();
    private volatile boolean printPvs;

    private StubServer(int port, String userId, String grade, boolean adult) throws IOException {
        userJson = "{\"persons\":[{\"id\":" + quote(userId) + ",\"grade\":" + quote(grade) + ",\"adult\":" + adult + "}]}";
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/social/rest/people/@me/@self", this::profile);
        server.createContext("/api/home", this::home);
        server.createContext("/img/", this::image);
        server.createContext("/pv", this::pv);
    }

    /** Starts a server on the port (0: any free one) that signs in the given user. */
    public static StubServer start(int port, String userId, String grade, boolean adult) throws IOException {
        StubServer stub = new StubServer(port, userId, grade, adult);
        stub.server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "10001",
                args.length > 2 ? args[2] : "2", args.length > 3 && Boolean.parseBoolean(args[3]));
        stub.printPvs = true;
        System.out.println("stub server on port " + stub.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The query of each PV that the log server got, in order. */
    public List<String> getPvs() {
        return pvs;
    }

    public int getProfileRequests() {
        return profileRequests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void profile(HttpExchange ex) throws IOException {
        profileRequests.incrementAndGet();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("OAuth ")) {
            send(ex, 401, "application/json", "{\"error\":\"unauthorized\"}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, "application/json; charset=UTF-8", userJson.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void home(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        String adult = query != null && query.contains("is_adult=1") ? "1" : "0";
        List<String> apps = new ArrayList<String>();
        String keyVisual = null;
        // apps.tsv: appId, title, image, isNew, isAndroidApp, adult (1 or 0); '#' starts a comment.
        for (String line : Files.readAllLines(DATA.resolve("apps.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 6 || !f[5].equals(adult)) {
                continue;
            }
            String app = "{\"appId\":" + quote(f[0]) + ",\"title\":" + quote(f[1]) + ",\"imageUrl\":" + quote(IMAGE_URL + f[2])
                    + ",\"isNew\":" + f[3].equals("1") + ",\"isAndroidApp\":" + f[4].equals("1") + "}";
            if (apps.isEmpty()) {
                keyVisual = IMAGE_URL + f[2];
            }
            apps.add(app);
        }
        // The first app kept is the key application, and its image the key visual.
        String body = apps.isEmpty() ? "{\"data\":{\"freeRecommended\":{\"list\":[]}}}"
                : "{\"data\":{\"freeRecommended\":{\"keyVisualUrl\":" + quote(keyVisual)
                        + ",\"keyApplication\":" + apps.get(0) + ",\"list\":[" + String.join(",", apps) + "]}}}";
        send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/img/".length());
        Path file = DATA.resolve("img").resolve(name);
        if (!Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, "image/png", Files.readAllBytes(file));
        }
    }

    private void pv(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getQuery();
        pvs.add(query);
        if (printPvs) {
            System.out.println("PV " + query);
        }
        send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
