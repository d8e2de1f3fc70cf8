/*
 * Checks the student information screen built from the server's profile: student fields, parents,
 * transport, siblings and photos. open signs the student in, taps the drawer entry and waits for
 * the progress bar to be hidden, which marks the end of loading. Further tests call populateData
 * again on the live fragment, bind a parent row holder to a second parent, and open student 1002,
 * who has no parents, transport or siblings.
 */
package com.valmetec.tukiparent.fragments;

import static com.valmetec.tukiparent.fragments.HomeworkFragmentTest.texts;
import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.services.models.StudentInfo;

import org.junit.Test;

import java.util.List;

public class StudentinfoFragmentTest extends AppTest {

    private static View open(String regid) {
        MainActivity main = signIn(regid);
        main.findViewById(R.id.linearStudentInfo).performClick();
        View screen = main.findViewById(R.id.containerMain);
        // The progress bar is absent until the screen is inflated, so it is checked for null
        // before its visibility.
        waitFor(() -> screen.findViewById(R.id.progressBar) != null
                && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void showsTheStudentWithParentsTransportAndSiblings() {
        View screen = open("1001");

        assertEquals("Asha Rai", ((TextView) screen.findViewById(R.id.txtStudentName)).getText().toString());
        assertEquals("1001", ((TextView) screen.findViewById(R.id.txtStudentStandard)).getText().toString());
        // The photos from the server replace the placeholder shapes.
        ImageView photo = screen.findViewById(R.id.studentProfileImg);
        ImageView siblingPhoto = screen.findViewById(R.id.siblingProfileImg);
        // The photos load after the text, so the test waits until both images hold bitmaps.
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && siblingPhoto.getDrawable() instanceof BitmapDrawable);
        // texts reads label and value in turn, so each field gives two strings.
        assertEquals(List.of("Class", "5 - A", "Email", "asha.rai@example.com", "Gender", "Female", "Blood Group", "B+",
                "Phone", "9841000101", "Landline", "01-4410101"), texts(screen.findViewById(R.id.studentRecycler)));
        assertEquals(List.of("Parents",
                "Name", "Rajesh Rai", "Relation", "Father", "Phone", "9841000111", "Blood Group", "O+",
                "Occupation", "Engineer", "Address", "Baneshwor, Kathmandu", "Ward No. 10",
                "Name", "Sunita Rai", "Relation", "Mother", "Phone", "9841000112", "Blood Group", "B+",
                "Occupation", "Teacher", "Address", "Baneshwor, Kathmandu"), texts(screen.findViewById(R.id.parentLegend)));
        assertEquals(List.of("Transport"), texts(screen.findViewById(R.id.transportLegend)));
        assertEquals(List.of("Route", "Baneshwor - Koteshwor", "Location", "Baneshwor Chowk", "Bus No.", "BA 2 KHA 4521"),
                texts(screen.findViewById(R.id.transportChild)));
        assertEquals(List.of("Siblings", "Ravi Rai", "1004", "Brother"), texts(screen.findViewById(R.id.siblingLegend)));
    }

    @Test
    public void loadingAgainShowsEachRowOnce() {
        View screen = open("1001");
        // The fragment in containerMain is fetched so its loading can be run a second time.
        StudentinfoFragment fragment = (StudentinfoFragment) mainController.get().getSupportFragmentManager()
                .findFragmentById(R.id.containerMain);
        // populateData(false) repeats the load on the same views; the lists below must equal the
        // first ones, with no row added twice.
        fragment.populateData(false);
        waitFor(() -> screen.findViewById(R.id.mainLL).getVisibility() == View.VISIBLE);

        assertEquals(List.of("Class", "5 - A", "Email", "asha.rai@example.com", "Gender", "Female", "Blood Group", "B+",
                "Phone", "9841000101", "Landline", "01-4410101"), texts(screen.findViewById(R.id.studentRecycler)));
        assertEquals(List.of("Route", "Baneshwor - Koteshwor", "Location", "Baneshwor Chowk", "Bus No.", "BA 2 KHA 4521"),
                texts(screen.findViewById(R.id.transportChild)));
    }

    @Test
    public void parentRowBoundAgainToAParentWithoutAddressHidesBothLines() {
        // Gson builds the model straight from JSON: the first parent has both address lines and
        // the second has empty ones.
        StudentInfo info = new Gson().fromJson("{\"VIEW\": {\"data\": {\"parents\": ["
                + "{\"name\": \"Rajesh Rai\", \"address1\": \"Baneshwor, Kathmandu\", \"address2\": \"Ward No. 10\"},"
                + "{\"name\": \"Sunita Rai\", \"address1\": \"\", \"address2\": \"\"}]}}}", StudentInfo.class);
        MainActivity main = signIn("1001");
        // commitNow puts the parent list in place at once, so its views can be found on the next
        // line.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.containerMain, ParentFragment.newInstant(info)).commitNow();
        RecyclerView list = main.findViewById(R.id.recyclerViewParent);
        FeeFragmentTest.column(list, R.id.txtName);

        // The first row's holder is recycled for the second parent.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Binds position 0's holder to the second parent, as recycling would; its address lines,
        // shown for the first parent, must now be set to GONE.
        list.getAdapter().bindViewHolder(row, 1);
        assertEquals("Sunita Rai", ((TextView) row.itemView.findViewById(R.id.txtName)).getText().toString());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.txtAddress1).getVisibility());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.txtAddress2).getVisibility());
    }

    @Test
    public void hidesParentsTransportAndSiblingsTheStudentHasNot() {
        View screen = open("1002");

        // Student 1002 has no landline, so its value is an empty string.
        assertEquals(List.of("Class", "3 - B", "Email", "bikash.thapa@example.com", "Gender", "Male", "Blood Group", "A+",
                "Phone", "9841000202", "Landline", ""), texts(screen.findViewById(R.id.studentRecycler)));
        // Each section the student lacks must be hidden, not merely left empty.
        for (int section : new int[]{R.id.parentLegend, R.id.transportLegend, R.id.transportChild, R.id.siblingLegend}) {
            assertEquals(View.GONE, screen.findViewById(section).getVisibility());
        }
    }
}
