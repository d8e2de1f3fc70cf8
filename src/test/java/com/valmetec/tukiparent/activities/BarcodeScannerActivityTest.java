/*
 * Tests QR sign-in on the scanner screen. openScanner taps Scan QR and builds the activity it
 * starts. scan hands a decoded result straight to handleResult instead of a camera frame.
 * scanToMain then waits for the next MainActivity. The test first checks that an unknown code only
 * shows a toast, and then that a valid code for 1002 opens MainActivity with that student.
 */
package com.valmetec.tukiparent.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.valmetec.tukiparent.AppTest;
import com.valmetec.tukiparent.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class BarcodeScannerActivityTest extends AppTest {

    /** Taps Scan QR on the login or add-account screen and opens the scanner it starts. */
    static BarcodeScannerActivity openScanner(Activity screen) {
        screen.findViewById(R.id.btnScanqr).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(BarcodeScannerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BarcodeScannerActivity.class, intent).setup().get();
    }

    /** The camera reads a QR code with the text; the login request goes out a second later. */
    static void scan(BarcodeScannerActivity scanner, String text) {
        // Clears earlier toasts, so a caller that waits on the latest toast sees only one raised
        // by this scan.
        ShadowToast.reset();
        // Only the text and the format are set. The raw bytes and the result points are null.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // Advances the looper's clock by one second, so the delayed login request is sent now
        // instead of after a real wait.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scans the text and opens the MainActivity the scanner starts. */
    static MainActivity scanToMain(BarcodeScannerActivity scanner, String text) {
        scan(scanner, text);
        waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(scanner).getNextStartedActivity()).setup().get();
    }

    @Test
    public void scannedStudentCodeLogsInAndAnUnknownCodeIsRefused() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        BarcodeScannerActivity scanner = openScanner(login);

        scan(scanner, "SCH01-STUDENT-9999");
        // The toast appears only after the looper runs, so the test waits for it instead of
        // reading it at once.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("QrCode Error: Invalid QR code.", ShadowToast.getTextOfLatestToast());

        // The same scanner is reused, which checks that a refused code leaves it able to scan
        // again.
        MainActivity main = scanToMain(scanner, "SCH01-STUDENT-1002-M3X8");
        assertEquals("Bikash Thapa", AddAccountActivityTest.text(main, R.id.txtStudentName));
        assertEquals("1002", AddAccountActivityTest.text(main, R.id.txtStudentStandard));
    }
}
