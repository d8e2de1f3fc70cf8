/*
 * Checks the Bills screen through the running app: each test uses openBills, which signs a student
 * in, taps the drawer's Bills row and waits for the progress bar in the main container to be gone.
 * It then reads the bill list with the column and text helpers from FeeFragmentTest. The tests
 * cover the first page's row and loading more rows by scrolling to the end until twelve are held.
 * They also cover a last page with no next-page field, opening one bill's details and coming back,
 * and a student with no bills.
 */
package com.valmetec.tukiparent.fragments;

import static com.valmetec.tukiparent.fragments.FeeFragmentTest.column;
import static com.valmetec.tukiparent.fragments.FeeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


public class BillFragmentTest extends AppTest {

    /** Signs the student in, opens Bills from the drawer and waits for the first page's answer. */
    private static View openBills(String regid) {
        MainActivity main = signIn(regid);
        main.findViewById(R.id.linearBills).performClick();
        View screen = main.findViewById(R.id.containerMain);
        // The progress bar must exist and be GONE, so a container whose fragment has not yet
        // inflated does not count as loaded.
        waitFor(() -> screen.findViewById(R.id.progressBar) != null
                && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void billsPageOnScrollToTheEnd() {
        View screen = openBills("1001");
        RecyclerView list = screen.findViewById(R.id.recyclerBill);
        // column lays the list out 5000 pixels tall, so row 0 is bound; student 1001's first bill
        // is number 1481 for 4700, and the check also pins the prefixes "Bill No.", "Rs. " and
        // "Date: ".
        assertEquals(List.of("Bill No.1481", "Rs. 4700", "Date: 2024-09-16"), List.of(column(list, R.id.txtTitle).get(0),
                column(list, R.id.txtAmount).get(0), column(list, R.id.txtDate).get(0)));
        // Each pass scrolls to the current last item and lays the list out again through column,
        // so the end is in view each time; the wait ends once the adapter holds 12 bills.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            column(list, R.id.txtTitle);
            return list.getAdapter().getItemCount() == 12;
        });
        // After paging, the last child laid out is bill 1201.
        assertEquals("Bill No.1201", column(list, R.id.txtTitle).get(list.getChildCount() - 1));
    }

    /** A last page that gives no next-page address at all ends the paging as an empty one does. */
    @Test
    public void lastPageWithoutNextPageAddressEndsThePaging() {
        // The bills route answers with a data array of three rows and no other field, so the reply
        // carries no next-page address.
        withRoute("mobile/student/bills", request -> {
            JsonArray rows = new JsonArray();
            for (int i = 1; i <= 3; i++) {
                JsonObject row = new JsonObject();
                // Bill numbers are 901, 902 and 903, each with a url that request.url builds for
                // the bill-detail route with that id.
                row.addProperty("bill_no", "90" + i);
                row.addProperty("total_amount", "100");
                row.addProperty("bill_date", "2024-09-0" + i);
                row.addProperty("url", request.url("mobile/student/bill-detail", "id", "90" + i));
                rows.add(row);
            }
            JsonObject view = new JsonObject();
            view.add("data", rows);
            request.ok(view);
        }, () -> {
            RecyclerView list = openBills("1001").findViewById(R.id.recyclerBill);
            // Scrolling to the last of the three rows is what would ask for another page; the
            // count staying at 3 shows none was added.
            list.scrollToPosition(2);
            assertEquals(List.of("Bill No.901", "Bill No.902", "Bill No.903"), column(list, R.id.txtTitle));
            assertEquals(3, list.getAdapter().getItemCount());
        });
    }

    @Test
    public void billOpensItsDetailsAndBackReturnsToTheList() {
        View screen = openBills("1001");
        // The title bar and back arrow sit outside the container, so they are read from the root
        // view.
        View window = screen.getRootView();
        RecyclerView list = screen.findViewById(R.id.recyclerBill);
        column(list, R.id.txtTitle);
        // column is called first so the list is laid out and child 0 exists to be clicked.
        list.getChildAt(0).performClick();

        // The detail layout is looked up inside the same container that held the list.
        waitFor(() -> screen.findViewById(R.id.billDetailMain) != null
                && screen.findViewById(R.id.billDetailMain).getVisibility() == View.VISIBLE);
        assertEquals("Bill Details - 1481", text(window, R.id.txtTitle));
        assertEquals("Bill No. 1481", text(screen, R.id.billNoTv));
        assertEquals("Bill Date: 2024-09-16", text(screen, R.id.billDateTv));
        assertEquals("Asha Rai", text(screen, R.id.nameTv));
        assertEquals("Rs.4700", text(screen, R.id.amountTv));
        assertEquals("Details: Monthly fees Ashwin", text(screen, R.id.detailsTv));
        assertEquals("Notes: Due before Dashain.", text(screen, R.id.noteTv));
        RecyclerView items = screen.findViewById(R.id.recyclerView);
        // The items list starts with a header row (S.N., Particulars, Amount), followed by the
        // bill's two lines, 3500 and 1200, which add up to the 4700 shown above.
        assertEquals(List.of("S.N.", "1", "2"), column(items, R.id.snoTv));
        assertEquals(List.of("Particulars", "Tuition Fee Ashwin", "Transport Fee Ashwin"), column(items, R.id.particularTv));
        assertEquals(List.of("Amount", "3500", "1200"), column(items, R.id.itemAmountTv));

        // Back removes the detail layout from the container, puts the Bills title and menu icon
        // back, and shows the list with its first row kept.
        window.findViewById(R.id.backArrowImg).performClick();
        waitFor(() -> screen.findViewById(R.id.billDetailMain) == null);
        assertEquals("Bills", text(window, R.id.txtTitle));
        assertTrue(list.isShown());
        assertEquals(View.VISIBLE, window.findViewById(R.id.imgMenu).getVisibility());
        assertEquals("Bill No.1481", column(list, R.id.txtTitle).get(0));
    }

    @Test
    public void studentWithoutBillsSeesNoDataFound() {
        // Student 1003 has no bills, so the list is left without any adapter rather than given an
        // empty one.
        assertNull(((RecyclerView) openBills("1003").findViewById(R.id.recyclerBill)).getAdapter());
        assertEquals("No data found.", ShadowToast.getTextOfLatestToast());
    }
}
