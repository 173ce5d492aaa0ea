package com.sollario.infinitypro.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One news section from the sections feed, with the articles of its own feed once downloaded.
 */
public class Section implements Serializable {

    private static final long serialVersionUID = 1L;

    public String MongoID;
    public String Name;
    public String FeedUrl;
    public String Colour;
    public ArrayList<Article> Articles;
}
