/*
 * Fetches the bus routes and one bus's position through the REST service from BaseList. Each
 * method first checks connectivity and reports "No internet connection" straight away when
 * offline. Otherwise it enqueues a Retrofit call whose body is read as text, checked for a true
 * FLAG, then mapped by Gson to the model handed to CallDidSuccess. HTTP errors and transport
 * failures go to CallFailedWithError; with a null delegate, only the request itself happens.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.BusLocationModel;
import com.valmetec.tukiparent.services.models.TransportationModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Singleton that loads the bus routes and the position of one bus.
 */
public class TransportationManager extends BaseList<TransportationModel> {

    /**
     * volatile makes the assigned instance visible to every thread that reads it afterwards.
     */
    private static volatile TransportationManager _instance = null;

    private TransportationManager() {
        super(TransportationModel.class);
    }

    public static TransportationManager Instance() {
        if (_instance == null) {
            synchronized (TransportationManager.class) {
                _instance = new TransportationManager();
            }
        }
        return _instance;
    }

    /**
     * FLAG false dismisses the progress bar and shows a toast, with no delegate call.
     */
    public void getTransportation(String token, final Context context, final ProgressBar progressBar, final RestCallback.CommonInfoDelegate<TransportationModel> delegate) {
        // The offline check runs before anything is enqueued, so the failure callback then runs on
        // the calling thread before this method returns.
        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call = getService().getTransportation(token);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // A non-2xx status returns here only when there is a delegate to tell; without
                    // one, the null check below also skips reading the body.
                    if (!response.isSuccessful()) {
                        if (delegate != null) {
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }
                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            // The body can be read only once, so it is parsed to a JSONObject to
                            // test FLAG and Gson maps the re-serialized text; getBoolean throws
                            // JSONException when FLAG is missing or cannot be read as a boolean.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getBoolean("FLAG")) {
                                TransportationModel transportationModel = gson.fromJson(jsonObject.toString(), TransportationModel.class);
                                delegate.CallDidSuccess(transportationModel);
                            } else {
                                // Unlike getBusLocation, an empty result is handled on the UI
                                // here: the bar is hidden, a toast is shown and no delegate method
                                // runs. Retrofit delivers these callbacks on the Android main
                                // thread, which these view calls need.
                                Extra.dismissProgressBar(progressBar);
                                Extra.showToast(context, "No data found.");
                            }
                        } catch (IOException | JSONException e) {
                            // A read or parse error is only printed; the caller gets no callback
                            // for it.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (delegate != null) {
                        // onFailure covers transport problems such as timeouts; the throwable's
                        // message may be null and is passed on as it is.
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
     * busUrl is the route's own bus-location address. FLAG false is reported through
     * CallFailedWithError.
     */
    public void getBusLocation(String busUrl, String token, final RestCallback.CommonInfoDelegate<BusLocationModel> delegate) {
        // The request goes to the route's own busUrl, and every outcome here, FLAG false included,
        // reaches the delegate.
        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call = getService().getBusLocation(busUrl, token);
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
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getBoolean("FLAG")) {
                                BusLocationModel busLocationModel = gson.fromJson(jsonObject.toString(), BusLocationModel.class);
                                delegate.CallDidSuccess(busLocationModel);
                            } else {
                                // FLAG false counts as a failure for the caller, with the same
                                // text the route request shows as a toast.
                                delegate.CallFailedWithError("No data found.");
                            }
                        } catch (IOException | JSONException e) {
                            // As with the route request, a read or parse error leaves only the
                            // stack trace and no delegate call.
                            e.printStackTrace();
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
