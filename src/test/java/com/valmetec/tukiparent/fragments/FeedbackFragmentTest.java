/*
 * Checks the feedback screen for student 1003: a blank message is refused with a toast, a valid
 * one is appended with its subject to the stub server's feedback list, and a failed or non-JSON
 * reply shows an error and brings the submit button back with the progress bar hidden.
 */
package com.valmetec.tukiparent.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.R;

import org.junit.Test;

/** Feedback: subject and message go to the school; a message is required. */
public class FeedbackFragmentTest extends ContentScreenTest {

    @Test
    public void feedbackIsSentAndAnEmptyMessageIsRefused() {
        View screen = open("1003", R.id.linearFeedback);
        JsonArray stored = server.data("feedback").getAsJsonObject().getAsJsonArray("1003");
        // The count before sending is the index where the new entry will be stored.
        int sent = stored.size();
        ((EditText) screen.findViewById(R.id.subjectEdt)).setText("Bus timing");
        ((EditText) screen.findViewById(R.id.messageEdt)).setText("  ");
        // A message of only spaces is refused, so the text is trimmed before the check.
        screen.findViewById(R.id.feedbackSubmitBtn).performClick();
        assertEquals("Please fill all the details.", toast());

        ((EditText) screen.findViewById(R.id.messageEdt)).setText("The bus came late twice this week.");
        screen.findViewById(R.id.feedbackSubmitBtn).performClick();
        // The button is hidden while the send is under way and shows again once the success toast
        // appears.
        assertEquals(View.GONE, screen.findViewById(R.id.feedbackSubmitBtn).getVisibility());
        waitFor(() -> "Feedback successfully submitted".equals(toast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.feedbackSubmitBtn).getVisibility());
        assertEquals(sent + 1, stored.size());
        JsonObject feedback = stored.get(sent).getAsJsonObject();
        assertEquals("Bus timing", feedback.get("subject").getAsString());
        assertEquals("The bus came late twice this week.", feedback.get("message").getAsString());
    }

    @Test
    public void aFailedSendSaysSoAndTheButtonComesBack() {
        View screen = open("1003", R.id.linearFeedback);
        // The student's keys are revoked after sign-in, so the send that follows is rejected.
        server.revokeKeys("1003");
        ((EditText) screen.findViewById(R.id.messageEdt)).setText("Please start a chess club.");
        screen.findViewById(R.id.feedbackSubmitBtn).performClick();
        waitFor(() -> "Something went wrong!".equals(toast()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.feedbackSubmitBtn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.feedBackProgressbar).getVisibility());
    }

    @Test
    public void aReplyThatIsNotJsonSaysSoAndTheButtonComesBack() {
        View screen = open("1003", R.id.linearFeedback);
        ((EditText) screen.findViewById(R.id.messageEdt)).setText("Please start a chess club.");
        // The click and the wait both run inside withRoute, so the reply the send gets is the one
        // that is not JSON.
        withRoute("mobile/student/parent-app", NOT_JSON, () -> {
            screen.findViewById(R.id.feedbackSubmitBtn).performClick();
            waitFor(() -> "Something went wrong!".equals(toast()));
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.feedbackSubmitBtn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.feedBackProgressbar).getVisibility());
    }
}
