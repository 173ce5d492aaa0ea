package com.sollario.httputils;

/**
 * A failed download. error() tells what kind of failure it was, so callers can for example stay
 * silent when the user cancelled the request.
 */
public class DownloaderException extends Exception {

    public enum ERROR {
        REQUEST_CANCELLED,
        NO_CONNECTION,
        HTTP_ERROR,
        IO_ERROR
    }

    private final ERROR mError;

    public DownloaderException(ERROR error) {
        this(error, error.name());
    }

    public DownloaderException(ERROR error, String message) {
        super(message);
        mError = error;
    }

    public DownloaderException(ERROR error, Throwable cause) {
        super(error.name(), cause);
        mError = error;
    }

    public ERROR error() {
        return mError;
    }
}
