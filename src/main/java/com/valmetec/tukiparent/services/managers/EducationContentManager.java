/*
 * Loads pages of education content, optionally filtered by category or type, and passes each page
 * to a delegate as an EducationContentModel. Both methods choose one of several service calls from
 * their string arguments, enqueue it, and map any JSON object body with Gson without a FLAG check.
 * Connectivity, HTTP and transport failures reach the delegate. An unreadable or non-JSON body is
 * only printed, and the delegate then gets no callback.
 */
package com.valmetec.tukiparent.services.managers;

import com.google.gson.Gson;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.EducationContentModel;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class EducationContentManager extends BaseList<ResponseBody> {

    private static volatile EducationContentManager _instance = null;

    private EducationContentManager() {
        super(ResponseBody.class);
    }

    public static EducationContentManager Instance() {
        if (_instance == null) {
            synchronized (EducationContentManager.class) {
                _instance = new EducationContentManager();
            }
        }
        return _instance;
    }

    /**
     * category and nextUrl must not be null. A non-empty category wins: it calls
     * getSortingEducationContent(id, category) and nextUrl is ignored. With an empty category, a
     * non-empty nextUrl fetches that URL, and an empty one calls getEducationContent(id). For
     * example, category "" and nextUrl "" request the first page.
     */
    public void getEducationContent(final String id, String category,
                                    String nextUrl,
                                    final RestCallback.CommonInfoDelegate<EducationContentModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call;
            if (category.isEmpty()) {
                if (!nextUrl.isEmpty()) {
                    // This is the same URL-based endpoint that the paging branch of
                    // getEducationContentWithType uses.
                    call = getService().getEducationContentWithTypeURL(id, nextUrl);
                } else {
                    call = getService().getEducationContent(id);
                }
            } else {
                call = getService().getSortingEducationContent(id, category);
            }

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

                            EducationContentModel educationContentModel = gson.fromJson(jsonObject.toString(), EducationContentModel.class);
                            delegate.CallDidSuccess(educationContentModel);

                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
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
     * next must not be null. When it is empty, regId and nextPage go to
     * getEducationContentWithType. Otherwise next goes to the URL-based call and nextPage plays no
     * part.
     */
    public void getEducationContentWithType(final String regId, final String nextPage, final String next,
                                            final RestCallback.CommonInfoDelegate<EducationContentModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call;
            if (next.isEmpty()) {
                call = getService().getEducationContentWithType(regId, nextPage);
            } else {
                call = getService().getEducationContentWithTypeURL(regId, next);
            }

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

                            EducationContentModel educationContentModel = gson.fromJson(jsonObject.toString(), EducationContentModel.class);
                            delegate.CallDidSuccess(educationContentModel);

                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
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
