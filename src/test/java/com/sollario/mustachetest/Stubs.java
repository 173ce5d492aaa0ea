/*
 * Keeps a single StubServer for the whole test run in a static field, built from stubs/data on the
 * first call and returned on every later call. server() is synchronized, so two first calls cannot
 * both build one.
 */
package com.sollario.mustachetest;

import com.sollario.stubs.Installers;
import com.sollario.stubs.StubServer;

import java.io.File;
import java.net.BindException;

/** Starts the stand-in server on 127.0.0.1 once for the whole test run. */
public final class Stubs {

    private static StubServer sServer;

    private Stubs() {
    }

    public static synchronized StubServer server() throws Exception {
        if (sServer == null) {
            try {
                sServer = Installers.start(new File("stubs/data"));
            } catch (BindException alreadyRunning) {
                // A BindException means the port is already taken. Instead of failing, this builds
                // a StubServer over the same data directory.
                sServer = new StubServer(new File("stubs/data"));
            }
        }
        return sServer;
    }
}
