/*
 * Loads gallery listings and photo details for an id and passes them to delegates as GalleryModel
 * and GalleryDetailsModel. Both methods follow one pattern: check connectivity, enqueue a Retrofit
 * call, read the body once, map it with Gson and report success or a fixed failure message.
 * Neither method inspects FLAG, so any reply that parses as a JSON object reaches CallDidSuccess,
 * and any server-side status stays inside the model for the delegate to read.
 */
package com.valmetec.tukiparent.services.managers;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.GalleryDetailsModel;
import com.valmetec.tukiparent.services.models.GalleryModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GalleryManager extends BaseList<GalleryModel> {
    private static volatile GalleryManager _instance;

    protected GalleryManager() {
        super(GalleryModel.class);
    }

    /**
     * Creates the manager on first use and returns the stored one afterwards.
     */
    public static GalleryManager Instance() {
        if (_instance == null) {
            synchronized (GalleryManager.class) {
                _instance = new GalleryManager();
            }
        }
        return _instance;
    }

    /**
     * yearMonth and lastId must be non-null because isEmpty is called on them; an empty string
     * means that filter or cursor is absent.
     */
    public void getGallery(String id, String yearMonth, String lastId, final RestCallback.CommonInfoDelegate<GalleryModel> delegate){
        if(NetworkConnectivity.isConnected()){
            Call<ResponseBody> call;
            // A month filter takes priority over paging: when yearMonth is set, lastId is ignored.
            // Examples: ("", "") calls getGallery(id); ("", "L") calls getGalleryMore("L", id);
            // ("m", "L") calls getSortingGallery(id, "m").
            if(yearMonth.isEmpty()){
                // getGalleryMore takes lastId first and id second, the reverse of this method's
                // parameter order.
                call = (lastId.isEmpty()) ? this.getService().getGallery(id) : this.getService().getGalleryMore(lastId, id);
            } else {
                call = this.getService().getSortingGallery(id, yearMonth);
            }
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
                            // No FLAG check is made, so the model is returned for any body that
                            // parses as JSON.
                            GalleryModel returnResponse = gson.fromJson(jsonObject.toString(), GalleryModel.class);
                            delegate.CallDidSuccess(returnResponse);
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
                    if (delegate != null){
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

    /**
     * The service receives photosDetail before id, the reverse of this method's parameter order.
     */
    public void getGalleryDetails(String id, String photosDetail, final RestCallback.CommonInfoDelegate<GalleryDetailsModel> delegate){
        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call = this.getService().getGalleryDetails(photosDetail, id);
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
                            // The body is read once here; a body that is not a JSON object throws
                            // JSONException and ends in the generic failure message.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            GalleryDetailsModel returnResponse = gson.fromJson(jsonObject.toString(), GalleryDetailsModel.class);
                            delegate.CallDidSuccess(returnResponse);
                        } catch (IOException | JSONException e) {
                            // Read and parse errors all collapse into one generic message for the
                            // delegate; the stack trace goes only to standard error.
                            e.printStackTrace();
                            if (delegate != null){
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
