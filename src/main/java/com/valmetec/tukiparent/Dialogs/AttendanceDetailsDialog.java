/*
 * Shows a full-width dialog with a title, a date and a remark for one attendance entry or one
 * event, taken from the fragment arguments under the keys "object", "eventObject" and "date".
 * onCreateView inflates the layout, binds the views, then fills them from whichever model was
 * passed. onStart widens the window, and onStop dismisses the dialog whenever the fragment stops.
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
import com.valmetec.tukiparent.services.models.AttendanceModel;

import java.util.Objects;

public class AttendanceDetailsDialog extends DialogFragment {

    TextView title, date, remark;
    Button done;
    AttendanceModel.DataItem dataItemAttendance;
    AttendanceModel.EventsItem eventsItem;
    String titleStr, dateStr, remarkStr;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_attendance_details, container, false);
        // The transparent window background leaves only the inflated layout's own background
        // visible, without the default dialog frame colour.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Must run before the setText calls below, because it assigns the view fields they use.
        initView(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            dataItemAttendance = (AttendanceModel.DataItem) bundle.getSerializable("object");
            eventsItem = (AttendanceModel.EventsItem) bundle.getSerializable("eventObject");
            dateStr = bundle.getString("date");
        }

        // If both objects are passed, the event wins: its block runs second and overwrites title
        // and remark. If neither is passed, null text is set and the views show empty.
        if (dataItemAttendance != null) {
            titleStr = dataItemAttendance.getTitle();
            remarkStr = dataItemAttendance.getRemark();
        }
        if (eventsItem != null) {
            titleStr = eventsItem.getTitle();
            remarkStr = eventsItem.getDescription();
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
        // The null checks cover the case where the fragment has no dialog window. The width is set
        // to match the screen and the height follows the content.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getDialog() != null)
            getDialog().dismiss();
    }
}
