/*
 * Opens the results screen for student 1001 and checks that the exam list shows each exam's name
 * and date, newest first. It then taps the second exam and reads the HTML mark sheet handed to the
 * WebView, which Robolectric's shadow records from loadDataWithBaseURL. It borrows the row and
 * texts helpers from HomeworkFragmentTest.
 */
package com.valmetec.tukiparent.fragments;

import static com.valmetec.tukiparent.fragments.HomeworkFragmentTest.row;
import static com.valmetec.tukiparent.fragments.HomeworkFragmentTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.junit.Test;

import java.util.List;

public class ResultFragmentTest extends AppTest {

    @Test
    public void tappingAnExamShowsItsMarkSheetFromTheServer() {
        MainActivity main = signIn("1001");
        main.findViewById(R.id.linearResult).performClick();
        View screen = main.findViewById(R.id.containerMain);
        // The list view and its adapter appear in two steps, so both are checked before rows are
        // read.
        waitFor(() -> screen.findViewById(R.id.recyclerResult) != null
                && ((RecyclerView) screen.findViewById(R.id.recyclerResult)).getAdapter() != null);
        RecyclerView exams = screen.findViewById(R.id.recyclerResult);

        // Each row yields its exam name and date, and the three dates run 2025-01-10, 2024-11-20,
        // 2024-07-15, newest first.
        assertEquals(List.of("Unit Test - Mathematics", "2025-01-10"), texts(row(exams, 0)));
        assertEquals(List.of("Second Terminal Examination 2024", "2024-11-20"), texts(row(exams, 1)));
        assertEquals(List.of("First Terminal Examination 2024", "2024-07-15"), texts(row(exams, 2)));

        row(exams, 1).performClick();
        // The mark sheet comes from the server after the tap, so this waits until the WebView has
        // been given data.
        waitFor(() -> screen.findViewById(R.id.webview) != null
                && shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        // The page is passed as the assertion message, so a failure prints the whole HTML.
        assertTrue(page, page.contains("<h2>Second Terminal Examination 2024</h2><p>Name: Asha Rai<br>Reg. No.: 1001"));
        // The row reads subject, full marks, pass marks and the obtained mark: 100, 40 and 38 for
        // Social Studies.
        assertTrue(page, page.contains("<tr><td>Social Studies</td><td>100</td><td>40</td><td>38</td>"));
    }
}
