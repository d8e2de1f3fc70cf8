/*
 * Signs a parent in with a student id, a date of birth and a code, or opens a QR scanner screen
 * once the camera permission is granted. Tapping the date field opens a spinner date dialog capped
 * at today, and the date picked is written into the field as yyyy-MM-dd. Sign-in builds a JSON
 * body and passes it to LoginManager. Its callback shows the button again, and on success marks
 * both session stores as logged in and opens MainActivity. If CurrentUser already reports a login
 * at setup, MainActivity is started at once, and pressing back asks for confirmation before
 * closing the app's activities.
 */
package com.valmetec.tukiparent.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonObject;
import com.ibotta.android.support.pickerdialogs.SupportedDatePickerDialog;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.BaseActivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.CurrentUser;
import com.valmetec.tukiparent.common.Utils.SessionManager;
import com.valmetec.tukiparent.services.managers.LoginManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements View.OnClickListener, SupportedDatePickerDialog.OnDateSetListener {
    private Button btnSignin, btnScanqr;
    private EditText edtDOB, edtCode,edtStudentid;
    /**
     * Holds the last date picked. It starts at the current time, and the dialog opens on it.
     */
    private Calendar currentDate = Calendar.getInstance();
    /**
     * Assigned at construction. The activity instance works as a Context only once it has been
     * attached, so it is first used from the setup hooks.
     */
    private Context context = this;
    private SessionManager sessionManager;
    private static final int CAMERA_PERMISSION_CODE = 120;
    private CurrentUser currentUser;
    private ProgressBar loginProgressbar,scanqrProgressbar;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_login;
    }
    @Override
    public void initUi() {
        sessionManager = new SessionManager(context);
        currentUser = new CurrentUser(context);

        // This activity is not finished here, so it stays below MainActivity, and the rest of
        // initUi still binds its views.
        if(currentUser.loggedIn()) {
            startActivity(new Intent(this,MainActivity.class));
        }
        edtCode = findViewById(R.id.edtCode);
        edtStudentid = findViewById(R.id.edtStudentid);
        edtDOB = findViewById(R.id.edtDOB);
        btnSignin = findViewById(R.id.btnSignin);
        btnScanqr = findViewById(R.id.btnScanqr);
        loginProgressbar = findViewById(R.id.loginProgressbar);
        scanqrProgressbar = findViewById(R.id.scanqrProgressbar);
    }

    @Override
    public void setListeners() {
        edtDOB.setOnClickListener(this);
        btnSignin.setOnClickListener(this);
        btnScanqr.setOnClickListener(this);

    }

    @Override
    public void populateData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the date field opens the picker, so the text comes from the dialog's formatting.
        if (id == R.id.edtDOB) {
            showSpinnerDatePickerDialog();
        } else if (id == R.id.btnSignin) {
            // All three values are trimmed first, so a field holding only spaces counts as empty
            // and shows the toast.
            String strRegdid = edtStudentid.getText().toString().trim();
            String strDOB = edtDOB.getText().toString().trim();
            String strCode = edtCode.getText().toString().trim();
            if (!strRegdid.isEmpty() && !strDOB.isEmpty() && !strCode.isEmpty()) {
                // Hiding the button while the progress bar shows prevents a second submit until
                // the callback shows it again.
                btnSignin.setVisibility(View.GONE);
                loginProgressbar.setVisibility(View.VISIBLE);
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("username", strRegdid);
                // The date of birth is sent as the password, in the yyyy-MM-dd form the picker
                // wrote.
                jsonObject.addProperty("password", strDOB);
                jsonObject.addProperty("code", strCode);
                jsonObject.addProperty("type", "1");
                // The raw values go along with the JSON; the success callback uses regId for the
                // MainActivity extra.
                doLogin(jsonObject,strRegdid, strDOB, strCode);
            } else {
                showToastMsg(context, "", "Please fill all the details.");
            }
        } else if (id == R.id.btnScanqr) {
            // The scanner opens only when the permission is already held. After a grant the
            // handler only logs, so the user taps the button again.
            if (checkPermission()) {
                Intent intent = new Intent(this, BarcodeScannerActivity.class);
                startActivity(intent);
            } else {
               requestPermission();
            }

        }
    }
    //checks whether the camera permission is granted
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
    }
    //called when user accept or decline the permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The super call passes the result on to the base class, which also reaches any fragments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CAMERA_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("Permission:: ","Granted");

                } else {
                    // The rationale check returns true after an earlier plain denial, so the
                    // dialog asks again. After "don't ask again" it returns false, and the dialog
                    // links to the app settings page instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            showMessageOKCancel("You need to allow camera permission", "Ok", "Cancel",
                                    (dialog, which) -> {
                                        requestPermissions(new String[]{Manifest.permission.CAMERA},CAMERA_PERMISSION_CODE);
                                    });
                        } else {
                            showMessageOKCancel("Allow permissions", "Ok", "Cancel",
                                    (dialog, which) -> {
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // NEW_TASK opens the settings screen in its own task.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                                        startActivity(intent);
                                    });
                        }
                    }
                    // This toast shows on every denial, next to any dialog. Below API 23 it is the
                    // only feedback.
                    Toast.makeText(context, "Permission Denied, Can't Scan", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker and Calendar both count months from zero, so the month passes through
        // unchanged. Picking 5 March 2010 gives month 2 and the text "2010-03-05".
        currentDate.set(Calendar.YEAR, year);
        currentDate.set(Calendar.MONTH, month);
        currentDate.set(Calendar.DAY_OF_MONTH, day);
        // Locale.US keeps the digits and layout fixed whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        edtDOB.setText(sdf.format(currentDate.getTime()));

    }

    //spinner date picker
    private void showSpinnerDatePickerDialog() {
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DAY_OF_MONTH);
        SupportedDatePickerDialog datePickerDialog = new SupportedDatePickerDialog(this, R.style.SpinnerDatePickerDialogTheme
                , this, year, month, day);
        // Capping at the current time stops a future date of birth from being picked.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    private void doLogin(JsonObject jsonObject,String regId, String dob, String code) {
        LoginManager.Instance().login(jsonObject, context,loginProgressbar,btnSignin,regId, dob, code, new RestCallback.CommonDelegate1() {
            @Override
            public void CallDidSuccess(String response) {
                // Both callbacks restore the button and hide the progress bar, so a failed login
                // can be retried.
                btnSignin.setVisibility(View.VISIBLE);
                loginProgressbar.setVisibility(View.GONE);
                // Both stores are set to logged in. CurrentUser is the one that initUi checks on
                // the next start.
                sessionManager.setLogin(true);
                currentUser.setLogin(true);
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                // Passes the student id to MainActivity under "reg_id".
                intent.putExtra("reg_id", regId);
                startActivity(intent);
            }

            @Override
            public void CallFailedWithError(String message) {
                btnSignin.setVisibility(View.VISIBLE);
                loginProgressbar.setVisibility(View.GONE);
                // Shows the failure message from the login manager under a "Login error" title.
                showToastMsg(context,"Login error",message);
            }
        });
    }

    /**
     * The negative button has no listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, String positiveButton, String negativeButton, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(positiveButton, onClickListener)
                .setNegativeButton(negativeButton, null)
                .create()
                .show();
    }
    @Override
    public void onBackPressed() {

        // Super is not called, so back never closes this screen by itself. Only "Yes" runs
        // finishAffinity, which finishes this activity and those below it with the same affinity.
        showMessageOKCancel("Do you want to exit app?", "Yes", "No", (dialog, which) -> finishAffinity());
    }
}
