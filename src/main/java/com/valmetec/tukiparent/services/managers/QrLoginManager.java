/*
 * Logs a user in from a QR scan. The JSON payload goes to qrCodeLogin, and when FLAG is true the
 * regid in the response's VIEW.data is checked against locally stored users. A new regid goes to
 * setData, which writes a UserInfo to Realm in one transaction and saves the same fields to shared
 * preferences through CurrentUser. An existing regid shows a toast and fails with an empty
 * message. Server, parsing and transport errors reach the delegate with their own messages.
 */
package com.valmetec.tukiparent.services.managers;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.valmetec.tukiparent.common.Network.Rest.NetworkConnectivity;
import com.valmetec.tukiparent.common.Network.Rest.RestCallback;
import com.valmetec.tukiparent.common.Utils.CurrentUser;
import com.valmetec.tukiparent.services.BaseList;
import com.valmetec.tukiparent.services.models.UserInfo;

import io.realm.Realm;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class QrLoginManager extends BaseList<UserInfo> {
    private static volatile QrLoginManager _instance;
    /**
     * Replaced on each setData run that gets past the Realm write; it is not read anywhere else in
     * this class.
     */
    private CurrentUser currentUser;

    /**
     * Protected, so code in the same package or a subclass can construct instances apart from
     * Instance().
     */
    protected QrLoginManager() {
        super(UserInfo.class);
    }

    /**
     * Creates the manager on the first call, under the class lock, and returns the stored
     * reference afterwards.
     */
    public static QrLoginManager Instance() {
        if (_instance == null) {
            synchronized (QrLoginManager.class) {
                _instance = new QrLoginManager();
            }
        }
        return _instance;
    }


    /**
     * Asynchronous: the method returns right after enqueue, or right after reporting the offline
     * failure.
     */
    public void qrCodeLogin(JsonObject data, final Context context, final RestCallback.CommonDelegate1 delegate) {
        if (NetworkConnectivity.isConnected()) {
            getService().qrCodeLogin(data).enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        if (delegate != null) {
                            delegate.CallFailedWithError("Something went wrong!");
                            return;
                        }
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (jsonObject.getBoolean("FLAG")) {
                            // A missing VIEW, data or regid throws JSONException, and the catch
                            // below reports it with the exception's message. setData reads the
                            // same object again from jsonObject.
                            JSONObject data = jsonObject.getJSONObject("VIEW").getJSONObject("data");
                            // When a stored user already has this regid, nothing is written and
                            // setData is skipped.
                            if(UserInfo.checkUserExist(data.getString("regid"))){
                                Toast.makeText(context, "User already exists.", Toast.LENGTH_LONG).show();
                                if (delegate != null) {
                                    // The failure carries an empty string, so the toast above is
                                    // the only text the user sees.
                                    delegate.CallFailedWithError("");
                                }
                            }else {
                                // Runs on the callback's thread; the Realm transaction inside is
                                // synchronous, so the delegate has been told by the time this
                                // returns.
                                setData(jsonObject, context, delegate);
                            }
                        }else {
                            if (delegate != null) {
                                delegate.CallFailedWithError(jsonObject.getString("MESSAGE"));
                            }
                        }
                    } catch (final JSONException | IOException e) {
                        e.printStackTrace();
                        if (delegate != null) {
                            delegate.CallFailedWithError(e.getMessage());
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
     * Writes the user and signals the delegate. If a field is missing, the JSONException is caught
     * inside the transaction and the delegate gets its message. The transaction still commits with
     * nothing written, and saved stays false, so success is not also sent.
     */
    private void setData(final JSONObject jsonObject, final Context context, final RestCallback.CommonDelegate1 delegate) {
        Realm realm = null;
        final boolean[] saved = {false};
        try {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    try {
                        JSONObject userData = jsonObject.getJSONObject("VIEW").getJSONObject("data");

                        UserInfo user = new UserInfo();
                        // dob is stored as an empty string, and code repeats client_code.
                        user.setDob("");
                        user.setCode(userData.getString("client_code"));
                        user.setImage(userData.getString("image"));
                        user.setImageTh(userData.getString("image_th"));
                        user.setName(userData.getString("name"));
                        user.setRegid(userData.getString("regid"));
                        user.setAppKey(userData.getString("appKey"));
                        user.setClientCode(userData.getString("client_code"));
                        user.setLogin(true);

                        realm.insertOrUpdate(user);

                        currentUser=new CurrentUser(context);
                        // The same six server fields go to shared preferences, so they match the
                        // Realm record.
                        currentUser.saveOrUpdateCurrentUserInSharedPref(
                                userData.getString("image"),
                                userData.getString("image_th"),
                                userData.getString("name"),
                                userData.getString("regid"),
                                userData.getString("appKey"),
                                userData.getString("client_code"));
                        saved[0] = true;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (delegate != null) {
                            delegate.CallFailedWithError(e.getMessage());
                        }
                    }

                }
            });

        } finally {
            // realm stays null if getDefaultInstance throws; the finally block still runs and,
            // with saved false, sends nothing.
            if (realm != null) {
                realm.close();
            }
            // Success is sent after the Realm instance is closed, and only once the profile is
            // saved.
            if (delegate != null && saved[0]) {
                delegate.CallDidSuccess("Success");
            }
        }

    }


}
