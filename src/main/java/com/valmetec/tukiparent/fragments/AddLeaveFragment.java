/*
 * A leave-request screen: the user picks any number of days on a multi-select calendar and types a
 * reason, then submit sends both with the stored bearer token. Picked days are kept as
 * "year-month-day" strings in selectedDates. They are added and removed as the calendar reports
 * changes, and sorted by date just before sending. While the request runs, the submit button is
 * hidden and a progress bar is shown. On success the screen closes; otherwise the button comes
 * back.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.managers.LeaveManager;
import com.valmetec.tukiparent.services.models.AddLeaveModel;
import com.valmetec.tukiparent.services.models.LeaveModel;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AddLeaveFragment extends BaseFragment implements OnDateSelectedListener, View.OnClickListener {

    private MaterialCalendarView materialCalendarView;
    private Context context;
    /**
     * Created in the constructor, so it exists before any calendar callback. It stays in click
     * order until addLeave sorts it.
     */
    private List<String> selectedDates;
    private EditText leaveText;
    private Button submitBtn;
    private ProgressBar submitProgressbar;

    public AddLeaveFragment() {
        selectedDates = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int getLayoutRes() {
        return R.layout.add_leave_fragment;
    }

    @Override
    public void initUi(View rootView) {
        context = rootView.getContext();
        materialCalendarView = rootView.findViewById(R.id.calendarView);
        leaveText = rootView.findViewById(R.id.leaveEdt);
        submitBtn = rootView.findViewById(R.id.submitBtn);
        submitProgressbar = rootView.findViewById(R.id.submitProgress);
    }

    @Override
    public void setListeners() {
        // Multiple selection means each tapped day toggles on its own, and every toggle reaches
        // onDateSelected.
        materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
        materialCalendarView.setOnDateChangedListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
        // toDateString gives the same string for the same day, so deselecting removes the entry that
        // selecting added.
        if (selected) {
            selectedDates.add(toDateString(date));
        } else {
            selectedDates.remove(toDateString(date));
        }
    }

    private String toDateString(CalendarDay date) {
        String day = String.valueOf(date.getDay());
        // One is added to getMonth, so a getMonth of 2 and a getDay of 7 give "3" and "7". Nothing
        // is zero-padded.
        String month = String.valueOf(date.getMonth() + 1);
        String year = String.valueOf(date.getYear());
        return year + "-" + month + "-" + day;
    }

    @Override
    public void populateData(boolean init) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitBtn:
                // The checks run in order: at least one date first, then a non-empty reason. Each
                // failure only shows a toast.
                if (!selectedDates.isEmpty()) {
                    if (!leaveText.getText().toString().isEmpty()) {
                        // The button is hidden while the request is pending, so it cannot be
                        // tapped again.
                        submitBtn.setVisibility(View.GONE);
                        submitProgressbar.setVisibility(View.VISIBLE);
                        Extra.hideKeyboard(getActivity());
                        String token = "Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY");
                        addLeave(token);
                    } else {
                        showToast(context, "", "Enter leave reason");
                    }
                } else {
                    showToast(context, "", "Please select date");
                }
                break;
        }
    }

    /**
     * Null or empty input comes back unchanged. Otherwise the last character is dropped, for
     * example "\"a\",\"b\"," becomes "\"a\",\"b\"".
     */
    public static String removeLastChar(String s) {
        return (s == null || s.length() == 0) ? s : (s.substring(0, s.length() - 1));
    }

    private void addLeave(String token) {
        // The strings are compared as parsed dates, because unpadded strings sort wrongly as text:
        // "Y-10-1" comes before "Y-9-30".
        Collections.sort(selectedDates, (s1, s2) -> stringToDate(s1).compareTo(stringToDate(s2)));

        AddLeaveModel addLeaveModel=new AddLeaveModel();
        // The type value "1" is sent as a constant.
        addLeaveModel.setType("1");
        addLeaveModel.setMessage(leaveText.getText().toString().trim());
        addLeaveModel.setDates(selectedDates);

        JsonObject jsonObject=new JsonObject();
        jsonObject.addProperty("type","1");
        StringBuilder sb = new StringBuilder();
        for(String str:selectedDates){
            sb.append('\"').append(str).append("\",");
        }
        jsonObject.addProperty("dates", '['+removeLastChar(String.valueOf(sb))+']');
        jsonObject.addProperty("message",leaveText.getText().toString().trim());
        Log.d("Dates:: ", selectedDates.toString());
        // On success with FLAG true the progress bar stays hidden and the screen is closed, unless
        // the user has already left it.
        LeaveManager.Instance().addLeave(token, addLeaveModel, new RestCallback.CommonInfoDelegate<LeaveModel>() {
            @Override
            public void CallDidSuccess(LeaveModel model) {
                // The spinner is hidden on every successful reply. Only the FLAG-false branch
                // brings the button back.
                submitProgressbar.setVisibility(View.GONE);
                if (model.getFLAG()) {
                    showToast(context, "", "Leave Added");
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                } else {
                    submitBtn.setVisibility(View.VISIBLE);
                    showToast(context, "", "Something went wrong!");
                }
            }

            @Override
            public void CallFailedWithError(String error) {
                submitProgressbar.setVisibility(View.GONE);
                // On failure, the button is restored so the user can retry with the same
                // selection.
                submitBtn.setVisibility(View.VISIBLE);
                showToast(context, "", error);
            }
        });
    }

    /**
     * Returns null, after printing the stack trace, when the string cannot be parsed.
     */
    public java.util.Date stringToDate(String aDate) {
        java.util.Date date;
        // Parsing accepts the unpadded month and day that toDateString produces.
        SimpleDateFormat st = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = st.parse(aDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return date;
    }
}
