/*
 * Abstract activity base: onCreate sets the layout the subclass supplies, hides the support action
 * bar, then calls initUi, setListeners and populateData in that order. One ProgressDialog field is
 * shared by showProgressDialog and dismissProgressDialog. Static helpers hide the keyboard and
 * read or write the same preferences file that the fragment bases use, and a toast helper shows a
 * message with an optional title.
 */
package com.valmetec.tukiparent.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

import static com.valmetec.tukiparent.common.Constants.SHARED_PREF_NAME;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds the dialog from the latest showProgressDialog call; each call replaces the reference,
     * so shows and dismisses should come in pairs.
     */
    ProgressDialog progressDialog = null;

    public static void hideKeyboard(Activity activity) {
        // INPUT_METHOD_SERVICE and MODE_PRIVATE resolve without imports because they are inherited
        // from Context through AppCompatActivity.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // When nothing has focus, a new detached View is used so that getWindowToken has a view to
        // be called on.
        if (view == null) {
            view = new View(activity);
        }
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void saveOrUpdateStringValueInSharedPreferences(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static String getStringValueFromSharedPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    public static void saveOrUpdateBooleanInSharedPreferences(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    public void showProgressDialog(final Context mContext, String message) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(message);
        // Not cancelable: the back key does not close it, so only dismissProgressDialog does.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        // The null check covers a call before any dialog was shown; isShowing skips a dialog that
        // is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
    public void showToastMsg(Context context, String title, String message) {
        // title must not be null; an empty title shows only the message.
        if (title.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, title + ": " + message, Toast.LENGTH_LONG).show();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());

        // Throws if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();

        // Views must be bound in initUi before listeners are set and data is loaded.
        initUi();
        setListeners();
        populateData();
    }


    public abstract int getLayoutRes();

    public abstract void initUi();

    public abstract void setListeners();

    public abstract void populateData();
}
