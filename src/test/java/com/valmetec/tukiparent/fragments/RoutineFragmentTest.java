/*
 * Opens the routines screen for student 1001 and checks the routine rows, the details shown when
 * one is tapped, and the back arrow. The details are added to containerMain on top of the list, so
 * the container's child count (1 or 2) tells which screen is showing. Row and text helpers come
 * from HomeworkFragmentTest.
 */
package com.valmetec.tukiparent.fragments;

import static com.valmetec.tukiparent.fragments.HomeworkFragmentTest.row;
import static com.valmetec.tukiparent.fragments.HomeworkFragmentTest.texts;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

public class RoutineFragmentTest extends AppTest {

    @Test
    public void tappingARoutineShowsItsHeaderAndSubjects() {
        MainActivity main = signIn("1001");
        main.findViewById(R.id.linearRoutine).performClick();
        ViewGroup screen = main.findViewById(R.id.containerMain);
        waitFor(() -> screen.findViewById(R.id.routineRv) != null
                && ((RecyclerView) screen.findViewById(R.id.routineRv)).getAdapter() != null);
        RecyclerView routines = screen.findViewById(R.id.routineRv);

        // Three routines are listed for student 1001.
        assertEquals(3, routines.getAdapter().getItemCount());
        assertEquals(List.of("Unit Test - 2024", "Program: Primary", "Shift: Morning", "Lang.: English", "Level: 5"),
                texts(row(routines, 1)));

        row(routines, 0).performClick();
        // Two children in the container mean the details view now sits above the routine list.
        waitFor(() -> screen.getChildCount() == 2);
        View details = screen.getChildAt(1);
        // Only the first five texts are checked: the header lines before the subject list.
        assertEquals(List.of("First Terminal Examination", "Class : 5", "Shift : Morning", "Batch : 2024",
                "Language : English"), texts(details).subList(0, 5));
        RecyclerView subjects = details.findViewById(R.id.recyclerViewRoutine);
        assertEquals(6, subjects.getAdapter().getItemCount());
        // The exam date is set relative to today on the server, so the expected value is today
        // plus 13 days rather than a fixed date.
        assertEquals(List.of(LocalDate.now().plusDays(13).toString(), "SCI", "01:00 PM", "1 hr", "Practical"),
                texts(row(subjects, 4)));

        main.findViewById(R.id.backArrowImg).performClick();
        // Back removes the details, leaving only the list, before the third routine is tapped.
        waitFor(() -> screen.getChildCount() == 1);
        row(routines, 2).performClick();
        waitFor(() -> screen.getChildCount() == 2);
        // The third routine's details open with the routineMainLL block hidden.
        assertEquals(View.GONE, screen.getChildAt(1).findViewById(R.id.routineMainLL).getVisibility());
    }
}
