/*
 * Reads and posts messages through the shared service. Each JSON reply whose FLAG is true is
 * turned into a MessageModel by Gson and passed to a RestCallback.CommonInfoDelegate. messageInfo
 * and sendMessage check connectivity first and report failures to the delegate. msgLoadTenSeconds
 * calls the same endpoint as messageInfo, but it skips the connectivity check and only logs
 * errors, so its caller hears only about successes. A FLAG-false reply shows a toast in all three
 * methods. Callers reach the manager through get_instance().
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.MessageModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageManager extends BaseList<MessageModel> {

    private static volatile MessageManager _instance;

    /**
     * Private, so instances come only from get_instance(); MessageModel.class tells BaseList the
     * model type.
     */
    private MessageManager() {

        super(MessageModel.class);

    }

    /**
     * Named differently from the Instance() accessors of the other managers, but it creates the
     * manager the same way: on the first call, under the class lock.
     */
    public static MessageManager get_instance() {
        if (_instance == null) {
            synchronized (MessageManager.class) {
                _instance = new MessageManager();
            }
        }
        return _instance;
    }

    /**
     * Asynchronous: the method returns right after enqueue, and the delegate hears the result
     * later from the callback.
     */
    public void messageInfo(String authorization, final Context context, final RestCallback.CommonInfoDelegate<MessageModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            getService().messageInfo(authorization).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        if (delegate != null) {
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }

                    // The body is read and parsed only when there is a delegate to receive the
                    // result.
                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getBoolean("FLAG")) {
                                // Gson maps the full response object, FLAG included, onto
                                // MessageModel.
                                MessageModel messageModel = gson.fromJson(jsonObject.toString(), MessageModel.class);
                                delegate.CallDidSuccess(messageModel);
                            } else {
                                // A FLAG-false reply does not call the delegate; only the toast is
                                // shown.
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
            if (delegate != null) {
                delegate.CallFailedWithError("No internet connection");
            }
        }
    }

    /**
     * No NetworkConnectivity check here, so an offline request is enqueued and ends in onFailure.
     * CallFailedWithError is never called from this method; every failure goes only to Log.d or
     * printStackTrace.
     */
    public void msgLoadTenSeconds(String authorization, final Context context, final RestCallback.CommonInfoDelegate<MessageModel> delegate) {
            getService().messageInfo(authorization).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        if (delegate != null) {
                            // A non-2xx status is logged and dropped, and the delegate is not
                            // told.
                            Log.d("Message: ","Message Reload every 10 Seconds Msg Error ::"+"Something went wrong!");
                            return;
                        }
                    }

                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getBoolean("FLAG")) {
                                MessageModel messageModel = gson.fromJson(jsonObject.toString(), MessageModel.class);
                                // This is the only delegate call this method makes.
                                delegate.CallDidSuccess(messageModel);
                            } else {
                                // The toast still appears on FLAG false, so each call that finds
                                // no data shows one.
                                Extra.showToast(context, "No data found.");
                            }
                        } catch (final IOException | JSONException e) {
                            // Parse and read errors are printed only; nothing reaches the
                            // delegate.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    if (delegate != null) {
                        Log.d("Message: ","Message Reload every 10 Seconds Msg Error ::"+t.getMessage());
                    }
                }
            });

    }


    /**
     * Posts the JSON body together with the authorization value. A FLAG-true reply is mapped to
     * MessageModel the same way a fetch is.
     */
    public void sendMessage(String authorization, final Context context, final JsonObject body, final RestCallback.CommonInfoDelegate<MessageModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            getService().sendMessage(authorization, body).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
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
                                MessageModel messageModel = gson.fromJson(jsonObject.toString(), MessageModel.class);
                                delegate.CallDidSuccess(messageModel);
                            } else {
                                // FLAG false shows a generic toast and does not call the delegate.
                                Extra.showToast(context, "Something went wrong!");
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
            if (delegate != null) {
                delegate.CallFailedWithError("No internet connection");
            }
        }
    }
}
