package com.sollario.mustachetest.fragment;

import com.sollario.infinitypro.fragment.Fragment_Basic;
import com.sollario.mustachetest.MustacheApplication;

/**
 * Base of the app's own screens: a Fragment_Basic (layout from getLayout, arguments from the
 * holder's extras) that also holds the app as a MustacheApplication.
 */
public abstract class Fragment_MustacheBasic extends Fragment_Basic {

    public MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
}
