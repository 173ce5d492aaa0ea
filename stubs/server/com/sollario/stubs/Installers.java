/*
 * Part of the stand-in for the publisher's servers: starts StubServer with every area's routes.
 */
package com.sollario.stubs;

import java.io.File;
import java.io.IOException;

public final class Installers {

    private Installers() {
    }

    public static StubServer start(File dataDir) throws IOException {
        StubServer server = new StubServer(dataDir);
        ContentRoutes.install(server);
        EditionRoutes.install(server);
        ReaderRoutes.install(server);
        SubscriptionRoutes.install(server);
        ServiceRoutes.install(server);
        ScreensRoutes.install(server);
        return server.start();
    }
}
