package com.sollario.readersdk.components.statics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.component.helper.SectionsHandler;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The reader's static hub: the editions catalogue of each publication, the queue of edition
 * downloads, and where a downloaded edition lives on disk.
 *
 * A downloaded edition is unzipped into getEditionFolder(context, pubGuid, editionGuid), that is
 * filesDir/pdfs/&lt;pubGuid&gt;/&lt;editionGuid&gt;/, holding:
 * - edition.json: the edition fields of EditionStub plus "pages", an array of
 *   {"pageGuid", "pageNum" (label), "name", "encrypted", "pdf", "thumbnail"} in page order, where
 *   "pdf" and "thumbnail" are paths relative to the folder;
 * - &lt;pageGuid&gt;/page.pdf: one PDF per page, in a folder named by the page GUID (so
 *   EncryptionUtils.getPageGuidFromUri finds the password of an encrypted page);
 * - thumbs/&lt;pageGuid&gt;.png: the page thumbnail;
 * - copies of each thumbnail named hash(url) for the URLs the adapters build: the page template
 *   (urls_editionPageImage / urls_editionPageEncryptedImage) and EncryptionUtils.getImageURL with
 *   eid, pbid, pnum and h = mEditionCoverSize (page 1 is the edition cover).
 * The edition is listed by SavedReaderContentIO once the folder is complete.
 */
public class ReaderManager {

    public static final String EDITION_MANIFEST = "edition.json";

    /** Editions list of the default publication (the app sets it for the login state). */
    public static String mEditionsUrl;
    /** Edition zip URL with {PUB_GUID} and {EDITION_GUID}; null means R.string.urls_editionZip. */
    public static String mEditionZipUrl;
    /** Height asked of cover and page images. */
    public static String mEditionCoverSize = "300";

    /** Editions of each publication by publication GUID, newest first, as the feed lists them. */
    public static Map<String, ArrayList<EditionStub>> mEditionStubs = new ConcurrentHashMap<>();
    /** Last reported progress (percent) of each running download, by edition GUID. */
    public static Map<String, Integer> mEditionProgress = new ConcurrentHashMap<>();
    /** Told about the next downloadEditions(String) result. */
    public static Listeners.EditionsDownloadListener mEditionsDownloadListener;

    public static String mTranslatedShareTitle = "Share";
    public static String mTranslatedShareContent = "Read this edition";
    public static String mTranslatedLoading = "Loading";
    public static String mTranslatedPage = "Page";

    private static Context mContext;
    private static final ExecutorService sEditionsExecutor = Executors.newCachedThreadPool();
    private static final ExecutorService sDownloadExecutor = Executors.newSingleThreadExecutor();
    /** Queued and running downloads by edition GUID, in queue order. */
    private static final Map<String, Download> sDownloads = new LinkedHashMap<>();

    private static class Download {
        EditionStub stub;
        List<Listeners.EditionDownloadListener> listeners = new CopyOnWriteArrayList<>();
        volatile boolean cancelled;
        volatile HttpURLConnection connection;
    }

    /** Called once by the application before the reader is used. */
    public static void init(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return mContext;
    }

