/*
 * Part of the stand-in for the publisher's servers: the subscription logins. It checks user names
 * and passwords against stubs/data/subs/accounts.json and answers
 *  - the SollaRio subscriber login (POST /subs/sollario/login, JSON body),
 *  - the MG2 login page and token handshake (/subs/mg2/login, /subs/mg2/handshake),
 *  - Piano-style OAuth (/subs/oauth/authorize page redirecting with a code, /subs/oauth/token,
 *    /subs/oauth/access/check with the Bearer token).
 */
package com.sollario.stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SubscriptionRoutes {

    private static final long DAY = 24L * 3600 * 1000;
    private static final long TOKEN_SECONDS = 3600;

    /** Issued codes, tokens and refresh tokens -> user name (access tokens also keep their expiry). */
    private final Map<String, String> mMg2Tokens = new ConcurrentHashMap<>();
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();
    private final Map<String, String> mAccessTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> mAccessExpiry = new ConcurrentHashMap<>();
    private final Map<String, String> mRefreshTokens = new ConcurrentHashMap<>();
    private final File mAccountsFile;

    private SubscriptionRoutes(File dataDir) {
        mAccountsFile = new File(dataDir, "subs/accounts.json");
    }

    public static void install(StubServer server) {
        final SubscriptionRoutes routes = new SubscriptionRoutes(server.dataDir());
        server.route("/subs/", routes::handle);
    }

    private StubServer.Response handle(StubServer.Request r) throws IOException {
        switch (r.path) {
            case "/subs/sollario/login": return sollarioLogin(r);
            case "/subs/mg2/login": return mg2Login(r);
            case "/subs/mg2/done": return StubServer.Response.text(200, "text/html; charset=utf-8", "<html><body>Logged in</body></html>");
            case "/subs/mg2/handshake": return mg2Handshake(r);
            case "/subs/oauth/authorize": return oauthAuthorize(r);
            case "/subs/oauth/token": return oauthToken(r);
            case "/subs/oauth/access/check": return oauthAccessCheck(r);
            default: return StubServer.Response.text(404, "text/plain", "not found: " + r.path);
        }
    }

    // ---- SollaRio

    private StubServer.Response sollarioLogin(StubServer.Request r) throws IOException {
        if (!"POST".equals(r.method)) return StubServer.Response.text(405, "text/plain", "POST only");
        final Map<String, String> body = flat(r.body);
        final Map<String, String> account = account(body.get("username"), body.get("password"));
        if (account == null) {
            return json(401, "{\"status\":\"refused\",\"message\":\"Wrong user name or password\"}");
        }
        if (!"true".equals(account.get("subscribed"))) {
            return json(403, "{\"status\":\"no_subscription\",\"message\":\"This account has no active subscription\"}");
        }
        return StubServer.Response.json("{\"status\":\"ok\",\"expires\":" + expires(account)
                + ",\"access\":\"" + account.get("access") + "\"}");
    }

    // ---- MG2

    private StubServer.Response mg2Login(StubServer.Request r) throws IOException {
        if ("POST".equals(r.method)) {
            final Map<String, String> account = account(r.params.get("username"), r.params.get("password"));
            if (account != null) {
                final String token = UUID.randomUUID().toString();
                mMg2Tokens.put(token, account.get("username"));
                return StubServer.Response.redirect("/subs/mg2/done?mg2token=" + token);
            }
            return loginPage("/subs/mg2/login", new HashMap<>(), "Wrong user name or password");
        }
        return loginPage("/subs/mg2/login", new HashMap<>(), null);
    }

    private StubServer.Response mg2Handshake(StubServer.Request r) throws IOException {
        final String user = r.params.get("token") == null ? null : mMg2Tokens.get(r.params.get("token"));
        final Map<String, String> account = user == null ? null : find("accounts", "username", user);
        if (account == null) {
            return json(401, "{\"subscriber\":false,\"message\":\"Unknown token\"}");
        }
        final boolean subscriber = "true".equals(account.get("subscribed"));
        return StubServer.Response.json("{\"subscriber\":" + subscriber + ",\"expires\":" + (subscriber ? expires(account) : 0)
                + (subscriber ? "" : ",\"message\":\"This account has no active subscription\"") + "}");
    }

    // ---- OAuth

    private StubServer.Response oauthAuthorize(StubServer.Request r) throws IOException {
        final Map<String, String> hidden = new HashMap<>();
        hidden.put("client_id", r.params.get("client_id"));
        hidden.put("redirect_uri", r.params.get("redirect_uri"));
        // Any redirect_uri is accepted without matching it to one registered for the client, and a
        // response_type other than code gets a plain 400 page; OAuth 2.0 instead checks the
        // redirect URI and, when it is valid, sends unsupported_response_type back to it as an
        // error.
        if (client(r.params.get("client_id"), null) == null || !"code".equals(r.params.getOrDefault("response_type", "code"))
                || r.params.get("redirect_uri") == null) {
            return StubServer.Response.text(400, "text/plain", "unknown client or missing redirect_uri");
        }
        if ("POST".equals(r.method)) {
            final Map<String, String> account = account(r.params.get("username"), r.params.get("password"));
            if (account != null) {
                final String code = UUID.randomUUID().toString().replace("-", "");
                mCodes.put(code, account.get("username"));
                final String redirect = r.params.get("redirect_uri");
                // Only the code is appended: a state parameter sent to the authorize page is
                // neither kept in the hidden fields nor returned, whereas OAuth 2.0 returns state
                // unchanged whenever the client sent it.
                return StubServer.Response.redirect(redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
            }
            return loginPage("/subs/oauth/authorize", hidden, "Wrong user name or password");
        }
        return loginPage("/subs/oauth/authorize", hidden, null);
    }

    private StubServer.Response oauthToken(StubServer.Request r) throws IOException {
        if (!"POST".equals(r.method)) return StubServer.Response.text(405, "text/plain", "POST only");
        // Client credentials are read only from the form or query parameters; OAuth 2.0 servers
        // also accept them in an HTTP Basic Authorization header, which this stub ignores and
        // answers with invalid_client.
        if (client(r.params.get("client_id"), r.params.get("client_secret")) == null) {
            return json(401, "{\"error\":\"invalid_client\"}");
        }
        final String user;
        // The code is not checked against the client it was issued to or against a redirect_uri,
        // checks OAuth 2.0 makes at the token endpoint, so any known client that gives its secret
        // can redeem any unused code.
        if ("authorization_code".equals(r.params.get("grant_type")) && r.params.get("code") != null) {
            user = mCodes.remove(r.params.get("code"));
        } else if ("refresh_token".equals(r.params.get("grant_type")) && r.params.get("refresh_token") != null) {
            user = mRefreshTokens.remove(r.params.get("refresh_token"));
        } else {
            return json(400, "{\"error\":\"unsupported_grant_type\"}");
        }
        if (user == null) {
            return json(400, "{\"error\":\"invalid_grant\"}");
        }
        final String access = UUID.randomUUID().toString();
        final String refresh = UUID.randomUUID().toString();
        mAccessTokens.put(access, user);
        mAccessExpiry.put(access, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
        mRefreshTokens.put(refresh, user);
        return StubServer.Response.json("{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                + "\",\"expires_in\":" + TOKEN_SECONDS + ",\"token_type\":\"Bearer\"}");
    }

    private StubServer.Response oauthAccessCheck(StubServer.Request r) throws IOException {
        final List<String> auth = r.headers == null ? null : r.headers.get("Authorization");
        final String header = auth == null || auth.isEmpty() ? "" : auth.get(0);
        final String token = header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        final String user = mAccessTokens.get(token);
        final Long expiry = mAccessExpiry.get(token);
        if (user == null || expiry == null || expiry < System.currentTimeMillis()) {
            return json(401, "{\"error\":\"invalid_token\"}");
        }
        final Map<String, String> client = client(r.params.get("aid"), null);
        final Map<String, String> account = find("accounts", "username", user);
        final boolean granted = client != null && client.get("resourceId").equals(r.params.get("rid"))
                && account != null && "true".equals(account.get("subscribed"));
        return StubServer.Response.json("{\"access\":{\"granted\":" + granted + ",\"rid\":\"" + r.params.get("rid")
                + "\",\"user\":\"" + user + "\"}}");
    }

    // ---- pages and accounts

    private static StubServer.Response loginPage(String action, Map<String, String> hidden, String error) {
        final StringBuilder html = new StringBuilder("<html><body><form method=\"post\" action=\"").append(action).append("\">");
        if (error != null) html.append("<p class=\"error\">").append(error).append("</p>");
        for (Map.Entry<String, String> e : hidden.entrySet()) {
            if (e.getValue() != null) {
                html.append("<input type=\"hidden\" name=\"").append(e.getKey()).append("\" value=\"")
                        .append(e.getValue().replace("\"", "&quot;")).append("\"/>");
            }
        }
        html.append("<input name=\"username\"/><input name=\"password\" type=\"password\"/>")
                .append("<button type=\"submit\">Log in</button></form></body></html>");
        return StubServer.Response.text(error == null ? 200 : 401, "text/html; charset=utf-8", html.toString());
    }

    private static StubServer.Response json(int status, String body) {
        return StubServer.Response.text(status, "application/json; charset=utf-8", body);
    }

    private static long expires(Map<String, String> account) {
        final long days = Long.parseLong(account.getOrDefault("days", "0"));
        return days == 0 ? 0 : System.currentTimeMillis() + days * DAY;
    }

    private Map<String, String> account(String username, String password) throws IOException {
        final Map<String, String> account = username == null ? null : find("accounts", "username", username);
        return account != null && account.get("password").equals(password) ? account : null;
    }

    private Map<String, String> client(String clientId, String secret) throws IOException {
        final Map<String, String> client = clientId == null ? null : find("clients", "clientId", clientId);
        return client != null && (secret == null || client.get("clientSecret").equals(secret)) ? client : null;
    }

    /** The flat object of the named list whose field equals value (the file is read each time). */
    private Map<String, String> find(String list, String field, String value) throws IOException {
        final String text = new String(Files.readAllBytes(mAccountsFile.toPath()), StandardCharsets.UTF_8);
        final Matcher section = Pattern.compile("\"" + list + "\"\\s*:\\s*\\[(.*?)\\]", Pattern.DOTALL).matcher(text);
        if (!section.find()) return null;
        final Matcher object = Pattern.compile("\\{[^{}]*\\}").matcher(section.group(1));
        while (object.find()) {
            final Map<String, String> fields = flat(object.group());
            if (value.equals(fields.get(field))) {
                return fields;
            }
        }
        return null;
    }

    /** Fields of a flat JSON object: strings, numbers and booleans as text. */
    static Map<String, String> flat(String json) {
        final Map<String, String> fields = new HashMap<>();
        if (json == null) return fields;
        final Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.eE]+|true|false|null)").matcher(json);
        while (m.find()) {
            final String v = m.group(3) != null ? m.group(3).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : m.group(2);
            fields.put(m.group(1), v);
        }
        return fields;
    }
}
