/*
 * Part of the stand-in for the publisher's content servers. The sections feed, the per-section
 * article feeds, the article images and the RSS feed are plain files under stubs/data/content.
 * This route stands in for the article-by-key endpoint that push deep links name
 * (/content/get_article_by_key.aspx?key=<MongoID>): it looks the article up in the section feeds
 * and answers {"article": {...}}, or 404 when no feed holds that key.
 */
package com.sollario.stubs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ContentRoutes {

    private ContentRoutes() {
    }

    public static void install(StubServer server) {
        server.route("/content/get_article_by_key.aspx", request -> {
            String key = request.params.get("key");
            if (key == null || key.isEmpty()) {
                return StubServer.Response.text(400, "text/plain", "missing key");
            }
            File[] feeds = new File(server.dataDir(), "content/sections").listFiles((dir, name) -> name.endsWith(".json"));
            if (feeds != null) {
                Arrays.sort(feeds);
                for (File feed : feeds) {
                    String article = findArticle(new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8), key);
                    if (article != null) {
                        return StubServer.Response.json("{\"article\": " + article + "}");
                    }
                }
            }
            return StubServer.Response.text(404, "text/plain", "no article " + key);
        });
    }

    /** The JSON object text in the feed whose "MongoID" is key, or null (strings skipped). */
    static String findArticle(String feed, String key) {
        Matcher m = Pattern.compile("\"MongoID\"\\s*:\\s*\"" + Pattern.quote(key) + "\"").matcher(feed);
        if (!m.find()) {
            return null;
        }
        int[] opens = new int[64];
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < feed.length(); i++) {
            if (i == m.start() && depth > 0) {
                start = opens[depth - 1];
            }
            char c = feed.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                opens[depth++] = i;
            } else if (c == '}' && opens[--depth] == start) {
                return feed.substring(start, i + 1);
            }
        }
        return null;
    }
}
