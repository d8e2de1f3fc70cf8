/*
 * Loads notifications and checks whether the server still accepts an authorization value.
 * getNotification chooses between two endpoints based on more, and both replies go through the
 * same FLAG check, Gson mapping into NotificationModel and delegate calls. On a FLAG-false reply,
 * the caller's progress bar is dismissed and a toast is shown. checkUserLoggedOutFromAnotherDevice
 * calls the getNotifications endpoint only to read its HTTP status, and reports the response
 * message when the status is not successful.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.NotificationModel;
import com.valmetec.tukiparent.services.models.Unauthorized;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationManager extends BaseList<NotificationModel> {

    private static volatile NotificationManager _instance;

    /**
     * Private, so instances come only from Instance(); NotificationModel.class tells BaseList the
     * model type.
     */
    private NotificationManager() {

        super(NotificationModel.class);
    }
    /**
     * Creates the manager on the first call, under the class lock, and returns the stored
     * reference afterwards.
     */
    public static NotificationManager Instance() {
        if (_instance == null) {
            synchronized (NotificationManager.class) {
                _instance = new NotificationManager();
            }
        }
        return _instance;
    }

    /**
     * more must be non-null because isEmpty is called on it directly. This method dismisses
     * progressBar only on a FLAG-false reply; other outcomes leave it to the caller.
     */
    public void getNotification(String authorization, String more, final Context context, final ProgressBar progressBar, final RestCallback.CommonInfoDelegate<NotificationModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            // Example: with more = "", getNotifications(authorization) is called; with more = "2",
            // getNotificationsMore("2", authorization) is called instead, with more as the first
            // argument.
            if (more.isEmpty()) {
                getService().getNotifications(authorization).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            if (delegate != null) {
                                delegate.CallFailedWithError("Something went wrong!");
                                return;
                            }
                        }

                        // Without a delegate the body is never read, so the progress bar is not
                        // dismissed either.
                        if (delegate != null) {
                            try {
                                Gson gson = new Gson();
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                if (jsonObject.getBoolean("FLAG")) {
                                    // Gson maps the whole reply, FLAG included, onto
                                    // NotificationModel.
                                    NotificationModel notificationModel = gson.fromJson(jsonObject.toString(), NotificationModel.class);
                                    delegate.CallDidSuccess(notificationModel);
                                } else {
                                    Extra.dismissProgressBar(progressBar);
                                    Extra.showToast(context, "No data found.");
                                }
                            } catch (final IOException | JSONException e) {
                                e.printStackTrace();
                                delegate.CallFailedWithError("Something went wrong!");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        if (delegate != null) {
                            delegate.CallFailedWithError(t.getMessage());
                        }
                    }
                });
            } else {
                // Same handling as the branch above; only the request differs.
                getService().getNotificationsMore(more, authorization).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (!response.isSuccessful()) {
                            if (delegate != null) {
                                delegate.CallFailedWithError("Something went wrong!");
                                return;
                            }
                        }

                        if (delegate != null) {
                            try {
                                Gson gson = new Gson();
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                if (jsonObject.getBoolean("FLAG")) {
                                    NotificationModel notificationModel = gson.fromJson(jsonObject.toString(), NotificationModel.class);
                                    delegate.CallDidSuccess(notificationModel);
                                } else {
                                    Extra.dismissProgressBar(progressBar);
                                    Extra.showToast(context, "No data found.");
                                }
                            } catch (final IOException | JSONException e) {
                                e.printStackTrace();
                                delegate.CallFailedWithError("Something went wrong!");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        if (delegate != null) {
                            delegate.CallFailedWithError(t.getMessage());
                        }
                    }
                });
            }

        } else {
            if (delegate != null) {
                delegate.CallFailedWithError("No internet connection");
            }
        }
    }


    //    Check User Logged Out From Another Device Meanwhile Using Old Device
    public void checkUserLoggedOutFromAnotherDevice(String authorization, final RestCallback.CommonInfoDelegate<Unauthorized> delegate){
        // Only the HTTP status is used. A successful response is ignored without reading its body,
        // and the delegate is called only with the status message or the transport error. When
        // offline, the delegate is not called and the condition is only logged.
        if (NetworkConnectivity.isConnected()) {
            getService().getNotifications(authorization).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        if (delegate != null) {
                            Log.d("AuthError1::",response.message());
                            // The failure text is the response's HTTP status message, not a fixed
                            // string.
                            delegate.CallFailedWithError(response.message());
                            return;
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // A transport failure is passed on with the throwable's own message.
                    if (delegate != null) {
                        delegate.CallFailedWithError(t.getMessage());
                    }

                    Log.d("UnAuthError:: ", t.getMessage());
                }
            });
        } else {
            Log.d("NoInternet","NotificationInternetConnectionError");
        }
    }
}
