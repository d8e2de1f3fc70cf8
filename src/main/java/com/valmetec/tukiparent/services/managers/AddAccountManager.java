/*
 * Adds a student account by posting a JSON body and, when the reply's FLAG is true, saves the
 * returned user as the current user. The reply's VIEW data fills a new UserInfo, which is written
 * to shared preferences through CurrentUser. It is also inserted into the default Realm unless a
 * record with the same regid exists, and the delegate then receives the parsed model. On a false
 * FLAG the progress bar is dismissed, the sign-in button is shown again and the server's MESSAGE
 * is toasted. Network, HTTP and parse failures go to the delegate as message strings.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.CurrentUser;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.AddAccountModel;
import com.valmetec.tukiparent.services.models.QrLoginModel;
import com.valmetec.tukiparent.services.models.UserInfo;

import io.realm.Realm;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class AddAccountManager extends BaseList<QrLoginModel> {

    /**
     * Public, so code outside Instance() can read or replace the shared instance directly.
     */
    public static volatile AddAccountManager _instance = null;

    /**
     * A fresh CurrentUser is assigned on each response whose FLAG is true.
     */
    private CurrentUser currentUser;

    protected AddAccountManager() {
        super(QrLoginModel.class);
    }

    public static AddAccountManager Instance() {
        if (_instance == null) {
            synchronized (AddAccountManager.class) {
                _instance = new AddAccountManager();
            }
        }
        return _instance;
    }

    /**
     * code and dob come from the caller, not the response, and are stored in the saved UserInfo.
     * context, progressBar and signInBtn serve the preference write and the false-FLAG branch.
     */
    public void addAccount(JsonObject jsonObject, final Context context, final ProgressBar progressBar,
                           final Button signInBtn, final String regid, final String dob,
                           final String code, final RestCallback.CommonInfoDelegate<AddAccountModel> delegate) {
        if (NetworkConnectivity.isConnected()) {
            Call<ResponseBody> call = getService().addAccount(jsonObject);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                    if (!response.isSuccessful() && delegate != null) {
                        delegate.CallFailedWithError("Something went wrong!");
                        return;
                    }

                    // Parsing here is not gated on the delegate, because the false-FLAG branch
                    // updates the UI without it.
                    try {
                        Gson gson = new Gson();
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        boolean flag = jsonObject.getBoolean("FLAG");

                        if (flag) {
                            AddAccountModel addAccountModel = gson.fromJson(jsonObject.toString(), AddAccountModel.class);
                            Realm mRealm = null;
                            final UserInfo userInfo = new UserInfo();
                            userInfo.setCode(code);
                            userInfo.setDob(dob);
                            userInfo.setImage(addAccountModel.getVIEW().getData().getImage());
                            userInfo.setImageTh(addAccountModel.getVIEW().getData().getImageTh());
                            userInfo.setName(addAccountModel.getVIEW().getData().getName());
                            userInfo.setRegid(addAccountModel.getVIEW().getData().getRegid());
                            userInfo.setProgram(addAccountModel.getVIEW().getData().getProgram());
                            userInfo.setBatch(addAccountModel.getVIEW().getData().getBatch());
                            userInfo.setLevel(addAccountModel.getVIEW().getData().getLevel());
                            userInfo.setAppKey(addAccountModel.getVIEW().getData().getAppKey());
                            userInfo.setClientCode(addAccountModel.getVIEW().getData().getClientCode());
                            // Marks the record being stored as logged in.
                            userInfo.setLogin(true);

                            currentUser = new CurrentUser(context);
                            // The shared preference copy holds only image, thumbnail, name, regid,
                            // app key and client code. Code, dob, program, batch and level are
                            // kept only in the Realm record.
                            currentUser.saveOrUpdateCurrentUserInSharedPref(userInfo.getImage(), userInfo.getImageTh(),
                                    userInfo.getName(), userInfo.getRegid(), userInfo.getAppKey(), userInfo.getClientCode());


                            // The finally block closes the Realm instance so it is released even
                            // when the transaction throws.
                            try {
                                mRealm = Realm.getDefaultInstance();
                                mRealm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // The regid lookup leaves an existing record as it is:
                                        // adding the same regid again neither duplicates nor
                                        // updates the stored user.
                                        UserInfo info = realm.where(UserInfo.class).equalTo("regid", userInfo.getRegid()).findFirst();
                                        if (info == null) {
                                            realm.insertOrUpdate(userInfo);
                                        }
                                    }
                                });
                            } finally {
                                if (mRealm != null) {

                                    mRealm.close();
                                }
                            }

                            // The delegate hears of success after the Realm is closed, and only
                            // if the transaction did not throw.
                            if (delegate != null)
                                delegate.CallDidSuccess(addAccountModel);
                        } else {
                            // Dismissing the progress bar and showing the button again lets the
                            // user retry the sign-in.
                            Extra.dismissProgressBarInvisible(progressBar);
                            signInBtn.setVisibility(View.VISIBLE);
                            // This throws JSONException if MESSAGE is absent, which skips the
                            // toast and reports the failure to the delegate instead.
                            String message = jsonObject.getString("MESSAGE");
                            Extra.showToast(context, message);
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        if (delegate != null)
                            delegate.CallFailedWithError("Something went wrong!");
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
