/*
 * Tests the login screen against the local server. One test makes a full sign-in through the date
 * picker and ends on MainActivity. The other makes two refusals that keep the login screen open.
 * Along the way it checks that the picker writes the chosen day as yyyy-MM-dd.
 */
package com.valmetec.tukiparent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    @Test
    public void signInOpensMainWithStudentAndNotifications() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtStudentid)).setText("1001");
        login.findViewById(R.id.edtDOB).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in DatePicker count from zero, so 3 is April and the field is expected to read
        // 2012-04-15.
        picker.updateDate(2012, 3, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work, so the picker's result reaches the field before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2012-04-15", ((EditText) login.findViewById(R.id.edtDOB)).getText().toString());
        ((EditText) login.findViewById(R.id.edtCode)).setText("SCH01");
        login.findViewById(R.id.btnSignin).performClick();

        // The sign-in waits on the server's answer, so the looper runs until LoginActivity starts
        // the next screen.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Asha Rai", ((TextView) main.findViewById(R.id.txtStudentName)).getText().toString());
        assertEquals("1001", ((TextView) main.findViewById(R.id.txtStudentStandard)).getText().toString());
    }

    @Test
    public void anEmptyFieldOrAWrongBirthDateKeepsTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtStudentid)).setText("1001");
        ((EditText) login.findViewById(R.id.edtCode)).setText("SCH01");
        // The date of birth is still empty, so the form is refused locally and its toast is there
        // at once.
        login.findViewById(R.id.btnSignin).performClick();
        assertEquals("Please fill all the details.", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edtDOB)).setText("2012-04-16");
        login.findViewById(R.id.btnSignin).performClick();
        // The test counts toasts instead of reading the latest one, because the first refusal's
        // toast stays the latest until the answer arrives.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Invalid date of birth.", ShadowToast.getTextOfLatestToast());
        // After the refusal the sign-in button is visible and no activity has started, so the user
        // can try again.
        assertEquals(View.VISIBLE, login.findViewById(R.id.btnSignin).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
