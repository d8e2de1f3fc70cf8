/*
 * Fetches fee ledger data for a session and an id and passes it to a delegate as a LedgerFeeModel.
 * getLedgerFeeInfo checks connectivity and enqueues the call; the callback reads the body once and
 * maps it with Gson when FLAG is true. When FLAG is false it dismisses the progress bar and shows
 * a toast instead of calling the delegate.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.LedgerFeeModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LedgerFeeManager extends BaseList<LedgerFeeModel> {
    private static volatile LedgerFeeManager _instance;

    protected LedgerFeeManager() {
        super(LedgerFeeModel.class);
    }

    /**
     * Creates the manager on first use and returns the stored one afterwards.
     */
    public static LedgerFeeManager Instance() {
        if (_instance == null) {
            synchronized (LedgerFeeManager.class) {
                _instance = new LedgerFeeManager();
            }
        }
        return _instance;
    }

    /**
     * The id comes last in this signature but reaches getLedgerFee right after sessionId, so
     * callers pass context and progressBar between the two strings.
     */
    public void getLedgerFeeInfo(String sessionId, final Context context, final ProgressBar progressBar, String id, final RestCallback.CommonInfoDelegate<LedgerFeeModel> delegate){
        if(NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call = this.getService().getLedgerFee(sessionId, id);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        if (delegate != null){
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }
                    if(delegate != null){
                        try {
                            Gson gson = new Gson();
                            // The body can be read only once, so the parsed object serves both the
                            // FLAG check and the Gson mapping.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            boolean isSuccess = jsonObject.getBoolean("FLAG");
                            if(isSuccess){
                                LedgerFeeModel returnResponse = gson.fromJson(jsonObject.toString(), LedgerFeeModel.class);
                                delegate.CallDidSuccess(returnResponse);
                            } else {
                                // The delegate is not told about FLAG false, so the progress bar
                                // is dismissed here before the toast is shown.
                                Extra.dismissProgressBar(progressBar);
                                Extra.showToast(context, "No data found.");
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
                    if(delegate != null){
                        // getMessage() may be null, and that null is passed on to the delegate
                        // unchanged.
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
