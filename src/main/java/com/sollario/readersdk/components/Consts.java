package com.sollario.readersdk.components;

public class Consts {
    /** Turns on the reader's debug logging. */
    public static boolean isDebug = false;
}
