/*
 * Sets the activity title to "Attendance" when populated, and can be built with a holiday/event
 * model placed in its arguments bundle under a fixed key.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.services.models.HolidayEventModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BsFragment extends BaseFragment {

    private ViewPager viewPager;
    private List<HolidayEventModel> holidayEventModelList = new ArrayList<>();
    private Context context;
    private HolidayEventModel holidayEventModel;
    private static final String BSFRAGMENTKEY = "BSFRAGMENTKEY";

    /**
     * Putting the model in the arguments bundle, not a field, lets the framework hand it back if
     * it recreates the fragment. The model must be Serializable to go in.
     */
    public static BsFragment newInstance(HolidayEventModel holidayEventModel) {
        BsFragment bsFragment = new BsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BSFRAGMENTKEY, holidayEventModel);
        bsFragment.setArguments(bundle);
        return bsFragment;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_bs;
    }

    @Override
    public void initUi(View view) {
        // The context is taken from the inflated view, so it is available only after initUi has
        // run.
        context = view.getContext();

    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Attendance");
    }
}
