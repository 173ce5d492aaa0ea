package com.sollario.mustachetest.fragment;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Toast;

import com.sollario.mustachetest.R;

/**
 * The data-capture form: the form page at urls_dataCaptureForm. Once the form is sent and the
 * server answers with its done page (urls_dataCaptureDone), the screen thanks the user and
 * closes with RESULT_OK.
 */
public class Fragment_DataCaptureForm extends Fragment_WebView {

    @Override
    protected void loadUrl() {
        try {
            mWebView.loadUrl(getString(R.string.urls_dataCaptureForm));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean usesRedirectPrompt() {
        return false;
    }

    @Override
    protected void pageFinished(WebView view, String url) {
        super.pageFinished(view, url);
        try {
            if (url != null && url.startsWith(getString(R.string.urls_dataCaptureDone)) && isAdded()) {
                Toast.makeText(getActivity(), mMustacheApplication.getTranslatedString(R.string.screens_dataCaptureThanks), Toast.LENGTH_SHORT).show();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
