/*
 * Fetches attendance data for a registration id and an activation date and hands it to a delegate.
 * The JSON body is parsed only when a delegate is present. A true FLAG maps it with Gson to
 * AttendanceModel, while a false FLAG hides the progress bar and shows a "No data found." toast.
 * Connectivity, HTTP and parse failures reach the delegate as message strings.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.AttendanceModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class AttendanceInfoManager extends BaseList<AttendanceModel> {

    private static volatile AttendanceInfoManager _instance = null;

    private AttendanceInfoManager() {
        super(AttendanceModel.class);
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static AttendanceInfoManager Instance() {
        if (_instance == null) {
            synchronized (AttendanceInfoManager.class) {
                _instance = new AttendanceInfoManager();
            }
        }
        return _instance;
    }

    /**
     * context and progressBar are used only for the false-FLAG toast and progress bar.
     * activationDate goes straight to the service call together with regId.
     */
    public void getAttendanceInfo(final String regId, final Context context,
                                  final ProgressBar progressBar, final String activationDate,
                                  final RestCallback.CommonInfoDelegate<AttendanceModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call = getService().getAttendanceInfo(regId, activationDate);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    // With a null delegate an HTTP error falls through to the delegate check
                    // below, and nothing further happens.
                    if (!response.isSuccessful()) {
                        if (delegate != null) {
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }

                    // Without a delegate the body is never read or parsed.
                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            JSONObject jsonObject = new JSONObject(response.body().string());

                            // FLAG must be present and boolean. Otherwise the JSONException is
                            // printed and the delegate is told of the failure.
                            boolean flag = jsonObject.getBoolean("FLAG");
                            if (flag) {
                                AttendanceModel attendanceModel = gson.fromJson(jsonObject.toString(), AttendanceModel.class);
                                delegate.CallDidSuccess(attendanceModel);

                            } else {
                                // A false FLAG hides the progress bar and is shown to the user only
                                // as a toast. The delegate receives neither success nor failure.
                                Extra.dismissProgressBar(progressBar);
                                Extra.showToast(context, "No data found.");
                            }


                        } catch (IOException | JSONException e){
                            e.printStackTrace();
                            if (delegate != null) {
                                delegate.CallFailedWithError("Something went wrong!");
                            }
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
        } else if (delegate != null) {
            delegate.CallFailedWithError("No internet connection");
        }
    }
}
