package com.valmetec.tukiparent;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.valmetec.tukiparent.activities.LoginActivity;
import com.valmetec.tukiparent.activities.MainActivity;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Runs the app under Robolectric against the local school server, which starts once for all tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static SchoolServer server;

    /** The dates of birth of the students in stubs/server/data/students.json, all of school SCH01. */
    protected static final Map<String, String> BIRTH_DATES =
            Map.of("1001", "2012-04-15", "1002", "2011-09-02", "1003", "2013-01-20");

    /** The MainActivity of the last signIn, to leave it and come back as a user does. */
    protected static ActivityController<MainActivity> mainController;

    @Before
    public void startSchoolServer() throws Exception {
        // The host's clock starts at the real time, as a phone's does (DateUtils.isToday reads it).
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        if (server == null) {
            // Retrofit posts its callbacks to the main looper, as on a phone, only on "Dalvik".
            System.setProperty("java.vm.name", "Dalvik");
            server = new SchoolServer();
            System.setProperty("school.server.url", server.start(0));
        }
    }

    /** Signs the student in on LoginActivity, as a user does, and opens the MainActivity it starts. */
    public static MainActivity signIn(String regid) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtStudentid)).setText(regid);
        ((EditText) login.findViewById(R.id.edtDOB)).setText(BIRTH_DATES.get(regid));
        ((EditText) login.findViewById(R.id.edtCode)).setText("SCH01");
        login.findViewById(R.id.btnSignin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        mainController = Robolectric.buildActivity(MainActivity.class, main).setup();
        return mainController.get();
    }

    /** A reply that is no JSON, as a busy server or a proxy's error page gives with status 200. */
    protected static final SchoolServer.Route NOT_JSON = request ->
            request.send(200, "text/html", "<html>Service unavailable</html>".getBytes(StandardCharsets.UTF_8));

    /** The server's own answer to route r (open or not), to call from or put back after a test's own. */
    protected static SchoolServer.Route ownRoute(String r) {
        return routesOf(r).get(r);
    }

    /** Runs the steps while the server answers route r (open or not) with this one, then puts the old one back. */
    protected static void withRoute(String r, SchoolServer.Route route, Runnable steps) {
        Map<String, SchoolServer.Route> routes = routesOf(r);
        SchoolServer.Route old = routes.put(r, route);
        try {
            steps.run();
        } finally {
            routes.put(r, old);
        }
    }

    /** The server's table that holds route r: its open routes or the others. */
    @SuppressWarnings("unchecked")
    private static Map<String, SchoolServer.Route> routesOf(String r) {
        try {
            Field open = SchoolServer.class.getDeclaredField("openRoutes");
            open.setAccessible(true);
            Map<String, SchoolServer.Route> routes = (Map<String, SchoolServer.Route>) open.get(server);
            if (routes.get(r) != null) return routes;
            Field plain = SchoolServer.class.getDeclaredField("routes");
            plain.setAccessible(true);
            return (Map<String, SchoolServer.Route>) plain.get(server);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as the answers of the server arrive. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
