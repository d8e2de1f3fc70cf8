/*
 * Part of the local school server stand-in (see SchoolServer): joins each area's routes to it.
 */
package schoolserver;

final class Routes {

    private Routes() {
    }

    static void register(SchoolServer server) {
        AccountRoutes.register(server);
    }
}
