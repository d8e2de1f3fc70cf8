package com.valmetec.tukiparent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

/**
 * Runs the app under Robolectric against the local school server, which starts once for all tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static SchoolServer server;

    @Before
    public void startSchoolServer() throws Exception {
        if (server == null) {
            // Retrofit posts its callbacks to the main looper, as on a phone, only on "Dalvik".
            System.setProperty("java.vm.name", "Dalvik");
            server = new SchoolServer();
            System.setProperty("school.server.url", server.start(0));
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
