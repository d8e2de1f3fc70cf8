/*
 * Part of the local school server stand-in (see SchoolServer): fees, the fee ledger, bills and
 * the school buses (area D). Data: fees.json and bills.json (keyed by regid), buses.json (every
 * bus by id: number, stops, last reported position) and student_buses.json (the bus ids each
 * student rides, keyed by regid).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class FeeRoutes {

    private static final int BILLS_PAGE_SIZE = 5;

    private FeeRoutes() {
    }

    static void register(SchoolServer server) {
        server.route("mobile/student/fee", FeeRoutes::fee);
        server.route("mobile/student/bills", FeeRoutes::bills);
        server.route("mobile/student/bill-detail", FeeRoutes::billDetail);
        server.route("mobile/student/bus", FeeRoutes::buses);
        server.route("mobile/student/bus-location", FeeRoutes::busLocation);
    }

    /** The regular fee (fee heads and the months they cover), or with type=ledger the ledger. */
    static void fee(SchoolServer.Request request) throws IOException {
        JsonObject fees = request.dataFor("fees").getAsJsonObject();
        if ("ledger".equals(request.param("type"))) {
            JsonArray ledger = fees.getAsJsonArray("ledger");
            if (ledger.size() == 0) {
                request.fail("No ledger entries found.");
                return;
            }
            JsonObject view = new JsonObject();
            view.add("data", ledger);
            request.ok(view);
            return;
        }
        JsonArray heads = fees.getAsJsonArray("data");
        if (heads.size() == 0) {
            request.fail("No fees found.");
            return;
        }
        JsonObject view = new JsonObject();
        view.add("data", heads);
        view.add("months", fees.getAsJsonObject("months"));
        request.ok(view);
    }

    /** This student's bills, newest first, a page at a time; each row links to its details. */
    static void bills(SchoolServer.Request request) throws IOException {
        List<JsonObject> bills = new ArrayList<>();
        for (JsonElement element : request.dataFor("bills").getAsJsonArray()) {
            bills.add(element.getAsJsonObject());
        }
        bills.sort((a, b) -> b.get("bill_date").getAsString().compareTo(a.get("bill_date").getAsString()));
        JsonArray rows = new JsonArray();
        for (JsonObject bill : bills) {
            JsonObject row = new JsonObject();
            row.addProperty("bill_no", bill.get("bill_no").getAsString());
            row.addProperty("total_amount", total(bill));
            row.addProperty("bill_date", bill.get("bill_date").getAsString());
            row.addProperty("url", request.url("mobile/student/bill-detail", "id", bill.get("bill_id").getAsString()));
            rows.add(row);
        }
        String[] next = new String[1];
        JsonObject view = new JsonObject();
        view.add("data", request.page(rows, BILLS_PAGE_SIZE, next));
        view.addProperty("next_page_url", next[0]);
        request.ok(view);
    }

    /** One bill of this student by id, with its items, total and the student's name. */
    static void billDetail(SchoolServer.Request request) throws IOException {
        JsonObject bill = null;
        for (JsonElement element : request.dataFor("bills").getAsJsonArray()) {
            if (element.getAsJsonObject().get("bill_id").getAsString().equals(request.param("id"))) {
                bill = element.getAsJsonObject();
            }
        }
        if (bill == null) {
            request.fail("Bill not found.");
            return;
        }
        JsonObject student = request.server.student(request.regid);
        JsonObject view = bill.deepCopy();
        view.addProperty("total_amount", total(bill));
        view.addProperty("student_name", student != null && student.has("name") ? student.get("name").getAsString() : "");
        request.ok(view);
    }

    /** The buses this student rides, each with its stops and the URL of its position. */
    static void buses(SchoolServer.Request request) throws IOException {
        JsonObject buses = request.server.data("buses").getAsJsonObject();
        JsonArray data = new JsonArray();
        for (JsonElement id : request.dataFor("student_buses").getAsJsonArray()) {
            JsonObject bus = buses.getAsJsonObject(id.getAsString());
            JsonArray stops = bus.getAsJsonArray("stops");
            JsonObject datum = new JsonObject();
            datum.addProperty("bus_no", bus.get("bus_no").getAsString());
            datum.addProperty("route", stops.get(0).getAsJsonObject().get("name").getAsString() + " - "
                    + stops.get(stops.size() - 1).getAsJsonObject().get("name").getAsString());
            datum.addProperty("bus_url", request.url("mobile/student/bus-location", "id", id.getAsString()));
            datum.add("route_tracking", stops);
            data.add(datum);
        }
        JsonObject view = new JsonObject();
        view.add("data", data);
        request.ok(view);
    }

    /** The last reported position of a bus this student rides ("" when it is not on the road). */
    static void busLocation(SchoolServer.Request request) throws IOException {
        String id = request.param("id");
        boolean rides = false;
        for (JsonElement element : request.dataFor("student_buses").getAsJsonArray()) {
            rides |= element.getAsString().equals(id);
        }
        if (!rides) {
            request.fail("Bus not found.");
            return;
        }
        JsonObject bus = request.server.data("buses").getAsJsonObject().getAsJsonObject(id);
        JsonObject position = bus.getAsJsonObject("position");
        JsonObject data = new JsonObject();
        data.addProperty("bus_number", bus.get("bus_no").getAsString());
        data.addProperty("latitude", position.get("latitude").getAsString());
        data.addProperty("longitude", position.get("longitude").getAsString());
        JsonObject view = new JsonObject();
        view.add("data", data);
        request.ok(view);
    }

    /** The sum of a bill's item amounts, as plain text ("5850", "1050.5"). */
    private static String total(JsonObject bill) {
        BigDecimal total = BigDecimal.ZERO;
        for (JsonElement item : bill.getAsJsonArray("items")) {
            total = total.add(new BigDecimal(item.getAsJsonObject().get("amount").getAsString()));
        }
        return total.stripTrailingZeros().toPlainString();
    }
}
