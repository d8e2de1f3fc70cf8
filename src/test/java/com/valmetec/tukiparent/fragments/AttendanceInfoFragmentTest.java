/*
 * Tests of the attendance screen for student 1001, plus static helpers that the other fragment
 * tests share. The helpers walk the view tree depth-first and find calendar day cells by calling
 * `getDate` through reflection. They read the cell's spans the way they would be drawn: dot
 * colours through a recording Canvas, red through ForegroundColorSpan. The fixture dates are
 * relative to this month, so some expected counts depend on its length, and `upTo` adds one for
 * each day the month actually has.
 */
package com.valmetec.tukiparent.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineBackgroundSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import schoolserver.SchoolServer;

/** Attendance (student 1001, stubs/server/data/calendar.json: dates relative to this month). */
public class AttendanceInfoFragmentTest extends AppTest {

    /**
     * Every expected day, month and formatted date in these tests is derived from this value.
     */
    static final YearMonth NOW = YearMonth.now();

    /** Signs in and opens the screen from the drawer. */
    static MainActivity open(String regid, int drawerRow) {
        MainActivity main = signIn(regid);
        main.findViewById(drawerRow).performClick();
        // Idling runs the fragment transaction started by the drawer click.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The shown day cell of the date in the calendar under root. */
    static TextView day(View root, LocalDate date) {
        // The date is converted at the start of the day in the default zone so it equals the
        // CalendarDay the cell reports.
        CalendarDay wanted = CalendarDay.from(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        for (View v : views(root, new ArrayList<>())) {
            // Day cells are found by simple class name and must be shown. Cells of other months,
            // which are not shown, are skipped.
            if (v.getClass().getSimpleName().equals("DayView") && v.isShown()) {
                try {
                    Method getDate = v.getClass().getMethod("getDate");
                    getDate.setAccessible(true);
                    // A cell whose date matches is returned, so the first shown match wins.
                    if (wanted.equals(getDate.invoke(v))) return (TextView) v;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // If no shown cell has the date, the test fails here rather than returning null.
        throw new AssertionError("No day cell " + date);
    }

    /** The colours of the dots drawn under the day, left to right. */
    static List<Integer> dots(View root, LocalDate date) {
        CharSequence text = day(root, date).getText();
        List<Integer> colors = new ArrayList<>();
        // This canvas records the paint colour of each drawCircle call and nothing else, so each
        // dot span adds its colour in drawing order.
        Canvas canvas = new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        };
        // Text that is not Spanned has no dots and yields an empty list; callers wait on that to
        // tell when loading has finished.
        if (text instanceof Spanned) {
            for (LineBackgroundSpan span : ((Spanned) text).getSpans(0, text.length(), LineBackgroundSpan.class)) {
                // The numbers are a fixed 40 by 30 box for the line; only the paint colour each
                // span sets is read.
                span.drawBackground(canvas, new Paint(), 0, 40, 0, 30, 40, text, 0, text.length(), 0);
            }
        }
        return colors;
    }

    static boolean red(View root, LocalDate date) {
        CharSequence text = day(root, date).getText();
        // A plain day label has no colour span and so counts as not red.
        if (!(text instanceof Spanned)) return false;
        for (ForegroundColorSpan span : ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class)) {
            // Only an exact Color.RED counts; any other foreground colour is ignored.
            if (span.getForegroundColor() == Color.RED) return true;
        }
        return false;
    }

    static List<Integer> colors(int... ids) {
        List<Integer> colors = new ArrayList<>();
        // Resource ids are resolved to ARGB ints so the result can be compared with the recorded
        // paint colours.
        for (int id : ids) colors.add(ContextCompat.getColor(RuntimeEnvironment.getApplication(), id));
        return colors;
    }

    static LocalDate firstSaturday(YearMonth month) {
        // `nextOrSame` returns the 1st itself when the month starts on a Saturday.
        return month.atDay(1).with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY));
    }

    static String ddMMM(LocalDate date) {
        // The pattern gives, for example, "04 Mar" in an English locale.
        return date.format(DateTimeFormatter.ofPattern("dd MMM", Locale.getDefault()));
    }

    /** The shown list row (a RecyclerView's child) holding a text view with exactly this text, or null. */
    static View row(View root, String text) {
        for (View v : views(root, new ArrayList<>())) {
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
                while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
                return v;
            }
        }
        return null;
    }

