/*
 * Shows one result's mark sheet as HTML in a WebView. A Datum is passed in through newInstant's
 * argument bundle and read back in initUi. populateData then sends its report value, with a Bearer
 * header built from the stored app key, to ResultManager. A successful reply with FLAG true
 * configures the WebView and loads the VIEW string as HTML. A false FLAG or a failed call hides
 * the progress bar and shows a toast instead.
 */
package com.valmetec.tukiparent.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.valmetec.tukiparent.R;
import com.valmetec.tukiparent.activities.MainActivity;
import com.valmetec.tukiparent.common.BaseFragment;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.services.managers.ResultManager;
import com.valmetec.tukiparent.services.models.ResultInfoModel;
import com.valmetec.tukiparent.services.models.ResultModel;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultDetailFragment extends BaseFragment {

    /**
     * Bundle key under which newInstant stores the Datum and initUi reads it back.
     */
    private static final String RESULT_KEY = "RESULT_KEY";

    private WebView webview;
    private ProgressBar progressBar;
    /**
     * The result row this screen shows; it is set in initUi from the arguments.
     */
    private ResultModel.VIEW.Datum resultModel;
    private Context context;

    /**
     * Uses the arguments bundle instead of constructor fields so the Datum is kept when the system
     * recreates the fragment; the Datum must be Serializable for putSerializable.
     */
    public static ResultDetailFragment newInstant(ResultModel.VIEW.Datum resultModel){
        ResultDetailFragment resultDetailFragment = new ResultDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(RESULT_KEY, resultModel);
        resultDetailFragment.setArguments(bundle);
        return resultDetailFragment;
    }

    @Override
    public void initUi(View view) {
        // Arguments come only from newInstant. populateData calls resultModel.getReport(), so the
        // fragment must be created through newInstant.
        if (getArguments() != null) {
            resultModel = (ResultModel.VIEW.Datum) getArguments().getSerializable(RESULT_KEY);
        }

        webview = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.progressBar);
        context = view.getContext();
    }

    @Override
    public void setListeners() {

    }

    @Override
    public void populateData(boolean init) {
        ((MainActivity) Objects.requireNonNull(getActivity())).setTitleName("Result");
        // The report value from the Datum is what ResultManager receives to fetch the sheet. The
        // header is rebuilt from shared preferences on each call.
        getMarkSheetWithRetrofit("Bearer " + getValueFromSharedPreferences(context, "CURRENT_USER_APP_KEY"), resultModel.getReport());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_result_detail;
    }

    private void getMarksheet(String header, String report) {
        OkHttpClient client = new OkHttpClient().newBuilder()
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", header)
                .url(report.trim()).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                e.printStackTrace();
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        System.out.println("client error" + e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                final String jsonData = response.body().string();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject(jsonData);
                            boolean flag = jsonObject.getBoolean("FLAG");
                            String view = jsonObject.getString("VIEW");
                            String message = jsonObject.getString("MESSAGE");
                            System.out.println("client data" + jsonObject);
                            if (flag) {
                                webview.getSettings().setLoadsImagesAutomatically(true);
                                webview.getSettings().setJavaScriptEnabled(true);
                                webview.getSettings().setLoadWithOverviewMode(true);
                                webview.getSettings().setUseWideViewPort(true);
                                webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                                webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                                webview.getSettings().setBuiltInZoomControls(true);
                                webview.getSettings().setDisplayZoomControls(false);
                                webview.loadDataWithBaseURL(null, view, "text/html", "UTF-8", null);
                            } else {
                                showToast(context, "", message);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void getMarkSheetWithRetrofit(String authToken, String report) {
        ResultManager.Instance().getResultInfo(report, authToken, new RestCallback.CommonInfoDelegate<ResultInfoModel>() {
            @Override
            public void CallDidSuccess(ResultInfoModel successInfo) {
                // The progress bar is hidden whatever FLAG says, so it never stays on screen after
                // a reply.
                progressBar.setVisibility(View.GONE);
                // A false FLAG leaves the WebView empty and shows a fixed message, not one taken
                // from the reply.
                if (successInfo.isFLAG()) {
                    // Settings are applied just before loading. Wide viewport with overview mode
                    // fits wide HTML to the screen, and built-in zoom is on with its on-screen
                    // buttons hidden, so pinch is the only way to zoom.
                    webview.getSettings().setLoadsImagesAutomatically(true);
                    webview.getSettings().setJavaScriptEnabled(true);
                    webview.getSettings().setLoadWithOverviewMode(true);
                    webview.getSettings().setUseWideViewPort(true);
                    webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    webview.getSettings().setBuiltInZoomControls(true);
                    webview.getSettings().setDisplayZoomControls(false);
                    // With a null base URL, the VIEW string loads as an inline text/html document
                    // decoded as UTF-8, and relative links inside it have no base to resolve
                    // against.
                    webview.loadDataWithBaseURL(null, successInfo.getVIEW(), "text/html", "UTF-8", null);
                } else {
                    showToast(context, "", "No data found.");
                }
            }

            @Override
            public void CallFailedWithError(String errorInfo) {
                // On failure the progress bar is hidden and the error text from the callback is
                // shown as a toast.
                progressBar.setVisibility(View.GONE);
                showToast(context, "", errorInfo);
            }
        });
    }
}
