/*
 * Fetches the class list for a registration id and hands it to a delegate as a ClassModel. After a
 * connectivity check the Retrofit call runs asynchronously. When a delegate is present the body is
 * parsed, and its FLAG decides the outcome. A true FLAG delivers the Gson-mapped model; a false
 * one shows a "No data found." toast and dismisses the progress bar. Other failures reach the
 * delegate as message strings.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.ClassModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class ClassManager extends BaseList<ClassModel> {

    private static volatile ClassManager _instance = null;

    private ClassManager() {
        super(ClassModel.class);
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static ClassManager Instance() {
        if (_instance == null) {
            synchronized (ClassManager.class) {
                _instance = new ClassManager();
            }
        }
        return _instance;
    }

    /**
     * context and progressBar serve only the false-FLAG branch, and regId is the only request
     * parameter.
     */
    public void getClass(final String regId, final Context context,
                         final ProgressBar progressBar,
                         final RestCallback.CommonInfoDelegate<ClassModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call = getService().getClasses(regId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // An HTTP error status ends handling with a generic message before the body is
                    // read.
                    if (!response.isSuccessful() && delegate != null) {
                        delegate.CallFailedWithError("Something went wrong!");
                        return;
                    }

                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // A missing FLAG throws JSONException, which is printed and reported to
                            // the delegate, whose failure handling hides the progress bar.
                            boolean flag = jsonObject.getBoolean("FLAG");

                            if (flag) {
                                ClassModel classModel = gson.fromJson(jsonObject.toString(), ClassModel.class);
                                delegate.CallDidSuccess(classModel);
                            } else {
                                // On this branch the delegate receives no callback, so the toast
                                // is the only sign the request ended.
                                Extra.dismissProgressBar(progressBar);
                                Extra.showToast(context, "No data found.");
                            }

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
            // With no connection the request is never sent.
            if (delegate != null)
                delegate.CallFailedWithError("No internet connection");
        }
    }
}
