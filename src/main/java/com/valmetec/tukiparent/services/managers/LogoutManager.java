/*
 * Sends a logout request with the given authorization value. A blocking progress dialog is shown
 * while the request is in flight, and both the response and failure callbacks dismiss it. When
 * FLAG is true, Gson maps the whole JSON body into a LogoutModel for the delegate. When FLAG is
 * false, the server's MESSAGE appears in an alert and the delegate is not called.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.LogoutModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LogoutManager extends BaseList<LogoutModel> {
    private static volatile LogoutManager _instance;

    /**
     * Protected rather than private, so code in the same package or a subclass can create
     * instances besides the one returned by Instance().
     */
    protected LogoutManager() {
        super(LogoutModel.class);
    }

    /**
     * Creates the manager on the first call, under the class lock, and returns the stored
     * reference afterwards.
     */
    public static LogoutManager Instance() {
        if (_instance == null) {
            synchronized (LogoutManager.class) {
                _instance = new LogoutManager();
            }
        }
        return _instance;
    }

    public void logout(String authorization, final Context context, final RestCallback.CommonInfoDelegate<LogoutModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            // Shown only after the connectivity check passes, so the offline path leaves no dialog
            // to dismiss.
            Extra.showProgressDialog(context, "Please wait while logged out");
            getService().logout(authorization).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Dismissed before the status is checked, so the dialog closes on every HTTP
                    // response.
                    Extra.dismissProgressDialog();
                    if (!response.isSuccessful()) {
                        if (delegate != null) {
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }

                    // With no delegate, the body is never read or parsed.
                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getBoolean("FLAG")) {
                                // The parsed JSONObject is turned back into text for Gson, so the
                                // body is parsed twice, once per library.
                                LogoutModel logoutModel = gson.fromJson(jsonObject.toString(), LogoutModel.class);
                                delegate.CallDidSuccess(logoutModel);
                            } else {
                                String message = jsonObject.getString("MESSAGE");
                                // The alert uses an empty title, with the server's MESSAGE as its
                                // body.
                                Extra.showAlertDialogWithOKButton(context,"",message);
                            }
                        } catch (final JSONException | IOException e) {
                            // A missing FLAG or MESSAGE key, a non-JSON body or a read error all
                            // end here as a generic failure.
                            e.printStackTrace();
                            delegate.CallFailedWithError("Something went wrong!");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Extra.dismissProgressDialog();
                    if (delegate != null) {
                        delegate.CallFailedWithError(t.getMessage());
                    }
                }
            });
        } else {
            if (delegate != null) {
                delegate.CallFailedWithError("No internet connection");
            }
        }
    }
}
