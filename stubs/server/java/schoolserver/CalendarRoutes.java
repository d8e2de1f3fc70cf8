/*
 * Part of the local school server stand-in (see SchoolServer): attendance, academic calendar
 * and leave applications (area C), from stubs/server/data/calendar.json.
 *
 * calendar.json is keyed by regid; each student has
 *   "attendance": [{month, day, title: present|absent|leave, remark}],
 *   "events":     [{month, from, to, type: holiday|sports|program, title, description}],
 *   "leave":      [{days_ago, title, description, status: 0 rejected|1 accepted|2 pending}].
 * Dates are relative to the server's current date: month is an offset from the current month
 * (0 this month, -1 the month before), day/from/to are days of that month (days past its end are
 * dropped, a range is cut at its end), days_ago counts back from today.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

final class CalendarRoutes {

    private static final int LEAVE_PAGE_SIZE = 8;
    private static final DateTimeFormatter TITLE_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);

    /** Leave applications posted to each running server, per regid, newest first. */
    private static final Map<SchoolServer, Map<String, List<JsonObject>>> POSTED_LEAVES = new WeakHashMap<>();

    private CalendarRoutes() {
    }

    static void register(SchoolServer server) {
        server.route("mobile/student/attendance", CalendarRoutes::attendance);
        server.route("mobile/student/events", CalendarRoutes::events);
        server.route("mobile/student/leave-application", CalendarRoutes::leaveApplications);
    }

    /** The month's attendance records and counts, the session totals and the month's events. */
    private static void attendance(SchoolServer.Request request) throws IOException {
        YearMonth month = requestedMonth(request);
        if (month == null) {
            request.fail("Invalid start date");
            return;
        }
        YearMonth now = YearMonth.now();
        JsonArray data = new JsonArray();
        int present = 0, absent = 0, leave = 0;
        int totalPresents = 0, totalAbsents = 0, totalLeaves = 0;
        for (JsonElement element : student(request, "attendance")) {
            JsonObject record = element.getAsJsonObject();
            YearMonth recordMonth = now.plusMonths(record.get("month").getAsInt());
            int day = record.get("day").getAsInt();
            if (day > recordMonth.lengthOfMonth()) {
                continue;
            }
            String title = record.get("title").getAsString();
            int isPresent = "present".equals(title) ? 1 : 0;
            int isAbsent = "absent".equals(title) ? 1 : 0;
            int isLeave = "leave".equals(title) ? 1 : 0;
            totalPresents += isPresent;
            totalAbsents += isAbsent;
            totalLeaves += isLeave;
            if (!recordMonth.equals(month)) {
                continue;
            }
            present += isPresent;
            absent += isAbsent;
            leave += isLeave;
            String date = recordMonth.atDay(day).toString();
            JsonObject item = new JsonObject();
            item.addProperty("id", title + "-" + date);
            item.addProperty("title", title);
            item.addProperty("date", date);
            item.addProperty("allDay", true);
            item.addProperty("present", isPresent);
            item.addProperty("absent", isAbsent);
            item.addProperty("leave", isLeave);
            item.addProperty("remark", record.get("remark").getAsString());
            data.add(item);
        }
        JsonObject view = new JsonObject();
        view.addProperty("present", present);
        view.addProperty("total_presents", totalPresents);
        view.addProperty("absent", absent);
        view.addProperty("total_absents", totalAbsents);
        view.addProperty("leave", leave);
        view.addProperty("total_leaves", totalLeaves);
        view.add("data", data);
        view.add("events", eventsOf(request, month));
        request.ok(view);
    }

    /** The academic calendar items that touch the requested month. */
    private static void events(SchoolServer.Request request) throws IOException {
        YearMonth month = requestedMonth(request);
        if (month == null) {
            request.fail("Invalid start date");
            return;
        }
        JsonObject view = new JsonObject();
        view.add("date", eventsOf(request, month));
        JsonObject reply = new JsonObject();
        reply.addProperty("FLAG", true);
        reply.addProperty("MESSAGE", "Events of " + month);
        reply.add("VIEW", view);
        request.json(reply);
    }

    /** Leave applications, newest first (this run's posts before the stored ones), eight a page. */
    private static void leaveApplications(SchoolServer.Request request) throws IOException {
        JsonArray all = new JsonArray();
        for (JsonObject posted : posted(request)) {
            all.add(posted);
        }
        List<JsonObject> stored = new ArrayList<>();
        for (JsonElement element : student(request, "leave")) {
            stored.add(element.getAsJsonObject());
        }
        stored.sort((a, b) -> Integer.compare(a.get("days_ago").getAsInt(), b.get("days_ago").getAsInt()));
        LocalDate today = LocalDate.now();
        for (JsonObject application : stored) {
            JsonObject item = new JsonObject();
            item.addProperty("title", application.get("title").getAsString());
            item.addProperty("description", application.get("description").getAsString());
            item.addProperty("date", today.minusDays(application.get("days_ago").getAsInt()).toString());
            item.addProperty("status", application.get("status").getAsInt());
            all.add(item);
        }
        String[] next = new String[1];
        JsonArray page = request.page(all, LEAVE_PAGE_SIZE, next);
        JsonObject view = new JsonObject();
        view.add("data", page);
        view.addProperty("next_page", next[0]);
        request.ok(view);
    }

    /**
     * A new leave application: {"type": "1", "message": reason, "dates": ["year-month-day", ...]}.
     * It is kept for this run, pending, and listed first.
     */
    static void addLeave(SchoolServer.Request request) throws IOException {
        JsonObject body = request.body();
        JsonElement datesElement = body.get("dates");
        if (!datesElement.isJsonArray() || datesElement.getAsJsonArray().size() == 0) {
            request.fail("Please select date");
            return;
        }
        String message = body.has("message") ? body.get("message").getAsString().trim() : "";
        if (message.isEmpty()) {
            request.fail("Enter leave reason");
            return;
        }
        List<LocalDate> dates = new ArrayList<>();
        for (JsonElement element : datesElement.getAsJsonArray()) {
            LocalDate date = parseDate(element.getAsString());
            if (date == null) {
                request.fail("Invalid date " + element.getAsString());
                return;
            }
            if (!dates.contains(date)) {
                dates.add(date);
            }
        }
        Collections.sort(dates);
        StringBuilder title = new StringBuilder("Leave on ");
        for (int i = 0; i < dates.size(); i++) {
            title.append(i == 0 ? "" : ", ").append(dates.get(i).format(TITLE_DATE));
        }
        JsonObject item = new JsonObject();
        item.addProperty("title", title.toString());
        item.addProperty("description", message);
        item.addProperty("date", LocalDate.now().toString());
        item.addProperty("status", 2);
        synchronized (POSTED_LEAVES) {
            POSTED_LEAVES.computeIfAbsent(request.server, s -> new HashMap<>())
                    .computeIfAbsent(request.regid, r -> new ArrayList<>())
                    .add(0, item);
        }
        JsonArray data = new JsonArray();
        data.add(item);
        JsonObject view = new JsonObject();
        view.add("data", data);
        view.addProperty("next_page", "");
        JsonObject reply = new JsonObject();
        reply.addProperty("FLAG", true);
        reply.addProperty("MESSAGE", "Leave application submitted");
        reply.add("VIEW", view);
        request.json(reply);
    }

    private static List<JsonObject> posted(SchoolServer.Request request) {
        synchronized (POSTED_LEAVES) {
            Map<String, List<JsonObject>> byStudent = POSTED_LEAVES.get(request.server);
            List<JsonObject> list = byStudent == null ? null : byStudent.get(request.regid);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    /** This student's list of the given kind in calendar.json (empty when the student has none). */
    private static JsonArray student(SchoolServer.Request request, String kind) {
        JsonElement part = request.dataFor("calendar");
        if (part == null || !part.getAsJsonObject().has(kind)) {
            return new JsonArray();
        }
        return part.getAsJsonObject().getAsJsonArray(kind);
    }

    /** The student's events that touch the month, with absolute from/to dates. */
    private static JsonArray eventsOf(SchoolServer.Request request, YearMonth month) {
        YearMonth now = YearMonth.now();
        JsonArray events = new JsonArray();
        for (JsonElement element : student(request, "events")) {
            JsonObject event = element.getAsJsonObject();
            YearMonth eventMonth = now.plusMonths(event.get("month").getAsInt());
            int fromDay = event.get("from").getAsInt();
            if (fromDay > eventMonth.lengthOfMonth()) {
                continue;
            }
            LocalDate from = eventMonth.atDay(fromDay);
            LocalDate to = eventMonth.atDay(Math.min(event.get("to").getAsInt(), eventMonth.lengthOfMonth()));
            if (to.isBefore(month.atDay(1)) || from.isAfter(month.atEndOfMonth())) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("title", event.get("title").getAsString());
            item.addProperty("description", event.get("description").getAsString());
            item.addProperty("type", event.get("type").getAsString());
            item.addProperty("from", from.toString());
            item.addProperty("to", to.toString());
            events.add(item);
        }
        return events;
    }

    /**
     * The month of the start parameter, "year-month-day" with a 1-based month, padded or not
     * (2024-05-01, 2024-5-01). A month out of 1..12 counts on from January, so month 0 is the
     * December before. No start means the current month; text that is no such date gives null.
     */
    private static YearMonth requestedMonth(SchoolServer.Request request) {
        String start = request.param("start");
        if (start.isEmpty()) {
            return YearMonth.now();
        }
        LocalDate date = parseDate(start);
        return date == null ? null : YearMonth.from(date);
    }

    /** "year-month-day", 1-based month, unpadded parts allowed; counts on leniently like the app. */
    private static LocalDate parseDate(String text) {
        String[] parts = text.trim().split("-");
        if (parts.length != 3) {
            return null;
        }
        try {
            int year = Integer.parseInt(parts[0]);
            int month = Integer.parseInt(parts[1]);
            int day = Integer.parseInt(parts[2]);
            return LocalDate.of(year, 1, 1).plusMonths(month - 1).plusDays(day - 1);
        } catch (NumberFormatException | java.time.DateTimeException e) {
            return null;
        }
    }
}
