/*
 * Part of the stand-in for the publisher's servers: the article comment pages (web, Facebook-style and
 * Muut-style commenting, which the app shows in Fragment_Commenting / Fragment_MuutCommenting) and the
 * data-capture form (Fragment_DataCaptureForm). Comments are kept in memory per thread; form entries are
 * recorded on the server (StubServer.recorded()).
 */
package com.sollario.stubs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ScreensRoutes {

    private ScreensRoutes() {
    }

    public static void install(StubServer server) {
        final Map<String, List<String[]>> threads = new LinkedHashMap<>();

        // /comments/<articleId>, /comments/muut/<articleId>, /comments/facebook?href=<link>
        server.route("/comments", request -> {
            String href = request.params.get("href");
            String thread = request.path + (href != null ? "?href=" + href : "");
            synchronized (threads) {
                List<String[]> comments = threads.computeIfAbsent(thread, k -> new ArrayList<>());
                if ("POST".equals(request.method)) {
                    String text = request.params.getOrDefault("text", "").trim();
                    if (!text.isEmpty()) {
                        String name = request.params.getOrDefault("name", "").trim();
                        comments.add(new String[]{name.isEmpty() ? "Anonymous" : name, text});
                    }
                    StubServer.Response back = StubServer.Response.redirect(thread);
                    back.status = 303;
                    return back;
                }
                StringBuilder html = new StringBuilder("<html><body><h1>Comments</h1>");
                html.append("<p>").append(comments.size()).append(comments.size() == 1 ? " comment" : " comments").append("</p><ul>");
                for (String[] comment : comments) {
                    html.append("<li><b>").append(escape(comment[0])).append("</b>: ").append(escape(comment[1])).append("</li>");
                }
                html.append("</ul><form method=\"post\" action=\"").append(escape(thread)).append("\">")
                        .append("<input name=\"name\" placeholder=\"Name\"><br><textarea name=\"text\"></textarea><br>")
                        .append("<input type=\"submit\" value=\"Post\"></form></body></html>");
                return StubServer.Response.text(200, "text/html; charset=utf-8", html.toString());
            }
        });

        // GET /datacapture: the form; POST /datacapture: checks and records it, then /datacapture/done.
        server.route("/datacapture", request -> {
            if (request.path.startsWith("/datacapture/done")) {
                return StubServer.Response.text(200, "text/html; charset=utf-8", "<html><body><h1>Thank you</h1></body></html>");
            }
            String error = "";
            if ("POST".equals(request.method)) {
                String name = request.params.getOrDefault("name", "").trim();
                String email = request.params.getOrDefault("email", "").trim();
                if (!name.isEmpty() && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    server.record("datacapture name=" + name + " email=" + email);
                    StubServer.Response done = StubServer.Response.redirect("/datacapture/done");
                    done.status = 303;
                    return done;
                }
                error = "<p>Please enter your name and a valid e-mail address.</p>";
            }
            return StubServer.Response.text(200, "text/html; charset=utf-8", "<html><body><h1>Stay informed</h1>" + error
                    + "<form method=\"post\" action=\"/datacapture\"><input name=\"name\" placeholder=\"Name\"><br>"
                    + "<input name=\"email\" placeholder=\"E-mail\"><br><input type=\"submit\" value=\"Send\"></form></body></html>");
        });
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
