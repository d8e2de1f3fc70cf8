/*
 * Sets the activity title and loads AttendanceInfoFragment into this screen's own container each
 * time data is populated. The tab callbacks map position 0 to the same child screen and ignore the
 * other positions.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;

import java.util.Objects;

public class AttendanceFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    private Context context;
    private TabLayout tabLayout;

    @Override
    public void initUi(View rootView) {
        context = rootView.getContext();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_attendance;
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Attendance");
        // Each populateData call builds a fresh child instance, which replaces the one already in
        // the container.
        replaceFragment(new AttendanceInfoFragment());
    }

    private void setUpTabs() {
        tabLayout.addTab(tabLayout.newTab().setText(TukiParentApplication.getInstance().getResources().getText(R.string.tab_ad)));
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Only the first tab has a screen. Selecting any other tab leaves the container as it is.
        if (tab.getPosition() == 0) {
            replaceFragment(new AttendanceInfoFragment());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void replaceFragment(Fragment fragment) {
        // The child manager keeps the info fragment inside this screen, so it goes when the screen
        // is replaced. commit() runs asynchronously and throws if the state is already saved.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.containerAttendance, fragment);
        transaction.commit();
    }
}
