/*
 * Lists bookmarked reader pages (SavedReaderPage), titled with the page name. getContentImage
 * builds the thumbnail URL from a URL template when the page has a thumbnail identifier, and
 * otherwise from EncryptionUtils using edition guid, height and page number. loadImage loads a
 * local file under pdfs/publication/edition/hash(url) if one exists, or else builds a server URL
 * and defers to the base loader. The savedReaderPage field is set by getContentImage and read by
 * loadImage, so getContentImage must run for an item before its image is loaded.
 */
package com.sollario.infinitypro.adapter.reader;

import android.text.TextUtils;
import android.widget.ImageView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Adapter_ReaderBookmarks extends Adapter_Basic_SavedContent {

    /**
     * The item most recently passed to getContentImage; loadImage takes its guids and page number
     * from here.
     */
    private SavedReaderPage savedReaderPage;

    public Adapter_ReaderBookmarks(InfinityProApplication _application) {
        super(_application);
    }

    @Override
    protected String getContentTitle(Object savedContent) {
        try {
            if (savedContent instanceof SavedReaderPage) {
                // Local variable; reading the title leaves the field untouched.
                SavedReaderPage savedReaderPage = (SavedReaderPage) savedContent;
                return savedReaderPage.name;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected String getContentImage(Object savedContent) {
        try {
            if (savedContent instanceof SavedReaderPage) {
                savedReaderPage = (SavedReaderPage) savedContent;
                // With a thumbnail identifier the URL comes from a string template; without one,
                // from the edition and page number.
                if (!TextUtils.isEmpty(savedReaderPage.thumbnailPageIdentifier)) {
                    String url = null;
                    if (savedReaderPage.isEncrypted) {
                        url = application.getString(R.string.urls_editionPageEncryptedImage);
                    } else {
                        url = application.getString(R.string.urls_editionPageImage);
                    }
                    // {PAGE_ID_0} and {PAGE_ID_1} take the first and second characters and
                    // {PAGE_ID} the whole identifier; e.g. "ab12" gives a, b and ab12. A
                    // one-character identifier throws here, and the method returns null.
                    url = url.replace("{PAGE_ID_0}", savedReaderPage.thumbnailPageIdentifier.substring(0, 1));
                    url = url.replace("{PAGE_ID_1}", savedReaderPage.thumbnailPageIdentifier.substring(1, 2));
                    url = url.replace("{PAGE_ID}", savedReaderPage.thumbnailPageIdentifier);
                    return url;
                } else {
                    Map<String, String> imgDetails = new HashMap<String, String>();
                    imgDetails.put("eid", savedReaderPage.editionGuid);
                    imgDetails.put("h", Integer.toString(application.getResources().getDimensionPixelSize(R.dimen.navDrawer_editionImage)));
                    // Page number of the bookmarked page, so the image is that page rather than
                    // the edition cover.
                    imgDetails.put("pnum", String.valueOf(savedReaderPage.pageNumber));
                    return EncryptionUtils.getImageURL(savedReaderPage.isEncrypted, imgDetails);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void loadImage(final ImageView imageView, String contentUrl) {
        try {
            if (imageView != null) {
                if (!TextUtils.isEmpty(contentUrl)) {
                    // Cancels any pending load on this view so a recycled view does not later
                    // receive an older image.
                    InfinityProApplication.mImageHandler.cancelLoading(imageView);
                    imageView.setTag(contentUrl);
                    String localPath = application.getFilesDir() + "/pdfs/" + savedReaderPage.publicationGuid + "/" + savedReaderPage.editionGuid + "/";
                    // The file name is the hash of the URL, inside the edition's directory under
                    // pdfs.
                    localPath += ReaderManager.hash(contentUrl);
                    File file = new File(localPath);
                    if (file.exists()) {
                        // The cached file is decrypted with a key derived from the edition and
                        // publication guids.
                        InfinityProApplication.mImageHandler.loadImage(imageView, contentUrl, localPath, EncryptionUtils.getDecryptionKey(savedReaderPage.editionGuid, savedReaderPage.publicationGuid));
                    } else {
                        Map<String, String> imgDetails = new HashMap<String, String>();
                        imgDetails.put("eid", savedReaderPage.editionGuid);
                        imgDetails.put("pbid", savedReaderPage.publicationGuid);
                        imgDetails.put("pnum", Integer.toString(savedReaderPage.pageNumber));
                        imgDetails.put("h", ReaderManager.mEditionCoverSize);
                        // Uses ReaderManager.mEditionCoverSize as the height and includes the
                        // publication guid, so this URL can differ from the one getContentImage
                        // produced; the tag is updated to match.
                        contentUrl = EncryptionUtils.getImageURL(savedReaderPage.isEncrypted, imgDetails);
                        imageView.setTag(contentUrl);
                        super.loadImage(imageView, contentUrl);
                    }
                } else {
                    // Empty or null URLs show the blank image.
                    imageView.setImageDrawable(mBlankImage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
