/*
 * Tests of the academic calendar screen for student 1001. They reuse the helpers in
 * AttendanceInfoFragmentTest to find day cells, read dot colours, detect red Saturdays and find
 * list rows. Months are changed by clicking every view whose content description is "Go to next".
 * The route overrides wrap the server's own handler, obtained through `ownRoute`, so selected
 * months can fail or come back empty while all other months are answered normally.
 */
package com.valmetec.tukiparent.fragments;

import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.NOW;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.colors;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.ddMMM;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.dots;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.done;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.firstSaturday;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.open;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.red;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.row;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.tapForDialog;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.text;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;
import java.util.ArrayList;

import schoolserver.SchoolServer;

/** Academic calendar (student 1001, stubs/server/data/calendar.json "events"). */
public class AcademicCalenderInfoFragmentTest extends AppTest {

    @Test
    public void monthShowsDotsAndItemsAndSwipeLoadsNextMonth() {
        // Searching only the fragment container keeps drawer views out of the lookups.
        View screen = open("1001", R.id.linearAcademic).findViewById(R.id.containerMain);
        // A day has no dots until the events arrive, so an empty list means the screen has not
        // loaded yet.
        waitFor(() -> !dots(screen, NOW.atDay(5)).isEmpty());
        assertEquals(colors(R.color.holiday), dots(screen, NOW.atDay(5)));
        assertEquals(colors(R.color.sports, R.color.program), dots(screen, NOW.atDay(9)));
        // The dot colours are compared as a list, so their left-to-right order matters as well as
        // which colours appear.
        assertEquals(colors(R.color.sports, R.color.holiday, R.color.program), dots(screen, NOW.atDay(16)));
        assertTrue(red(screen, firstSaturday(NOW)));
        // A one-day event shows the same date as both its start and its end.
        assertEquals(ddMMM(NOW.atDay(4)) + " - " + ddMMM(NOW.atDay(4)),
                ((TextView) row(screen, "Inter-house football").findViewById(R.id.txtDate)).getText().toString());

        YearMonth next = NOW.plusMonths(1);
        // Every view with this description is clicked, not only the first one found.
        for (View v : views(screen, new ArrayList<>())) {
            if ("Go to next".equals(String.valueOf(v.getContentDescription()))) v.performClick();
        }
        waitFor(() -> !dots(screen, next.atDay(10)).isEmpty());
        assertEquals(colors(R.color.event), dots(screen, next.atDay(10)));
        assertEquals(colors(R.color.holiday), dots(screen, next.atDay(2)));
        assertTrue(red(screen, firstSaturday(next)));
        assertNotNull(row(screen, "Annual day"));
        // The previous month's items must leave the list once the next month loads.
        assertNull(row(screen, "Inter-house football"));
    }

    /** After a failed first load a swipe shows the month's items; a month with no date list shows none. */
    @Test
    public void swipeAfterFailedFirstLoadShowsTheMonth() {
        // The normal handler is captured before the override so other months can still be passed
        // to it.
        SchoolServer.Route events = ownRoute("mobile/student/events");
        withRoute("mobile/student/events", request -> {
            // Only the first two parts of the "start" parameter (year and month) decide which case
            // answers.
            String[] start = request.param("start").split("-");
            YearMonth month = YearMonth.of(Integer.parseInt(start[0]), Integer.parseInt(start[1]));
            // This month fails, the month two ahead returns an object with no date list, and every
            // other month gets the normal reply.
            if (month.equals(NOW)) {
                request.fail("No events");
            } else if (month.equals(NOW.plusMonths(2))) {
                request.ok(new JsonObject());
            } else {
                events.handle(request);
            }
        }, () -> {
            View screen = open("1001", R.id.linearAcademic).findViewById(R.id.containerMain);
            // The failed first load is reported to the user with this toast.
            waitFor(() -> "No data found.".equals(ShadowToast.getTextOfLatestToast()));
            goToNext(screen);
            waitFor(() -> row(screen, "Annual day") != null);
            goToNext(screen);
            // For the month without a date list, the earlier rows disappear and the list is
            // hidden.
            waitFor(() -> row(screen, "Annual day") == null);
            assertEquals(View.GONE, screen.findViewById(R.id.academicRv).getVisibility());
        });
    }

    /**
     * Clicks every "Go to next" control under the screen, the same loop as in the first test.
     */
    private static void goToNext(View screen) {
        for (View v : views(screen, new ArrayList<>())) {
            if ("Go to next".equals(String.valueOf(v.getContentDescription()))) v.performClick();
        }
    }

    @Test
    public void tappingItemOpensItsDetails() {
        View screen = open("1001", R.id.linearAcademic).findViewById(R.id.containerMain);
        waitFor(() -> row(screen, "Inter-house football") != null);
        Dialog dialog = tapForDialog(row(screen, "Inter-house football"));
        assertEquals("Inter-house football", text(dialog, R.id.dialogTitle));
        assertEquals(ddMMM(NOW.atDay(4)) + " - " + ddMMM(NOW.atDay(4)), text(dialog, R.id.date));
        assertEquals("Football matches between the four houses.", text(dialog, R.id.remark));
        done(dialog);
    }

    @Test
    public void aReplyThatIsNotJsonOrNoNetworkIsToldToTheUser() {
        // `NOT_JSON` answers the events route with a body that cannot be parsed, which the screen
        // reports as a generic error.
        withRoute("mobile/student/events", NOT_JSON, () -> {
            open("1001", R.id.linearAcademic);
            waitFor(() -> ShadowToast.getLatestToast() != null);
        });
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());

        // A fresh sign-in starts the second case after the failed-reply case has finished.
        MainActivity main = signIn("1001");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app treats the device as offline before making any
        // request.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.linearAcademic).performClick();
        waitFor(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast()));
    }
}
