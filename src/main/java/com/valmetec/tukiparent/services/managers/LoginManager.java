/*
 * Sends a login request through the service that BaseList provides. When the server's FLAG is
 * true, it builds a UserInfo from VIEW.data, writes it to Realm with insertOrUpdate, and copies
 * the server fields into shared preferences through CurrentUser. The dob and code passed in by the
 * caller are stored as given; they are not read from the response. The caller hears the outcome
 * through a RestCallback.CommonDelegate1, and the connectivity check, the HTTP status, the FLAG
 * field and the Realm write each decide between CallDidSuccess and CallFailedWithError. Callers
 * reach the manager through a lazily created static instance.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.google.gson.JsonObject;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.CurrentUser;
import com.valmetec.tukiparent.common.Utils.Extra;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.UserInfo;

import io.realm.Realm;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Manager bound to the UserInfo model. Its only state beyond the base class is the CurrentUser
 * helper, which is replaced each time a response's user fields parse.
 */
public class LoginManager extends BaseList<UserInfo> {

    /**
     * Set lazily by Instance(); volatile so that a reference written on one thread is visible on
     * others.
     */
    private static volatile LoginManager _instance;

    private CurrentUser currentUser;

    /**
     * Private, so callers go through Instance(); UserInfo.class tells BaseList which model type it
     * handles.
     */
    private LoginManager() {

        super(UserInfo.class);

    }

    /**
     * Builds the manager on the first call, while holding the class lock, and returns that stored
     * reference on later calls.
     */
    public static LoginManager Instance() {
        if (_instance == null) {
            synchronized (LoginManager.class) {
                _instance = new LoginManager();
            }
        }
        return _instance;
    }


    /**
     * Needs NetworkConnectivity to report a connection; otherwise it fails at once with "No
     * internet connection" and sends no request. The request runs asynchronously through enqueue,
     * so this method returns before any delegate call. progressBar and signInButton are touched
     * only when FLAG is false, and context only there and when building CurrentUser.
     */
    public void login(JsonObject data,Context context, final ProgressBar progressBar, final Button signInButton, final String id, final String dob, final String code, RestCallback.CommonDelegate1 delegate) {
        if (NetworkConnectivity.isConnected()) {
            getService().Login(data).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // With a delegate, a non-2xx status ends here with a generic error and the
                    // body is never read.
                    if (!response.isSuccessful()) {
                        if (delegate != null) {
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }

                    try {
                        // string() reads the whole body and can throw IOException; the catch at
                        // the bottom handles that together with JSON errors.
                        final JSONObject jsonObject = new JSONObject(response.body().string());
                        // getBoolean throws JSONException if FLAG is absent or not a boolean. That
                        // lands in the outer catch, which reports the failure to the delegate.
                        if (jsonObject.getBoolean("FLAG")) {

                            // Set once the user is stored, so success is reported only then.
                            final boolean[] stored = {false};
                            Realm realm = null;
                            try {

                                // Opened on the callback's thread and closed in finally, so each
                                // response uses and releases its own instance.
                                realm = Realm.getDefaultInstance();
                                // The transaction runs synchronously on this thread and commits
                                // when execute returns. If a field is missing, the JSONException
                                // is caught inside, so the transaction still completes with nothing
                                // stored.
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {

                                        try {
                                            // Expected shape is {FLAG: true, VIEW: {data: {image,
                                            // image_th, name, regid, appKey, client_code}}}. Any
                                            // missing key throws before insertOrUpdate, so no
                                            // partial user is written.
                                            JSONObject userData = jsonObject.getJSONObject("VIEW").getJSONObject("data");

                                            UserInfo user = new UserInfo();
                                            user.setDob(dob);
                                            user.setCode(code);
                                            user.setImage(userData.getString("image"));
                                            user.setImageTh(userData.getString("image_th"));
                                            user.setName(userData.getString("name"));
                                            user.setRegid(userData.getString("regid"));
                                            user.setAppKey(userData.getString("appKey"));
                                            user.setClientCode(userData.getString("client_code"));
                                            // The stored record is marked as logged in.
                                            user.setLogin(true);

                                            realm.insertOrUpdate(user);

                                            // The six server fields also go to shared preferences;
                                            // dob and code are kept only in the Realm record. All
                                            // six keys were already read above, so these getString
                                            // calls cannot fail here.
                                            currentUser=new CurrentUser(context);
                                            currentUser.saveOrUpdateCurrentUserInSharedPref(
                                                    userData.getString("image"),
                                                    userData.getString("image_th"),
                                                    userData.getString("name"),
                                                    userData.getString("regid"),
                                                    userData.getString("appKey"),
                                                    userData.getString("client_code"));
                                            stored[0] = true;

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                });

                            } finally {
                                // realm stays null if getDefaultInstance throws, so the guard
                                // keeps close from being called on nothing.
                                if (realm != null) {
                                    realm.close();
                                }
                            }
                            // The delegate hears of success only after the Realm instance is
                            // closed, and only when the user was stored.
                            if (delegate != null) {
                                if (stored[0]) {
                                    delegate.CallDidSuccess("Success");
                                } else {
                                    delegate.CallFailedWithError("Something went wrong!");
                                }
                            }

                        } else {
                            // On FLAG false the delegate is not called (unless MESSAGE is absent).
                            // This branch hides the progress bar, restores the sign-in button and
                            // shows the server's MESSAGE.
                            Extra.dismissProgressBar(progressBar);
                            signInButton.setVisibility(View.VISIBLE);
                            Extra.showToast(context, jsonObject.getString("MESSAGE"));
                        }
                    } catch (final IOException | JSONException e) {
                        e.printStackTrace();
                        if (delegate != null) {
                            delegate.CallFailedWithError("Something went wrong!");
                        }
                    }

                }

                // Handles transport-level failures where no HTTP response arrived.
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (delegate != null) {
                        // The throwable's message is passed through unchanged and can be null.
                        delegate.CallFailedWithError(t.getMessage());
                    }
                }
            });
        } else {
            // This check happens before enqueue, so an offline call never reaches the server.
            if (delegate != null) {
                delegate.CallFailedWithError("No internet connection");
            }
        }
    }
}
