/*
 * Lists results and opens a detail screen for a tapped row. populateData builds a Bearer header
 * from the stored app key and asks ResultManager for a ResultModel. On success its data list feeds
 * ResultAdapter; on failure a toast shows the error. Tapping a row hides this fragment and adds a
 * ResultDetailFragment above it on the back stack. Hiding this fragment and showing it again both
 * trigger onHiddenChanged, which swaps the activity's menu icon for a back arrow and locks or
 * unlocks the drawer.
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
import com.valmetec.tukiparent.services.managers.ResultManager;
import com.valmetec.tukiparent.services.models.ResultModel;

import java.util.List;
import java.util.Objects;

public class ResultFragment extends BaseFragment implements View.OnClickListener {

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerResult;
    private ProgressBar progressBar;
    private Context context;
    /**
     * These views belong to the activity, not to this fragment's layout. They are found through
     * getActivity(), so changes to them show on every screen in that activity.
     */
    private ImageView menuImg, backArrow;

    @Override
    public void initUi(View view) {
        context = view.getContext();
        recyclerResult = view.findViewById(R.id.recyclerResult);
        progressBar = view.findViewById(R.id.progressBar);
        menuImg = Objects.requireNonNull(getActivity()).findViewById(R.id.imgMenu);
        backArrow = Objects.requireNonNull(getActivity()).findViewById(R.id.backArrowImg);
        drawerLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.drawer_layout);
    }

    @Override
    public void setListeners() {
        // Only the back arrow gets a listener; menuImg is only shown or hidden by this fragment.
        backArrow.setOnClickListener(this);
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Result");

        // The layout manager is set before the request so the adapter can be attached as soon as
        // the reply arrives.
        recyclerResult.setLayoutManager(new LinearLayoutManager(context));

        String headerToken = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
        getResults(headerToken);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_result;
    }

    private void getResults(String headerToken) {
        ResultManager.Instance().getResult(headerToken, context, progressBar,
                new RestCallback.CommonInfoDelegate<ResultModel>() {
                    @Override
                    public void CallDidSuccess(ResultModel successInfo) {
                        progressBar.setVisibility(View.GONE);
                        // A new adapter built from the reply's data list replaces any earlier one
                        // on each success.
                        ResultAdapter resultAdapter = new ResultAdapter(successInfo.getVIEW().getData());
                        recyclerResult.setAdapter(resultAdapter);
                    }

                    @Override
                    public void CallFailedWithError(String errorInfo) {
                        progressBar.setVisibility(View.GONE);
                        showToast(context, "", errorInfo);
                    }
                });
    }

    /**
     * A non-static inner class, so that row clicks can call the fragment's replaceFragment.
     */
    private class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.MyViewHolder> {

        private List<ResultModel.VIEW.Datum> results;

        public ResultAdapter(List<ResultModel.VIEW.Datum> results) {
            this.results = results;
        }

        @NonNull
        @Override
        public ResultAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_result, parent, false);
            return new ResultAdapter.MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull ResultAdapter.MyViewHolder holder, int position) {
            holder.txtTitle.setText(results.get(position).getName());
            holder.txtDate.setText(results.get(position).getDate());

            // The lambda captures the position at bind time, and each rebind of the holder
            // replaces the listener with one for the new position.
            holder.itemView.setOnClickListener(v -> {
                ResultDetailFragment resultDetailFragment = ResultDetailFragment.newInstant(results.get(position));
                replaceFragment(resultDetailFragment);
            });
        }

        @Override
        public int getItemCount() {
            return results.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private View leftView;
            private TextView txtTitle, txtDate;
            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                leftView = itemView.findViewById(R.id.leftView);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtDate = itemView.findViewById(R.id.txtDate);
            }
        }

    }

    /**
     * Hides this fragment instead of replacing it, so its view and loaded list stay in memory. The
     * back-stack entry, named after the FragmentManager class, lets a back press remove the detail
     * fragment and show this one again.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.hide(this);

        fragmentTransaction.add(R.id.containerMain, fragment)
                .addToBackStack(fragmentManager
                        .getClass()
                        .getName());

        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {
        // Uses the activity's back handling, the same path as the system back button.
        if (v.getId() == R.id.backArrowImg) {
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden means a detail screen is on top. The back arrow is shown, the menu icon is hidden
        // and the drawer is locked closed so it cannot be swiped open. Showing this fragment again
        // restores the menu icon and unlocks the drawer.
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

    @Override
    public void onDestroyView() {
        // The back arrow belongs to the activity, so it is hidden before this view is destroyed so
        // it is not left visible.
        backArrow.setVisibility(View.GONE);
        super.onDestroyView();
    }

}
