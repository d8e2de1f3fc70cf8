/*
 * Part of the local school server stand-in (see SchoolServer): area B routes, for the student
 * whose key is sent. Student info, class time table, homework (paged, with a month filter), exam
 * routines, exams and their mark sheets. Data: student_info.json, timetable.json, homework.json,
 * routines.json and exams.json, each keyed by regid; day offsets in them count from today.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Serves six student endpoints from per-student JSON records obtained through request.dataFor,
 * replying "No data found." through request.fail when a record is missing or empty. Homework and
 * routine dates are rebuilt from day offsets added to LocalDate.now(), so the same data gives
 * different dates on different days. Homework is built item by item, filtered by month, sorted
 * latest due date first, then paged five at a time by request.page, which also fills the next-page
 * URL. Exam entries link to the result route, which renders an HTML mark sheet where a missing
 * obtained mark counts as absent and failed.
 */
final class StudentRoutes {

    /** Homework items to a page. */
    static final int HOMEWORK_PAGE_SIZE = 5;

    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MONTH_KEY = DateTimeFormatter.ofPattern("yyyy-MM");
    private static final DateTimeFormatter MONTH_LABEL = DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH);
    private static final String[] STATUS_NAMES = {"Pending", "Accepted", "Redo", "Rejected"};

    private StudentRoutes() {
    }

    static void register(SchoolServer server) {
        server.route("mobile/student/info", StudentRoutes::info);
        server.route("mobile/student/class", StudentRoutes::timeTable);
        server.route("mobile/student/homework", StudentRoutes::homework);
        server.route("mobile/student/routine", StudentRoutes::routines);
        server.route("mobile/student/exam", StudentRoutes::exams);
        server.route("mobile/student/result", StudentRoutes::markSheet);
    }

    /** VIEW.data: the student's profile, parents, transport and siblings (with thumbnail URLs). */
    static void info(SchoolServer.Request request) throws IOException {
        JsonElement mine = request.dataFor("student_info");
        if (mine == null) {
            request.fail("No data found.");
            return;
        }
        JsonObject data = mine.getAsJsonObject().deepCopy();
        if (data.has("sibling") && data.get("sibling").isJsonArray()) {
            for (JsonElement element : data.getAsJsonArray("sibling")) {
                JsonObject sibling = element.getAsJsonObject();
                sibling.addProperty("image_th", request.url("mobile/student/file", "name", sibling.get("image").getAsString()));
                sibling.remove("image");
            }
        }
        request.ok(withData(data));
    }

    /** VIEW.data: one entry per week day with its periods. */
    static void timeTable(SchoolServer.Request request) throws IOException {
        JsonElement mine = request.dataFor("timetable");
        if (mine == null || mine.getAsJsonArray().size() == 0) {
            request.fail("No data found.");
            return;
        }
        request.ok(withData(mine));
    }

    /**
     * One page of homework, latest due date first. q picks a month ("yyyy-MM"); "all" or no q
     * gives every month. VIEW.fliter lists every month the student has homework in, plus "all".
     */
    static void homework(SchoolServer.Request request) throws IOException {
        JsonElement mine = request.dataFor("homework");
        if (mine == null || mine.getAsJsonArray().size() == 0) {
            request.fail("No data found.");
            return;
        }
        LocalDate today = LocalDate.now();
        String q = request.param("q");
        boolean all = q.isEmpty() || q.equalsIgnoreCase("all");

        List<JsonObject> items = new ArrayList<>();
        TreeMap<String, String> months = new TreeMap<>();
        for (JsonElement element : mine.getAsJsonArray()) {
            JsonObject item = homeworkItem(request, element.getAsJsonObject(), today);
            LocalDate due = LocalDate.parse(item.get("submit_date").getAsString(), YMD);
            months.put(due.format(MONTH_KEY), due.format(MONTH_LABEL));
            if (all || due.format(MONTH_KEY).equals(q)) {
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            request.fail("No data found.");
            return;
        }
        // Latest due date first; items due the same day keep the file's order.
        items.sort(Comparator.comparing((JsonObject item) -> item.get("submit_date").getAsString()).reversed());
        JsonArray sorted = new JsonArray();
        items.forEach(sorted::add);

        String[] next = new String[1];
        JsonArray page = request.page(sorted, HOMEWORK_PAGE_SIZE, next);
        if (page.size() == 0) {
            request.fail("No data found.");
            return;
        }
        JsonObject fliter = new JsonObject();
        months.forEach(fliter::addProperty);
        fliter.addProperty("all", "All");

        JsonObject view = withData(page);
        view.addProperty("next_page_url", next[0]);
        view.add("fliter", fliter);
        request.ok(view);
    }

    /** The reply form of one stored homework: dates from day offsets, status name, flags, file URLs. */
    private static JsonObject homeworkItem(SchoolServer.Request request, JsonObject stored, LocalDate today) {
        LocalDate due = today.plusDays(stored.get("due").getAsInt());
        JsonElement submitted = stored.get("submitted");
        JsonElement remark = stored.get("remark");
        String status = stored.get("status").getAsString();

        JsonObject item = new JsonObject();
        item.addProperty("subject", stored.get("subject").getAsString());
        item.addProperty("description", stored.get("description").getAsString());
        item.addProperty("date", today.plusDays(stored.get("assigned").getAsInt()).format(YMD));
        item.addProperty("submit_date", due.format(YMD));
        item.addProperty("submit_date_text", daysText(today, due));
        item.addProperty("submited_date", submitted == null || submitted.isJsonNull()
                ? "" : today.plusDays(submitted.getAsInt()).format(YMD));
        item.addProperty("status", status);
        item.addProperty("status_name", STATUS_NAMES[Integer.parseInt(status)]);
        boolean hasRemark = remark != null && !remark.isJsonNull() && !remark.getAsString().isEmpty();
        item.add("remark", hasRemark ? remark : null);
        item.addProperty("remark_flag", hasRemark ? 1 : 0);

        JsonArray files = new JsonArray();
        for (JsonElement element : stored.getAsJsonArray("files")) {
            String file = element.getAsString();
            int dot = file.lastIndexOf('.');
            JsonObject entry = new JsonObject();
            entry.addProperty("name", file.substring(0, dot));
            entry.addProperty("url", request.url("mobile/student/file", "name", file, "type", file.substring(dot + 1)));
            files.add(entry);
        }
        item.addProperty("file_flag", files.size() > 0 ? 1 : 0);
        item.add("files", files);
        return item;
    }

    /** "Due today", "1 day left", "3 days left", "1 day ago", "3 days ago". */
    private static String daysText(LocalDate today, LocalDate due) {
        long days = ChronoUnit.DAYS.between(today, due);
        if (days == 0) {
            return "Due today";
        }
        long count = Math.abs(days);
        return count + (count == 1 ? " day " : " days ") + (days > 0 ? "left" : "ago");
    }

    /** VIEW.data: the exam routines, each with its subjects on dates counted from today. */
    static void routines(SchoolServer.Request request) throws IOException {
        JsonElement mine = request.dataFor("routines");
        if (mine == null || mine.getAsJsonArray().size() == 0) {
            request.fail("No data found.");
            return;
        }
        LocalDate today = LocalDate.now();
        JsonArray data = mine.getAsJsonArray().deepCopy();
        for (JsonElement routine : data) {
            for (JsonElement element : routine.getAsJsonObject().getAsJsonArray("subjects")) {
                JsonObject subject = element.getAsJsonObject();
                subject.addProperty("date", today.plusDays(subject.remove("day").getAsInt()).format(YMD));
            }
        }
        request.ok(withData(data));
    }

    /** VIEW.data: the exams, newest first, each with the URL of its mark sheet. */
    static void exams(SchoolServer.Request request) throws IOException {
        JsonElement mine = request.dataFor("exams");
        if (mine == null || mine.getAsJsonArray().size() == 0) {
            request.fail("No data found.");
            return;
        }
        List<JsonObject> exams = new ArrayList<>();
        for (JsonElement element : mine.getAsJsonArray()) {
            JsonObject exam = element.getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("name", exam.get("name").getAsString());
            entry.addProperty("date", exam.get("date").getAsString());
            entry.addProperty("report", request.url("mobile/student/result", "rpid", exam.get("rpid").getAsString()));
            exams.add(entry);
        }
        exams.sort(Comparator.comparing((JsonObject exam) -> exam.get("date").getAsString()).reversed());
        JsonArray data = new JsonArray();
        exams.forEach(data::add);
        request.ok(withData(data));
    }

    /** VIEW: the mark sheet of exam rpid of this student, as an HTML page. */
    static void markSheet(SchoolServer.Request request) throws IOException {
        JsonElement mine = request.dataFor("exams");
        if (mine != null) {
            for (JsonElement element : mine.getAsJsonArray()) {
                JsonObject exam = element.getAsJsonObject();
                if (exam.get("rpid").getAsString().equals(request.param("rpid"))) {
                    JsonObject reply = new JsonObject();
                    reply.addProperty("FLAG", true);
                    reply.addProperty("VIEW", markSheetHtml(request, exam));
                    reply.addProperty("MESSAGE", "Mark sheet");
                    request.json(reply);
                    return;
                }
            }
        }
        request.fail("No data found.");
    }

    private static String markSheetHtml(SchoolServer.Request request, JsonObject exam) {
        JsonObject student = request.server.student(request.regid);
        StringBuilder rows = new StringBuilder();
        int full = 0;
        int obtained = 0;
        boolean passed = true;
        for (JsonElement element : exam.getAsJsonArray("marks")) {
            JsonObject mark = element.getAsJsonObject();
            int subjectFull = mark.get("full").getAsInt();
            int pass = mark.get("pass").getAsInt();
            JsonElement got = mark.get("obtained");
            boolean absent = got == null || got.isJsonNull();
            int marks = absent ? 0 : got.getAsInt();
            boolean subjectPassed = !absent && marks >= pass;
            passed &= subjectPassed;
            full += subjectFull;
            obtained += marks;
            rows.append("<tr><td>").append(escape(mark.get("subject").getAsString()))
                    .append("</td><td>").append(subjectFull)
                    .append("</td><td>").append(pass)
                    .append("</td><td>").append(absent ? "Absent" : String.valueOf(marks))
                    .append("</td><td>").append(subjectPassed ? "Pass" : "<b class='fail'>Fail</b>")
                    .append("</td></tr>");
        }
        double percent = full == 0 ? 0 : obtained * 100.0 / full;
        return "<!DOCTYPE html><html><head><meta charset='utf-8'>"
                + "<meta name='viewport' content='width=device-width, initial-scale=1'>"
                + "<title>Mark Sheet</title><style>"
                + "body{font-family:sans-serif;margin:12px;color:#212121}"
                + "table{border-collapse:collapse;width:100%}"
                + "th,td{border:1px solid #9e9e9e;padding:6px;text-align:left}"
                + "th{background:#eeeeee}.fail{color:#c62828}"
                + "</style></head><body>"
                + "<h2>" + escape(exam.get("name").getAsString()) + "</h2>"
                + "<p>Name: " + escape(student == null ? "" : student.get("name").getAsString())
                + "<br>Reg. No.: " + escape(request.regid)
                + "<br>Date: " + escape(exam.get("date").getAsString()) + "</p>"
                + "<table><tr><th>Subject</th><th>Full Marks</th><th>Pass Marks</th>"
                + "<th>Obtained</th><th>Result</th></tr>" + rows
                + "<tr><th>Total</th><th>" + full + "</th><th></th><th>" + obtained + "</th><th></th></tr>"
                + "</table>"
                + "<p>Percentage: " + String.format(Locale.ENGLISH, "%.2f", percent) + "%"
                + "<br>Result: " + (passed ? "Passed" : "<b class='fail'>Failed</b>") + "</p>"
                + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    private static JsonObject withData(JsonElement data) {
        JsonObject view = new JsonObject();
        view.add("data", data);
        return view;
    }
}
