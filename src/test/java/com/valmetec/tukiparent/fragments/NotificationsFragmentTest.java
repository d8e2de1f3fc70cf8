/*
 * Checks the notification list on the main screen for student 1001, grouped by day with newest
 * first, loaded page by page as the list's end comes into view. list waits for the adapter and
 * lays the list out as one 1080 by 20000 pixel screen, so every loaded row is a child and child
 * indexes match row indexes. rows turns those children into strings, and daysAgo builds the header
 * and dialog dates relative to today. The test also taps one row and reads the dialog fragment
 * tagged "NotificationDialog".
 */
package com.valmetec.tukiparent.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class NotificationsFragmentTest extends AppTest {

    /** The notification list on main once its first page is in, laid out as one tall screen. */
    public static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.containerMain).findViewById(R.id.recyclerViewNotification);
        waitFor(() -> list.getAdapter() != null);
        layout(list);
        return list;
    }

    /**
     * Measures and lays out with exact specs, so the list's size is fixed and does not depend on
     * its parent; the large height keeps all loaded rows bound at once.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** The rows on the screen: "# " and a day header's text, or a notification's title. */
    public static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView header = list.getChildAt(i).findViewById(R.id.headerDate);
            TextView title = list.getChildAt(i).findViewById(R.id.txtTitle);
            // A child with a headerDate view is a header; any other child is read through
            // txtTitle.
            rows.add(header != null ? "# " + header.getText() : title.getText().toString());
        }
        return rows;
    }

    /**
     * Formats the start of the day that many days before today, in the system zone and default
     * locale; with "dd - MMM, yyyy" this gives headers like "15 - May, 2024".
     */
    private static String daysAgo(int days, String pattern) {
        LocalDate day = LocalDate.now().minusDays(days);
        return new SimpleDateFormat(pattern).format(Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant()));
    }

    @Test
    public void daysGroupNewestFirstPagesLoadOnScrollAndARowOpensItsDialog() {
        MainActivity main = signIn("1001");
        RecyclerView list = list(main);
        // The end of the list is on the screen, so the next pages load one after the other.
        waitFor(() -> {
            layout(list);
            return list.getAdapter().getItemCount() >= 19;
        });
        String pattern = "dd - MMM, yyyy";
        assertEquals(Arrays.asList("# Today", "Early dismissal", "Science fair registration", "School bus timing",
                "# Yesterday", "Unit test schedule", "Holiday on Monday",
                "# " + daysAgo(2, pattern), "Parent-teacher meeting", "Library books",
                "# " + daysAgo(4, pattern), "Sports week", "Uniform check",
                "# " + daysAgo(7, pattern), "Winter vacation dates",
                "# " + daysAgo(7, pattern), "Fee reminder",
                "# " + daysAgo(10, pattern), "Art exhibition"), rows(list));

        // rows indexes equal child indexes because the tall layout binds every row, so the title's
        // position picks the right child to tap.
        list.getChildAt(rows(list).indexOf("Library books")).performClick();
        // Runs the posted work on the main looper so the dialog fragment is added before it is
        // looked up.
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("NotificationDialog")).getDialog();
        assertEquals("Library books", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        // The dialog shows the date as yyyy-MM-dd, while the list headers use the longer day
        // pattern.
        assertEquals(daysAgo(2, "yyyy-MM-dd"), ((TextView) dialog.findViewById(R.id.date)).getText().toString());
        assertEquals("Please return all library books borrowed last month by the end of this week.",
                ((TextView) dialog.findViewById(R.id.remark)).getText().toString());
    }
}
