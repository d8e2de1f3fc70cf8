/*
 * Stores the app's user records in a Realm database, using Gson-serialized fields whose JSON keys
 * come from @SerializedName, with appKey as the primary key. Static helpers each get the default
 * Realm instance, run one query or deletion, and log any exception instead of throwing it. The
 * read helpers (getUser, getUserByRegId, previousUsers, getAllUsers) leave their instance open.
 * DeleteUser, checkUserExist and deleteCurrentUser close theirs in finally. Each finally block
 * first cancels any transaction still open, so a failed write is rolled back.
 */
package com.valmetec.tukiparent.services.models;

import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

public class UserInfo extends RealmObject {

    @Expose
    @SerializedName("regid")
    private String regid;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("image_th")
    private String imageTh;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("client_code")
    private String clientCode;
    /**
     * appKey is the Realm primary key, so two records with the same appKey cannot both be stored.
     */
    @Expose
    @SerializedName("appKey")
    @PrimaryKey
    private String appKey;
    @Expose
    @SerializedName("level")
    private String level;
    @Expose
    @SerializedName("batch")
    private String batch;
    @Expose
    @SerializedName("program")
    private String program;
    private Boolean login;
    private String dob;
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    /**
     * Returns the boxed value, which is null until setLogin is called, so unboxing it straight
     * into a boolean would throw a NullPointerException.
     */
    public Boolean isLogin() {
        return login;
    }

    public void setLogin(Boolean login) {
        this.login = login;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageTh() {
        return imageTh;
    }

    public void setImageTh(String imageTh) {
        this.imageTh = imageTh;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRegid() {
        return regid;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public String getProgram() {
        return program;
    }

    public void setProgram(String program) {
        this.program = program;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    /**
     * Returns the first record in the query's result order, or null when the table is empty or the
     * query throws.
     */
    public static UserInfo getUser()
    {
        Realm realm = Realm.getDefaultInstance();
        UserInfo userInfo = null;
        try {
            RealmResults<UserInfo> userInfos = realm.where(UserInfo.class).findAll();
            if (userInfos != null && userInfos.size() > 0) {
                userInfo = userInfos.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // These reads never begin a transaction, so this cancel only runs if one was already
            // open on this thread's instance.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        return userInfo;
    }
    public static UserInfo getUserByRegId(String regId)
    {
        Realm realm = Realm.getDefaultInstance();
        UserInfo userInfo = null;
        try {
            // findFirst yields null when no record has this regid, and the method then returns
            // null.
            userInfo = realm.where(UserInfo.class).equalTo("regid", regId).findFirst();
            if (userInfo!=null) {
                Log.d("UserData:: ", "Data not null");
            } else {
                Log.d("UserData:: ", "Data is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        return userInfo;
    }
    public static RealmResults<UserInfo> previousUsers(String regId)
    {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Returns every user whose regid differs from regId, or null if the query throws.
            return realm.where(UserInfo.class).notEqualTo("regid", regId).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        return null;
    }

    public static RealmResults<UserInfo> getAllUsers()
    {
        Realm realm = Realm.getDefaultInstance();
        try {
            return realm.where(UserInfo.class).findAll();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        return null;
    }

    /**
     * Removes every stored user in a single transaction; when there are none, no transaction is
     * started.
     */
    public static void DeleteUser()
    {
        Realm realm = Realm.getDefaultInstance();
        try {
            RealmResults<UserInfo> realmResults = realm.where(UserInfo.class).findAll();
            if (realmResults != null) {
                if (realmResults.size() > 0) {
                    realm.beginTransaction();
                    realmResults.deleteAllFromRealm();
                    realm.commitTransaction();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // If deleteAllFromRealm or the commit throws, the transaction is still open here, so
            // cancelling it undoes the partial delete before the instance is closed.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
    }


    public static boolean checkUserExist(String regId) {
        Realm realm = Realm.getDefaultInstance();
        UserInfo userInfo = null;
        try {
            userInfo = realm.where(UserInfo.class).equalTo("regid", regId).findFirst();
            // The finally block still runs before this value is returned, so the instance is
            // closed either way.
            return userInfo != null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
        // Reached only after an exception; userInfo is then normally still null, giving false.
        return userInfo != null;
    }


    public static void deleteCurrentUser(String regId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Loads all users, then filters those results by regid and takes the first match.
            UserInfo userInfo = realm.where(UserInfo.class).findAll().where().equalTo("regid", regId).findFirst();
            if (userInfo != null) {
                // Begins a transaction only when none is open, so a transaction already running on
                // this instance is reused and closed by the commit below.
                if (!realm.isInTransaction()) {
                    realm.beginTransaction();
                }
                userInfo.deleteFromRealm();
                realm.commitTransaction();

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A delete that failed before its commit is rolled back here.
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            realm.close();
        }
    }
}
