package com.valmetec.tukiparent.fragments;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.TukiParentApplication;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;

import java.util.Objects;

/**
 * Fees screen: a Regular tab (RegularFeeFragment) and a Ledger tab (LedgerFeeFragment), shown in
 * R.id.containerFee.
 */
public class FeeFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {

    private TabLayout tabLayout;

    @Override
    public void initUi(View rootView) {
        tabLayout = rootView.findViewById(R.id.tabLayoutFee);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_fee;
    }

    @Override
    public void setListeners() {
        tabLayout.addOnTabSelectedListener(this);
    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Fees");
        // The first tab added is selected at once, so onTabSelected shows the regular fees.
        tabLayout.addTab(tabLayout.newTab().setText(TukiParentApplication.getInstance().getResources().getText(R.string.tab_regular_fee)));
        tabLayout.addTab(tabLayout.newTab().setText(TukiParentApplication.getInstance().getResources().getText(R.string.tab_ledger_fee)));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            replaceFragment(new RegularFeeFragment());
        } else if (tab.getPosition() == 1) {
            replaceFragment(new LedgerFeeFragment());
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void replaceFragment(Fragment fragment) {
        // The child manager keeps the tab's fragment inside this screen, so it goes when the
        // screen is replaced.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.containerFee, fragment);
        transaction.commit();
    }
}
