package com.sollario.readersdkv3.xml.searchresults;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * One reader search hit: the edition, the one-based page, the article (page) name and a summary
 * (HTML, matched words in bold). The search answer is XML:
 * &lt;searchresults&gt;&lt;result eid=".." pnum=".." name=".." summary=".."/&gt;...&lt;/searchresults&gt;
 */
public class PS_SearchResult {

    public String eid;
    public int pnum;
    public String name;
    public String summary;

    public static ArrayList<PS_SearchResult> parse(InputStream in) throws Exception {
        ArrayList<PS_SearchResult> results = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(in, "UTF-8");
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "result".equals(parser.getName())) {
                PS_SearchResult result = new PS_SearchResult();
                result.eid = parser.getAttributeValue(null, "eid");
                result.pnum = Integer.parseInt(parser.getAttributeValue(null, "pnum"));
                result.name = parser.getAttributeValue(null, "name");
                result.summary = parser.getAttributeValue(null, "summary");
                results.add(result);
            }
        }
        return results;
    }
}
