package com.sollario.readersdkv3.core;

import android.app.Application;

/**
 * Application type the reader library works with. The reader adapters keep a reference of this
 * type; the app's own application class extends it.
 */
public class V3_Application extends Application {
}
