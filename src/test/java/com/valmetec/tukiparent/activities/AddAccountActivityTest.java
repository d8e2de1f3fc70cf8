/*
 * Tests adding a second student from the drawer of MainActivity, both by typing the form and by
 * scanning a QR code. The helpers chain in order: openAddAccount clicks the drawer entry and
 * builds the activity it starts, submit fills the form and taps the button, and addAccount waits
 * for the server's answer and builds the next MainActivity. Each test signs in 1001 first, then
 * adds another student. It checks that the new student becomes current, that 1001 moves to the
 * second avatar, and that adding 1001 again is refused.
 */
package com.valmetec.tukiparent.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AddAccountActivityTest extends AppTest {

    /** Opens "Add Account" from the drawer of main as a user does. */
    static AddAccountActivity openAddAccount(MainActivity main) {
        main.findViewById(R.id.linearAddAccount).performClick();
        // getNextStartedActivity consumes the intent, so a later call in the same test sees only
        // activities started after this one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddAccountActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AddAccountActivity.class, intent).setup().get();
    }

    /** Fills the form with the student's details and taps Sign in. */
    static void submit(AddAccountActivity add, String regid) {
        ((EditText) add.findViewById(R.id.edtStudentid)).setText(regid);
        ((EditText) add.findViewById(R.id.edtDOB)).setText(BIRTH_DATES.get(regid));
        ((EditText) add.findViewById(R.id.edtCode)).setText("SCH01");
        add.findViewById(R.id.btnSignin).performClick();
    }

    /** Adds the student from the drawer of main by the form and opens the MainActivity it starts. */
    static ActivityController<MainActivity> addAccount(MainActivity main, String regid) {
        AddAccountActivity add = openAddAccount(main);
        submit(add, regid);
        // The sign-in goes to the local server, so the looper must run until the answer starts the
        // next activity. A check made right after the click would find nothing.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(add).getNextStartedActivity()).setup();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void formAddsTheStudentAsCurrentAndTheEarlierAsAvatar() {
        MainActivity first = signIn("1001");
        MainActivity main = addAccount(first, "1003").get();

        assertEquals("Sita Gurung", text(main, R.id.txtStudentName));
        assertEquals("1003", text(main, R.id.txtStudentStandard));
        // A single earlier account fills the second avatar and leaves the third one hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgProfile2).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.imgProfile3).getVisibility());
        // This is read from MainActivity's static field rather than from a view.
        assertEquals("1001", MainActivity.imageView2Info.getRegid());

        AddAccountActivity again = openAddAccount(main);
        submit(again, "1001");
        // The toast is read without waitFor, because the form refuses a known regid at once. The
        // scanner's refusal in the next test shows only after the looper runs.
        assertEquals("User already exists.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void qrScanAddsTheStudentOnceOnly() {
        // The permission is granted before the scanner opens, because the scanner uses the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity first = signIn("1001");
        AddAccountActivity add = openAddAccount(first);
        BarcodeScannerActivity scanner = BarcodeScannerActivityTest.openScanner(add);

        // The regid inside the code is 1002, which is not the signed-in 1001, so the scan adds a
        // new account.
        MainActivity main = BarcodeScannerActivityTest.scanToMain(scanner, "SCH01-STUDENT-1002-M3X8");
        assertEquals("Bikash Thapa", text(main, R.id.txtStudentName));
        assertEquals("1001", MainActivity.imageView2Info.getRegid());

        BarcodeScannerActivityTest.scan(scanner, "SCH01-STUDENT-1001-K7Q2");
        waitFor(() -> "User already exists.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused scan starts no activity, so the scanner stays open.
        assertNull(shadowOf(scanner).getNextStartedActivity());
    }
}
