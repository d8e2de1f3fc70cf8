/*
 * Shows routine entries fetched from the server in a list and opens a detail screen for a tapped
 * entry. initUi must run before setListeners and populateData, since they use the views and
 * context it stores. populateData builds a bearer header and asks RoutineManager for the data, and
 * the success callback builds a RoutineAdapter over the returned items. Tapping a row hides this
 * fragment and adds RoutineDetailsFragment on the back stack. onHiddenChanged then switches the
 * activity's menu icon, back arrow and drawer lock to match.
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
import com.valmetec.tukiparent.services.managers.RoutineManager;
import com.valmetec.tukiparent.services.models.RoutineModel;

import java.util.List;
import java.util.Objects;

public class RoutineFragment extends BaseFragment implements View.OnClickListener{

    private Context context;
    private ProgressBar progressBar;
    private RoutineAdapter routineAdapter;
    private RecyclerView recyclerView;
    /**
     * Both icons and the drawer belong to the host activity's layout, not this fragment's view, so
     * changes made to them last beyond this fragment.
     */
    private ImageView menuImg, backArrow;
    private DrawerLayout drawerLayout;

    @Override
    public void initUi(@NonNull View view) {
        context = view.getContext();
        recyclerView = view.findViewById(R.id.routineRv);
        progressBar = view.findViewById(R.id.progressBar);
        // These are looked up through the activity because they live outside the fragment layout;
        // requireNonNull fails fast if the fragment is not attached.
        menuImg = Objects.requireNonNull(getActivity()).findViewById(R.id.imgMenu);
        backArrow = Objects.requireNonNull(getActivity()).findViewById(R.id.backArrowImg);
        drawerLayout = Objects.requireNonNull(getActivity()).findViewById(R.id.drawer_layout);
    }

    @Override
    public void setListeners() {
        // Relies on initUi having run first so that backArrow is set; the menu icon gets no
        // listener here.
        backArrow.setOnClickListener(this);
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity)Objects.requireNonNull(getActivity())).setTitleName("Routine");

        // The header is the string stored under CURRENT_USER_APP_KEY with a "Bearer " prefix, so a
        // stored key k is sent as "Bearer k".
        String bearerToken = "Bearer " + getValueFromSharedPreferences(context,
                "CURRENT_USER_APP_KEY");
        getRoutineInfo(bearerToken);
    }

    /**
     * Hands the request to the RoutineManager singleton. On success the list from the response's
     * VIEW data is shown; on failure the error text appears as a toast. Both paths hide the
     * progress bar.
     */
    private void getRoutineInfo(String bearerToken) {
        RoutineManager.Instance().getRoutineInfo(bearerToken, context, progressBar, new RestCallback.CommonInfoDelegate<RoutineModel>() {
            @Override
            public void CallDidSuccess(RoutineModel response) {
                progressBar.setVisibility(View.GONE);
                // The layout manager and adapter are set only once data arrives, so the list stays
                // empty until the first successful response.
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                routineAdapter = new RoutineAdapter(response.getVIEW().getData());
                recyclerView.setAdapter(routineAdapter);
            }

            @Override
            public void CallFailedWithError(String error) {
                progressBar.setVisibility(View.GONE);
                showToast(context, "", error);
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_routine;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here; it defers to the activity's back handling, which
        // pops the detail fragment that replaceFragment added.
        if (v.getId() == R.id.backArrowImg){
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
    }

    /**
     * Hides this fragment rather than removing it, and adds the new one into containerMain on the
     * back stack, so going back restores this fragment with its loaded list. Hiding also triggers
     * onHiddenChanged(true).
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(this);
        fragmentTransaction.add(R.id.containerMain, fragment)
                .addToBackStack(fragmentManager.getClass().getName());
        fragmentTransaction.commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hidden means a detail screen sits on top, so the menu icon is swapped for the back arrow
        // and the drawer is kept closed; when shown again the reverse applies.
        if(hidden) {
            menuImg.setVisibility(View.GONE);
            backArrow.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else{
            backArrow.setVisibility(View.GONE);
            menuImg.setVisibility(View.VISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onDestroyView() {
        // The back arrow belongs to the activity and would stay visible after this view is gone,
        // so it is hidden before teardown.
        backArrow.setVisibility(View.GONE);
        super.onDestroyView();
    }

    public class RoutineAdapter extends RecyclerView.Adapter<RoutineAdapter.ViewHolder> {

        private List<RoutineModel.DataItem> routineModelsList;

        public RoutineAdapter(List<RoutineModel.DataItem> routineModelsList) {
            this.routineModelsList = routineModelsList;
        }

        @NonNull
        @Override
        public RoutineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_routine_2,
                    parent, false);
            return new RoutineAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RoutineAdapter.ViewHolder holder, int position) {
            // The title joins exam and batch, e.g. exam "Final" and batch "B" give "Final - B";
            // the other rows get a fixed label prefix.
            String title = routineModelsList.get(position).getExam() + " - " +
                    routineModelsList.get(position).getBatch();
            String program = "Program: " + routineModelsList.get(position).getProgram();
            String shift = "Shift: " + routineModelsList.get(position).getShift();
            String lang = "Lang.: " +  routineModelsList.get(position).getLang();
            String level = "Level: " + routineModelsList.get(position).getLevel();

            holder.titleTv.setText(title);
            holder.program.setText(program);
            holder.lang.setText(lang);
            holder.level.setText(level);
            holder.shift.setText(shift);

            // Tapping a row builds a detail fragment for that row's item and shows it on top
            // through replaceFragment.
            holder.itemView.setOnClickListener(view -> {
                RoutineDetailsFragment routineDetailsFragment = RoutineDetailsFragment.newInstant(
                        routineModelsList.get(position));
                replaceFragment(routineDetailsFragment);
            });
        }

        @Override
        public int getItemCount() {
            return routineModelsList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView titleTv, program, shift, lang, level;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                titleTv = itemView.findViewById(R.id.txtRoutineTitle);
                program = itemView.findViewById(R.id.txtRoutineProgram);
                shift = itemView.findViewById(R.id.txtRoutineShift);
                lang = itemView.findViewById(R.id.txtRoutineLang);
                level = itemView.findViewById(R.id.txtRoutineLevel);
            }
        }
    }
}
