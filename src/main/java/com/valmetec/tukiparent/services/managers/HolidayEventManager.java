/*
 * Fetches holiday and event data for a session and an id and hands it to a delegate as a
 * HolidayEventModel. getHolidayEvent checks connectivity and enqueues the call; the callback reads
 * the body once, maps it with Gson when FLAG is true, and on FLAG false only shows a toast.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.HolidayEventModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HolidayEventManager extends BaseList<HolidayEventModel> {
    /**
     * Public, so other classes can read or overwrite the stored instance directly, and Instance()
     * then returns whatever is stored.
     */
    public static volatile HolidayEventManager _instance;

    protected HolidayEventManager() {
        super(HolidayEventModel.class);
    }

    /**
     * Creates the manager on first use and returns the stored one afterwards.
     */
    public static HolidayEventManager Instance() {
        if (_instance == null) {
            synchronized (HolidayEventManager.class) {
                _instance = new HolidayEventManager();
            }
        }
        return _instance;
    }

    /**
     * context serves the toast shown when FLAG is false; in that case the delegate gets no call,
     * so the caller learns of it only through the toast.
     */
    public void getHolidayEvent(String sessionId, String id, final Context context, final ProgressBar progressBar, final RestCallback.CommonInfoDelegate<HolidayEventModel> delegate){
        if(NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call = this.getService().getHolidayEvent(sessionId, id);
            call.enqueue(new Callback<ResponseBody>() {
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
                            // The body can be read only once, so the parsed object is reused for
                            // both the FLAG check and the Gson mapping.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // A missing FLAG throws JSONException and ends in the generic failure
                            // message below.
                            boolean isSuccess = jsonObject.getBoolean("FLAG");
                            if (isSuccess) {
                                HolidayEventModel returnResponse = gson.fromJson(jsonObject.toString(), HolidayEventModel.class);
                                delegate.CallDidSuccess(returnResponse);
                            } else {
                                Extra.showToast(context, "No data found.");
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
                    if (delegate != null) {
                        // getMessage() may be null, and that null is passed on to the delegate
                        // unchanged.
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
