/*
 * Shows one academic calendar item in a dialog. onCreateView inflates the layout, binds the views
 * through initView, then fills them from the fragment arguments, letting a serialized calendar
 * item override the plain title and remark strings. The Done button dismisses the dialog, onStart
 * stretches its window to full width, and onStop dismisses it.
 */
package com.valmetec.tukiparent.Dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.services.models.HolidayEventModel;

import java.util.Objects;

/**
 * Shows one academic calendar item. It reads the arguments "calendarObject", "title", "date" and
 * "remark"; the item, when given, supplies the title and description.
 */
public class CalendarDetailsDialog extends DialogFragment {

    TextView title, date, remark;
    Button done;
    HolidayEventModel.VIEW.DateItem calendarItem;
    String titleStr, dateStr, remarkStr;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_attendance_details, container, false);
        // requireNonNull fails at once if the dialog has no window; clearing the window background
        // leaves only the inflated layout's own drawing visible.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getSerializable returns null when "calendarObject" is absent, which leaves the plain
            // strings in charge below.
            calendarItem = (HolidayEventModel.VIEW.DateItem) bundle.getSerializable("calendarObject");
            titleStr = bundle.getString("title");
            dateStr = bundle.getString("date");
            remarkStr = bundle.getString("remark");
        }

        // The item replaces only title and remark; the date text still comes from the "date"
        // argument, so a caller passing only the item gets an empty date.
        if (calendarItem != null) {
            titleStr = calendarItem.getTitle();
            remarkStr = calendarItem.getDescription();
        }
        title.setText(titleStr);
        date.setText(dateStr);
        remark.setText(remarkStr);

        done.setOnClickListener(v -> {
            if (getDialog() != null)
                getDialog().dismiss();
        });
        return view;
    }

    private void initView(View v) {
        title = v.findViewById(R.id.dialogTitle);
        date = v.findViewById(R.id.date);
        remark = v.findViewById(R.id.remark);
        done = v.findViewById(R.id.doneBtn);
    }

    @Override
    public void onStart() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissing on stop keeps the dialog from reappearing when the app comes back from the
        // background.
        if (getDialog() != null)
            getDialog().dismiss();
    }
}
