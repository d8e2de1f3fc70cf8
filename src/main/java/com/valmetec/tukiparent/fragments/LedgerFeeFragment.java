/*
 * Shows the fee ledger as rows plus total and balance figures. populateData hides the content and
 * calls getLedgerFee, which asks LedgerFeeManager for the "ledger" page. On success it shows the
 * response rows in LedgerFeeAdapter and fills the totals through getTotal, and on failure it shows
 * the error as a toast. Each row puts its amount in the credit or the debit column according to
 * its dr/cr flag.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.managers.LedgerFeeManager;
import com.valmetec.tukiparent.services.models.LedgerFeeModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class LedgerFeeFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Each successful response is added here without clearing, so repeated loads make this list
     * grow.
     */
    private List<LedgerFeeModel.DataItem> ledgerFeeModelList = new ArrayList<>();
    private Context context;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;
    private TextView drTotalTv, crTotalTv, drBalanceTv, crBalanceTv;
    private View headerView, footerView;

    @Override
    public void initUi(View view) {
        context=view.getContext();
        recyclerView = view.findViewById(R.id.recyclerViewLedger);
        progressBar = view.findViewById(R.id.progressBar);
        linearLayout=view.findViewById(R.id.lFeeMainLL);

        footerView=view.findViewById(R.id.lFeeFooter);

        drTotalTv=view.findViewById(R.id.lDrTotalTv);
        crTotalTv=view.findViewById(R.id.lCrTotalTv);

        drBalanceTv=view.findViewById(R.id.drBalanceTv);
        crBalanceTv=view.findViewById(R.id.crBalanceTv);
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Fees");

        // Stays hidden until a response arrives; a failure sets it to INVISIBLE, which keeps the
        // space it takes in the layout.
        linearLayout.setVisibility(View.GONE);
        getLedgerFee("Bearer " +getValueFromSharedPreferences(context,"CURRENT_USER_APP_KEY"),"ledger");
    }

    private void getLedgerFee(String userKey, String page){
        LedgerFeeManager.Instance().getLedgerFeeInfo(userKey, context, progressBar, page, new RestCallback.CommonInfoDelegate<LedgerFeeModel>() {
            @Override
            public void CallDidSuccess(LedgerFeeModel data) {

                progressBar.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);

                ledgerFeeModelList.addAll(data.getVIEW().getData());
                // MonthComparator compares months as plain strings, so ordering is alphabetical by
                // that text. A null month sorts as an empty one.
                Collections.sort(ledgerFeeModelList, new MonthComparator());

                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                // The adapter and getTotal both take the response's list directly, in the order it
                // arrived.
                recyclerView.setAdapter(new LedgerFeeAdapter(data.getVIEW().getData()));

                getTotal(data.getVIEW().getData());
            }

            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                linearLayout.setVisibility(View.INVISIBLE);
                showToast(context,"",error);
            }
        });
    }
    /**
     * Sums the parsed amounts by flag and shows the balance, dr total minus cr total, in one
     * column only. A positive balance goes to the credit side and zero or a negative balance to
     * the debit side, as an absolute value. Example: dr 1500 and cr 1000 give 500, so crBalanceTv
     * shows "500.0" and drBalanceTv is blank; dr 800 and cr 1000 give -200, so drBalanceTv shows
     * "200.0". An amount that is not a number throws NumberFormatException.
     */
    private void getTotal(List<LedgerFeeModel.DataItem> ledgerFeeModelList){
        float crTotal=0;
        float drTotal=0;

        for(LedgerFeeModel.DataItem item:ledgerFeeModelList){
            Math.round(Float.parseFloat(item.getAmount()));
            // The match is exact and case-sensitive, so a row whose flag is neither "cr" nor "dr"
            // is left out of both totals.
            if(item.getDrCr().equals("cr")){
                crTotal = crTotal + Float.parseFloat(item.getAmount());
            }
            if(item.getDrCr().equals("dr")){
                drTotal = drTotal + Float.parseFloat(item.getAmount());
            }
        }

        crTotalTv.setText(String.valueOf(crTotal));
        drTotalTv.setText(String.valueOf(drTotal));

        float balance=drTotal-crTotal;

        if(balance>0){
            drBalanceTv.setText("");
            crBalanceTv.setText(String.valueOf(Math.abs(balance)));
        }else{
            crBalanceTv.setText("");
            drBalanceTv.setText(String.valueOf(Math.abs(balance)));
        }

    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_ledger_fee;
    }

    static class LedgerFeeAdapter extends RecyclerView.Adapter<LedgerFeeAdapter.ViewHolder> {
        private List<LedgerFeeModel.DataItem> ledgerFeeModelList;
        /**
         * Holds the item being bound and is overwritten on each call to onBindViewHolder.
         */
        private LedgerFeeModel.DataItem ledgerFeeModel;


        public LedgerFeeAdapter(List<LedgerFeeModel.DataItem> ledgerFeeModels) {
            this.ledgerFeeModelList =ledgerFeeModels;
        }

        @NonNull
        @Override
        public LedgerFeeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater layoutInflater=LayoutInflater.from(parent.getContext());
            View view=layoutInflater.inflate(R.layout.item_ledger_fee,parent,false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LedgerFeeAdapter.ViewHolder holder, int position) {

            holder.particular.setText(ledgerFeeModelList.get(position).getLedger());

            ledgerFeeModel=ledgerFeeModelList.get(position);

            // Any flag other than "cr" puts the amount in the debit column, and the amount is
            // shown as the raw string from the response.
            if(ledgerFeeModel.getDrCr().equals("cr")){
                holder.credit.setText(ledgerFeeModel.getAmount());
                Math.round(Float.parseFloat(ledgerFeeModel.getAmount()));
                holder.debit.setText("-");
            }else{
                holder.debit.setText(ledgerFeeModel.getAmount());
                Math.round(Float.parseFloat(ledgerFeeModel.getAmount()));
                holder.credit.setText("-");
            }
            // A null month shows empty, as an empty one does.
            if(ledgerFeeModel.getMonth()!=null) {
                if (ledgerFeeModel.getMonth().isEmpty()) {
                    holder.month.setText("");
                } else {
                    holder.month.setText(ledgerFeeModel.getMonth());
                }
            } else {
                holder.month.setText("");
            }
        }

        @Override
        public int getItemCount() {
            return ledgerFeeModelList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView particular, credit, debit, month;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                particular = itemView.findViewById(R.id.lparticularTv);
                credit = itemView.findViewById(R.id.lCreditTv);
                debit = itemView.findViewById(R.id.lDebitTv);
                month = itemView.findViewById(R.id.lMonthTv);
            }
        }
    }

    /**
     * String.compareTo compares by character code, so it is case-sensitive: for example "Z" sorts
     * before "a".
     */
    static class MonthComparator implements Comparator<LedgerFeeModel.DataItem>
    {
        public int compare(LedgerFeeModel.DataItem left, LedgerFeeModel.DataItem right) {
            String leftMonth = left.getMonth() == null ? "" : left.getMonth();
            String rightMonth = right.getMonth() == null ? "" : right.getMonth();
            return leftMonth.compareTo(rightMonth);
        }
    }
}
