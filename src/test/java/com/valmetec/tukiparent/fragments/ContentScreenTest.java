package com.valmetec.tukiparent.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;

import org.robolectric.shadows.ShadowToast;

/** Area E screens: signs in, opens a screen from the drawer and reads its lists. */
public abstract class ContentScreenTest extends AppTest {

    protected MainActivity main;

    /** Signs the student in and taps the drawer row; returns the screen's view. */
    protected View open(String regid, int drawerRow) {
        main = signIn(regid);
        main.findViewById(drawerRow).performClick();
        waitFor(() -> main.findViewById(R.id.containerMain) != null);
        return main.findViewById(R.id.containerMain);
    }

    /** Lays the view out on a phone-sized area so a list binds its rows. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The text of a view in the row at the adapter position, scrolled into view. */
    protected static String text(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        layout(list);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, "" before any. */
    protected static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
