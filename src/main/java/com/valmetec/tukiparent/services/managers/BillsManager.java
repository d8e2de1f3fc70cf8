/*
 * Loads the bills list page by page, and the details of one bill, passing Gson-mapped models to a
 * delegate. Both methods check connectivity and enqueue a Retrofit call. On a successful HTTP
 * response they parse the body with no FLAG check, so any well-formed JSON object becomes the
 * model. HTTP errors, transport errors, unreadable bodies and non-object JSON reach the delegate
 * as message strings.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.BillsDetailsModel;
import com.valmetec.tukiparent.services.models.BillsModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class BillsManager extends BaseList<BillsModel> {
    private static volatile BillsManager _instance = null;

    private BillsManager() {
        super(BillsModel.class);
    }

    public static BillsManager Instance() {
        if (_instance == null) {
            synchronized (BillsManager.class) {
                _instance = new BillsManager();
            }
        }
        return _instance;
    }

    /**
     * nextUrl must not be null, since isEmpty is called on it. An empty string requests the first
     * page with getBills(id); any non-empty value calls getBillsWithUrl(id, nextUrl).
     */
    public void getBills(final String id, String nextUrl, final RestCallback.CommonInfoDelegate<BillsModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call;

            if (nextUrl.isEmpty()) {
                call = getService().getBills(id);
            } else {
                call = getService().getBillsWithUrl(id, nextUrl);
            }

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // An HTTP error status ends handling with a generic message before the body is
                    // read.
                    if (!response.isSuccessful() && delegate != null) {
                        delegate.CallFailedWithError("Something went wrong!");
                        return;
                    }

                    // Without a delegate the body is never read or parsed.
                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            // Parsing into a JSONObject first rejects non-JSON bodies with
                            // JSONException, which is printed and reported to the delegate.
                            JSONObject jsonObject = new JSONObject(response.body().string());

                            // Gson matches fields by name: JSON keys unknown to BillsModel are
                            // ignored, and fields missing from the JSON keep their defaults.
                            BillsModel billsModel = gson.fromJson(jsonObject.toString(), BillsModel.class);
                            delegate.CallDidSuccess(billsModel);

                        } catch (IOException | JSONException e) {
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
            if (delegate != null)
                delegate.CallFailedWithError("No internet connection");
        }
    }

    /**
     * Requests one bill by billId together with regId; the result reaches the delegate as a
     * BillsDetailsModel.
     */
    public void getBillsDetails(final String billId, final Context context, final ProgressBar progressBar, final String regId, final RestCallback.CommonInfoDelegate<BillsDetailsModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call = getService().getBillDetails(billId, regId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    if (!response.isSuccessful() && delegate != null) {
                        delegate.CallFailedWithError("Something went wrong!");
                        return;
                    }

                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(response.body().string());

                            // With no FLAG check, any JSON object body, whatever it holds, is
                            // delivered through CallDidSuccess.
                            BillsDetailsModel billsDetailsModel = gson.fromJson(jsonObject.toString(), BillsDetailsModel.class);
                            delegate.CallDidSuccess(billsDetailsModel);

                        } catch (IOException | JSONException e) {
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
            // With no connection the request is never sent, and the delegate is told at once.
            if (delegate != null)
                delegate.CallFailedWithError("No internet connection");
        }
    }

}
