/*
 * Fetches about-us data for a registration id and passes it to a delegate. getAboutUs checks
 * connectivity and enqueues a Retrofit call. It then parses the body as JSON and, when FLAG is
 * true, maps it with Gson to AboutUsModel. Failures reach the delegate as message strings, and a
 * null delegate turns each report into a no-op.
 */
package com.valmetec.tukiparent.services.managers;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.AboutUsModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class AboutUsManager extends BaseList<ResponseBody> {
    private static volatile AboutUsManager _instance = null;

    private AboutUsManager() {
        super(ResponseBody.class);
    }


    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static AboutUsManager Instance() {
        if (_instance == null) {
            synchronized (AboutUsManager.class) {
                _instance = new AboutUsManager();
            }
        }
        return _instance;
    }

    public void getAboutUs(final String regId, final RestCallback.CommonInfoDelegate<AboutUsModel> delegate) {

        if (NetworkConnectivity.isConnected()) {

            Call<ResponseBody> call = getService().getAboutUs(regId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // An HTTP error status ends handling here with a generic message, and the body
                    // is never read.
                    if (!response.isSuccessful() && delegate != null) {
                        delegate.CallFailedWithError("Something went wrong!");
                        return;
                    }

                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // A missing or non-boolean FLAG throws JSONException, which is printed
                            // and reported to the delegate as a failure.
                            boolean flag = jsonObject.getBoolean("FLAG");

                            // A false FLAG ends silently: the delegate receives neither success
                            // nor failure.
                            if (flag) {
                                AboutUsModel aboutUsModel = gson.fromJson(jsonObject.toString(), AboutUsModel.class);
                                delegate.CallDidSuccess(aboutUsModel);
                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                            if (delegate != null)
                                delegate.CallFailedWithError("Something went wrong!");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (delegate != null)
                                delegate.CallFailedWithError("Something went wrong!");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (delegate != null)
                        delegate.CallFailedWithError(t.getMessage());

                }
            });
        } else {
            // Without a connection no request is made, and the delegate is told at once.
            if (delegate != null)
                delegate.CallFailedWithError("No internet connection");
        }
    }

}
