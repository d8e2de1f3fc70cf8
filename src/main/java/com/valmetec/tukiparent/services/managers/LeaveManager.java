/*
 * Reads and submits leave records for a session and reports the results to a delegate as a
 * LeaveModel. getLeave fetches either the first page or a further page, and addLeave posts an
 * AddLeaveModel. Both check connectivity, enqueue a Retrofit call, read the body once and map it
 * with Gson. Neither looks at FLAG, so any reply that parses as a JSON object reaches
 * CallDidSuccess.
 */
package com.valmetec.tukiparent.services.managers;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.AddLeaveModel;
import com.valmetec.tukiparent.services.models.LeaveModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveManager extends BaseList<LeaveModel> {
    /**
     * Package-private, so classes in this package can reach the stored instance directly without
     * going through Instance().
     */
    static volatile LeaveManager _instance;

    private LeaveManager() {
        super(LeaveModel.class);
    }

    /**
     * Creates the manager on first use and returns the stored one afterwards.
     */
    public static LeaveManager Instance() {
        if (_instance == null) {
            synchronized (LeaveManager.class) {
                _instance = new LeaveManager();
            }
        }
        return _instance;
    }

    /**
     * id must be non-null because isEmpty is called on it. Example: ("s", "") calls getLeave("s");
     * ("s", "9") calls getLoadMoreLeave("s", "9").
     */
    public void getLeave(String sessionId, String id, final RestCallback.CommonInfoDelegate<LeaveModel> delegate){
        if (NetworkConnectivity.isConnected()){
            Call<ResponseBody> call;
            call = (id.isEmpty()) ? this.getService().getLeave(sessionId) : this.getService().getLoadMoreLeave(sessionId, id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(!response.isSuccessful()){
                        if (delegate != null){
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }
                    if (delegate != null){
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // No FLAG check is made, so any server-side status stays inside the
                            // returned model for the delegate to read.
                            LeaveModel returnResponse = gson.fromJson(jsonObject.toString(), LeaveModel.class);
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
     * The request carries an AddLeaveModel, but the reply is mapped to the same LeaveModel type
     * that getLeave produces, so the delegate reads the outcome from that model.
     */
    public void addLeave(String sessionId, AddLeaveModel dataToSend, final RestCallback.CommonInfoDelegate<LeaveModel> delegate){
        if (NetworkConnectivity.isConnected()){
            Call<ResponseBody> call = this.getService().addLeave(sessionId, dataToSend);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if(!response.isSuccessful()){
                        if (delegate != null){
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }
                    if (delegate != null){
                        try {
                            Gson gson = new Gson();
                            // The body is read once here; a reply that is not a JSON object throws
                            // JSONException and becomes the generic failure.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            LeaveModel returnResponse = gson.fromJson(jsonObject.toString(), LeaveModel.class);
                            delegate.CallDidSuccess(returnResponse);
                        } catch (IOException | JSONException e) {
                            // Read and parse errors collapse into one generic message; the stack
                            // trace goes only to standard error.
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
}
