/*
 * Part of the local school server stand-in (see SchoolServer): the photo gallery, education
 * content, the school's about page, the conversation with the school and feedback (area E).
 * Data (files served through the file route of area A, from data/files):
 * - gallery.json: by regid, the student's albums {id, title, description, date, cover, items}; an
 *   item is {type: "Image"|"Video"|"Youtube", file | link, thumb?, name?}.
 * - educational.json: by regid, content items {id, section: "recent"|"for_you"|"general", title,
 *   date, author, tags, cover, description, attachments}; an attachment is an item as above or a
 *   "Document" file.
 * - about.json: the school {name, address, phone, email, website, app_code, cover, latitude,
 *   longitude}.
 * - comments.json: by regid, the conversation, newest first {date "yyyy-MM-dd HH:mm", type "0"
 *   from the school | "1" from the parent, user, message}. Sent messages are added in memory.
 * - feedback.json: by regid, the feedback sent {date, subject, message}, added in memory.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class ContentRoutes {

    private static final int PAGE_SIZE = 5;
    private static final DateTimeFormatter MESSAGE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private ContentRoutes() {
    }

    static void register(SchoolServer server) {
        server.route("mobile/student/gallery", ContentRoutes::gallery);
        server.route("mobile/student/gallery-view", ContentRoutes::galleryView);
        server.route("mobile/student/educational", ContentRoutes::educational);
        server.route("mobile/student/educational-view", ContentRoutes::educationalView);
        server.route("mobile/student/about", ContentRoutes::about);
        server.route("mobile/student/comments", ContentRoutes::comments);
    }

    /** The student's albums, newest first, a page at a time; with q only those matching it. */
    static void gallery(SchoolServer.Request request) throws IOException {
        String q = request.param("q").trim();
        JsonArray rows = new JsonArray();
        for (JsonObject album : newestFirst(list(request, "gallery"))) {
            if (q.isEmpty() || matches(q, album, "title", "description")) {
                JsonObject row = new JsonObject();
                row.addProperty("title", album.get("title").getAsString());
                row.addProperty("description", album.get("description").getAsString());
                row.addProperty("date", album.get("date").getAsString());
                row.addProperty("image_th", file(request, album.get("cover").getAsString()));
                row.addProperty("url", request.url("mobile/student/gallery-view", "id", album.get("id").getAsString()));
                rows.add(row);
            }
        }
        if (!q.isEmpty() && rows.size() == 0) {
            request.fail("No albums found for \"" + q + "\".");
            return;
        }
        request.ok(page(request, rows));
    }

    /** One album of the student, with its media. */
    static void galleryView(SchoolServer.Request request) throws IOException {
        JsonObject album = find(list(request, "gallery"), request.param("id"));
        if (album == null) {
            request.fail("Album not found.");
            return;
        }
        request.ok(details(request, album, "description", "items"));
    }

    /**
     * Education content, newest first, a page at a time: with q the items matching it, else with
     * type the items of that section, else all.
     */
    static void educational(SchoolServer.Request request) throws IOException {
        String q = request.param("q").trim();
        String type = request.param("type");
        JsonArray rows = new JsonArray();
        for (JsonObject item : newestFirst(list(request, "educational"))) {
            boolean wanted = !q.isEmpty() ? matches(q, item, "title", "tags", "author", "description")
                    : type.isEmpty() || type.equals(item.get("section").getAsString());
            if (wanted) {
                JsonObject row = new JsonObject();
                row.addProperty("title", item.get("title").getAsString());
                row.addProperty("date", item.get("date").getAsString());
                row.addProperty("author", item.get("author").getAsString());
                row.addProperty("tags", item.get("tags").getAsString());
                row.addProperty("image_th", file(request, item.get("cover").getAsString()));
                row.addProperty("url", request.url("mobile/student/educational-view", "id", item.get("id").getAsString()));
                rows.add(row);
            }
        }
        if (!q.isEmpty() && rows.size() == 0) {
            request.fail("No content found for \"" + q + "\".");
            return;
        }
        request.ok(page(request, rows));
    }

    /** One education content item of the student, with its attachments. */
    static void educationalView(SchoolServer.Request request) throws IOException {
        JsonObject item = find(list(request, "educational"), request.param("id"));
        if (item == null) {
            request.fail("Content not found.");
            return;
        }
        request.ok(details(request, item, "description", "attachments"));
    }

    /** The school's details and where it is. */
    static void about(SchoolServer.Request request) throws IOException {
        JsonObject school = request.server.data("about").getAsJsonObject();
        JsonObject data = new JsonObject();
        for (String key : new String[]{"name", "address", "phone", "email", "website", "app_code"}) {
            data.addProperty(key, school.get(key).getAsString());
        }
        data.addProperty("image_cover", file(request, school.get("cover").getAsString()));
        JsonObject location = new JsonObject();
        location.addProperty("latitude", school.get("latitude").getAsString());
        location.addProperty("longitude", school.get("longitude").getAsString());
        data.add("location", location);
        JsonObject view = new JsonObject();
        view.add("data", data);
        request.ok(view);
    }

    /** The conversation with the school, newest first. */
    static void comments(SchoolServer.Request request) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonObject message : newestFirst(list(request, "comments"))) {
            data.add(message.deepCopy());
        }
        JsonObject view = new JsonObject();
        view.add("data", data);
        request.ok(view);
    }

    /** A message from the parent (body {type, message}); it then shows in the conversation. */
    static void sendMessage(SchoolServer.Request request) throws IOException {
        JsonElement text = request.body().get("message");
        String message = text == null || text.isJsonNull() ? "" : text.getAsString().trim();
        if (message.isEmpty()) {
            request.fail("Please write a message.");
            return;
        }
        JsonObject student = request.server.student(request.regid);
        JsonObject sent = new JsonObject();
        sent.addProperty("date", LocalDateTime.now().format(MESSAGE_DATE));
        sent.addProperty("type", "1");
        sent.addProperty("user", student != null && student.has("name") ? "Parent of " + student.get("name").getAsString() : "Parent");
        sent.addProperty("message", message);
        JsonArray messages = store(request, "comments");
        synchronized (messages) {
            // Stored newest first, so that of two messages in the same minute the later comes first.
            messages.add(sent);
            for (int i = messages.size() - 1; i > 0; i--) {
                messages.set(i, messages.get(i - 1));
            }
            messages.set(0, sent);
        }
        JsonArray data = new JsonArray();
        data.add(sent.deepCopy());
        JsonObject view = new JsonObject();
        view.add("data", data);
        request.ok(view);
    }

    /** Feedback from the parent (body {type, subject, message}), kept for the school. */
    static void feedback(SchoolServer.Request request) throws IOException {
        JsonObject body = request.body();
        String subject = body.get("subject").isJsonNull() ? "" : body.get("subject").getAsString().trim();
        JsonElement text = body.get("message");
        String message = text == null || text.isJsonNull() ? "" : text.getAsString().trim();
        if (message.isEmpty()) {
            request.fail("Please write your feedback.");
            return;
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("date", LocalDateTime.now().format(MESSAGE_DATE));
        stored.addProperty("subject", subject);
        stored.addProperty("message", message);
        JsonArray feedback = store(request, "feedback");
        synchronized (feedback) {
            feedback.add(stored);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("FLAG", true);
        reply.addProperty("MESSAGE", "Thank you for your feedback.");
        request.json(reply);
    }

    /** The details answer shared by albums and content items (GalleryDetailsModel). */
    private static JsonObject details(SchoolServer.Request request, JsonObject entry, String descriptionKey, String itemsKey) {
        JsonObject data = new JsonObject();
        data.addProperty("title", entry.get("title").getAsString());
        data.addProperty("description", entry.get(descriptionKey).getAsString());
        data.addProperty("date", entry.get("date").getAsString());
        data.addProperty("image_th", file(request, entry.get("cover").getAsString()));
        JsonArray albumItems = new JsonArray();
        for (JsonElement element : entry.getAsJsonArray(itemsKey)) {
            JsonObject item = element.getAsJsonObject();
            JsonObject albumItem = new JsonObject();
            albumItem.addProperty("type", item.get("type").getAsString());
            if (item.has("link")) {
                albumItem.addProperty("url", item.get("link").getAsString());
            } else {
                albumItem.addProperty("url", file(request, item.get("file").getAsString()));
            }
            albumItem.addProperty("url_thumb", file(request, (item.has("thumb") ? item.get("thumb") : item.get("file")).getAsString()));
            albumItem.addProperty("file_name", (item.has("name") ? item.get("name") : item.get("file")).getAsString());
            albumItems.add(albumItem);
        }
        data.add("album_items", albumItems);
        JsonObject view = new JsonObject();
        view.add("data", data);
        return view;
    }

    /** VIEW of one page of rows: data and next_page_url ("" on the last page). */
    private static JsonObject page(SchoolServer.Request request, JsonArray rows) {
        String[] next = new String[1];
        JsonObject view = new JsonObject();
        view.add("data", request.page(rows, PAGE_SIZE, next));
        view.addProperty("next_page_url", next[0]);
        return view;
    }

    /** URL of a file in data/files, served by the open file route. */
    private static String file(SchoolServer.Request request, String name) {
        return request.url("mobile/student/file", "name", name);
    }

    /** This student's part of a data file; a student it does not list gets an empty one. */
    private static JsonArray store(SchoolServer.Request request, String name) {
        JsonObject byRegid = request.server.data(name).getAsJsonObject();
        synchronized (byRegid) {
            if (!byRegid.has(request.regid)) {
                byRegid.add(request.regid, new JsonArray());
            }
            return byRegid.getAsJsonArray(request.regid);
        }
    }

    private static List<JsonObject> list(SchoolServer.Request request, String name) {
        List<JsonObject> entries = new ArrayList<>();
        JsonArray stored = store(request, name);
        synchronized (stored) {
            for (JsonElement element : stored) {
                entries.add(element.getAsJsonObject());
            }
        }
        return entries;
    }

    /**
     * Sorted by date, newest first ("yyyy-MM-dd[ HH:mm]" sorts as text); entries of the same date
     * keep their stored order.
     */
    private static List<JsonObject> newestFirst(List<JsonObject> entries) {
        List<JsonObject> sorted = new ArrayList<>(entries);
        sorted.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        return sorted;
    }

    private static JsonObject find(List<JsonObject> entries, String id) {
        for (JsonObject entry : entries) {
            if (entry.get("id").getAsString().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /** Whether any of the fields contains the query, ignoring case. */
    private static boolean matches(String q, JsonObject entry, String... keys) {
        String needle = q.toLowerCase(Locale.ROOT);
        for (String key : keys) {
            if (entry.has(key) && entry.get(key).getAsString().toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }
}
