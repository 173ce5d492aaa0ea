package com.sollario.mustachetest.component;

/**
 * The store's public key for billing verification. No key ships with this build, so
 * nothing verifies as bought.
 */
public class PublicKey {
    public static final String GOOGLE_PUBLIC_KEY = "";
}
