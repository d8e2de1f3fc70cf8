/*
 * Abstract fragment base with the same lifecycle flow as the action-bar variant: it inflates the
 * subclass layout, hides the soft keyboard, then calls initUi, setListeners and populateData(true)
 * in that order. Static helpers store strings and booleans in the shared private preferences file,
 * and showToast prints a message with an optional title prefix.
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

public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false; the fragment manager attaches the returned view.
        final View view = inflater.inflate(getLayoutRes(), container, false);

        if (view != null) {
            // Throws if the fragment is not attached to an activity; the decor view token closes
            // any keyboard already open in the window.
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
            }
        }

        // The order matters: views are bound first, then listeners, then data; true tells
        // populateData this is the initial load.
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
        // apply updates memory at once and persists in the background.
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static String getValueFromSharedPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        // Returns null for a missing key.
        return sharedPreferences.getString(key, null);
    }

    public static void saveOrUpdateBooleanInSharedPreferences(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanFromSharedPreferences(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
        // Returns false for a missing key.
        return sharedPreferences.getBoolean(key, false);
    }

    public void showToast(Context context, String title, String message) {
        // A null title throws; an empty one shows only the message, otherwise the result is
        // "title: message".
        if (title.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, title + ": " + message, Toast.LENGTH_LONG).show();
        }
    }


}
