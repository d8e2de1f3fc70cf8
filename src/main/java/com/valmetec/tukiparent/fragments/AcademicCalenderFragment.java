package com.valmetec.tukiparent.fragments;

import androidx.fragment.app.Fragment;

/**
 * Academic calendar host. MainActivity maps it to the calendar title; the screen itself is
 * AcademicCalenderInfoFragment.
 */
public class AcademicCalenderFragment extends Fragment {
}
