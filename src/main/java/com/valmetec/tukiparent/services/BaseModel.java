/*
 * Reads Realm objects of a given class from the default Realm through one shared instance. getAll
 * copies every stored object of that class into an ArrayList. getClassById returns the first
 * object whose field equals a value. Both methods print any exception and return their starting
 * value, an empty list or null.
 */
package com.valmetec.tukiparent.services;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;

public class BaseModel<T extends RealmObject> {
    private static volatile BaseModel _instance=null;

    public static BaseModel Instance() {
        if(_instance == null){
            synchronized (BaseModel.class){
                _instance = new BaseModel();
            }
        }

        return _instance;
    }
    public ArrayList<T> getAll(Class<T> model) {
        ArrayList<T> list = new ArrayList<T>();
        RealmResults<T> results = null;
        try {
            results = Realm.getDefaultInstance().where(model).findAll();
            list = new ArrayList<T>(results);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    public T getClassById(Class<T> model, String key, String value) {
        T match=null;
        try {
            // key is a field name on the model class; when nothing matches, the result is null.
            match = Realm.getDefaultInstance().where(model).equalTo(key, value).findFirst();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return match;
    }

}
