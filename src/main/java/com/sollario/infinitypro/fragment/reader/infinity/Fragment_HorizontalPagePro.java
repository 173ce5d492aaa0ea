/*
 * Shows one reader page. onCreateView opens the PDF of the ReaderPage from getPage(), keeps the
 * document and its page count, and returns a white frame holding the page's thumbnail or a text
 * placeholder. The static openPage, closePage and createPageView are shared with the vertical and
 * double-page fragments. The document stays open from onCreateView until onDestroy closes and
 * clears it.
 */
package com.sollario.infinitypro.fragment.reader.infinity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pdftron.pdf.PDFDoc;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.io.File;

/**
 * One page of the horizontal reader. The page's PDF is opened through PDFDoc, unlocked with the page
 * GUID from its path; the page shows its thumbnail image, or a plain placeholder with the page number
 * when there is none.
 */
public class Fragment_HorizontalPagePro extends Fragment_Basic {

    /**
     * Null when the page has no PDF file or opening it failed.
     */
    public PDFDoc mDocument;
    /**
     * Zero when there is no document; it also keeps its earlier value if getPageCount throws.
     */
    public int mPdfPageCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ReaderPage page = getPage();
        mDocument = openPage(page);
        try {
            mPdfPageCount = mDocument != null ? mDocument.getPageCount() : 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return createPageView(inflater.getContext(), page);
    }

    @Override
    public void onDestroy() {
        // closePage accepts null, so a page whose PDF never opened is destroyed without error.
        closePage(mDocument);
        mDocument = null;
        super.onDestroy();
    }

    /** Opens the page's PDF and sets the password of an encrypted one; null when it cannot be opened. */
    public static PDFDoc openPage(ReaderPage page) {
        try {
            // A null page, a null path or a missing file all give null without an exception.
            if (page != null && page.pdfPath != null && new File(page.pdfPath).exists()) {
                PDFDoc doc = new PDFDoc(page.pdfPath);
                // The password is set before the document is returned to any caller; if setting it
                // throws, the method returns null.
                EncryptionUtils.setPdfPasswordFromUri(doc, page.pdfPath);
                return doc;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts null, and exceptions from close are logged, not rethrown.
     */
    public static void closePage(PDFDoc doc) {
        try {
            if (doc != null) {
                doc.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** The page's thumbnail, or a placeholder with its page number. */
    public static View createPageView(Context context, ReaderPage page) {
        FrameLayout frame = new FrameLayout(context);
        frame.setBackgroundColor(Color.WHITE);
        // A null page gives an empty white frame.
        if (page == null) {
            return frame;
        }
        // The thumbnail is used only when its path is set and the file exists; otherwise the page
        // number is shown.
        if (page.thumbnailPath != null && new File(page.thumbnailPath).exists()) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setTag(page.thumbnailPath);
            frame.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The key passed to loadBitmap comes from EncryptionUtils.getDecryptionKey with the
            // page's thumbnailPageIdentifier.
            InfinityProApplication.mImageHandler.loadBitmap(page.thumbnailPath, imageView, EncryptionUtils.getDecryptionKey(page.thumbnailPageIdentifier));
        } else {
            TextView placeholder = new TextView(context);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setTextSize(24);
            // For example, mTranslatedPage "Page" and pageNum 12 give "Page 12".
            placeholder.setText(ReaderManager.mTranslatedPage + " " + page.pageNum);
            frame.addView(placeholder, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return frame;
    }
}
