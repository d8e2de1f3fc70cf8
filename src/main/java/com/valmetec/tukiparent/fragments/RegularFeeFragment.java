/*
 * Shows the fee breakdown for the signed-in user. populateData hides the content, builds a Bearer
 * header from the saved app key and asks FeeManager for a FeeModel. When the reply carries a VIEW,
 * the success callback stores it and sums the item amounts into the footer total. It then joins
 * the month map values into a styled "for months" line and hands the item list to
 * RegularFeeAdapter. Errors hide the progress bar and show a toast. initUi must have run first,
 * since every later step uses the views and context it caches.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.managers.FeeManager;
import com.valmetec.tukiparent.services.models.FeeModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RegularFeeFragment extends BaseFragment {

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Last fee reply whose VIEW was non-null; it is assigned only in the success callback.
     */
    private FeeModel feeModel;
    private LinearLayout mainLayout, monthContainer;
    private TextView monthTv, totalAmount, totalWordAmount;
    private View footerIncludeLayout;

    private ProgressBar progressBar;

    @Override
    public void initUi(View view) {
        context = view.getContext();
        recyclerView = view.findViewById(R.id.recyclerViewFee);
        mainLayout = view.findViewById(R.id.rFeeMainLL);
        progressBar = view.findViewById(R.id.progressBar);
        monthTv = view.findViewById(R.id.months);
        monthContainer = view.findViewById(R.id.monthContainer);
        View headerView = view.findViewById(R.id.rHeaderView);
        footerIncludeLayout = view.findViewById(R.id.rFooterView);
        // The total TextView is looked up inside the included footer, not in the fragment's root
        // view.
        totalAmount = footerIncludeLayout.findViewById(R.id.rTotalAmountTv);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Fees");

        // Both sections stay hidden until a reply with a VIEW arrives, so a failed or empty call
        // leaves them hidden.
        mainLayout.setVisibility(View.GONE);
        monthContainer.setVisibility(View.GONE);

        // The stored key is sent as a Bearer token. It is read from shared preferences on every
        // call, so a key saved elsewhere is used on the next populateData.
        String headerToken = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");

        getFeeInfo(headerToken);
    }

    private void getFeeInfo(String headerToken) {

        // The progress bar is handed to FeeManager, and each callback below also hides it.
        FeeManager.Instance().getFeeInfo(headerToken, context, progressBar, new RestCallback.CommonInfoDelegate<FeeModel>() {
            @Override
            public void CallDidSuccess(FeeModel successInfo) {
                progressBar.setVisibility(View.GONE);

                // A reply with a null VIEW is ignored: the layouts stay hidden and no message is
                // shown.
                if (successInfo.getVIEW() != null) {

                    feeModel = successInfo;

                    mainLayout.setVisibility(View.VISIBLE);

                    // getTotal also calls getVIEW(), which the check above has already proved
                    // non-null.
                    getTotal(feeModel);

                    monthContainer.setVisibility(View.VISIBLE);
                    HashMap<String, String> map = feeModel.getVIEW().getMap();
                    // Months come out in HashMap iteration order, which is not sorted. For values
                    // Jan and Feb the builder holds "Jan, Feb, ", and cutting the last two
                    // characters gives "Jan, Feb". The non-empty check guarantees at least one ",
                    // " to cut.
                    if (map != null && !map.isEmpty()) {
                        StringBuilder months = new StringBuilder();
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            String key = entry.getKey();
                            months.append(entry.getValue()).append(", ");
                        }

                        String forMonthsLabel = TukiParentApplication.getContext().getString(R.string.for_months);
                        // Drop the trailing ", " from the joined month list
                        SpannableString monthsText = new SpannableString(forMonthsLabel + " " + months.toString().substring(0, months.toString().length() - 2));

                        // Only the label part, from 0 to its length, is enlarged by 5% and tinted
                        // with the text colour; the month list keeps the TextView's own style.
                        monthsText.setSpan(new RelativeSizeSpan(1.05f), 0, forMonthsLabel.length(), 0);
                        monthsText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text)), 0, forMonthsLabel.length(), 0);
                        monthTv.setText(monthsText);
                    }

                    // A fresh layout manager and adapter are set on every successful reply,
                    // replacing any earlier list.
                    recyclerView.setLayoutManager(new LinearLayoutManager(context));
                    RegularFeeFragment.RegularFeeAdapter regularFeeAdapter = new RegularFeeFragment.RegularFeeAdapter(feeModel.getVIEW().getData());
                    recyclerView.setAdapter(regularFeeAdapter);
                }
            }

            @Override
            public void CallFailedWithError(String errorInfo) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", errorInfo);
            }
        });
    }

    /**
     * Adds the integer amount of every data item. For amounts 1500 and 500 the footer shows 2000,
     * and an empty list shows 0.
     */
    private void getTotal(FeeModel feeModel) {
        int total = 0;
        for (FeeModel.DataItem data: feeModel.getVIEW().getData()) {
            total += data.getAmount();
        }

        totalAmount.setText(String.valueOf(total));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_regular_fee;
    }

    private void setData() {

    }

    /**
     * Shows one row per fee item with its head and amount. It keeps the list reference it is given
     * and makes no copy.
     */
    static class RegularFeeAdapter extends RecyclerView.Adapter<RegularFeeFragment.RegularFeeAdapter.ViewHolder> {

        private List<FeeModel.DataItem> feeModelList;

        public RegularFeeAdapter(List<FeeModel.DataItem> feeModelList) {
            this.feeModelList = feeModelList;
        }

        @NonNull
        @Override
        public RegularFeeFragment.RegularFeeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_regular_fee, parent, false);
            return new RegularFeeFragment.RegularFeeAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RegularFeeFragment.RegularFeeAdapter.ViewHolder holder, int position) {

            holder.particular.setText(feeModelList.get(position).getHead());
            // Integer.toString is needed because setText(int) would treat the amount as a string
            // resource id.
            holder.amount.setText(Integer.toString(feeModelList.get(position).getAmount()));
        }

        @Override
        public int getItemCount() {
            return feeModelList.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView particular, amount;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                particular = itemView.findViewById(R.id.rparticularTv);
                amount = itemView.findViewById(R.id.ramount);
            }
        }
    }
}
