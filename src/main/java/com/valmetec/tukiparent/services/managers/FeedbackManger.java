/*
 * Posts feedback for an id as a Gson JsonObject and returns the server reply to a delegate as a
 * FeedbackModel. sendFeedback checks connectivity and enqueues the call; the callback reads the
 * body once, tests FLAG, and either maps the reply with Gson for the delegate or, after dismissing
 * the progress bar, shows the server's MESSAGE as a toast. The manager is reached through the
 * lazily created instance from Instance().
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.FeedbackModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackManger extends BaseList<ResponseBody> {
    private static volatile FeedbackManger _instance;

    private FeedbackManger() {
        super(ResponseBody.class);
    }

    /**
     * Creates the manager on first use and returns the stored one afterwards; with a private
     * constructor this is the only way to obtain it.
     */
    public static FeedbackManger Instance(){
        if (_instance == null){
            synchronized (FeedbackManger.class){
                _instance = new FeedbackManger();
            }
        }
        return _instance;
    }

    /**
     * With a null delegate the reply body is never read, so neither the toast nor the progress-bar
     * dismissal happens either.
     */
    public void sendFeedback(String id, final Context context, final ProgressBar progressBar, JsonObject dataToSent, final RestCallback.CommonInfoDelegate<FeedbackModel> delegate){
        if(NetworkConnectivity.isConnected()){
            Call<ResponseBody> call = this.getService().sendFeedback(id, dataToSent);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        if(delegate != null){
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }
                    if (delegate != null){
                        try {
                            Gson gson = new Gson();
                            // The parsed JSONObject serves both the FLAG check and Gson, since the
                            // response body can be read only once.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            boolean isSuccess = jsonObject.getBoolean("FLAG");
                            if (isSuccess){
                                FeedbackModel returnResponse = gson.fromJson(jsonObject.toString(), FeedbackModel.class);
                                delegate.CallDidSuccess(returnResponse);
                            } else {
                                // On FLAG false the delegate is not called, so the progress bar is
                                // hidden here before the server's message is shown.
                                Extra.dismissProgressBar(progressBar);
                                // getString throws JSONException when MESSAGE is absent, and then
                                // no toast appears; the delegate hears of the failure instead.
                                Extra.showToast(context, jsonObject.getString("MESSAGE"));
                            }
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            if (delegate != null) {
                                delegate.CallFailedWithError("Something went wrong!");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (delegate != null){
                        // onFailure covers transport errors such as timeouts or unreachable hosts;
                        // getMessage() may be null, and that null is passed on.
                        delegate.CallFailedWithError(t.getMessage());
                    }
                }
            });
        } else {
            if (delegate != null){
                delegate.CallFailedWithError("No internet connection");
            }
        }
    }
}
