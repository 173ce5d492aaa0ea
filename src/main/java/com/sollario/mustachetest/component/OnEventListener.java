package com.sollario.mustachetest.component;

/**
 * Receives results of type T (for example a weather reading), or the failure.
 */
public interface OnEventListener<T> {
    void onSuccess(T object);
    void onFailure(Exception e);
}
