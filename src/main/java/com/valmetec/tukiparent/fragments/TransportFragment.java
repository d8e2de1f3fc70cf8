/*
 * Shows the bus routes available to the signed-in user and opens a route detail screen when a row
 * is tapped. initUi has to run before setListeners and populateData, because those use the views
 * and context it stores. populateData sends a bearer token to TransportationManager, and the
 * callback either shows a toast or fills the RecyclerView with a TransportAdapter. Tapping a row
 * hides this fragment and adds a TransportRouteFragment on top of it through the back stack.
 * onHiddenChanged swaps the activity's menu icon for a back arrow and locks the drawer while the
 * detail screen covers this one.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.managers.TransportationManager;
import com.valmetec.tukiparent.services.models.TransportationModel;

import java.util.List;
import java.util.Objects;

public class TransportFragment extends BaseFragment implements View.OnClickListener {

    private RecyclerView recyclerTransport;
    private ProgressBar progressBar;
    private Context context;
    private ImageView menuImg;
    private ImageView backArrow;
    private DrawerLayout drawerLayout;

    @Override
    public void initUi(View globalView) {
        // Kept for later calls: toasts, the shared-preferences lookup and the list's layout
        // manager all use it.
        context = globalView.getContext();
        recyclerTransport = globalView.findViewById(R.id.recyclerTransport);
        progressBar = globalView.findViewById(R.id.progressBar);

        // These three views belong to the hosting activity, not to this fragment's layout;
        // requireNonNull throws if the fragment is not attached to an activity.
        menuImg = Objects.requireNonNull(getActivity()).findViewById(R.id.imgMenu);
        backArrow = Objects.requireNonNull(getActivity()).findViewById(R.id.backArrowImg);
        drawerLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.drawer_layout);
    }

    @Override
    public void setListeners() {
        // Only the back arrow gets a listener here; the activity's menu icon is not handled by
        // this fragment.
        backArrow.setOnClickListener(this);
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName(TukiParentApplication.getInstance().getString(R.string.nav_bus_route));
        // The stored app key is sent with a "Bearer " prefix, so a key "abc" becomes "Bearer abc".
        getTransportation("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"));
    }

    private void getTransportation(String token) {
        // Both callbacks hide the progress bar themselves, so it goes away whether the request
        // succeeds or fails.
        TransportationManager.Instance().getTransportation(token, context, progressBar, new RestCallback.CommonInfoDelegate<TransportationModel>() {
            @Override
            public void CallDidSuccess(TransportationModel model) {
                progressBar.setVisibility(View.GONE);
                // An empty route list only shows a toast and leaves the RecyclerView without an
                // adapter, so nothing is listed.
                if (model.getVIEW().getData().isEmpty()) {
                    showToast(context, "", "No data found.");
                } else {
                    recyclerTransport.setLayoutManager(new LinearLayoutManager(context));
                    recyclerTransport.setAdapter(new TransportAdapter(model.getVIEW().getData()));
                }
            }

            @Override
            public void CallFailedWithError(String message) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", message);
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_transport;
    }

    /**
     * Hides this fragment and adds the new one instead of replacing it, so this list keeps its
     * view and data; pressing back pops the transaction and shows this fragment again.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.hide(this);
        // The back stack entry is named after the FragmentManager class.
        transaction.add(R.id.containerMain, fragment)
                .addToBackStack(fragmentManager.getClass().getName());

        transaction.commit();

    }

    private class TransportAdapter extends RecyclerView.Adapter<TransportAdapter.MyViewHolder> {
        private List<TransportationModel.VIEW.Datum> routes;

        public TransportAdapter(List<TransportationModel.VIEW.Datum> routes) {
            this.routes = routes;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_transportation, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // The bus number fills the name field and the route text fills the route field.
            holder.txtName.setText(routes.get(position).getBusNo());
            holder.txtRoute.setText(routes.get(position).getRoute());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row's route record is passed to the detail fragment, which stores
                    // it in its arguments.
                    Fragment fragment = TransportRouteFragment.newInstant(routes.get(position));
                    replaceFragment(fragment);
                }
            });
        }

        @Override
        public int getItemCount() {
            return routes.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private View leftView;
            private TextView txtName, txtRoute;

            public MyViewHolder(View itemView) {
                super(itemView);
                txtName = itemView.findViewById(R.id.txtName);
                txtRoute = itemView.findViewById(R.id.txtRoute);
                leftView = itemView.findViewById(R.id.leftView);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow id is handled; clicks on any other view do nothing.
        switch (view.getId()){
            case R.id.backArrowImg:
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden means a route detail is on top: show the back arrow, hide the menu icon and keep
        // the drawer closed. Becoming visible reverses all three.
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
        // The back arrow lives in the activity, so it is hidden here before this fragment's view
        // goes away.
        backArrow.setVisibility(View.GONE);
        super.onDestroyView();
    }
}
