/*
 * Shows the signed-in user's bills as a paged vertical list. populateData builds a bearer token
 * from the stored app key and requests the first page. A flagged, non-empty response installs a
 * new adapter and an endless scroll listener, which requests the stored next-page URL and appends
 * those rows. Tapping a row hides this fragment and adds a details fragment for that row's URL on
 * the back stack. onHiddenChanged swaps the shared menu icon and back arrow and locks or unlocks
 * the drawer to match.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.EndlessRecyclerViewScrollListener;
import com.valmetec.tukiparent.services.managers.BillsManager;
import com.valmetec.tukiparent.services.models.BillsModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerBill;
    private Context context;
    /**
     * Both icons and the drawer are looked up in the host activity rather than this fragment's
     * view, so any visibility change here shows on the activity's shared toolbar.
     */
    private ImageView backArrow, menuImg;
    private DrawerLayout drawerLayout;
    private ProgressBar progressBar;
    /**
     * An empty or null value means there is no further page to request. It starts empty, so
     * scrolling does nothing until a first page has set it.
     */
    private String loadMoreUrl = "";

    private List<BillsModel.VIEW.Datum> billList = new ArrayList<>();
    /**
     * Set only once a first non-empty page arrives; loadMoreBills appends through it and is
     * reached only from the scroll listener that is attached at that same moment.
     */
    private BillAdapter billAdapter;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_bill;
    }

    @Override
    public void initUi(View view) {
        context = view.getContext();
        recyclerBill = view.findViewById(R.id.recyclerBill);
        progressBar = view.findViewById(R.id.progressBar);
        // requireNonNull throws at once if the fragment is not attached to an activity, rather
        // than failing later on a null view.
        menuImg = Objects.requireNonNull(getActivity()).findViewById(R.id.imgMenu);
        backArrow = Objects.requireNonNull(getActivity()).findViewById(R.id.backArrowImg);
        drawerLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.drawer_layout);
    }

    @Override
    public void setListeners() {
        // Only the back arrow is wired to onClick; the menu icon gets no listener here.
        backArrow.setOnClickListener(this);
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Bills");
        // Gives the list a layout manager before the response arrives; the success callback
        // replaces it with the instance the scroll listener watches.
        recyclerBill.setLayoutManager(new LinearLayoutManager(context));
        // The stored key is prefixed with "Bearer ", so a stored key "abc" becomes the header
        // value "Bearer abc".
        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        getBills(token);
    }


    private void getBills(final String token) {
        // An empty URL argument asks for the first page; later requests pass the next-page URL
        // taken from the previous response.
        BillsManager.Instance().getBills(token, "", new RestCallback.CommonInfoDelegate<BillsModel>() {
            @Override
            public void CallDidSuccess(BillsModel data) {
                // The progress bar is hidden on every outcome: success, empty data, a false flag
                // or an error.
                progressBar.setVisibility(View.GONE);
                if (data.getFLAG()) {
                    if (!data.getVIEW().getData().isEmpty()) {
                        // The next-page URL is stored only for a non-empty page; if the first page
                        // is empty, loadMoreUrl stays "" and scrolling never asks for more.
                        loadMoreUrl = data.getVIEW().getNextPageUrl();
                        // The scroll listener is given this same instance that is installed on the
                        // list, so both work from one layout manager.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                                LinearLayoutManager.VERTICAL, false);
                        recyclerBill.setLayoutManager(linearLayoutManager);
                        // The adapter keeps the response's own list object, so addAll later grows
                        // that list in place.
                        billAdapter = new BillAdapter(data.getVIEW().getData());
                        recyclerBill.setAdapter(billAdapter);
                        scrollListener(linearLayoutManager);
                    } else {
                        showToast(context, "", "No data found.");
                    }
                } else {
                    showToast(context, "", "No data found.");
                }
            }

            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });
    }

    /**
     * The token is read once here and captured by the listener for every later page request.
     */
    private void scrollListener(LinearLayoutManager linearLayoutManager) {
        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // A null or empty next URL marks the last page, so scrolling to the end then makes
                // no request.
                if (loadMoreUrl != null && !loadMoreUrl.isEmpty()) {
                    loadMoreBills(token, loadMoreUrl);
                }
            }
        };
        recyclerBill.addOnScrollListener(scrollListener);
    }

    private void loadMoreBills(String token, String next_url) {
        BillsManager.Instance().getBills(token, next_url, new RestCallback.CommonInfoDelegate<BillsModel>() {
            @Override
            public void CallDidSuccess(BillsModel data) {
                progressBar.setVisibility(View.GONE);
                if (data.getFLAG()) {
                    if (!data.getVIEW().getData().isEmpty()) {
                        loadMoreUrl = data.getVIEW().getNextPageUrl();
                        // New rows are appended after the existing ones; the adapter is not
                        // replaced, so the scroll position is kept.
                        billAdapter.addAll(data.getVIEW().getData());
                    } else {
                        showToast(context, "", "No data found.");
                    }
                } else {
                    showToast(context, "", "No data found.");
                }
            }

            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow's id is acted on; any other view passed in is ignored.
        if (view.getId() == R.id.backArrowImg) {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
    }

    /**
     * Hides this fragment instead of removing it, so its view and loaded list survive and
     * onHiddenChanged(true) runs; popping the back-stack entry shows it again with the list as it
     * was.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(BillFragment.this);
        transaction.add(R.id.containerMain, fragment).addToBackStack(fragmentManager.getClass().getName());
        transaction.commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden means a detail screen covers this one: show the back arrow and keep the drawer
        // closed. Shown again, restore the menu icon and let the drawer open.
        if (hidden) {
            menuImg.setVisibility(View.GONE);
            backArrow.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            backArrow.setVisibility(View.GONE);
            menuImg.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private class BillAdapter extends RecyclerView.Adapter<BillAdapter.MyViewHolder> {

        private List<BillsModel.VIEW.Datum> list;

        public BillAdapter(List<BillsModel.VIEW.Datum> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bills, parent,
                    false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
            // For a bill number 12, total 500 and a date string d, the row shows "Bill No.12",
            // "Rs. 500" and "Date: d".
            String billno = "Bill No." + list.get(position).getBillNo();
            String amount = "Rs. " + list.get(position).getTotalAmount();
            String date = "Date: " + list.get(position).getBillDate();
            holder.txtDate.setText(date);
            holder.txtTitle.setText(billno);
            holder.txtAmount.setText(amount);
            // The click handler captures the bind-time position; addAll only appends, so positions
            // of existing rows never shift and the captured index stays valid.
            holder.itemView.setOnClickListener(view -> {
                Fragment fragment = BillDetailsFragment
                        .newInstance(list.get(position).getUrl());
                replaceFragment(fragment);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * With 10 rows and 5 new ones, oldSize is 10 and notifyItemRangeInserted(10, 5) announces
         * rows 10 to 14 without rebinding the first ten.
         */
        public void addAll(List<BillsModel.VIEW.Datum> newItems) {
            int oldSize = list.size();
            list.addAll(newItems);
            notifyItemRangeInserted(oldSize, newItems.size());
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView txtTitle, txtAmount, txtDate;
            private View leftView;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtAmount = itemView.findViewById(R.id.txtAmount);
                txtDate = itemView.findViewById(R.id.txtDate);
                leftView = itemView.findViewById(R.id.leftView);

            }
        }
    }

    /**
     * The back arrow lives on the activity's toolbar, so it is hidden before teardown to keep it
     * from staying visible on the next screen.
     */
    @Override
    public void onDestroyView() {
        backArrow.setVisibility(View.GONE);
        super.onDestroyView();
    }
}
