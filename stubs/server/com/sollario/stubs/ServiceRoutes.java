/*
 * Part of the stand-in for the publisher's servers: the weather service (the current temperature
 * for a latitude and longitude, computed from them), the push registration service and the
 * analytics collector (both record what they receive with server.record).
 */
package com.sollario.stubs;

import java.util.Locale;
import java.util.Map;

public final class ServiceRoutes {

    private ServiceRoutes() {
    }

    public static void install(StubServer server) {
        server.route("/services/weather", ServiceRoutes::weather);
        server.route("/services/push/register", r -> pushRegister(server, r));
        server.route("/services/analytics", r -> analytics(server, r));
    }

    /** A smooth made-up climate: warm at the equator, cold at the poles, varying with longitude. */
    private static StubServer.Response weather(StubServer.Request r) {
        final double lat;
        final double lon;
        try {
            lat = Double.parseDouble(r.params.get("lat"));
            lon = Double.parseDouble(r.params.get("lon"));
        } catch (RuntimeException e) {
            return StubServer.Response.text(400, "application/json; charset=utf-8", "{\"error\":\"lat and lon are required\"}");
        }
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            return StubServer.Response.text(400, "application/json; charset=utf-8", "{\"error\":\"lat or lon out of range\"}");
        }
        final double temperature = Math.round((30 - 0.5 * Math.abs(lat) + 3 * Math.sin(Math.toRadians(lon))) * 10) / 10.0;
        final String text = temperature < 5 ? "Cold" : temperature < 18 ? "Mild" : "Warm";
        return StubServer.Response.json(String.format(Locale.US,
                "{\"temperature\":%.1f,\"unit\":\"C\",\"text\":\"%s\",\"location\":\"%.2f, %.2f\"}", temperature, text, lat, lon));
    }

    private static StubServer.Response pushRegister(StubServer server, StubServer.Request r) {
        if (!"POST".equals(r.method)) return StubServer.Response.text(405, "text/plain", "POST only");
        final Map<String, String> body = SubscriptionRoutes.flat(r.body);
        if (isEmpty(body.get("key")) || isEmpty(body.get("appId")) || isEmpty(body.get("os"))) {
            return StubServer.Response.text(400, "application/json; charset=utf-8", "{\"registered\":false,\"error\":\"key, appId and os are required\"}");
        }
        server.record("push " + r.body);
        return StubServer.Response.json("{\"registered\":true,\"appId\":\"" + body.get("appId") + "\",\"udid\":\"" + body.get("udid") + "\"}");
    }

    private static StubServer.Response analytics(StubServer server, StubServer.Request r) {
        if (!"POST".equals(r.method)) return StubServer.Response.text(405, "text/plain", "POST only");
        final Map<String, String> body = SubscriptionRoutes.flat(r.body);
        if (isEmpty(body.get("event")) || isEmpty(body.get("system"))) {
            return StubServer.Response.text(400, "application/json; charset=utf-8", "{\"error\":\"system and event are required\"}");
        }
        server.record("analytics " + r.body);
        return StubServer.Response.json("{\"recorded\":true}");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
