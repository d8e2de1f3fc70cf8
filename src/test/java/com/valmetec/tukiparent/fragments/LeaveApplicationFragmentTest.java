/*
 * Robolectric tests of the leave screen: the date-grouped list and its paging, a leave's details
 * dialog, applying for leave with chosen days and a reason, error toasts for a reply that is not
 * JSON, and going back while a leave is sent. Opening screens, tapping calendar days and reading
 * dialogs use helpers imported from AttendanceInfoFragmentTest. The local helpers scroll row by
 * row and wait out the spinner, so reading a list also loads its later pages. Students 1001, 1002
 * and 1003 each serve a different test, so a leave added in one test never shows up in another's
 * list.
 */
package com.valmetec.tukiparent.fragments;

import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.NOW;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.day;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.done;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.open;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.tapForDialog;
import static com.valmetec.tukiparent.fragments.AttendanceInfoFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Leave applications (stubs/server/data/calendar.json "leave", eight a page, newest first). */
public class LeaveApplicationFragmentTest extends AppTest {

    /** Waits for the student's leave list, then opens the add-leave screen from its button. */
    private static View addLeave(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.leaveAppRv);
        // The add button is tapped only after the list has loaded.
        waitFor(() -> count(list) > 0);
        main.findViewById(R.id.fabBtn).performClick();
        // Idling the main looper runs the pending fragment change, so the add screen is in the
        // container when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.containerMain);
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as empty, so waits can poll before the data arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The header date or the title of the row at the position, scrolled to as a user does. */
    private static String row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        TextView header = row.findViewById(R.id.headerDate);
        // Header rows carry headerDate; other rows give their title.
        return (header != null ? header : (TextView) row.findViewById(R.id.txtTitle)).getText().toString();
    }

    /** Every row, scrolling down to the end, which loads the next pages (a spinner shows meanwhile). */
    private static List<String> scrollThrough(RecyclerView list) {
        // The spinner sits beside the list in the same parent.
        View spinner = ((View) list.getParent()).findViewById(R.id.progressBar);
        List<String> rows = new ArrayList<>();
        // The count is read again on each pass, and waiting out the spinner after each row lets a
        // page being loaded append its rows before the loop tests the count.
        for (int i = 0; i < count(list); i++) {
            rows.add(row(list, i));
            waitFor(() -> spinner.getVisibility() != View.VISIBLE);
        }
        return rows;
    }

    private static String daysAgo(int days) {
        // Uses the default locale, unlike the homework test's fixed US format.
        return LocalDate.now().minusDays(days).format(DateTimeFormatter.ofPattern("dd - MMM, yyyy", Locale.getDefault()));
    }

    @Test
    public void listGroupsByDateNewestFirstAndScrollingLoadsNextPage() {
        RecyclerView list = open("1001", R.id.linearLeaveApplication).findViewById(R.id.leaveAppRv);
        waitFor(() -> count(list) > 0);
        // The first page has eight leaves under seven headers, making 15 rows; the full list below
        // has 23 (12 leaves, 11 headers).
        assertEquals(15, count(list));
        assertEquals(Arrays.asList(
                "Today", "Sick leave", "Yesterday", "Family function", "Medical check-up",
                daysAgo(3), "Sick leave", daysAgo(6), "Travel", daysAgo(10), "Dental appointment",
                daysAgo(15), "Festival", daysAgo(21), "Sick leave",
                daysAgo(30), "Sports event", daysAgo(45), "Family emergency", daysAgo(60), "Sick leave", daysAgo(75), "Travel"),
                scrollThrough(list));
    }

    @Test
    public void tappingLeaveOpensItsDetails() {
        RecyclerView list = open("1001", R.id.linearLeaveApplication).findViewById(R.id.leaveAppRv);
        waitFor(() -> count(list) > 0);
        // Scrolls position 4, Medical check-up under "Yesterday", into view so its row can be
        // tapped.
        row(list, 4);
        Dialog dialog = tapForDialog(list.findViewHolderForAdapterPosition(4).itemView);
        assertEquals("Medical check-up", text(dialog, R.id.dialogTitle));
        assertEquals(LocalDate.now().minusDays(1).toString(), text(dialog, R.id.date));
        assertEquals("Appointment at the eye hospital in the morning.", text(dialog, R.id.remark));
        // Closes the dialog.
        done(dialog);
    }

    @Test
    public void applyingForLeaveStoresItAndListsItFirst() {
        MainActivity main = open("1002", R.id.linearLeaveApplication);
        RecyclerView list = main.findViewById(R.id.leaveAppRv);
        View screen = addLeave(main);
        View submit = screen.findViewById(R.id.submitBtn);

        submit.performClick();
        // Submitting with no day chosen only toasts.
        assertEquals("Please select date", ShadowToast.getTextOfLatestToast());
        // A second tap on day 11 deselects it, so the leave covers days 10 and 12, as its title
        // shows.
        for (int d : new int[]{10, 11, 12, 11}) {
            day(screen, NOW.atDay(d)).performClick();
        }
        submit.performClick();
        // With days but no reason, the reason is asked for.
        assertEquals("Enter leave reason", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.leaveEdt)).setText("Family trip to Pokhara.");
        submit.performClick();

        // After "Leave Added" the list shows again, and the new leave sits at row 1 under the
        // "Today" header.
        waitFor(() -> "Leave Added".equals(ShadowToast.getTextOfLatestToast()) && list.isShown() && count(list) > 0
                && row(list, 1).startsWith("Leave on "));
        DateTimeFormatter title = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
        assertEquals(Arrays.asList("Today", "Leave on " + NOW.atDay(10).format(title) + ", " + NOW.atDay(12).format(title)),
                Arrays.asList(row(list, 0), row(list, 1)));
        assertEquals("Family trip to Pokhara.",
                ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtBody)).getText().toString());
    }

    @Test
    public void aReplyThatIsNotJsonSaysSomethingWentWrongForTheListAndForApplying() {
        // Only the list route fails here, so loading the list toasts the error.
        withRoute("mobile/student/leave-application", NOT_JSON, () -> {
            MainActivity main = open("1001", R.id.linearLeaveApplication);
            waitFor(() -> "Something went wrong!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.GONE, main.findViewById(R.id.containerMain).findViewById(R.id.progressBar).getVisibility());
        });

        // Student 1002 gets a working list; only the submit route fails below.
        MainActivity main = open("1002", R.id.linearLeaveApplication);
        View screen = addLeave(main);
        day(screen, NOW.atDay(10)).performClick();
        ((EditText) screen.findViewById(R.id.leaveEdt)).setText("Family trip to Pokhara.");
        // Earlier toasts may carry the same text, so a rise in the count marks the new one.
        int toasts = ShadowToast.shownToastCount();
        withRoute("mobile/student/parent-app", NOT_JSON, () -> {
            screen.findViewById(R.id.submitBtn).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
        });
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        // The submit button stays visible after the failure.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.submitBtn).getVisibility());
    }

    /** Going back while the leave is sent: it is still added, and the list stays on screen. */
    @Test
    public void leavingBeforeTheLeaveIsAddedKeepsTheList() {
        // Student 1003 is used here, apart from the other tests' students.
        MainActivity main = open("1003", R.id.linearLeaveApplication);
        main.findViewById(R.id.fabBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = main.findViewById(R.id.containerMain);
        day(screen, NOW.atDay(5)).performClick();
        ((EditText) screen.findViewById(R.id.leaveEdt)).setText("Wedding in the family.");
        screen.findViewById(R.id.submitBtn).performClick();
        // Back is tapped right after submit, before the reply comes.
        main.findViewById(R.id.backArrowImg).performClick();

        // The reply is still handled and the leave still added.
        waitFor(() -> "Leave Added".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        // An empty back stack with the add button showing means the list is on screen, and no
        // alert dialog was raised.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fabBtn).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
