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

import java.util.Objects;

/**
 * Shows one notification or leave application in full. It reads the arguments "title", "date"
 * and "message"; "type" (the notification type code, "" for leave) is passed too but not shown.
 */
public class NotificationDialog extends DialogFragment {

    TextView title, date, message;
    Button done;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_attendance_details, container, false);
        // The transparent window lets the layout's own background show.
        Objects.requireNonNull(getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        initView(view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            title.setText(bundle.getString("title"));
            date.setText(bundle.getString("date"));
            message.setText(bundle.getString("message"));
        }

        done.setOnClickListener(v -> {
            if (getDialog() != null)
                getDialog().dismiss();
        });
        return view;
    }

    private void initView(View v) {
        title = v.findViewById(R.id.dialogTitle);
        date = v.findViewById(R.id.date);
        message = v.findViewById(R.id.remark);
        done = v.findViewById(R.id.doneBtn);
    }

    @Override
    public void onStart() {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Full width; the dialog window otherwise sizes to its content.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Not shown again when the user comes back to the screen.
        if (getDialog() != null)
            getDialog().dismiss();
    }
}