    static List<View> views(View v, List<View> all) {
        // Preorder: each parent comes before its children, and callers pass a fresh list.
        all.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), all);
        }
        return all;
    }

    /** Taps the row and returns the dialog it opens, once shown. */
    static Dialog tapForDialog(View row) {
        // The previous latest dialog is kept so that an older dialog still on record is not taken
        // for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        row.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void done(Dialog dialog) {
        dialog.findViewById(R.id.doneBtn).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    private static int upTo(int day) {
        // Returns 1 if this month has that day and 0 otherwise. For example, a 30-day month gives
        // `upTo(29)` = 1, `upTo(30)` = 1 and `upTo(31)` = 0.
        return NOW.lengthOfMonth() >= day ? 1 : 0;
    }

    @Test
    public void monthShowsCountsDotsSaturdaysAndRemarksAndSwipeLoadsPreviousMonth() {
        View screen = open("1001", R.id.linearAttendance).findViewById(R.id.containerMain);
        TextView present = screen.findViewById(R.id.presenceTv);
        waitFor(() -> present.length() > 0);
        // In a 30-day month this expects "Present: 9 / 38". The fixture counts rows dated on days
        // 29, 30 and 31 only when those days exist.
        assertEquals("Present: " + (8 + upTo(29)) + " / " + (37 + upTo(29)), present.getText().toString());
        assertEquals("Absent: " + (7 + upTo(30)) + " / " + (10 + upTo(30)), ((TextView) screen.findViewById(R.id.absenceTv)).getText().toString());
        assertEquals("Leave: " + (7 + upTo(31)) + " / " + (8 + upTo(31)), ((TextView) screen.findViewById(R.id.leaveTv)).getText().toString());
        assertEquals(colors(R.color.present), dots(screen, NOW.atDay(1)));
        assertEquals(colors(R.color.sports), dots(screen, NOW.atDay(4)));
        // Day 16 carries an attendance status and three event types, shown as four dots in this
        // fixed order.
        assertEquals(colors(R.color.present, R.color.sports, R.color.holiday, R.color.program), dots(screen, NOW.atDay(16)));
        assertTrue(red(screen, firstSaturday(NOW)));
        // The day after the first Saturday is a Sunday, which must not be red.
        assertFalse(red(screen, firstSaturday(NOW).plusDays(1)));
        assertNotNull(row(screen, "Arrived 20 minutes late"));
        assertEquals(ddMMM(NOW.atDay(4)) + " - " + ddMMM(NOW.atDay(4)),
                ((TextView) row(screen, "Football matches between the four houses.").findViewById(R.id.leaveDateTv)).getText().toString());

        YearMonth before = NOW.minusMonths(1);
        for (View v : views(screen, new ArrayList<>())) {
            if ("Go to previous".equals(String.valueOf(v.getContentDescription()))) v.performClick();
        }
        // The previous month's fixture gives 21 present days. The expected absent total still
        // follows this month's length.
        waitFor(() -> present.getText().toString().startsWith("Present: 21 /"));
        assertEquals("Absent: 2 / " + (10 + upTo(30)), ((TextView) screen.findViewById(R.id.absenceTv)).getText().toString());
        assertEquals(colors(R.color.absent), dots(screen, before.atDay(5)));
        assertEquals(colors(R.color.present, R.color.sports), dots(screen, before.atDay(15)));
        assertTrue(red(screen, firstSaturday(before)));
        assertNotNull(row(screen, "Cold and cough"));
        assertNull(row(screen, "Arrived 20 minutes late"));
    }

    @Test
    public void swipeAfterFailedFirstLoadShowsTheMonth() {
        SchoolServer.Route attendance = ownRoute("mobile/student/attendance");
        withRoute("mobile/student/attendance", request -> {
            // Only the request for this month, which starts on its first day, fails; earlier
            // months get the normal answer.
            if (request.param("start").equals(NOW.atDay(1).toString())) {
                request.fail("No attendance");
            } else {
                attendance.handle(request);
            }
        }, () -> {
            View screen = open("1001", R.id.linearAttendance).findViewById(R.id.containerMain);
            waitFor(() -> "No data found.".equals(ShadowToast.getTextOfLatestToast()));
            for (View v : views(screen, new ArrayList<>())) {
                if ("Go to previous".equals(String.valueOf(v.getContentDescription()))) v.performClick();
            }
            TextView present = screen.findViewById(R.id.presenceTv);
            waitFor(() -> present.getText().toString().startsWith("Present: 21 /"));
            assertNotNull(row(screen, "Cold and cough"));
        });
    }

    /** The attendance host screen, left for another one, takes its month view with it, also on recreation. */
    @Test
    public void attendanceHostLeftForAnotherScreenTakesItsMonthViewAlong() {
        MainActivity main = signIn("1001");
        // The host fragment is placed directly rather than through the drawer, so it can be left
        // for another screen afterwards.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.containerMain, new AttendanceFragment()).commit();
        waitFor(() -> main.findViewById(R.id.presenceTv) != null && ((TextView) main.findViewById(R.id.presenceTv)).length() > 0);
        main.findViewById(R.id.linearAcademic).performClick();
        waitFor(() -> main.findViewById(R.id.calendarEventLL) != null);
        // After the switch, no AttendanceInfoFragment may remain among the activity's fragments.
        assertFalse(hasMonthView(main));
        // Recreating the activity checks that restored state does not bring the month view back.
        MainActivity again = mainController.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(hasMonthView(again));
    }

    private static boolean hasMonthView(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AttendanceInfoFragment) return true;
        }
        return false;
    }

    @Test
    public void tappingRemarkOrEventOpensItsDetails() {
        View screen = open("1001", R.id.linearAttendance).findViewById(R.id.containerMain);
        waitFor(() -> row(screen, "Arrived 20 minutes late") != null);

        Dialog remark = tapForDialog(row(screen, "Arrived 20 minutes late"));
        // A remark's dialog title is the attendance status, and its date uses a longer format than
        // the list rows.
        assertEquals("present", text(remark, R.id.dialogTitle));
        assertEquals(NOW.atDay(1).format(DateTimeFormatter.ofPattern("dd - MMM, yyyy", Locale.getDefault())), text(remark, R.id.date));
        assertEquals("Arrived 20 minutes late", text(remark, R.id.remark));
        done(remark);

        Dialog event = tapForDialog(row(screen, "Track and field events; parents are welcome."));
        assertEquals("Annual athletics meet", text(event, R.id.dialogTitle));
        // This event runs from day 28 to the last day of the month, whatever the month's length.
        assertEquals(ddMMM(NOW.atDay(28)) + " - " + ddMMM(NOW.atEndOfMonth()), text(event, R.id.date));
        assertEquals("Track and field events; parents are welcome.", text(event, R.id.remark));
        done(event);
    }

    /** A present, absent or leave day with sports and a program shows all three dots. */
    @Test
    public void daysWithSportsAndProgramShowThreeDots() {
        View screen = open("1001", R.id.linearAttendance).findViewById(R.id.containerMain);
        waitFor(() -> ((TextView) screen.findViewById(R.id.presenceTv)).length() > 0);
        // Days 9, 17 and 23 pair present, absent and leave with both sports and a program. Day 11
        // has sports only, so it shows two dots.
        assertEquals(colors(R.color.present, R.color.sports, R.color.program), dots(screen, NOW.atDay(9)));
        assertEquals(colors(R.color.absent, R.color.sports, R.color.program), dots(screen, NOW.atDay(17)));
        assertEquals(colors(R.color.leave, R.color.sports, R.color.program), dots(screen, NOW.atDay(23)));
        assertEquals(colors(R.color.present, R.color.sports), dots(screen, NOW.atDay(11)));
    }
}
