/*
 * Robolectric tests of the main screen, run against the stub school server. Each test signs in one
 * or two students and then taps drawer rows, avatars or the logout dialog. It checks screen
 * titles, the fragment shown, which account is current and how the server answers the app key.
 * Taps queue work on the main looper, `idle` runs that work, and `waitFor` polls for results from
 * background requests. Several tests depend on a repeating notices poll, kept on the activity's
 * handler as message 0, and on revoking keys on the server so the poll gets a 401.
 */
package com.valmetec.tukiparent.activities;

import static android.os.Looper.getMainLooper;
import static com.valmetec.tukiparent.activities.AddAccountActivityTest.addAccount;
import static com.valmetec.tukiparent.activities.AddAccountActivityTest.text;
import static com.valmetec.tukiparent.fragments.NotificationsFragmentTest.list;
import static com.valmetec.tukiparent.fragments.NotificationsFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.Utils.CurrentUser;
import com.valmetec.tukiparent.fragments.*;
import com.valmetec.tukiparent.services.models.UserInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends AppTest {

    /** The HTTP status of the notices route for that app key: 401 once the server has revoked it. */
    private static int status(String appKey) throws Exception {
        // The request goes straight to the stub server and skips the app, so the result shows only
        // whether the server still accepts the key.
        URL url = new URL(server.baseUrl() + "index.php?r=mobile/student/notice");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + appKey);
        // `getResponseCode` sends the request and returns a 4xx status as a number instead of
        // throwing, so a revoked key yields 401 here.
        return connection.getResponseCode();
    }

    private static String appKey(MainActivity main) {
        // Callers read this before logging out, because logging out removes the account and its
        // key along with it.
        return new CurrentUser(main).getCurrentLoginUser().getAppKey();
    }

    /** Taps Logout in the drawer and the button of the dialog. */
    private static void logout(MainActivity main, int button) {
        main.findViewById(R.id.linearLogout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to logout?", shadowOf(dialog).getMessage().toString());
        // The tests use BUTTON_POSITIVE for logging out everywhere and BUTTON_NEGATIVE for logging
        // out on this device only.
        dialog.getButton(button).performClick();
    }

    private static void assertStarted(Class<?> activity, MainActivity main) {
        // `getNextStartedActivity` consumes the recorded intent and may return null. Callers
        // therefore wait on `peekNextStartedActivity` first.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
    }

    /** Lets a screen's answers arrive (half a second with none) before the next screen opens. */
    private static void settle() throws InterruptedException {
        // `quiet` counts consecutive 100 ms checks that found the looper idle. When work is found,
        // it runs and `quiet` becomes -1, which the loop's increment turns into 0. For example,
        // work found at the third check restarts the count, so five more quiet checks (at least
        // another 500 ms) are needed.
        for (int quiet = 0; quiet < 5; quiet++) {
            Thread.sleep(100);
            if (!shadowOf(getMainLooper()).isIdle()) {
                shadowOf(getMainLooper()).idle();
                quiet = -1;
            }
        }
    }

    @Test
    public void drawerItemsOpenTheirScreensWithTheirTitles() throws Exception {
        MainActivity main = signIn("1001");
        Object[][] items = {
                {R.id.linearStudentInfo, StudentinfoFragment.class, "Student Info"},
                {R.id.linearClasses, ClassesFragment.class, "Time Table"},
                {R.id.linearHomework, HomeworkFragment.class, "Home Work"},
                {R.id.linearAttendance, AttendanceInfoFragment.class, "Attendance"},
                {R.id.linearResult, ResultFragment.class, "Result"},
                {R.id.linearFee, FeeFragment.class, "Fees"},
                {R.id.linearBills, BillFragment.class, "Bills"},
                {R.id.linearRoutine, RoutineFragment.class, "Routine"},
                {R.id.linearTransport, TransportFragment.class, "Transport / GPS"},
                {R.id.linearAcademic, AcademicCalenderInfoFragment.class, "Academic Calendar"},
                {R.id.linearMessage, MessageFragment.class, "Messages"},
                {R.id.linearFeedback, FeedbackFragment.class, "Feedback"},
                {R.id.linearAboutUs, AboutUsFragment.class, "About Us"},
                {R.id.linearGallery, GalleryFragment.class, "Gallery"},
                {R.id.linearLeaveApplication, LeaveApplicationFragment.class, "Leave Applications"},
                {R.id.linearEducationContent, EducationContentFragment.class, "Education Content"},
                {R.id.linearNotification, NotificationsFragment.class, "Notifications"}};
        // Each row is tapped after reopening the drawer through imgMenu. Each screen is left to
        // settle so its late answers do not land on the next one.
        for (Object[] item : items) {
            main.findViewById(R.id.imgMenu).performClick();
            main.findViewById((int) item[0]).performClick();
            // The title is checked before idling, so it is expected to change as soon as the row
            // is clicked.
            assertEquals(item[2], text(main, R.id.txtTitle));
            shadowOf(getMainLooper()).idle();
            // The fragment is checked only after idling, because the replacement is committed on
            // the looper and not during the click.
            assertEquals(item[1], main.getSupportFragmentManager().findFragmentById(R.id.containerMain).getClass());
            settle();
        }
    }

    @Test
    public void tappingAnAvatarMakesThatStudentCurrent() {
        // After 1002 is added, that account is current, and its second notice row is the one
        // checked here.
        ActivityController<MainActivity> controller = addAccount(signIn("1001"), "1002");
        assertEquals("Football practice", rows(list(controller.get())).get(1));

        controller.get().findViewById(R.id.imgMenu).performClick();
        // The second avatar holds the other signed-in student. Tapping it recreates the activity,
        // so the instance is read from the controller again after idling.
        controller.get().findViewById(R.id.imgProfile2).performClick();
        shadowOf(getMainLooper()).idle();
        MainActivity main = controller.get();
        assertEquals("Asha Rai", text(main, R.id.txtStudentName));
        assertEquals("1001", text(main, R.id.txtStudentStandard));
        // The static avatar info now holds 1002, the account that is no longer current.
        assertEquals("1002", MainActivity.imageView2Info.getRegid());
        assertEquals("Early dismissal", rows(list(main)).get(1));
    }

    @Test
    public void logoutOnAllDevicesRevokesTheKeyAndShowsLoginWhenNoAccountIsLeft() throws Exception {
        MainActivity main = signIn("1001");
        String key = appKey(main);
        logout(main, DialogInterface.BUTTON_POSITIVE);
        // The positive button triggers work that finishes off the main thread, so the test waits
        // for the login screen to be started.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertStarted(LoginActivity.class, main);
        assertTrue(main.isFinishing());
        assertFalse(UserInfo.checkUserExist("1001"));
        // The key read before logout is now refused by the server itself.
        assertEquals(401, status(key));
    }

    @Test
    public void logoutOnThisDeviceKeepsTheKeyAndMakesTheOtherAccountCurrent() throws Exception {
        ActivityController<MainActivity> controller = addAccount(signIn("1001"), "1002");
        String key = appKey(controller.get());
        // With two accounts, the negative button removes only the current one, 1002, on this
        // device. 1001 takes its place and the key stays valid (200).
        logout(controller.get(), DialogInterface.BUTTON_NEGATIVE);
        shadowOf(getMainLooper()).idle();

        assertEquals("Asha Rai", text(controller.get(), R.id.txtStudentName));
        assertFalse(UserInfo.checkUserExist("1002"));
        assertEquals(200, status(key));
    }

    @Test
    public void aKeyRevokedElsewhereLogsOutAtTheNextPoll() {
        MainActivity main = signIn("1001");
        list(main); // the notices have come before the key goes
        server.revokeKeys("1001"); // logged out on another device
        // Advancing the looper clock by ten seconds lets the scheduled poll run and meet the
        // revoked key.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertEquals("You are logged out from another device", ShadowToast.getTextOfLatestToast());
        assertStarted(LoginActivity.class, main);
        assertTrue(main.isFinishing());
        assertFalse(UserInfo.checkUserExist("1001"));
    }

    /** A poll answered only after the screen was recreated for another account logs nobody out. */
    @Test
    public void aPollAnsweredAfterSwitchingAccountsLogsNobodyOut() throws Exception {
        // The notices route below holds the poll's reply until the test has switched accounts. A
        // 401 meant for 1002 therefore arrives after 1001 is already current.
        ActivityController<MainActivity> controller = addAccount(signIn("1001"), "1002");
        MainActivity main = controller.get();
        mainController.pause().stop(); // the first screen, covered by Add Account
        list(main);
        server.revokeKeys("1002"); // logged out on another device
        // `asked` signals that the poll reached the server, and `answer` releases the held reply.
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        server.openRoute("mobile/student/notice", request -> {
            asked.countDown();
            try {
                answer.await();
            } catch (InterruptedException e) {
                // An interruption is rethrown as IOException, which the route handler is allowed
                // to throw.
                throw new IOException(e);
            }
            request.send(401, "text/plain", "Unauthorized".getBytes());
        });
        try {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10)); // the poll asks
            assertTrue(asked.await(15, TimeUnit.SECONDS));
            // The override is dropped before switching, so requests from the recreated screen get
            // normal answers and only the held poll gets the 401.
            server.openRoute("mobile/student/notice", null);
            main.findViewById(R.id.imgMenu).performClick();
            main.findViewById(R.id.imgProfile2).performClick();
            shadowOf(getMainLooper()).idle();
        } finally {
            // Resetting the route and releasing the latch in finally keeps a failed assertion from
            // leaving the server thread blocked.
            server.openRoute("mobile/student/notice", null);
            answer.countDown();
        }
        list(controller.get()); // asked after the poll, so answered after it

        // The late 401 must not remove 1001 or stop it being the current account.
        assertTrue(UserInfo.checkUserExist("1001"));
        assertEquals("1001", new CurrentUser(main).getCurrentUserRegId());
    }

    /**
     * Only the screen in sight polls: an instance left behind (covered by a newer MainActivity, or
     * recreated for another account) would log out the account that is current by then.
     */
    @Test
    public void onlyTheScreenInSightPolls() {
        ActivityController<MainActivity> controller = addAccount(signIn("1001"), "1002");
        MainActivity main = controller.get();
        // Message 0 on the handler is the pending poll. Stopping the activity must remove it, and
        // resuming must post it again.
        assertTrue(main.handler.hasMessages(0));
        controller.pause().stop(); // covered, e.g. by Add Account
        assertFalse(main.handler.hasMessages(0));
        controller.restart().resume(); // back
        assertTrue(main.handler.hasMessages(0));

        main.findViewById(R.id.imgMenu).performClick();
        main.findViewById(R.id.imgProfile2).performClick();
        shadowOf(getMainLooper()).idle();
        // Switching accounts replaces the activity instance, and the old one must be left with no
        // pending poll.
        assertNotSame(main, controller.get());
        assertFalse(main.handler.hasMessages(0));
    }
}
