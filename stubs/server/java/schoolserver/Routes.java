/*
 * Part of the local school server stand-in (see SchoolServer): joins each area's routes to it.
 */
package schoolserver;

import com.google.gson.JsonObject;

import java.io.IOException;

final class Routes {

    private Routes() {
    }

    static void register(SchoolServer server) {
        AccountRoutes.register(server);
        StudentRoutes.register(server);
        CalendarRoutes.register(server);
        FeeRoutes.register(server);
        ContentRoutes.register(server);
        // Feedback, messages and leave applications share one POST route; the body tells them apart.
        server.route("mobile/student/parent-app", request -> {
            JsonObject body = request.body();
            if (body.has("dates")) {
                CalendarRoutes.addLeave(request);
            } else if (body.has("subject")) {
                ContentRoutes.feedback(request);
            } else {
                ContentRoutes.sendMessage(request);
            }
        });
    }
}
