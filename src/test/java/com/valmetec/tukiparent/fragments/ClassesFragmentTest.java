/*
 * Checks the time-table screen: openTimeTable signs student 1001 in, taps the drawer's Classes row
 * and waits for the ViewPager, which holds one page per day. The header's day text follows the
 * page shown, whether the page is changed by the previous and next arrows or by a synthetic
 * right-to-left drag. firstPeriod reads the first row of the period list on the current page. A
 * second test gives the class route replies with no data list or an empty one.
 */
package com.valmetec.tukiparent.fragments;

import static com.valmetec.tukiparent.fragments.HomeworkFragmentTest.texts;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.junit.Test;

import java.util.List;

public class ClassesFragmentTest extends AppTest {

    /** The first period on the page shown: subject, teacher, period and time. */
    private static List<String> firstPeriod(ViewPager pager) {
        // The page is taken from ClassesFragment's adapter at the current item rather than from
        // the pager's children, so the page read is the one shown.
        View page = ((ClassesFragment.MainPagerAdapter) pager.getAdapter()).getView(pager.getCurrentItem());
        RecyclerView periods = page.findViewById(R.id.recyclerClass);
        // Rows are only read once the period list has bound at least one.
        waitFor(() -> periods.getChildCount() > 0);
        // texts, from HomeworkFragmentTest, gives the row's texts in order: subject, teacher,
        // period and time.
        return texts(periods.getChildAt(0));
    }

    /** A finger drags the page from right to left. */
    private static void swipeLeft(ViewPager pager) {
        // All events share one down time, so the pager sees them as a single gesture.
        long time = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        int width = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, width * 0.9f, y, 0));
        // Eight moves 10 ms apart step x down by a tenth of the width each, from 0.8 to 0.1; the
        // finger then lifts at 0.1 after 100 ms, a drag of 80 percent of the width.
        for (int step = 1; step <= 8; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE,
                    width * (0.9f - step * 0.1f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, width * 0.1f, y, 0));
    }

    /** Signs student 1001 in and opens the time table once its pager shows. */
    private static View openTimeTable() {
        MainActivity main = signIn("1001");
        main.findViewById(R.id.linearClasses).performClick();
        View screen = main.findViewById(R.id.containerMain);
        // The pager must be present and VISIBLE before the tests read it.
        waitFor(() -> screen.findViewById(R.id.viewPager) != null
                && screen.findViewById(R.id.viewPager).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void dayInTheHeaderFollowsTheArrowsAndSwipes() {
        View screen = openTimeTable();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        TextView day = screen.findViewById(R.id.txtTitle);

        // Six day pages are expected, and page 0 is Sunday.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("Sunday", day.getText().toString());
        assertEquals(List.of("Mathematics", "Hari Sharma", "1st Period", "09:00 - 09:45"), firstPeriod(pager));
        // On the first page the previous arrow leaves the day unchanged rather than wrapping round
        // to the last day.
        screen.findViewById(R.id.imgPrev).performClick();
        assertEquals("Sunday", day.getText().toString());

        // A right-to-left drag moves forward one page, to Monday.
        swipeLeft(pager);
        assertEquals("Monday", day.getText().toString());
        assertEquals(List.of("English", "Maya Karki", "1st Period", "09:00 - 09:45"), firstPeriod(pager));

        screen.findViewById(R.id.imgNext).performClick();
        assertEquals("Tuesday", day.getText().toString());
        assertEquals(List.of("Science", "Bishnu Adhikari", "1st Period", "09:00 - 09:45"), firstPeriod(pager));

        screen.findViewById(R.id.imgPrev).performClick();
        assertEquals("Monday", day.getText().toString());
    }

    /** A time table with no day list, or an empty one, shows an empty pager whose arrows do nothing. */
    @Test
    public void timeTableWithoutDaysShowsAnEmptyPager() {
        // Runs twice: once with no data field in the reply and once with an empty data array.
        for (boolean withList : new boolean[]{false, true}) {
            withRoute("mobile/student/class", request -> {
                JsonObject view = new JsonObject();
                if (withList) view.add("data", new JsonArray());
                request.ok(view);
            }, () -> {
                View screen = openTimeTable();
                ViewPager pager = screen.findViewById(R.id.viewPager);
                // Either way the adapter has no pages, and tapping next and then previous must not
                // throw or move the pager off item 0.
                assertEquals(0, pager.getAdapter().getCount());
                screen.findViewById(R.id.imgNext).performClick();
                screen.findViewById(R.id.imgPrev).performClick();
                assertEquals(0, pager.getCurrentItem());
            });
        }
    }
}
