package com.sollario.pushsdk;

/**
 * The push messages shown to the user; the app replaces them with its translations.
 */
public class PushSDK {

    public static String mUnsupported = "Notifications are not supported on this device";
    public static String mRegisterFailed = "Could not register for notifications";
    public static String mRegisterSuccessful = "Registered for notifications";
    public static String mUnregisterFailed = "Could not unregister from notifications";
    public static String mUnregisterSuccessful = "Unregistered from notifications";
}
