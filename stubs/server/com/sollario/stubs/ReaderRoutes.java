/*
 * Part of the stand-in for the publisher's servers: the reader's full-text search of an edition and
 * its page articles (popovers). Both read the edition from the editions data (EditionRoutes): a page's
 * name from edition.json and its text as drawn by pages/<pageGuid>.pdf.
 *
 * GET /reader/search?eid=<editionGuid>&q=<words>  ->  <searchresults query=".." eid="..">
 *     <result eid=".." pnum="1-based page" name="page name" summary="html, match in bold"/>...</searchresults>
 * GET /reader/popover?eid=<editionGuid>&pnum=<1-based page>  ->  the page's text as an HTML article.
 */
package com.sollario.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReaderRoutes {

    private static final int SNIPPET = 60;

    private ReaderRoutes() {
    }

    public static void install(StubServer server) {
        server.route("/reader/search", request -> search(server.dataDir(), request));
        server.route("/reader/popover", request -> popover(server.dataDir(), request));
    }

    /** One page of an edition: its 1-based number, name and text. */
    static class Page {
        int number;
        String name;
        String text;
    }

    static StubServer.Response search(File dataDir, StubServer.Request request) throws IOException {
        String eid = request.params.get("eid");
        String query = request.params.getOrDefault("q", "").trim();
        List<Page> pages = readPages(dataDir, eid);
        if (pages == null) {
            return StubServer.Response.text(404, "text/plain", "no edition " + eid);
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<searchresults query=\"")
                .append(xmlEscape(query)).append("\" eid=\"").append(xmlEscape(eid)).append("\">\n");
        String needle = query.toLowerCase(Locale.ROOT);
        for (Page page : pages) {
            int at = needle.isEmpty() ? -1 : page.text.toLowerCase(Locale.ROOT).indexOf(needle);
            if (at < 0) {
                continue;
            }
            int from = Math.max(0, at - SNIPPET);
            int to = Math.min(page.text.length(), at + needle.length() + SNIPPET);
            String summary = (from > 0 ? "…" : "") + htmlEscape(page.text.substring(from, at))
                    + "<b>" + htmlEscape(page.text.substring(at, at + needle.length())) + "</b>"
                    + htmlEscape(page.text.substring(at + needle.length(), to)) + (to < page.text.length() ? "…" : "");
            xml.append("  <result eid=\"").append(xmlEscape(eid)).append("\" pnum=\"").append(page.number)
                    .append("\" name=\"").append(xmlEscape(page.name)).append("\" summary=\"").append(xmlEscape(summary))
                    .append("\"/>\n");
        }
        xml.append("</searchresults>\n");
        return StubServer.Response.text(200, "text/xml; charset=utf-8", xml.toString());
    }

    static StubServer.Response popover(File dataDir, StubServer.Request request) throws IOException {
        String eid = request.params.get("eid");
        List<Page> pages = readPages(dataDir, eid);
        int number;
        try {
            number = Integer.parseInt(request.params.get("pnum"));
        } catch (NumberFormatException e) {
            number = 0;
        }
        if (pages == null || number < 1 || number > pages.size()) {
            return StubServer.Response.text(404, "text/plain", "no page " + request.params.get("pnum") + " in " + eid);
        }
        Page page = pages.get(number - 1);
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(htmlEscape(page.name)).append("</title></head><body>\n<h1>").append(htmlEscape(page.name)).append("</h1>\n");
        for (String paragraph : page.text.split("\\n\\s*\\n")) {
            if (!paragraph.trim().isEmpty()) {
                html.append("<p>").append(htmlEscape(paragraph.trim())).append("</p>\n");
            }
        }
        html.append("</body></html>\n");
        return StubServer.Response.text(200, "text/html; charset=utf-8", html.toString());
    }

    /** The pages of the edition in page order, or null when the data holds no such edition. */
    static List<Page> readPages(File dataDir, String eid) throws IOException {
        File editionFolder = eid == null ? null : EditionRoutes.findEdition(new File(dataDir, "editions"), eid);
        if (editionFolder == null) {
            return null;
        }
        List<Page> pages = new ArrayList<>();
        for (Map<String, Object> entry : EditionRoutes.pages(editionFolder)) {
            Page page = new Page();
            page.number = pages.size() + 1;
            page.name = (String) entry.get("name");
            page.text = pdfText(Files.readAllBytes(new File(editionFolder, "pages/" + entry.get("pageGuid") + ".pdf").toPath()));
            pages.add(page);
        }
        return pages;
    }

    /** The text a PDF draws: the strings shown between BT and ET in its (uncompressed) content streams. */
    static String pdfText(byte[] pdf) {
        String source = new String(pdf, StandardCharsets.ISO_8859_1);
        StringBuilder out = new StringBuilder();
        // Stream data is searched exactly as stored, with its filter never decoded, so text in a
        // content stream compressed with FlateDecode or another PDF filter is not read here.
        Matcher stream = Pattern.compile("stream\\r?\\n").matcher(source);
        int from = 0;
        while (stream.find(from)) {
            int start = stream.end();
            int end = source.indexOf("endstream", start);
            if (end < 0) {
                break;
            }
            appendShownText(source.substring(start, end), out);
            from = end + "endstream".length();
        }
        return out.toString().trim();
    }

    private static void appendShownText(String content, StringBuilder out) {
        Matcher block = Pattern.compile("BT(.*?)ET", Pattern.DOTALL).matcher(content);
        while (block.find()) {
            // Only literal strings in parentheses are read, and hex strings in angle brackets are
            // skipped; of the escapes, only \n becomes a newline, so \t gives the letter t and an
            // octal escape gives its digits rather than the character the PDF format defines for
            // it.
            Matcher string = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)").matcher(block.group(1));
            StringBuilder line = new StringBuilder();
            while (string.find()) {
                line.append(string.group(1).replaceAll("\\\\n", "\n").replaceAll("\\\\(.)", "$1"));
            }
            if (line.length() > 0) {
                out.append(line).append('\n');
            }
        }
    }

    private static String htmlEscape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String xmlEscape(String text) {
        return htmlEscape(text == null ? "" : text).replace("\"", "&quot;").replace("\n", "&#10;");
    }
}
