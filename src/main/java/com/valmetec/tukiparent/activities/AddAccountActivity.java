/*
 * Lets a parent add a student account either by typing a student id, date of birth and code, or by
 * scanning a QR code. Sign-in builds a JSON body with type "1". If UserInfo already holds that id,
 * nothing is sent; otherwise AddAccountManager sends the body, and on success MainActivity opens
 * with the id as "reg_id". The QR button opens BarcodeScannerActivity when camera permission is
 * granted and requests it otherwise, with denial handled in onRequestPermissionsResult.
 * currentDate is both the picker's starting value and the chosen date, which is written to the DOB
 * field as yyyy-MM-dd.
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
import com.valmetec.tukiparent.common.Utils.SessionManager;
import com.valmetec.tukiparent.services.managers.AddAccountManager;
import com.valmetec.tukiparent.services.models.AddAccountModel;
import com.valmetec.tukiparent.services.models.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AddAccountActivity extends BaseActivity implements View.OnClickListener, SupportedDatePickerDialog.OnDateSetListener {

    private Calendar currentDate = Calendar.getInstance();
    private EditText edtCode, edtStudentid, edtDOB;
    /**
     * Matched in onRequestPermissionsResult to pick out this camera request from any other
     * permission result.
     */
    private static final int CAMERA_PERMISSION_CODE = 120;
    private Button btnSignin, btnScanqr;
    private ProgressBar loginProgressbar;
    /**
     * The field initializer runs during construction, so this holds the activity itself.
     */
    private Context context = this;
    private SessionManager sessionManager;


    @Override
    public int getLayoutRes() {
        // Reuses the login layout, so every id bound in initUi must exist in it.
        return R.layout.activity_login;
    }

    @Override
    public void initUi() {

        edtCode = findViewById(R.id.edtCode);
        edtStudentid = findViewById(R.id.edtStudentid);
        edtDOB = findViewById(R.id.edtDOB);
        btnSignin = findViewById(R.id.btnSignin);
        btnScanqr = findViewById(R.id.btnScanqr);
        loginProgressbar = findViewById(R.id.loginProgressbar);
    }

    @Override
    public void populateData() {
        // nothing
    }

    @Override
    public void setListeners() {
        edtDOB.setOnClickListener(this);
        btnSignin.setOnClickListener(this);
        btnScanqr.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edtDOB:
                showSpinnerDatePickerDialog();
                break;
            case R.id.btnSignin:
                String studentId = edtStudentid.getText().toString().trim();
                String dob = edtDOB.getText().toString().trim();
                String code = edtCode.getText().toString().trim();
                // All three values are trimmed, so a field holding only spaces counts as empty.
                if (studentId.isEmpty() || dob.isEmpty() || code.isEmpty()) {
                    showToastMsg(context, "", "Please fill all the details.");
                } else {
                    // sign in
                    btnSignin.setVisibility(View.GONE);
                    loginProgressbar.setVisibility(View.VISIBLE);
                    JsonObject loginObject = new JsonObject();
                    loginObject.addProperty("username", studentId);
                    loginObject.addProperty("password", dob);
                    loginObject.addProperty("code", code);
                    // Sent as the string "1", while the QR flow in BarcodeScannerActivity sends
                    // the number 2.
                    loginObject.addProperty("type", "1");
                    // The duplicate check uses only the student id against locally stored users,
                    // and no request is made when it matches.
                    if (UserInfo.checkUserExist(studentId)) {
                        btnSignin.setVisibility(View.VISIBLE);
                        loginProgressbar.setVisibility(View.GONE);
                        showToastMsg(context, "", "User already exists.");
                    } else {
                        // The manager also receives the spinner and the button; both callbacks
                        // below reset their visibility.
                        addAccount(loginObject, studentId, dob, code);
                    }
                }
                break;
            case R.id.btnScanqr:
                // Without the permission this click only starts the request. The scanner does not
                // open automatically after a grant, so the user must tap again.
                if (checkPermission()) {
                    startActivity(new Intent(AddAccountActivity.this, BarcodeScannerActivity.class));
                } else {
                    requestPermission();
                }
                break;
        }
    }

    // check permisson of camera
    private boolean checkPermission() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED);
    }


    // Requesting permission
    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored here.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            // An empty result array is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission:: ", "Granted");
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The rationale check is true when the user has denied before without choosing
                    // not to be asked again, so the permission is requested again. Otherwise, the
                    // OK button opens this app's system settings page, where the permission can be
                    // granted by hand.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        showMessageOKCancel("You need to allow camera permission",
                                "Ok", "Cancel",
                                (dialog, which) -> {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
                                });
                    } else {
                        showMessageOKCancel(
                                "Allow permissions",
                                "Ok",
                                "Cancel",
                                (dialog, which) -> {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                });
                    }
                }
                // Shown on every denial, next to any dialog above, and it is the only feedback
                // below Android M.
                Toast.makeText(context, "Permission Denied, Can't Scan", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showMessageOKCancel(String message, String positiveButton, String cancel, DialogInterface.OnClickListener okListener) {
        // The negative button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(AddAccountActivity.this)
                .setMessage(message)
                .setPositiveButton(positiveButton, okListener)
                .setNegativeButton(cancel, null)
                .create()
                .show();
    }

    // add account api
    private void addAccount(JsonObject loginObject, String regid, String dob, String code) {
        AddAccountManager.Instance().addAccount(loginObject, context, loginProgressbar, btnSignin, regid, dob, code, new RestCallback.CommonInfoDelegate<AddAccountModel>() {
            @Override
            public void CallDidSuccess(AddAccountModel object) {
                btnSignin.setVisibility(View.VISIBLE);
                loginProgressbar.setVisibility(View.GONE);
                // The activity is not finished, so back from MainActivity returns here with the
                // button visible again.
                Intent i = new Intent(AddAccountActivity.this, MainActivity.class);
                i.putExtra("reg_id", regid);
                startActivity(i);
            }

            @Override
            public void CallFailedWithError(String error) {
                btnSignin.setVisibility(View.VISIBLE);
                loginProgressbar.setVisibility(View.GONE);
                showToastMsg(context, "Login error", error);
            }
        });
    }

    private void showSpinnerDatePickerDialog() {

        // The picker opens on currentDate: today the first time, then the last picked date, since
        // onDateSet writes back into it.
        int year = currentDate.get(Calendar.YEAR);
        int month = currentDate.get(Calendar.MONTH);
        int day = currentDate.get(Calendar.DATE);

        SupportedDatePickerDialog datePickerDialog = new SupportedDatePickerDialog(this, R.style.SpinnerDatePickerDialogTheme, this, year, month, day);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        // A maximum of now keeps future birth dates out of the picker.
        datePicker.setMaxDate(System.currentTimeMillis());

        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker and Calendar both count months from zero, so the month passes through
        // unchanged; month 0 comes out as "01" in the formatted text.
        currentDate.set(Calendar.YEAR, year);
        currentDate.set(Calendar.MONTH, month);
        currentDate.set(Calendar.DAY_OF_MONTH, day);
        // Locale.US keeps ASCII digits in the text whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String date = dateFormat.format(currentDate.getTime());
        edtDOB.setText(date);
    }
}
