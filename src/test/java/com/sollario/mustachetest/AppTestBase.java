package com.sollario.mustachetest;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;

import java.security.Security;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in server, adds the BouncyCastle provider that Android ships (EncryptionUtils' cipher),
 * and waits for background work that posts back to the main thread.
 */
public abstract class AppTestBase {

    @Before
    public void startServer() throws Exception {
        Stubs.server();
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Every text shown under the view, in order. */
    public static ArrayList<String> texts(View view) {
        final ArrayList<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, ArrayList<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
