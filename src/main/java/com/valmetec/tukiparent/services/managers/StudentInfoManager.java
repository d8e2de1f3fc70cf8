/*
 * Fetches a client's student details with Retrofit and passes a StudentInfo to the caller's
 * delegate. Instance() hands out one shared manager, and getStudentInfo builds its call from the
 * inherited getService(). The request is enqueued; the response callback first rejects non-2xx
 * statuses, then parses the body, and only maps it with Gson when FLAG is true. Offline calls and
 * transport failures go straight to CallFailedWithError.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.StudentInfo;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentInfoManager extends BaseList<StudentInfo> {

    /**
     * The single shared instance; volatile, so a value written by one thread is seen by others.
     */
    private static volatile StudentInfoManager _instance = null;

    /**
     * The private constructor keeps creation inside Instance() and registers StudentInfo.class
     * with BaseList.
     */
    private StudentInfoManager(){

        super(StudentInfo.class);
    }

    /**
     * Builds the manager while _instance is still null and otherwise returns the existing one.
     */
    public static StudentInfoManager Instance() {

        if (_instance == null) {
            synchronized (StudentInfoManager.class) {
                _instance = new StudentInfoManager();
            }
        }
        return _instance;
    }

    /**
     * Reports through the delegate. CallFailedWithError covers an HTTP error status, an unreadable
     * reply, a transport failure or no connection. CallDidSuccess is called only when FLAG is true.
     * A false FLAG dismisses the progress bar and shows a toast, with no delegate call.
     */
    public void getStudentInfo(String clientCode, final Context context, final ProgressBar progressBar, final RestCallback.CommonInfoDelegate<StudentInfo> delegate) {

        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call= getService().getStudentInfo(clientCode);

            // The callbacks run after this method has already returned, so any result reaches the
            // caller only through the delegate.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // A null delegate skips both this return and the parsing block, so the
                    // response is ignored.
                    if (!response.isSuccessful()) {
                        // error case
                        if (delegate != null) {
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }

                    // response true
                    if (delegate != null) {
                        try {
                            Gson gson = new Gson();
                            // response.body().string() consumes the body, so it is read exactly
                            // once here and reused through jsonResponse.
                            JSONObject jsonResponse = new JSONObject(response.body().string());
                            if (jsonResponse.getBoolean("FLAG")){
                                // jsonResponse.toString() re-serializes the parsed object, and
                                // Gson maps its top-level keys onto StudentInfo.
                                StudentInfo studentInfo =gson.fromJson(jsonResponse.toString(),StudentInfo.class);
                                delegate.CallDidSuccess(studentInfo);
                            }else {
                                // No data found
                                Extra.dismissProgressBar(progressBar);
                                Extra.showToast(context,"No data found.");
                            }

                        } catch (IOException | JSONException e) {
                            // Read and parse errors are reported as a failure.
                            e.printStackTrace();
                            delegate.CallFailedWithError("Something went wrong!");
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (delegate != null) {
                        // Passes the transport error's message through as-is, which may be null.
                        delegate.CallFailedWithError(t.getMessage());
                    }
                }
            });
        }
        else {
            if (delegate != null) {
                delegate.CallFailedWithError("No internet connection");
            }
        }
    }
}
