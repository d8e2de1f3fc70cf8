package com.valmetec.tukiparent.common.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valmetec.tukiparent.common.BaseActivity;

/**
 * Small UI helpers for the managers and fragments. They are called on the main thread.
 */
public class Extra {

    /**
     * The one progress dialog shown by showProgressDialog; dismissProgressDialog closes it.
     */
    private static ProgressDialog progressDialog;

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void dismissProgressBar(ProgressBar progressBar) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Hides the bar but keeps its space in the layout.
     */
    public static void dismissProgressBarInvisible(ProgressBar progressBar) {
        progressBar.setVisibility(View.INVISIBLE);
    }

    public static void showProgressDialog(Context context, String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * An empty title shows the message only.
     */
    public static void showAlertDialogWithOKButton(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    public static void hideKeyboard(Activity activity) {
        BaseActivity.hideKeyboard(activity);
    }
}
