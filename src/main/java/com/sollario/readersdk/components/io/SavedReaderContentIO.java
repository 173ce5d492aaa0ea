package com.sollario.readersdk.components.io;

import android.content.Context;

import com.sollario.readersdk.components.objects.EditionStub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The list of downloaded editions, kept as JSON in filesDir/pdfs/saved_editions.json in the order
 * they finished downloading.
 */
public class SavedReaderContentIO {

    private static final String SAVED_EDITIONS = "pdfs/saved_editions.json";
    private static final Object sLock = new Object();

    /** Downloaded editions keyed by edition GUID, oldest first; empty when there are none. */
    public static HashMap<String, EditionStub> loadSavedEditions(Context context) {
        LinkedHashMap<String, EditionStub> editions = new LinkedHashMap<>();
        synchronized (sLock) {
            try {
                File file = new File(context.getFilesDir(), SAVED_EDITIONS);
                if (file.isFile()) {
                    JSONArray array = new JSONObject(read(file)).getJSONArray("editions");
                    for (int i = 0; i < array.length(); i++) {
                        EditionStub stub = new EditionStub(array.getJSONObject(i));
                        editions.put(stub.mEditionGuid, stub);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return editions;
    }

    /** Adds (or replaces) a downloaded edition. */
    public static void saveEdition(Context context, EditionStub stub) {
        synchronized (sLock) {
            HashMap<String, EditionStub> editions = loadSavedEditions(context);
            editions.remove(stub.mEditionGuid);
            editions.put(stub.mEditionGuid, stub);
            write(context, editions);
        }
    }

    private static void write(Context context, HashMap<String, EditionStub> editions) {
        try {
            JSONArray array = new JSONArray();
            for (EditionStub stub : editions.values()) {
                array.put(stub.toJson());
            }
            File file = new File(context.getFilesDir(), SAVED_EDITIONS);
            file.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(new JSONObject().put("editions", array).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String read(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
