/*
 * A stand-in for the app's news web service, which can't be had on this machine: a small working
 * replacement that runs on 127.0.0.1. It answers each address of util.Constant with JSON in the
 * shapes the app reads, keeps its state in memory for one run (seeded from stubs/seed.json), saves
 * uploaded images and serves them back under the image base URLs. The OTP code of a login is
 * printed on the console, standing in for the SMS.
 */
package newsserver;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class NewsServer extends NanoHTTPD {

    private static final int PAGE_SIZE = 10;
    private static final String[] PROFILE_FIELDS = {"first_name", "email", "phone", "address", "description",
            "fb_link", "twitter_link", "linkedin_link", "google_link"};

    private final JSONObject seed;
    private final List<JSONObject> editors = new ArrayList<>();
    private final List<JSONObject> news = new ArrayList<>();
    private final File seedImages;
    private final File uploads;
    private final SecureRandom random = new SecureRandom();

    public NewsServer(int port, File stubsDir) throws IOException, JSONException {
        super("127.0.0.1", port);
        seed = new JSONObject(new String(Files.readAllBytes(new File(stubsDir, "seed.json").toPath()), StandardCharsets.UTF_8));
        for (int i = 0; i < seed.getJSONArray("editors").length(); i++) {
            editors.add(seed.getJSONArray("editors").getJSONObject(i));
        }
        for (int i = 0; i < seed.getJSONArray("news").length(); i++) {
            news.add(seed.getJSONArray("news").getJSONObject(i));
        }
        seedImages = new File(stubsDir, "images");
        uploads = Files.createTempDirectory("news-uploads").toFile();
    }

    /** Starts a server on the given port (0: any free one) of 127.0.0.1. */
    public static NewsServer startOn(int port) throws IOException, JSONException {
        NewsServer server = new NewsServer(port, new File("stubs"));
        server.start(SOCKET_READ_TIMEOUT, true);
        return server;
    }

    /** The address the app's Constant.SERVER_URL is set to. */
    public String apiURL() {
        return "http://127.0.0.1:" + getListeningPort() + "/api/";
    }

    public static void main(String[] args) throws Exception {
        NewsServer server = new NewsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs"));
        server.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Stand-in news server at " + server.apiURL());
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        try {
            Map<String, String> files = new HashMap<>();
            if (session.getMethod() == Method.POST) {
                session.parseBody(files);
            }
            Map<String, String> params = session.getParms();
            String uri = session.getUri();
            if (uri.startsWith("/images/")) {
                return image(uri.substring(uri.lastIndexOf('/') + 1));
            }
            String base = "http://" + session.getHeaders().get("host") + "/images/";
            JSONObject answer;
            switch (uri.replaceFirst("^/api/", "")) {
                case "login": answer = login(params); break;
                case "registration": answer = registration(params, files); break;
                case "update_profile": answer = updateProfile(params, files); break;
                case "add_news": answer = addNews(params, files); break;
                case "get_all_news": answer = newsPage(published(params.get("tag"), params.get("id")), params); break;
                case "editor_news": answer = newsPage(select("editor", params.get("id"), false), params); break;
                case "editor_info": answer = editorInfo(params.get("id")); break;
                case "dashboard": answer = dashboard(); break;
                case "side_menu": answer = sideMenu(); break;
                default: return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not found");
            }
            answer.put("newsimageurl", base + "news/").put("editorimageurl", base + "editor/");
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
        }
    }

    private Response image(String name) throws IOException {
        File file = new File(uploads, name).exists() ? new File(uploads, name) : new File(seedImages, name);
        if (name.isEmpty() || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "No such image");
        }
        return newFixedLengthResponse(Response.Status.OK, "image/png", new FileInputStream(file), file.length());
    }

    private static JSONObject answer(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    private JSONObject login(Map<String, String> params) throws JSONException {
        String user = value(params, "email");
        for (JSONObject editor : editors) {
            boolean sameUser = !user.isEmpty() && (user.equalsIgnoreCase(editor.getString("email")) || user.equals(editor.getString("phone")));
            if (sameUser && editor.getString("password").equals(value(params, "password"))) {
                String otp = String.format(Locale.US, "%06d", random.nextInt(1000000));
                System.out.println("OTP for " + user + ": " + otp);
                return answer(1, "Logged in").put("Info", profile(editor).put("otp_code", otp));
            }
        }
        return answer(0, "The e-mail or phone and password do not match");
    }

    private JSONObject registration(Map<String, String> params, Map<String, String> files) throws Exception {
        for (JSONObject editor : editors) {
            boolean emailUsed = !value(params, "email").isEmpty() && value(params, "email").equalsIgnoreCase(editor.getString("email"));
            if (emailUsed || value(params, "phone").equals(editor.getString("phone"))) {
                return answer(0, "This e-mail or phone is already registered");
            }
        }
        JSONObject editor = new JSONObject().put("id", String.valueOf(editors.size() + 1)).put("last_name", "")
                .put("password", value(params, "password")).put("image_path", "");
        setProfile(editor, params, files);
        editors.add(editor);
        return answer(1, "Registered");
    }

    private JSONObject updateProfile(Map<String, String> params, Map<String, String> files) throws Exception {
        JSONObject editor = editor(params.get("id"));
        if (editor == null) {
            return answer(0, "No such editor");
        }
        setProfile(editor, params, files);
        if (!value(params, "password").isEmpty()) {
            editor.put("password", value(params, "password"));
        }
        return answer(1, "Profile updated").put("Info", profile(editor));
    }

    private void setProfile(JSONObject editor, Map<String, String> params, Map<String, String> files) throws Exception {
        for (String field : PROFILE_FIELDS) {
            editor.put(field, value(params, field));
        }
        if (files.containsKey("image")) {
            editor.put("image_path", save(files.get("image"), "EDITOR_"));
        } else if (params.containsKey("image")) {
            editor.put("image_path", params.get("image"));
        }
    }

    private JSONObject addNews(Map<String, String> params, Map<String, String> files) throws Exception {
        if (editor(params.get("user_id")) == null) {
            return answer(0, "Please log in to upload news");
        }
        JSONObject item = new JSONObject().put("id", String.valueOf(news.size() + 1))
                .put("title", value(params, "title")).put("description", value(params, "description"))
                .put("video", value(params, "video")).put("publisher_id", params.get("user_id"))
                .put("created_on", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
                .put("cat_id", number(params.get("cat_id"))).put("sub_cat_id", number(params.get("sub_cat_id")))
                .put("departments", ids(value(params, "department"))).put("locations", ids(value(params, "location")))
                .put("images", new JSONArray()).put("is_slider", false).put("publication_status", "Pending");
        if (files.containsKey("image")) {
            item.getJSONArray("images").put(save(files.get("image"), "NEWS_"));
        }
        news.add(item);
        return answer(1, "News uploaded, it shows once it is published");
    }

    private JSONObject editorInfo(String id) throws JSONException {
        JSONObject editor = editor(id);
        if (editor == null) {
            return answer(0, "No such editor");
        }
        return answer(1, "Editor").put("Info", new JSONObject().put("id", editor.getString("id"))
                .put("first_name", editor.getString("first_name")).put("last_name", editor.getString("last_name"))
                .put("location", editor.getString("address")).put("description", editor.getString("description"))
                .put("image_path", editor.getString("image_path")));
    }

    private JSONObject dashboard() throws JSONException {
        JSONArray slider = new JSONArray();
        for (JSONObject item : published("", "")) {
            if (item.getBoolean("is_slider") && slider.length() < 5) {
                slider.put(out(item));
            }
        }
        return answer(1, "Dashboard").put("slider", slider).put("latest", page(published("", ""), 0, 5))
                .put("video", page(published("vedio", ""), 0, 5));
    }

    private JSONObject sideMenu() throws JSONException {
        return answer(1, "Side menu").put("category", seed.getJSONArray("categories"))
                .put("location", seed.getJSONArray("locations")).put("department", seed.getJSONArray("departments"));
    }

    private JSONObject newsPage(List<JSONObject> items, Map<String, String> params) throws JSONException {
        String offset = value(params, "offset");
        return answer(1, "News").put("data", page(items, offset.isEmpty() ? 0 : Integer.parseInt(offset), PAGE_SIZE));
    }

    private JSONArray page(List<JSONObject> items, int offset, int size) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = offset; i < items.size() && i < offset + size; i++) {
            page.put(out(items.get(i)));
        }
        return page;
    }

    private List<JSONObject> published(String tag, String id) throws JSONException {
        return select(tag == null ? "" : tag, id == null ? "" : id, true);
    }

    /** The items a tag and id choose, newest first. */
    private List<JSONObject> select(String tag, String id, boolean publishedOnly) throws JSONException {
        List<JSONObject> chosen = new ArrayList<>();
        for (JSONObject item : news) {
            if (publishedOnly && !"Published".equals(item.getString("publication_status"))) {
                continue;
            }
            boolean match;
            switch (tag) {
                case "cat": match = id.equals(item.getString("cat_id")); break;
                case "subcat": match = id.equals(item.getString("sub_cat_id")); break;
                case "location": match = item.getJSONArray("locations").toString().matches(".*\\b" + id + "\\b.*"); break;
                case "department": match = item.getJSONArray("departments").toString().matches(".*\\b" + id + "\\b.*"); break;
                case "editor": match = id.equals(item.getString("publisher_id")); break;
                case "vedio": match = item.getString("video").contains("youtube"); break;
                case "search_keyword": match = (item.getString("title") + " " + item.getString("description")).toLowerCase(Locale.US).contains(id.toLowerCase(Locale.US)); break;
                default: match = true;
            }
            if (match) {
                chosen.add(item);
            }
        }
        chosen.sort((a, b) -> b.optString("created_on").compareTo(a.optString("created_on")));
        return chosen;
    }

    /** A news item as the app reads it. */
    private JSONObject out(JSONObject item) throws JSONException {
        JSONObject editor = editor(item.getString("publisher_id"));
        JSONArray images = new JSONArray();
        for (int i = 0; i < item.getJSONArray("images").length(); i++) {
            images.put(new JSONObject().put("image", item.getJSONArray("images").getString(i)));
        }
        return new JSONObject(item, new String[]{"id", "title", "description", "video", "created_on", "publisher_id",
                "is_slider", "publication_status", "cat_id", "sub_cat_id", "locations", "departments"})
                .put("published_by", editor.getString("first_name") + " " + editor.getString("last_name")).put("images", images);
    }

    private JSONObject profile(JSONObject editor) throws JSONException {
        JSONObject profile = new JSONObject(editor, PROFILE_FIELDS);
        return profile.put("id", editor.getString("id")).put("image_path", editor.getString("image_path"));
    }

    private JSONObject editor(String id) {
        for (JSONObject editor : editors) {
            if (editor.optString("id").equals(id)) {
                return editor;
            }
        }
        return null;
    }

    /** Keeps an uploaded file, which NanoHTTPD deletes after the request, and returns its name. */
    private String save(String tempPath, String prefix) throws IOException {
        String name = prefix + System.nanoTime() + ".png";
        Files.copy(new File(tempPath).toPath(), new File(uploads, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return name;
    }

    private static String value(Map<String, String> params, String name) {
        return params.get(name) == null ? "" : params.get(name).trim();
    }

    private static int number(String value) {
        return value == null || value.trim().isEmpty() ? 0 : Integer.parseInt(value.trim());
    }

    private static JSONArray ids(String idObjects) throws JSONException {
        JSONArray ids = new JSONArray();
        JSONArray objects = new JSONArray(idObjects.isEmpty() ? "[]" : idObjects);
        for (int i = 0; i < objects.length(); i++) {
            ids.put(objects.getJSONObject(i).getInt("id"));
        }
        return ids;
    }
}
