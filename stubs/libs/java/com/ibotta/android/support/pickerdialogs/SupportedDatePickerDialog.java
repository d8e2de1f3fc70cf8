// Stand-in for com.ibotta.android.support.pickerdialogs.SupportedDatePickerDialog
// (Supported-Picker-Dialogs): the library is published only on JitPack, which is not reachable
// here. The framework DatePickerDialog with the given theme; its date-set goes to the listener.
package com.ibotta.android.support.pickerdialogs;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import androidx.annotation.StyleRes;

public class SupportedDatePickerDialog extends DatePickerDialog {

    public SupportedDatePickerDialog(Context context, @StyleRes int themeResId, OnDateSetListener listener,
                                     int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
    }

    public interface OnDateSetListener extends DatePickerDialog.OnDateSetListener {
        @Override
        void onDateSet(DatePicker view, int year, int month, int dayOfMonth);
    }
}
