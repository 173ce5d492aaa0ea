package com.sollario.readersdkv3.activities.sections.reader.pages;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the "all pages" list of one edition: pageCount rows, one per page, labelled by getText.
 */
public abstract class V3_Pages_Adapter extends BaseAdapter {

    protected Context context;
    protected String eGuid;
    protected int pageCount;

    public V3_Pages_Adapter(Context context, String eGuid, int pageCount) {
        this.context = context;
        this.eGuid = eGuid;
        this.pageCount = pageCount;
    }

    /** Label of the row at a (zero-based) position. */
    protected abstract String getText(int pos);
}
