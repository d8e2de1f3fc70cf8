/*
 * Shows a camera QR scanner and logs in with the scanned text. The scanner view is created in
 * onCreate, and its camera runs only between onResume and onPause. On a scan, handleResult shows a
 * non-cancelable progress dialog, then after one second doQrCodeLogin sends the code with type 2
 * through QrLoginManager. Success marks both SessionManager and CurrentUser as logged in and opens
 * MainActivity. Failure shows any error text and resumes the preview, so another code can be
 * scanned.
 */
package com.valmetec.tukiparent.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.google.zxing.Result;
import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.CurrentUser;
import com.valmetec.tukiparent.common.Utils.SessionManager;
import com.valmetec.tukiparent.services.managers.QrLoginManager;

import java.util.Objects;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    private ViewGroup viewGroup;
    private ProgressDialog progressDialog;
    private SessionManager sessionManager;
    private CurrentUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scanner);
        viewGroup = findViewById(R.id.content_frame);
        scannerView = new ZXingScannerView(this);
        // The scanner view is created in code and placed into the layout's content_frame
        // container.
        viewGroup.addView(scannerView);
        sessionManager = new SessionManager(getApplicationContext());
        currentUser = new CurrentUser(getApplicationContext());
        Objects.requireNonNull(getSupportActionBar()).setTitle("Qr Code Login");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on each resume, before the camera starts, so scan results reach
        // handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the preview and then releases the camera while the activity is not in the
        // foreground.
        scannerView.stopCameraPreview();
        scannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        Log.i("QRCODE:::  ", result.getText());
        progressDialog = new ProgressDialog(BarcodeScannerActivity.this);
        progressDialog.setMessage("Please wait while login.");
        progressDialog.show();
        // Not cancelable, so the dialog stays until one of the login callbacks dismisses it.
        progressDialog.setCancelable(false);
        doQrCodeLogin(result, BarcodeScannerActivity.this);
    }

    private void doQrCodeLogin(Result rawResult, BarcodeScannerActivity barcodeScannerActivity) {
        // The request is delayed by 1000 ms. The dialog is already showing during the wait.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                JsonObject qrObject = new JsonObject();
                qrObject.addProperty("qrcode", rawResult.getText());
                // Added as the number 2, while AddAccountActivity sends its type as the string
                // "1".
                qrObject.addProperty("type", 2);
                QrLoginManager.Instance().qrCodeLogin(qrObject, getApplicationContext(), new RestCallback.CommonDelegate1() {
                    @Override
                    public void CallDidSuccess(String object) {
                        Log.d("QrCodeLogin:: ", "Success");
                        progressDialog.dismiss();
                        sessionManager.setLogin(true);
                        currentUser.setLogin(true);
                        startActivity(new Intent(BarcodeScannerActivity.this, MainActivity.class));
                    }

                    @Override
                    public void CallFailedWithError(String error) {
                        // An empty error shows no toast, but the dialog is still dismissed and
                        // scanning still resumes.
                        if (!error.isEmpty()) {
                            Toast.makeText(BarcodeScannerActivity.this, "QrCode Error: " + error, Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                        // After delivering a result the scanner library holds the preview, so this
                        // call is what lets a new code be read.
                        scannerView.resumeCameraPreview(barcodeScannerActivity);
                    }
                });
            }
        }, 1000);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow acts like back, and the superclass result is still returned.
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
