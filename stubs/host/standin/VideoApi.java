// Stand-in for the app's video API (the PHP backend "videoapi_2020" on database ohm_kannada_songs, which
// can't be had here) and for YouTube's thumbnail host. It answers every call the app makes by its path,
// whatever host the request names, so the app reaches it through the JVM's proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=its port). Categories and videos come from a data file;
// users, favourites, plays, feedback and removed videos live in memory. It prints a line per request and
// per thing it stores. Run: java stubs/host/standin/VideoApi.java [port] [youtube key] [data file]
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.imageio.ImageIO;

/**
 * handle sorts requests by path: a path under /vi/ looks up a video by its second segment and
 * sends one generated 64 by 36 PNG unless that video is unknown or its row has a sixth field,
 * while any other path is answered by its last segment in answer, which is synchronized so the
 * in-memory users, favourites and removed sets change one request at a time. An
 * IllegalArgumentException, such as a missing or empty parameter from need or an offset that is
 * not a number, becomes status 400, and an IllegalStateException, an unknown call or thumbnail,
 * becomes 404. Lists come from live, which drops videos whose ycode was reported removed, and are
 * written as JSON by videos and video, where isfav depends on the asking user. get_categories.php
 * opens a new group whenever the first column changes, so it needs each category's rows kept
 * together in the data file. Each store call prints and appends to stored, which Launcher polls.
 */
public class VideoApi implements HttpHandler {

    /** What the stand-in stored, a line each, in order. */
    public final List<String> stored = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final String youtubeKey;
    private final List<String[]> videos = new ArrayList<>(); // categoryid, category, video_id, name, ycode[, gone]
    private final Map<String, Integer> users = new HashMap<>();
    private final Set<String> favourites = new HashSet<>(); // "userid ycode"
    private final Set<String> removed = new HashSet<>();
    private final byte[] thumbnail;

    public static void main(String[] args) throws IOException {
        VideoApi api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : "stand-in-youtube-key", args.length > 2 ? args[2] : "stubs/videos.tsv");
        System.out.println("video API stand-in on 127.0.0.1:" + api.port());
    }

    public static VideoApi start(int port, String youtubeKey, String dataFile) throws IOException {
        return new VideoApi(port, youtubeKey, dataFile);
    }

    private VideoApi(int port, String youtubeKey, String dataFile) throws IOException {
        this.youtubeKey = youtubeKey;
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                videos.add(line.split("\t"));
            }
        }
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 64, 36);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        thumbnail = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/vi/")) {
                String[] video = find(path.split("/")[2]);
                if (video == null || video.length > 5) {
                    throw new IllegalStateException("no thumbnail " + path);
                }
                body = thumbnail;
            } else {
                body = answer(path.substring(path.lastIndexOf('/') + 1), query(exchange.getRequestURI().getRawQuery()))
                        .getBytes(StandardCharsets.UTF_8);
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        } catch (IllegalStateException e) {
            status = 404;
            body = e.getMessage().getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(status + " " + exchange.getRequestURI());
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String call, Map<String, String> query) {
        switch (call) {
            case "get_categories.php": {
                StringBuilder json = new StringBuilder();
                String categoryId = null;
                for (String[] video : live(null)) {
                    if (!video[0].equals(categoryId)) {
                        json.append(categoryId == null ? "" : "]},").append("{\"categoryid\":").append(quote(video[0]))
                                .append(",\"name\":").append(quote(video[1])).append(",\"videos\":[");
                    } else {
                        json.append(',');
                    }
                    categoryId = video[0];
                    json.append(video(video, null));
                }
                return "{\"data\":[" + json + (categoryId == null ? "" : "]}") + "]}";
            }
            case "get_video_of_category.php": {
                List<String[]> list = live(need(query, "catid"));
                int offset = Math.min(Integer.parseInt(need(query, "offset")), list.size());
                int limit = Integer.parseInt(need(query, "limit"));
                return videos(list.subList(offset, Math.min(offset + limit, list.size())), need(query, "userid"));
            }
            case "get_suggested.php":
                return videos(live(need(query, "categoryid")), need(query, "userid"));
            case "set_favourite_video.php": {
                String favourite = need(query, "userid") + " " + need(query, "ycode");
                boolean isFav = favourites.add(favourite) || !favourites.remove(favourite);
                return store("favourite " + favourite + " " + (isFav ? 1 : 0), "{\"isfav\":" + (isFav ? 1 : 0) + "}");
            }
            case "save_user.php": {
                String deviceId = need(query, "deviceid");
                Integer userId = users.get(deviceId);
                if (userId == null) {
                    userId = users.size() + 1;
                    users.put(deviceId, userId);
                }
                return store("user " + userId + " device " + deviceId, "{\"userid\":" + userId + "}");
            }
            case "get_keys.php":
                return store("key asked", "{\"youtubekey\":" + quote(youtubeKey) + "}");
            case "save_user_video.php":
                return store("play " + need(query, "userid") + " " + need(query, "ytcode") + " " + need(query, "package"), "{}");
            case "save_feedback.php":
                return store("feedback " + need(query, "userid") + " " + need(query, "feedback"), "{}");
            case "save_deleted_video.php": {
                String ycode = need(query, "ytcode");
                removed.add(ycode);
                return store("removed " + ycode, "{}");
            }
            default:
                throw new IllegalStateException("no call " + call);
        }
    }

    private String store(String what, String answer) {
        System.out.println("stored: " + what);
        stored.add(what);
        return answer;
    }

    private String[] find(String ycode) {
        for (String[] video : videos) {
            if (video[4].equals(ycode)) {
                return video;
            }
        }
        return null;
    }

    /** The videos not reported as removed, of one category or of all. */
    private List<String[]> live(String categoryId) {
        List<String[]> list = new ArrayList<>();
        for (String[] video : videos) {
            if ((categoryId == null || video[0].equals(categoryId)) && !removed.contains(video[4])) {
                list.add(video);
            }
        }
        return list;
    }

    /** A list of videos; like the backend, without "data" when there are none. */
    private String videos(List<String[]> list, String userId) {
        if (list.isEmpty()) {
            return "{\"message\":\"no videos\"}";
        }
        StringBuilder json = new StringBuilder();
        for (String[] video : list) {
            json.append(json.length() == 0 ? "" : ",").append(video(video, userId));
        }
        return "{\"data\":[" + json + "]}";
    }

    private String video(String[] video, String userId) {
        return "{\"video_id\":" + quote(video[2]) + ",\"name\":" + quote(video[3]) + ",\"ycode\":" + quote(video[4])
                + ",\"isfav\":" + (favourites.contains(userId + " " + video[4]) ? 1 : 0)
                + ",\"categoryid\":" + quote(video[0]) + ",\"isbookmark\":0}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static String need(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }
}
