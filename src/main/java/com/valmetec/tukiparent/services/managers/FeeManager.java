/*
 * Fetches fee data for one id over Retrofit and hands it to a RestCallback delegate as a FeeModel.
 * getFeeInfo checks connectivity first, then enqueues the call. The response callback reads the
 * body once into a JSONObject, tests its FLAG, maps the whole object with Gson and copies
 * VIEW.months into the model by hand before reporting success. Callers reach the manager through
 * the lazily created instance returned by Instance().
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
import com.valmetec.tukiparent.services.models.FeeModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeeManager extends BaseList<FeeModel> {
    /**
     * Holds the shared manager; being volatile, a thread that reads a non-null value sees a fully
     * constructed object.
     */
    private static volatile FeeManager _instance;

    protected FeeManager() {
        super(FeeModel.class);
    }

    /**
     * Builds the manager on the first call and returns the stored one on later calls.
     */
    public static FeeManager Instance() {
        if (_instance == null) {
            synchronized (FeeManager.class) {
                _instance = new FeeManager();
            }
        }
        return _instance;
    }

    /**
     * With a non-null delegate, each outcome ends in CallDidSuccess or CallFailedWithError except
     * FLAG false, where this method dismisses progressBar and shows a toast itself; the caller's
     * progress handling must not wait on a delegate reply in that case.
     */
    public void getFeeInfo(final String id, final Context context, final ProgressBar progressBar, final RestCallback.CommonInfoDelegate<FeeModel> delegate){
        // Offline, no request is made and the delegate gets a fixed message at once, on the
        // caller's thread rather than in a Retrofit callback.
        if(NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call = this.getService().getFeeInfo(id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        if (delegate != null) {
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }
                    if(delegate != null){
                        try {
                            Gson gson = new Gson();
                            // An OkHttp body can be consumed only once, so the parsed JSONObject
                            // is kept and re-serialised for Gson instead of reading the body a
                            // second time.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // A missing FLAG makes getBoolean throw JSONException, which ends in
                            // the generic failure message below.
                            boolean isSuccess = jsonObject.getBoolean("FLAG");
                            if (isSuccess) {
                                FeeModel returnResponse = gson.fromJson(jsonObject.toString(), FeeModel.class);
                                JSONObject viewJson = jsonObject.getJSONObject("VIEW");
                                // Month keys are chosen by the server, so they are copied by hand.
                                // getJSONObject throws if VIEW or months is absent, and that lands
                                // in the catch below, which reports the failure.
                                JSONObject monthsJson = viewJson.getJSONObject("months");
                                // With an empty months object setMap is not called, so the model
                                // keeps whatever map Gson built for VIEW, if any.
                                if (monthsJson.length() > 0){
                                    Iterator<String> keys = monthsJson.keys();
                                    // Example: months {"a":"x","b":"y"} becomes a two-entry map
                                    // a→x, b→y; a HashMap does not keep the server's key order, so
                                    // any display order has to be imposed later.
                                    HashMap<String,String> monthsMap = new HashMap<String, String>();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        Log.d("monthKeys::", key);
                                        // getString coerces non-string values to text, so a
                                        // numeric value arrives as its string form.
                                        String value = monthsJson.getString(key);
                                        monthsMap.put(key, value);
                                    }
                                    // The map is attached before CallDidSuccess so the delegate
                                    // receives the model already filled.
                                    returnResponse.getVIEW().setMap(monthsMap);
                                }
                                delegate.CallDidSuccess(returnResponse);
                            }else {
                                // The progress bar is hidden here because the delegate hears
                                // nothing of this outcome.
                                Extra.dismissProgressBar(progressBar);
                                Extra.showToast(context, "No data found.");
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            if (delegate != null) {
                                delegate.CallFailedWithError("Something went wrong!");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(delegate != null){
                        // getMessage() can be null for some throwables, so the delegate may
                        // receive a null message.
                        delegate.CallFailedWithError(t.getMessage());
                    }
                }
            });
        } else {
            if (delegate!=null){
                delegate.CallFailedWithError("No internet connection");
            }
        }
    }
}
