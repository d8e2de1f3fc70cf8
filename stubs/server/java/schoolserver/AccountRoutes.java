/*
 * Part of the local school server stand-in (see SchoolServer): area A routes. Login by student id,
 * date of birth and school code or by QR code (students.json), logout on every device, the
 * student's notices (notices.json, paged, newest first) and the file download used for images and
 * documents (data/files).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class AccountRoutes {

    /** Notices to a page. */
    static final int NOTICE_PAGE_SIZE = 5;

    private static final DateTimeFormatter NOTICE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter NOTICE_DATE_TEXT = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm a", Locale.ENGLISH);
    private static final File FILES_DIR = new File(SchoolServer.DATA_DIR, "files");
    private static final Map<String, String> CONTENT_TYPES = new HashMap<>();

    static {
        CONTENT_TYPES.put("png", "image/png");
        CONTENT_TYPES.put("jpg", "image/jpeg");
        CONTENT_TYPES.put("jpeg", "image/jpeg");
        CONTENT_TYPES.put("gif", "image/gif");
        CONTENT_TYPES.put("pdf", "application/pdf");
        CONTENT_TYPES.put("txt", "text/plain; charset=utf-8");
        CONTENT_TYPES.put("mp4", "video/mp4");
        CONTENT_TYPES.put("doc", "application/msword");
        CONTENT_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
    }

    private AccountRoutes() {
    }

    static void register(SchoolServer server) {
        // Each student's notices with their dates fixed once, counted from the day the server
        // loads, newest first.
        Map<String, JsonArray> notices = notices(server.data("notices").getAsJsonObject(), LocalDate.now());
        server.openRoute("mobile/student/login", AccountRoutes::login);
        server.route("mobile/student/logout", AccountRoutes::logout);
        server.route("mobile/student/notice", request -> notice(request, notices));
        server.openRoute("mobile/student/file", AccountRoutes::file);
    }

    /**
     * Body type "1" (or 1): username = regid, password = date of birth yyyy-MM-dd, code = school
     * code. Type 2: qrcode = the text of the student's QR code. The body is read as JSON whatever
     * its Content-Type (the app sends application/json-patch+json).
     */
    static void login(SchoolServer.Request request) throws IOException {
        JsonObject body = request.body();
        String type = text(body, "type");
        JsonObject student;
        if (type.equals("1")) {
            student = request.server.student(text(body, "username"));
            if (student == null) {
                request.fail("Invalid student id.");
                return;
            }
            if (!student.get("code").getAsString().equalsIgnoreCase(text(body, "code"))) {
                request.fail("Invalid school code.");
                return;
            }
            if (!student.get("dob").getAsString().equals(text(body, "password"))) {
                request.fail("Invalid date of birth.");
                return;
            }
        } else if (type.equals("2")) {
            student = null;
            String qrcode = text(body, "qrcode");
            for (JsonElement element : request.server.data("students").getAsJsonArray()) {
                if (!qrcode.isEmpty() && element.getAsJsonObject().get("qrcode").getAsString().equals(qrcode)) {
                    student = element.getAsJsonObject();
                }
            }
            if (student == null) {
                request.fail("Invalid QR code.");
                return;
            }
        } else {
            request.fail("Invalid login type.");
            return;
        }
        String regid = student.get("regid").getAsString();
        JsonObject data = new JsonObject();
        data.addProperty("image", request.url("mobile/student/file", "name", student.get("image").getAsString()));
        data.addProperty("image_th", request.url("mobile/student/file", "name", student.get("image_th").getAsString()));
        data.addProperty("name", student.get("name").getAsString());
        data.addProperty("regid", regid);
        data.addProperty("appKey", request.server.issueKey(regid));
        data.addProperty("client_code", student.get("code").getAsString());
        data.addProperty("level", student.get("level").getAsString());
        data.addProperty("batch", student.get("batch").getAsString());
        data.addProperty("program", student.get("program").getAsString());
        JsonObject view = new JsonObject();
        view.add("data", data);
        request.ok(view);
    }

    /** Revokes every key of the student, so every device that uses one is logged out. */
    static void logout(SchoolServer.Request request) throws IOException {
        request.server.revokeKeys(request.regid);
        request.ok(new JsonObject());
    }

    /** VIEW: data (this page of the student's notices) and next_page_url ("" on the last page). */
    static void notice(SchoolServer.Request request, Map<String, JsonArray> notices) throws IOException {
        JsonArray mine = notices.getOrDefault(request.regid, new JsonArray());
        String[] next = new String[1];
        JsonObject view = new JsonObject();
        view.add("data", request.page(mine, NOTICE_PAGE_SIZE, next));
        view.addProperty("next_page_url", next[0]);
        request.ok(view);
    }

    /** The bytes of data/files/<name>; a name with a path in it is refused. */
    static void file(SchoolServer.Request request) throws IOException {
        String name = request.param("name");
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            request.send(400, "text/plain", "Bad file name".getBytes(StandardCharsets.UTF_8));
            return;
        }
        File file = new File(FILES_DIR, name);
        if (!file.isFile()) {
            request.send(404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int dot = name.lastIndexOf('.');
        String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        request.send(200, CONTENT_TYPES.getOrDefault(extension, "application/octet-stream"), Files.readAllBytes(file.toPath()));
    }

    /**
     * Turns notices.json (regid to notices with a day offset and a time) into the reply items
     * with a date and its display text, newest first.
     */
    private static Map<String, JsonArray> notices(JsonObject source, LocalDate today) {
        Map<String, JsonArray> notices = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            if (!entry.getValue().isJsonArray()) {
                continue;
            }
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement element : entry.getValue().getAsJsonArray()) {
                JsonObject notice = element.getAsJsonObject();
                LocalDateTime date = today.plusDays(notice.get("day").getAsLong())
                        .atTime(LocalTime.parse(notice.get("time").getAsString()));
                JsonObject item = new JsonObject();
                item.addProperty("title", notice.get("title").getAsString());
                item.addProperty("message", notice.get("message").getAsString());
                item.addProperty("type", notice.get("type").getAsString());
                item.addProperty("type_name", notice.get("type_name").getAsString());
                item.addProperty("date", date.format(NOTICE_DATE));
                item.addProperty("date_text", date.format(NOTICE_DATE_TEXT));
                items.add(item);
            }
            // The dates sort as text; newest first.
            items.sort(Comparator.comparing((JsonObject item) -> item.get("date").getAsString()).reversed());
            JsonArray array = new JsonArray();
            items.forEach(array::add);
            notices.put(entry.getKey(), array);
        }
        return notices;
    }

    /** A string member of the body ("" when absent or null); numbers are read as their text. */
    private static String text(JsonObject body, String name) {
        JsonElement element = body.get(name);
        return element == null || element.isJsonNull() ? "" : element.getAsString().trim();
    }
}
