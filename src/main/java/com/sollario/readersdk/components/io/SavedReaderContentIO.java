/*
 * Keeps the downloaded editions in one JSON file under the app's files folder, as an object whose
 * "editions" array holds each stub's toJson output. Every read and write goes through one static
 * lock, so saveEdition's read, change and rewrite of the whole file is one step against other
 * loads and saves.
 */
package com.sollario.readersdk.components.io;

import android.content.Context;

import com.sollario.readersdk.components.objects.EditionStub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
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
        // A LinkedHashMap keeps the file's order; a GUID listed twice keeps its first position but
        // takes the later entry's values.
        LinkedHashMap<String, EditionStub> editions = new LinkedHashMap<>();
        synchronized (sLock) {
            try {
                File file = new File(context.getFilesDir(), SAVED_EDITIONS);
                if (file.isFile()) {
                    JSONArray array = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).getJSONArray("editions");
                    for (int i = 0; i < array.length(); i++) {
                        EditionStub stub = new EditionStub(array.getJSONObject(i));
                        editions.put(stub.mEditionGuid, stub);
                    }
                }
            } catch (Exception ex) {
                // A missing file gives an empty map; a read or parse failure is only logged, and
                // the entries parsed before it are still returned.
                ex.printStackTrace();
            }
        }
        return editions;
    }

    /** Adds (or replaces) a downloaded edition. */
    public static void saveEdition(Context context, EditionStub stub) {
        synchronized (sLock) {
            // Java monitors are reentrant, so taking sLock again inside loadSavedEditions does not
            // block.
            HashMap<String, EditionStub> editions = loadSavedEditions(context);
            // Removing first moves a re-saved edition to the end: saving B into A, B, C writes A,
            // C, B.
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
            // This creates the pdfs folder on the first save.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new JSONObject().put("editions", array).toString().getBytes("UTF-8"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
