package com.sollario.readersdk.components.objects;

import java.io.Serializable;

/**
 * A bookmarked reader page. pageNumber is one-based, -1 when there is none.
 */
public class SavedReaderPage implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;
    public String thumbnailPageIdentifier;
    public boolean isEncrypted;
    public String editionGuid;
    public String publicationGuid;
    public int pageNumber = -1;
}
