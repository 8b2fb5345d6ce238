// Stand-in for the lesson server (the song list API and the transcript, exercise, grammar, lyric, audio and image
// files its entries link to), which can't be had here: the real service is outside this machine's reach.
package lessonserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small HTTP server on 127.0.0.1 that answers what network.SongsRequest asks,
 * {@code _ah/api/bbc_english/v1/category/songsfull/<category>/<year>}, with {@code {"data":[...]}} from
 * {@code data/songs_<category>_<year>.json} (an empty array when there is no such file), and serves the linked
 * files: any {@code .mp3}, {@code .png} or {@code .mp4} path gets data/audio.mp3, data/image.png or data/video.mp4,
 * and {@code .html} and {@code .txt} paths come from data/site/. In the text files {base} becomes
 * {@link #baseUrl()}. The data is read from the class path next to this class.
 */
public final class LessonServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final Pattern SONGS = Pattern.compile("/_ah/api/bbc_english/v1/category/songsfull/(\\d+)/(\\d+)");

    /**
     * When true, every request is answered with HTTP 500.
     */
    public volatile boolean failing;
    /**
     * The paths asked, in order.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;

    private LessonServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port.
     */
    public static LessonServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final LessonServer lessonServer = new LessonServer(httpServer);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                lessonServer.answer(exchange);
            }
        });
        httpServer.start();
        return lessonServer;
    }

    /**
     * For example http://127.0.0.1:41234/
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * The value for the system property songs.api.endpoint.
     */
    public String endpoint() {
        return baseUrl() + "_ah/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        try {
            if (failing) {
                send(exchange, 500, "text/plain; charset=utf-8", "server error".getBytes(UTF8));
                return;
            }
            Matcher songs = SONGS.matcher(path);
            if (songs.matches()) {
                byte[] list = read("data/songs_" + songs.group(1) + "_" + songs.group(2) + ".json");
                String data = list == null ? "[]" : withBase(list);
                send(exchange, 200, "application/json; charset=utf-8", ("{\"data\":" + data + "}").getBytes(UTF8));
                return;
            }
            String name = path.substring(1);
            byte[] body = null;
            String type = null;
            if (!name.contains("..")) {
                if (name.endsWith(".mp3")) {
                    body = read("data/audio.mp3");
                    type = "audio/mpeg";
                } else if (name.endsWith(".png")) {
                    body = read("data/image.png");
                    type = "image/png";
                } else if (name.endsWith(".mp4")) {
                    body = read("data/video.mp4");
                    type = "video/mp4";
                } else if (name.endsWith(".html") || name.endsWith(".txt")) {
                    byte[] text = read("data/site/" + name);
                    if (text != null) {
                        body = withBase(text).getBytes(UTF8);
                        type = name.endsWith(".html") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
                    }
                }
            }
            if (body == null) {
                send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
            } else {
                send(exchange, 200, type, body);
            }
        } finally {
            exchange.close();
        }
    }

    private String withBase(byte[] text) {
        return new String(text, UTF8).replace("{base}", baseUrl());
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * The bytes of a resource next to this class, or null when there is none.
     */
    private static byte[] read(String resource) throws IOException {
        InputStream in = LessonServer.class.getResourceAsStream(resource);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Starts the server on the port given as the first argument (default 0) and prints its endpoint.
     */
    public static void main(String[] args) throws IOException {
        LessonServer lessonServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(lessonServer.endpoint());
    }
}
