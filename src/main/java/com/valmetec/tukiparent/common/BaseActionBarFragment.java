/*
 * Abstract fragment base that inflates a layout chosen by the subclass, hides the soft keyboard,
 * then runs the subclass hooks in a fixed order: initUi with the inflated view, setListeners, then
 * populateData(true). Static helpers read and write string and boolean values in the private
 * preferences file named by Constants.SHARED_PREF_NAME, which the other base classes share. A
 * toast helper optionally prefixes the message with a title.
 */
package com.valmetec.tukiparent.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Objects;

import static android.content.Context.INPUT_METHOD_SERVICE;
import static android.content.Context.MODE_PRIVATE;
import static com.valmetec.tukiparent.common.Constants.SHARED_PREF_NAME;

public abstract class BaseActionBarFragment extends Fragment {



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(getLayoutRes(), container, false);

        if (view != null) {
            // requireNonNull throws if the fragment is not attached to an activity. The decor
            // view's token is used so that a keyboard left open by the previous screen is closed.
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
        }

        // initUi must bind views before setListeners attaches handlers and populateData fills
        // them; true marks the first load.
        initUi(view);
        setListeners();
        populateData(true);
        return view;
    }

    public abstract int getLayoutRes();

    public abstract void initUi(View view);

    public abstract void setListeners();

    public abstract void populateData(boolean init);

    public static void saveOrUpdateValueInSharedPreferences(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // straight after sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static String getValueFromSharedPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        // Returns null when the key was never saved.
        return sharedPreferences.getString(key, null);
    }

    public static void saveOrUpdateBooleanInSharedPreferences(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        // Returns false when the key was never saved.
        return sharedPreferences.getBoolean(key, false);
    }

    public void showToast(Context context, String title, String message) {
        // title must not be null. An empty title shows the message alone; otherwise the result
        // reads, for example, "Error: No internet connection".
        if (title.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, title + ": " + message, Toast.LENGTH_LONG).show();
        }
    }

}
