package com.sollario.infinitypro.component.helper;

import java.util.HashMap;

/**
 * In-memory store for handing objects that are too big for an intent to the next activity: the
 * caller saves the object under a key and passes the key in the intent.
 */
public class DataHandler {

    private static DataHandler instance;
    private final HashMap<String, Object> mObjects = new HashMap<>();

    public static synchronized DataHandler getInstance() {
        if (instance == null) {
            instance = new DataHandler();
        }
        return instance;
    }

    public synchronized void save(String key, Object object) {
        mObjects.put(key, object);
    }

    public synchronized Object get(String key) {
        return mObjects.get(key);
    }
}
