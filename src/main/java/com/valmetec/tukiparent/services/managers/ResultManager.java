/*
 * Loads results through two endpoints. getResult calls getExam and, when FLAG is true, maps the
 * full JSON reply into a ResultModel. getResultInfo calls getResult for one rpid and maps any JSON
 * object reply into a ResultInfoModel. Both methods check connectivity first and report transport
 * errors and non-2xx statuses through the delegate with the same texts.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.ResultInfoModel;
import com.valmetec.tukiparent.services.models.ResultModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ResultManager extends BaseList<ResultModel> {

    private static volatile ResultManager _instance;

    /**
     * Private, so instances come only from Instance(); ResultModel.class tells BaseList the model
     * type.
     */
    private ResultManager() {
        super(ResultModel.class);
    }

    /**
     * Creates the manager on the first call, under the class lock, and returns the stored
     * reference afterwards.
     */
    public static ResultManager Instance() {
        if (_instance == null) {
            synchronized (ResultManager.class) {
                _instance = new ResultManager();
            }
        }
        return _instance;
    }

    /**
     * This method dismisses progressBar only on a FLAG-false reply; success and errors leave it to
     * the caller.
     */
    public void getResult(String authorization, final Context context, final ProgressBar progressBar, final RestCallback.CommonInfoDelegate<ResultModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            getService().getExam(authorization).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        if (delegate != null) {
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }

                    // Without a delegate the body is never read.
                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getBoolean("FLAG")) {
                                // Gson maps the whole reply, FLAG included, onto ResultModel.
                                ResultModel resultModel = gson.fromJson(jsonObject.toString(), ResultModel.class);
                                delegate.CallDidSuccess(resultModel);
                            } else {
                                Extra.dismissProgressBar(progressBar);
                                // FLAG false shows a toast and does not call the delegate.
                                Extra.showToast(context, "No data found.");
                            }
                        } catch (final IOException | JSONException e) {
                            e.printStackTrace();
                            delegate.CallFailedWithError("Something went wrong!");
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

    /**
     * There is no FLAG check here: any body that parses as a JSON object is mapped to
     * ResultInfoModel and reported through CallDidSuccess, even when FLAG is false.
     */
    public void getResultInfo(String authorization, String rpid, final RestCallback.CommonInfoDelegate<ResultInfoModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            getService().getResult(authorization, rpid).enqueue(new Callback<ResponseBody>() {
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
                            // The body is parsed into a JSONObject first, so a non-object body
                            // fails with JSONException before Gson sees it.
                            ResultInfoModel resultInfoModel = gson.fromJson(jsonObject.toString(), ResultInfoModel.class);
                            delegate.CallDidSuccess(resultInfoModel);
                        } catch (final JSONException | IOException e) {
                            // Unreadable or non-JSON bodies are printed and reported as a
                            // failure.
                            e.printStackTrace();
                            delegate.CallFailedWithError("Something went wrong!");
                        }
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The throwable's message is passed through unchanged and can be null.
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
