/*
 * Checks the fee screen's two tabs, regular fees at position 0 and the ledger at position 1.
 * openFees signs the student in, opens Fees from the drawer, taps the tab and waits for that tab's
 * content with the progress bar gone. This class also holds the column and text helpers that
 * BillFragmentTest uses. Other tests edit the stub server's ledger data in place and then restore
 * it, and cover a student with no fees and a reply that is not JSON.
 */
package com.valmetec.tukiparent.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class FeeFragmentTest extends AppTest {

    /** The texts of the view with this id in each row the list shows, in order. */
    static List<String> column(RecyclerView list, int id) {
        // A 5000-pixel height leaves room for many rows, but only rows that fit are laid out as
        // children, so a longer list gives just its first rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        List<String> texts = new ArrayList<>();
        // Children are read in layout order, and each must contain a TextView with the given id.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Signs the student in, opens Fees from the drawer and taps the tab at this position. */
    private static View openFees(String regid, int tab) {
        MainActivity main = signIn(regid);
        main.findViewById(R.id.linearFee).performClick();
        View screen = main.findViewById(R.id.containerMain);
        waitFor(() -> screen.findViewById(R.id.tabLayoutFee) != null);
        ((TabLayout) screen.findViewById(R.id.tabLayoutFee)).getTabAt(tab).view.performClick();
        // Regular content lives in rFeeMainLL and the ledger in lFeeMainLL; the wait needs that
        // view present and the progress bar GONE.
        int content = tab == 0 ? R.id.rFeeMainLL : R.id.lFeeMainLL;
        waitFor(() -> screen.findViewById(content) != null
                && screen.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return screen;
    }

    @Test
    public void regularTabShowsHeadsTotalAndMonths() {
        View screen = openFees("1001", 0);
        RecyclerView list = screen.findViewById(R.id.recyclerViewFee);
        // The five heads sum to 3500 + 500 + 1200 + 200 + 800 = 6200, the total checked below.
        assertEquals(List.of("Tuition Fee", "Computer Fee", "Transport Fee", "Library Fee", "Exam Fee"),
                column(list, R.id.rparticularTv));
        assertEquals(List.of("3500", "500", "1200", "200", "800"), column(list, R.id.ramount));
        assertEquals("6200", text(screen, R.id.rTotalAmountTv));
        assertEquals("For Months: Ashadh, Shrawan, Bhadra", text(screen, R.id.months));
        assertEquals("Fees", text(screen.getRootView(), R.id.txtTitle));
    }

    @Test
    public void ledgerTabShowsRowsTotalsAndBalance() {
        View screen = openFees("1001", 1);
        RecyclerView list = screen.findViewById(R.id.recyclerViewLedger);
        // There are eleven ledger rows; row 0 is a debit, so its credit cell shows a dash, and row
        // 2, a receipt, is the reverse.
        assertEquals(11, column(list, R.id.lparticularTv).size());
        assertEquals(List.of("Admission Fee", "Baisakh", "5000", "-"), List.of(column(list, R.id.lparticularTv).get(0),
                column(list, R.id.lMonthTv).get(0), column(list, R.id.lDebitTv).get(0), column(list, R.id.lCreditTv).get(0)));
        assertEquals(List.of("Receipt No. 1201", "-", "8500"), List.of(column(list, R.id.lparticularTv).get(2),
                column(list, R.id.lDebitTv).get(2), column(list, R.id.lCreditTv).get(2)));
        // Ledger totals are shown as doubles ending in .0, and the balance is 18700.0 - 16550.0 =
        // 2150.0.
        assertEquals("18700.0", text(screen, R.id.lDrTotalTv));
        assertEquals("16550.0", text(screen, R.id.lCrTotalTv));
        // Dues (debit above credit) show on the credit side.
        assertEquals("", text(screen, R.id.drBalanceTv));
        assertEquals("2150.0", text(screen, R.id.crBalanceTv));
    }

    @Test
    public void settledLedgerShowsZeroBalanceOnTheDebitSide() {
        // Student 1002's debits and credits are both 3000.0, so a zero balance shows on the debit
        // side and the credit cell is empty.
        View screen = openFees("1002", 1);
        assertEquals("3000.0", text(screen, R.id.lDrTotalTv));
        assertEquals("3000.0", text(screen, R.id.lCrTotalTv));
        assertEquals("0.0", text(screen, R.id.drBalanceTv));
        assertEquals("", text(screen, R.id.crBalanceTv));
    }

    /** A ledger entry without a month shows no month, also in a row reused from one that had one. */
    @Test
    public void ledgerEntryWithoutMonthShowsNoMonth() {
        // The stub's fee data is changed in place, so the finally block trims the ledger back to
        // its original size.
        JsonArray ledger = server.data("fees").getAsJsonObject().getAsJsonObject("1002").getAsJsonArray("ledger");
        int saved = ledger.size();
        // Twenty credit receipts, 2000 to 2019, are appended, and only the last one, 2019, has no
        // month.
        for (int i = 0; i < 20; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("ledger", "Receipt No. " + (2000 + i));
            entry.addProperty("amount", "10");
            entry.addProperty("dr_cr", "cr");
            if (i < 19) entry.addProperty("month", "Bhadra");
            ledger.add(entry);
        }
        try {
            RecyclerView list = openFees("1002", 1).findViewById(R.id.recyclerViewLedger);
            // A 600-pixel height keeps the list short, so rows scroll off and are reused on the
            // way to the end.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 600);
            int last = list.getAdapter().getItemCount() - 1;
            while (list.findViewHolderForAdapterPosition(last) == null) list.scrollBy(0, 100);
            assertEquals("Receipt No. 2019", ((TextView) list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.lparticularTv)).getText().toString());
            // The reused row must show an empty month, not Bhadra left over from an earlier entry.
            assertEquals("", ((TextView) list.findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.lMonthTv)).getText().toString());
        } finally {
            while (ledger.size() > saved) ledger.remove(ledger.size() - 1);
        }
    }

    @Test
    public void studentWithoutFeesSeesNoDataFoundOnBothTabs() {
        // Student 1003 has no fee data, so each tab hides its content layout and shows the No data
        // found toast.
        for (int tab = 0; tab < 2; tab++) {
            View screen = openFees("1003", tab);
            assertEquals(View.GONE, screen.findViewById(tab == 0 ? R.id.rFeeMainLL : R.id.lFeeMainLL).getVisibility());
            assertEquals("No data found.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aReplyThatIsNotJsonSaysSomethingWentWrongOnBothTabs() {
        for (int tab = 0; tab < 2; tab++) {
            // The loop variable is copied into an effectively final local so the lambda can
            // capture it.
            int position = tab;
            // The NOT_JSON reply is given for the fee route while openFees runs.
            withRoute("mobile/student/fee", NOT_JSON, () -> openFees("1001", position));
            assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        }
    }
}