    /** Callbacks go to the main thread's looper as it is when they are posted. */
    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    /** File name for a cached URL: the hex MD5 of the URL. */
    public static String hash(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(String.valueOf(value).getBytes("UTF-8"));
            StringBuilder out = new StringBuilder();
            for (byte b : bytes) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            return String.valueOf(String.valueOf(value).hashCode());
        }
    }

    // ---------------------------------------------------------------- catalogue

    /** First (newest) edition known for the publication, or null before its list is loaded. */
    public static EditionStub getDefaultEdition(String pubGuid) {
        if (pubGuid == null) {
            return null;
        }
        ArrayList<EditionStub> editions = mEditionStubs.get(pubGuid);
        return (editions != null && editions.size() > 0) ? editions.get(0) : null;
    }

    /** An edition of any loaded catalogue, else of the downloaded editions; null if unknown. */
    public static EditionStub findEdition(String editionGuid) {
        if (editionGuid == null) {
            return null;
        }
        for (ArrayList<EditionStub> editions : mEditionStubs.values()) {
            for (EditionStub stub : editions) {
                if (editionGuid.equals(stub.mEditionGuid)) {
                    return stub;
                }
            }
        }
        synchronized (sDownloads) {
            Download download = sDownloads.get(editionGuid);
            if (download != null) {
                return download.stub;
            }
        }
        return SavedReaderContentIO.loadSavedEditions(getContext()).get(editionGuid);
    }

    /** Loads the editions list of the publication and tells mEditionsDownloadListener. */
    public static void downloadEditions(final String pubGuid) {
        downloadEditions(pubGuid, null);
    }

    /**
     * Loads the editions list of the publication into mEditionStubs. The result goes to listener,
     * or to mEditionsDownloadListener (as it is when the list arrives) when listener is null.
     */
    public static void downloadEditions(final String pubGuid, final Listeners.EditionsDownloadListener listener) {
        final String url = getEditionsUrl(pubGuid);
        sEditionsExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<EditionStub> editions = null;
                try {
                    JSONObject json = new JSONObject(SectionsHandler.downloadString(url));
                    JSONArray array = json.getJSONArray("editions");
                    editions = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        EditionStub stub = new EditionStub(array.getJSONObject(i));
                        if (TextUtils.isEmpty(stub.mPubGuid)) {
                            stub.mPubGuid = pubGuid;
                        }
                        editions.add(stub);
                    }
                    mEditionStubs.put(pubGuid, editions);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    editions = null;
                }
                final ArrayList<EditionStub> result = editions;
                mainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Listeners.EditionsDownloadListener target = listener != null ? listener : mEditionsDownloadListener;
                        if (target == null) {
                            return;
                        }
                        if (result != null) {
                            target.editionsDownloaded(result);
                        } else {
                            target.editionsFailed();
                        }
                    }
                });
            }
        });
    }

    /** mEditionsUrl when it is the list of this publication, else urls_getEditions + pubGuid. */
    private static String getEditionsUrl(String pubGuid) {
        if (!TextUtils.isEmpty(mEditionsUrl) && mEditionsUrl.contains(pubGuid)) {
            return mEditionsUrl;
        }
        return getString(R.string.urls_getEditions) + pubGuid;
    }

    // ---------------------------------------------------------------- downloads

    public static String getEditionFolder(Context context, String pubGuid, String editionGuid) {
        return context.getFilesDir() + "/pdfs/" + pubGuid + "/" + editionGuid + "/";
    }

    public static boolean isDownloadingEdition(String editionGuid, String pubGuid) {
        synchronized (sDownloads) {
            return editionGuid != null && sDownloads.containsKey(editionGuid);
        }
    }

    public static boolean isDownloadedEdition(String editionGuid) {
        try {
            Context context = getContext();
            EditionStub saved = SavedReaderContentIO.loadSavedEditions(context).get(editionGuid);
            return saved != null && new File(getEditionFolder(context, saved.mPubGuid, editionGuid) + EDITION_MANIFEST).exists();
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /** Editions queued or downloading, in queue order. */
    public static ArrayList<EditionStub> getDownloadingEditions() {
        synchronized (sDownloads) {
            ArrayList<EditionStub> editions = new ArrayList<>();
            for (Download download : sDownloads.values()) {
                editions.add(download.stub);
            }
            return editions;
        }
    }

    /**
     * Queues the download of the edition. While the edition is queued or downloading, a call
     * only attaches the listener (once) and tells it the current state, so adapters may call this
     * on every bind. Callbacks arrive on the main thread. An edition already downloaded reports
     * editionDownloadFinished at once.
     */
    public static void downloadEdition(final EditionStub stub, final Listeners.EditionDownloadListener listener) {
        if (stub == null || stub.mEditionGuid == null) {
            return;
        }
        final Download download;
        synchronized (sDownloads) {
            Download running = sDownloads.get(stub.mEditionGuid);
            if (running != null) {
                if (listener != null && !running.listeners.contains(listener)) {
                    running.listeners.add(listener);
                }
                final Integer progress = mEditionProgress.get(stub.mEditionGuid);
                post(listener, new Callback() {
                    public void call(Listeners.EditionDownloadListener l) {
                        if (progress != null) {
                            l.updateEditionProgress(progress);
                        } else {
                            l.editionInQueue();
                        }
                    }
                });
                return;
            }
            if (isDownloadedEdition(stub.mEditionGuid)) {
                post(listener, new Callback() {
                    public void call(Listeners.EditionDownloadListener l) {
                        l.editionDownloadFinished();
                    }
                });
                return;
            }
            download = new Download();
            download.stub = stub;
            if (listener != null) {
                download.listeners.add(listener);
            }
            sDownloads.put(stub.mEditionGuid, download);
        }
        notifyAll(download, new Callback() {
            public void call(Listeners.EditionDownloadListener l) {
                l.editionInQueue();
            }
        });
        sDownloadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                runDownload(download);
            }
        });
    }

    /** Stops the edition's download; its listeners get editionDownloadFailed(REQUEST_CANCELLED). */
    public static void cancelEditionDownload(String editionGuid, String pubGuid) {
        Download download;
        synchronized (sDownloads) {
            download = sDownloads.get(editionGuid);
        }
        if (download == null) {
            return;
        }
        download.cancelled = true;
        // It ends now, queued or running (runDownload skips it or stops at its next read). The
        // connection is closed off the caller's thread: closing waits for a blocked read.
        finish(download, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));
        final HttpURLConnection connection = download.connection;
        if (connection != null) {
            sEditionsExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connection.disconnect();
                }
            });
        }
    }

    private static void runDownload(final Download download) {
        synchronized (sDownloads) {
            if (sDownloads.get(download.stub.mEditionGuid) != download) {
                return;
            }
        }
        Context context = getContext();
        EditionStub stub = download.stub;
        String folder = getEditionFolder(context, stub.mPubGuid, stub.mEditionGuid);
        File zipFile = new File(context.getFilesDir(), "pdfs/" + stub.mPubGuid + "/" + stub.mEditionGuid + ".zip");
        File tempFolder = new File(context.getFilesDir(), "pdfs/" + stub.mPubGuid + "/" + stub.mEditionGuid + ".part");
        try {
            checkCancelled(download);
            zipFile.getParentFile().mkdirs();
            fetchZip(download, getEditionZipUrl(stub), zipFile);
            checkCancelled(download);
            deleteFolder(tempFolder);
            unzip(zipFile, tempFolder);
            cacheThumbnails(stub, tempFolder);
            checkCancelled(download);
            File finalFolder = new File(folder);
            deleteFolder(finalFolder);
            if (!tempFolder.renameTo(finalFolder)) {
                throw new IOException("could not move " + tempFolder + " to " + finalFolder);
            }
            SavedReaderContentIO.saveEdition(context, stub);
            setProgress(download, 100);
            finish(download, null);
        } catch (DownloaderException ex) {
            finish(download, ex);
        } catch (Exception ex) {
            ex.printStackTrace();
            finish(download, new DownloaderException(download.cancelled ? DownloaderException.ERROR.REQUEST_CANCELLED : DownloaderException.ERROR.IO_ERROR, ex));
        } finally {
            zipFile.delete();
            deleteFolder(tempFolder);
        }
    }

    private static String getEditionZipUrl(EditionStub stub) {
        String url = TextUtils.isEmpty(mEditionZipUrl) ? getString(R.string.urls_editionZip) : mEditionZipUrl;
        return url.replace("{PUB_GUID}", stub.mPubGuid).replace("{EDITION_GUID}", stub.mEditionGuid);
    }

    private static void fetchZip(Download download, String url, File target) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        download.connection = connection;
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int status;
            try {
                status = connection.getResponseCode();
            } catch (IOException ex) {
                checkCancelled(download);
                throw new DownloaderException(DownloaderException.ERROR.NO_CONNECTION, ex);
            }
            if (status != HttpURLConnection.HTTP_OK) {
                throw new DownloaderException(DownloaderException.ERROR.HTTP_ERROR, "HTTP " + status + " for " + url);
            }
            long length = connection.getContentLength();
            InputStream in = new BufferedInputStream(connection.getInputStream());
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                while ((read = in.read(buffer)) > 0) {
                    checkCancelled(download);
                    out.write(buffer, 0, read);
                    done += read;
                    if (length > 0) {
                        // The transfer is the first 90%; unpacking takes the rest.
                        setProgress(download, (int) (done * 90 / length));
                    }
                }
            } finally {
                in.close();
                out.close();
            }
        } finally {
            download.connection = null;
            connection.disconnect();
        }
    }

    private static void unzip(File zipFile, File folder) throws IOException {
        String root = folder.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File file = new File(folder, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /** Copies each page thumbnail to the hash(url) names the adapters look for. */
    private static void cacheThumbnails(EditionStub stub, File folder) throws Exception {
        JSONObject manifest = new JSONObject(new String(Files.readAllBytes(new File(folder, EDITION_MANIFEST).toPath()), "UTF-8"));
        JSONArray pages = manifest.getJSONArray("pages");
        String plainTemplate = getString(R.string.urls_editionPageImage);
        String encryptedTemplate = getString(R.string.urls_editionPageEncryptedImage);
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.getJSONObject(i);
            File thumbnail = new File(folder, page.optString("thumbnail"));
            if (!thumbnail.isFile()) {
                continue;
            }
            byte[] bytes = Files.readAllBytes(thumbnail.toPath());
            String pageGuid = page.getString("pageGuid");
            String template = page.optBoolean("encrypted") ? encryptedTemplate : plainTemplate;
            String url = template.replace("{PAGE_ID_0}", pageGuid.substring(0, 1))
                    .replace("{PAGE_ID_1}", pageGuid.substring(1, 2))
                    .replace("{PAGE_ID}", pageGuid);
            Files.write(new File(folder, hash(url)).toPath(), bytes);

            Map<String, String> params = new HashMap<>();
            params.put(EncryptionUtils.ImageURL.IMAGE_URL_EID, stub.mEditionGuid);
            params.put(EncryptionUtils.ImageURL.IMAGE_URL_PBID, stub.mPubGuid);
            params.put(EncryptionUtils.ImageURL.IMAGE_URL_PNUM, Integer.toString(i + 1));
            params.put(EncryptionUtils.ImageURL.IMAGE_URL_HEIGHT, mEditionCoverSize);
            Files.write(new File(folder, hash(EncryptionUtils.getImageURL(stub.mIsEncrypted, params))).toPath(), bytes);
        }
    }

    private static void checkCancelled(Download download) throws DownloaderException {
        if (download.cancelled) {
            throw new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED);
        }
    }

    private static void setProgress(Download download, final int progress) {
        if (download.cancelled) {
            return;
        }
        Integer last = mEditionProgress.get(download.stub.mEditionGuid);
        if (last != null && last == progress) {
            return;
        }
        mEditionProgress.put(download.stub.mEditionGuid, progress);
        notifyAll(download, new Callback() {
            public void call(Listeners.EditionDownloadListener l) {
                l.updateEditionProgress(progress);
            }
        });
    }

    private static void finish(Download download, final DownloaderException failure) {
        synchronized (sDownloads) {
            // Once only: a cancelled download has already ended, and the edition may be queued anew.
            if (sDownloads.get(download.stub.mEditionGuid) != download) {
                return;
            }
            sDownloads.remove(download.stub.mEditionGuid);
        }
        mEditionProgress.remove(download.stub.mEditionGuid);
        if (failure != null && failure.error() != DownloaderException.ERROR.REQUEST_CANCELLED && download.listeners.isEmpty()) {
            // No screen listens yet (it failed before a row attached): the user is told here.
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), InfinityProApplication.getInstance().getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                }
            });
        }
        notifyAll(download, new Callback() {
            public void call(Listeners.EditionDownloadListener l) {
                if (failure == null) {
                    l.editionDownloadFinished();
                } else {
                    l.editionDownloadFailed(failure);
                }
            }
        });
    }

    private interface Callback {
        void call(Listeners.EditionDownloadListener listener);
    }

    private static void notifyAll(final Download download, final Callback callback) {
        for (Listeners.EditionDownloadListener listener : download.listeners) {
            post(listener, callback);
        }
    }

    private static void post(final Listeners.EditionDownloadListener listener, final Callback callback) {
        if (listener == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.call(listener);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /** Deletes a folder and everything in it. */
    private static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file);
            }
        }
        folder.delete();
    }
}
