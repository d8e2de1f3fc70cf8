/*
 * Collects a feedback subject and message and submits them through the feedback manager with the
 * user's bearer key. A tap on submit checks that the trimmed message is not empty, swaps the
 * button for a progress bar and sends a JSON body. Both the success and failure callbacks restore
 * the button and hide the progress bar. The soft keyboard is dismissed when the view is destroyed.
 */
package com.valmetec.tukiparent.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.managers.FeedbackManger;
import com.valmetec.tukiparent.services.models.FeedbackModel;

import java.util.Objects;

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {

    private EditText subjectEdt, messageEdt;
    private Button submitBtn;
    private ProgressBar progressBar;
    private Context context;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void initUi(View view) {
        // Kept in a field for the toast and shared-preferences calls made later in the request
        // callbacks.
        context = getContext();

        //initiate View
        subjectEdt = view.findViewById(R.id.subjectEdt);
        messageEdt = view.findViewById(R.id.messageEdt);
        submitBtn = view.findViewById(R.id.feedbackSubmitBtn);
        progressBar = view.findViewById(R.id.feedBackProgressbar);

    }

    @Override
    public void setListeners() {
        submitBtn.setOnClickListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Feedback");
    }


    @Override
    public void onClick(View view) {
        // Only the message is trimmed and required; the subject is sent as typed and may be empty.
        String subject = subjectEdt.getText().toString();
        String message = messageEdt.getText().toString().trim();

        if (!message.isEmpty()) {
            // Hiding the button while the request is in flight stops repeated taps from sending
            // the same feedback twice.
            submitBtn.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            sendData("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"), subject, message);

        } else {
            showToast(context, "", "Please fill all the details.");
        }

    }

    private void sendData(String authKey, String subject, String message) {
        // The body has exactly three string properties: a fixed "type" value and the message and
        // subject from the form.
        JsonObject feedbackJson = new JsonObject();
        feedbackJson.addProperty("type", "3");
        feedbackJson.addProperty("message", message);
        feedbackJson.addProperty("subject", subject);

        FeedbackManger.Instance().sendFeedback(authKey, context, progressBar, feedbackJson, new RestCallback.CommonInfoDelegate<FeedbackModel>() {
            @Override
            public void CallDidSuccess(FeedbackModel model) {
                submitBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);

                subjectEdt.setText(" ");
                messageEdt.setText(" ");

                Toast.makeText(context, "Feedback successfully submitted", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void CallFailedWithError(String message) {
                submitBtn.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                showToast(context, "", message);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The keyboard is hidden as the view goes away, so it does not stay open over the next
        // screen.
        hideKeyboard();
    }

    public void hideKeyboard() {
        // Hide the keyboard only if some view has focus
        View view = Objects.requireNonNull(getActivity()).getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
