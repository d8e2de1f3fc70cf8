/*
 * Fetches homework lists for an id, either as a first page, as a page after a given date, or
 * filtered by a sorting date, and passes each one to a delegate as a HomeworkModel. Both methods
 * check connectivity, enqueue a Retrofit call, read the body once, test FLAG, map the reply with
 * Gson and then copy VIEW.fliter into the model's months map by hand before reporting success.
 * FLAG false reaches the delegate as a "No data found." failure instead of a toast.
 */
package com.valmetec.tukiparent.services.managers;

import android.util.Log;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.HomeworkModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeworkManager extends BaseList<HomeworkModel> {
    private static volatile HomeworkManager _instance;

    private HomeworkManager() {
        super(HomeworkModel.class);
    }

    /**
     * Creates the manager on first use and returns the stored one afterwards.
     */
    public static HomeworkManager Instance() {
        if (_instance == null) {
            synchronized (HomeworkManager.class) {
                _instance = new HomeworkManager();
            }
        }
        return _instance;
    }

    /**
     * homeworkDate must be non-null; an empty string asks for the first page, and any other value
     * asks the load-more endpoint with that date.
     */
    public void getHomework(String id, String homeworkDate, final RestCallback.CommonInfoDelegate<HomeworkModel> delegate){
        if (NetworkConnectivity.isConnected()){
            Call<ResponseBody> call;
            // getHomeworkLoadMore takes the date first and id second. Example: ("7", "") calls
            // getHomework("7"); ("7", "d") calls getHomeworkLoadMore("d", "7").
            call = (homeworkDate.isEmpty() ? getService().getHomework(id) : getService().getHomeworkLoadMore(homeworkDate, id));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()){
                        if (delegate != null){
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }
                    if (delegate != null){
                        try {
                            Gson gson = new Gson();
                            // The JSONObject is reused for the FLAG check, the Gson mapping and
                            // the filter copy, because the body can be read only once.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            boolean isSuccess = jsonObject.getBoolean("FLAG");
                            if (isSuccess){
                                HomeworkModel returnResponse = gson.fromJson(jsonObject.toString(), HomeworkModel.class);
                                // When FLAG is true, VIEW and fliter must both be present;
                                // otherwise getJSONObject throws and the delegate gets the generic
                                // failure instead of the model.
                                JSONObject viewJson = jsonObject.getJSONObject("VIEW");
                                JSONObject filterJson = viewJson.getJSONObject("fliter");
                                Iterator<String> keys = filterJson.keys();
                                // Example: fliter {"a":"x"} yields a one-entry map a→x. An empty
                                // fliter yields an empty map that is still passed to setMonthsMap,
                                // since there is no length check here; the server's key order is
                                // not kept.
                                HashMap<String,String> monthsMap = new HashMap<String, String>();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    Log.d("FilterKeys::", key);
                                    String value = filterJson.getString(key);
                                    monthsMap.put(key, value);
                                }
                                // The map is attached before CallDidSuccess so the delegate
                                // receives the model already filled.
                                returnResponse.getVIEW().setMonthsMap(monthsMap);
                                delegate.CallDidSuccess(returnResponse);
                            } else {
                                // FLAG false is reported through the failure path, so the caller
                                // handles an empty result on the same path as errors.
                                if (delegate != null){
                                    delegate.CallFailedWithError("No data found.");
                                }
                            }

                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            if (delegate != null){
                                delegate.CallFailedWithError("Something went wrong!");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (delegate!=null){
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

    /**
     * Same parsing as getHomework, but with one filtered request; sortingDate goes to the service
     * after id and is passed as given, with no empty check.
     */
    public void getFilteredHomework(String id, String sortingDate, final RestCallback.CommonInfoDelegate<HomeworkModel> delegate){
        if (NetworkConnectivity.isConnected()){
            Call<ResponseBody> call = this.getService().getFilteredHomework(id, sortingDate);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()){
                        if (delegate != null){
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }
                    if (delegate != null){
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            boolean isSuccess = jsonObject.getBoolean("FLAG");
                            if (isSuccess){
                                HomeworkModel returnResponse = gson.fromJson(jsonObject.toString(), HomeworkModel.class);
                                JSONObject viewJson = jsonObject.getJSONObject("VIEW");
                                // Uses the same key spelling as getHomework; both must match the
                                // server's field name exactly or the lookup throws.
                                JSONObject filterJson = viewJson.getJSONObject("fliter");
                                Iterator<String> keys = filterJson.keys();
                                HashMap<String,String> monthsMap = new HashMap<String, String>();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    String value = filterJson.getString(key);
                                    monthsMap.put(key, value);
                                }
                                returnResponse.getVIEW().setMonthsMap(monthsMap);
                                delegate.CallDidSuccess(returnResponse);
                            } else {
                                if (delegate != null){
                                    delegate.CallFailedWithError("No data found.");
                                }
                            }

                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                            if (delegate != null){
                                delegate.CallFailedWithError("Something went wrong!");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // getMessage() may be null, and that null is passed on to the delegate
                    // unchanged.
                    if (delegate!=null){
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
