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

    /** The JSON object text in the feed whose "MongoID" is key, or null. */
    static String findArticle(String feed, String key) {
        Matcher m = Pattern.compile("\"MongoID\"\\s*:\\s*\"" + Pattern.quote(key) + "\"").matcher(feed);
        if (!m.find()) {
            return null;
        }
        int start = enclosingStart(feed, m.start());
        int end = matchingEnd(feed, start);
        return start < 0 || end < 0 ? null : feed.substring(start, end + 1);
    }

    /** Index of the '{' that opens the innermost object around position pos (strings skipped). */
    private static int enclosingStart(String text, int pos) {
        int depth = 0;
        boolean inString = false;
        int[] stack = new int[64];
        for (int i = 0; i < pos; i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                stack[depth++] = i;
            } else if (c == '}') {
                depth--;
            }
        }
        return depth > 0 ? stack[depth - 1] : -1;
    }

    /** Index of the '}' that closes the object opening at start. */
    private static int matchingEnd(String text, int start) {
        if (start < 0) return -1;
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i;
            }
        }
        return -1;
    }
}
