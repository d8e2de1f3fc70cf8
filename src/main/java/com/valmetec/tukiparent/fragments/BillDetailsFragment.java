/*
 * Shows one bill. newInstance stores the bill URL in the arguments, initUi reads it back, and
 * populateData requests that URL with the stored bearer token, then fills the summary fields and a
 * list of line items. The bill number also goes into the activity title, guarded by a flag set in
 * onDestroyView. A reply that arrives after the view is gone therefore leaves the title alone. A
 * nested adapter draws a styled header row followed by one row per item.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.managers.BillsManager;
import com.valmetec.tukiparent.services.models.BillsDetailsModel;

import java.util.List;
import java.util.Objects;

public class BillDetailsFragment extends BaseFragment {
    /**
     * The argument key under which newInstance stores the bill URL and initUi reads it.
     */
    private static final String BILL_DETAILS_KEY = "BILL_DETAILS";
    private String url;
    private Context context;
    private TextView billNo, billDate, name, amount, details, note;
    private ProgressBar progressBar;
    private LinearLayout mainLinear;
    private RecyclerView recyclerView;

    /**
     * Set once in onDestroyView. setTitle checks it before touching the activity.
     */
    private boolean viewDestroyed = false;

    public BillDetailsFragment() {
    }

    /**
     * Keeping the URL in the arguments lets it survive the fragment being recreated, which a
     * constructor argument would not.
     */
    public static BillDetailsFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(BILL_DETAILS_KEY, url);
        BillDetailsFragment fragment = new BillDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_bill_details;
    }

    @Override
    public void initUi(View rootView) {
        // Without arguments, url stays null and is passed to the request as it is.
        if (getArguments() != null) {
            url = getArguments().getString(BILL_DETAILS_KEY);
        }
        context = rootView.getContext();
        progressBar = rootView.findViewById(R.id.progressBar);
        mainLinear = rootView.findViewById(R.id.billDetailMain);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        billNo = rootView.findViewById(R.id.billNoTv);
        billDate = rootView.findViewById(R.id.billDateTv);
        name = rootView.findViewById(R.id.nameTv);
        amount = rootView.findViewById(R.id.amountTv);
        details = rootView.findViewById(R.id.detailsTv);
        note = rootView.findViewById(R.id.noteTv);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Bill Details");
        // The bill content is hidden until a reply arrives.
        mainLinear.setVisibility(View.GONE);
        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        getBillDetails(token, url);
    }

    private void getBillDetails(String token, String url) {
        // The manager also receives the context and the progress bar, alongside the URL and token.
        BillsManager.Instance().getBillsDetails(url, context, progressBar, token, new RestCallback.CommonInfoDelegate<BillsDetailsModel>() {
            @Override
            public void CallDidSuccess(BillsDetailsModel model) {
                // Any successful reply shows the content. If FLAG is false, the "No data found."
                // toast appears over empty fields.
                progressBar.setVisibility(View.GONE);
                mainLinear.setVisibility(View.VISIBLE);
                if (model.isFLAG()) {
                    // A null VIEW leaves the now-visible fields at their layout defaults.
                    if (model.getVIEW() != null) {
                        setTitle(model.getVIEW().getBillNo());
                        // Each line is label text, a space, then the value, so a bill number "B17"
                        // is shown after the label as " B17". A null value shows as "null".
                        String billNoStr = TukiParentApplication.getInstance().getResources().getString(R.string.label_bill_no) + " " + model.getVIEW().getBillNo();
                        String nameStr = model.getVIEW().getStudentName();
                        String notesStr = TukiParentApplication.getInstance().getResources().getString(R.string.notes) + " " + model.getVIEW().getNotes();
                        // A total of "1500" is shown as "Rs.1500".
                        String amountStr = "Rs." + model.getVIEW().getTotalAmount();
                        String detailsStr = TukiParentApplication.getInstance().getResources().getString(R.string.details) + " " + model.getVIEW().getDetail();
                        String billDateStr = "Bill Date: " + model.getVIEW().getBillDate();

                        billNo.setText(billNoStr);
                        name.setText(nameStr);
                        note.setText(notesStr);
                        amount.setText(amountStr);
                        details.setText(detailsStr);
                        billDate.setText(billDateStr);

                        // Each reply installs a new layout manager and adapter built from that
                        // reply's items.
                        recyclerView.setLayoutManager(new LinearLayoutManager(context));
                        recyclerView.setAdapter(new BillDeatilsAdapter(context, model.getVIEW().getItems()));
                    }
                } else {
                    showToast(context, "", "No data found.");
                }
            }

            @Override
            public void CallFailedWithError(String error) {
                // On failure, both the spinner and the content are hidden, leaving only the toast.
                progressBar.setVisibility(View.GONE);
                mainLinear.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });
    }

    private void setTitle(String billNo) {
        // The title is updated only while the view exists.
        if (!viewDestroyed) {
            String title = "Bill Details - " + billNo;
            ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName(title);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set after the superclass call, and never cleared.
        viewDestroyed = true;
    }

    /**
     * Row 0 is a styled header. Rows 1 to n show itemList entries 0 to n-1. The header has its own
     * view type, so its row is never recycled for an item row or the other way round.
     */
    static class BillDeatilsAdapter extends RecyclerView.Adapter<BillDeatilsAdapter.ViewHolder> {
        /**
         * getItemCount calls size on this list, so it must not be null.
         */
        private List<BillsDetailsModel.ItemsItem> itemList;
        private Context context;
        /**
         * A scratch field, overwritten on every bind of an item row.
         */
        private BillsDetailsModel.ItemsItem item;

        public BillDeatilsAdapter(Context context, List<BillsDetailsModel.ItemsItem> items) {
            this.context = context;
            this.itemList = items;
        }

        @Override
        public BillDeatilsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types inflate the same layout. The header differs only by the styling in
            // setHeaderColor.
            return new BillDeatilsAdapter.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_bill_details, parent, false));
        }

        @Override
        public void onBindViewHolder(BillDeatilsAdapter.ViewHolder holder, int position) {
            // Row 0 is the header; item rows are offset by one.
            int actualPosition = holder.getAdapterPosition();
            if (actualPosition == 0) {
                // The header keeps the layout's text and only gets bold 14sp text in the Atoll
                // colour.
                setHeaderColor(holder.srNo, holder.particuler, holder.amount);
            } else {
                item = itemList.get(actualPosition - 1);

                // The serial shown is the row position, which is the item index plus one. Position
                // 3 shows itemList entry 2 numbered "3".
                holder.srNo.setText(String.valueOf(position));
                holder.particuler.setText(item.getName());
                holder.amount.setText(item.getAmount());
            }
        }

        private void setHeaderColor(TextView srNo, TextView particuler, TextView amount) {
            srNo.setTextColor(ContextCompat.getColor(context, R.color.Atoll));
            srNo.setTypeface(null, Typeface.BOLD);
            srNo.setTextSize(14);

            particuler.setTextColor(ContextCompat.getColor(context, R.color.Atoll));
            particuler.setTypeface(null, Typeface.BOLD);
            particuler.setTextSize(14);

            amount.setTextColor(ContextCompat.getColor(context, R.color.Atoll));
            amount.setTypeface(null, Typeface.BOLD);
            amount.setTextSize(14);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is the header at position 0, and type 1 is every item row.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // One extra row is counted for the header, so an empty item list still shows the
            // header.
            return itemList.size() + 1;
        }

        /**
         * Caches the three text views of a row, so binding does no lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private TextView srNo, particuler, amount;

            public ViewHolder(View itemView) {
                super(itemView);

                srNo = itemView.findViewById(R.id.snoTv);
                particuler = itemView.findViewById(R.id.particularTv);
                amount = itemView.findViewById(R.id.itemAmountTv);
            }
        }
    }
}
