package com.sollario.readersdk.components.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of an edition in the reader: its label, its page GUID (thumbnails, PDF password), its
 * local PDF and thumbnail files, and the popover articles placed on it.
 */
public class ReaderPage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String pageNum;
    public boolean isEncrypted;
    public String thumbnailPageIdentifier;
    public String pdfPath;
    public String thumbnailPath;
    public ArrayList<PopoverStub> popovers = new ArrayList<>();
}
