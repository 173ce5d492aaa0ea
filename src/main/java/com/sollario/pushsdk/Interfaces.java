package com.sollario.pushsdk;

public class Interfaces {

    /**
     * The answer of a push registration, with the message to show.
     */
    public interface SuccessListener {
        void successful(String message);
        void failed(String message);
    }
}
