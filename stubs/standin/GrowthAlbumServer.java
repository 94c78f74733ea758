// Stand-in for the growth-album server (http://edu.growthalbum.example/kindphone), not the real one:
// keeps parents with their passwords, children's photos and their marks in memory, and answers
// POST kindphone with cmd 1 (parent login), 4 (change password), 7 (a page of a child's photos,
// marked or not) and 8 (mark photos by id); it serves the photo files (generated PNGs) under
// /photos/. Passwords arrive as the app sends them: AES/CBC/PKCS5Padding, hex, with the app's key/IV.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Serves in-memory parent accounts and photos to the kindphone requests. handle() merges query and
 * form parameters, with body values replacing query ones, dispatches on cmd, and answers every
 * command with HTTP 200 and a JSON Status/Message, so failures show only in Status (106 for a
 * wrong login, 101 for a bad new password or an unknown cmd). Photo ids are numbered across all
 * parents as the photo map grows. cmd 7 counts a child's photos whose mark matches the request to
 * give the total, returning only those in the requested page. register() seeds two parents and
 * routes the host to handle(); handle and addParent synchronize on the instance, so requests are
 * served one at a time.
 */
public class GrowthAlbumServer {
    public static final String HOST = "edu.growthalbum.example";
    static final String AES_KEY = "YOUR_AES_KEY_16B";
    static final String AES_IV = "YOUR_AES_IV_16BY";

    public static class Parent {
        public String password;
        public int logincount;
        public String faceid, childname, kindid, kindname, classid, classname;
    }

    public static class Photo {
        public String id, faceid;
        public boolean mark;
    }

    public final Map<String, Parent> parents = new LinkedHashMap<>();
    public final Map<String, Photo> photos = new LinkedHashMap<>();
    /** The id lists cmd 8 received, in order. */
    public final List<List<String>> marked = new ArrayList<>();

    /** Sample data: parent 13800000001 / 123456 (child Mia, 6 photos) and 13800000002 / 654321 (Leo, 2). */
    public static GrowthAlbumServer register(HttpStandIn http) {
        GrowthAlbumServer album = new GrowthAlbumServer();
        album.addParent("13800000001", "123456", "2001000000017", "Mia", "Sunflower class", 6);
        album.addParent("13800000002", "654321", "2001000000024", "Leo", "Sunflower class", 2);
        http.route(HOST, exchange -> album.handle(exchange));
        return album;
    }

    public synchronized void addParent(String phone, String password, String faceid, String childname,
                                       String classname, int photoCount) {
        Parent parent = new Parent();
        parent.password = password;
        parent.faceid = faceid;
        parent.childname = childname;
        parent.kindid = "k1";
        parent.kindname = "Rainbow Kindergarten";
        parent.classid = "c1";
        parent.classname = classname;
        parents.put(phone, parent);
        for (int i = 0; i < photoCount; i++) {
            Photo photo = new Photo();
            photo.id = String.valueOf(photos.size() + 1);
            photo.faceid = faceid;
            photos.put(photo.id, photo);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/photos/")) {
            String id = path.substring("/photos/".length()).replace(".png", "");
            if (!photos.containsKey(id)) {
                HttpStandIn.send(exchange, 404, "no photo " + id);
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            HttpStandIn.send(exchange, 200, picture(Integer.parseInt(id)));
            return;
        }
        Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
        params.putAll(form(new String(HttpStandIn.body(exchange), StandardCharsets.UTF_8)));
        Map<String, Object> answer = new LinkedHashMap<>();
        String cmd = String.valueOf(params.get("cmd"));
        Parent parent = parents.get(params.get("phone"));
        if (cmd.equals("1")) {
            if (parent == null || !parent.password.equals(decrypt(params.get("pwd")))) {
                status(answer, 106, "wrong phone number or password");
            } else {
                status(answer, 200, "OK");
                answer.put("childnum", 1);
                answer.put("logincount", parent.logincount++);
                answer.put("faceid", parent.faceid);
                answer.put("childname", parent.childname);
                answer.put("kindid", parent.kindid);
                answer.put("kindname", parent.kindname);
                answer.put("classid", parent.classid);
                answer.put("classname", parent.classname);
            }
        } else if (cmd.equals("4")) {
            String password = decrypt(params.get("pwd"));
            if (parent == null || !parent.password.equals(decrypt(params.get("oldpwd")))) {
                status(answer, 106, "wrong phone number or password");
            } else if (password == null || password.length() < 6) {
                status(answer, 101, "bad new password");
            } else {
                parent.password = password;
                status(answer, 200, "OK");
            }
        } else if (cmd.equals("7")) {
            List<Map<String, Object>> data = new ArrayList<>();
            boolean mark = "1".equals(params.get("mark"));
            int page = Integer.parseInt(params.getOrDefault("page", "1"));
            int num = Integer.parseInt(params.getOrDefault("num", "40"));
            int total = 0;
            for (Photo photo : photos.values()) {
                if (photo.faceid.equals(params.get("faceid")) && photo.mark == mark) {
                    if (total >= (page - 1) * num && total < page * num) {
                        Map<String, Object> item = new LinkedHashMap<>();
                        item.put("id", photo.id);
                        item.put("url", "http://" + HOST + "/photos/" + photo.id + ".png");
                        item.put("mark", photo.mark);
                        data.add(item);
                    }
                    total++;
                }
            }
            status(answer, 200, "OK");
            answer.put("total", total);
            answer.put("data", data);
        } else if (cmd.equals("8")) {
            // The app sends the ids as a list's text, e.g. "[2, 5]".
            List<String> ids = new ArrayList<>();
            for (String id : String.valueOf(params.get("id")).replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (photos.containsKey(id)) {
                    photos.get(id).mark = true;
                    ids.add(id);
                }
            }
            marked.add(ids);
            System.out.println("album: marked photos " + ids);
            status(answer, 200, "OK");
        } else {
            status(answer, 101, "unknown cmd " + cmd);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        HttpStandIn.send(exchange, 200, new Gson().toJson(answer));
    }

    private static void status(Map<String, Object> answer, int status, String message) {
        answer.put("Status", status);
        answer.put("Message", message);
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null || text.isEmpty()) return params;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The password the app encrypted, or null if it does not decrypt. */
    static String decrypt(String hex) {
        try {
            byte[] bytes = new byte[hex.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(AES_IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** A plain square of a colour picked by the photo's number. */
    private static byte[] picture(int n) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(n * 0.13f, 0.5f, 0.9f);
        for (int i = 0; i < 96 * 96; i++) {
            image.setRGB(i % 96, i / 96, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
