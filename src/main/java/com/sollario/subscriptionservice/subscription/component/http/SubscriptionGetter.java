/*
 * Builds the GET request that SubscriptionHttp's background task sends. It targets mUrl, asks for
 * JSON, and copies mCustomContentType into a Content-type header when one is set. Any exception
 * while building returns null, and the base task reports that through its listener as cancelled.
 */
package com.sollario.subscriptionservice.subscription.component.http;

import android.text.TextUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class SubscriptionGetter extends SubscriptionHttp {

    protected HttpUriRequest getUriRequest() {
        HttpGet httpget = null;
        try {
            // Create a new HttpGet object
            httpget = new HttpGet(super.mUrl);
            // Set the desired Accept header for Json response
            httpget.setHeader("Accept", "application/json");

            if(!TextUtils.isEmpty(super.mCustomContentType)) {
                httpget.setHeader("Content-type", super.mCustomContentType);
            }

        } catch(Exception ex) {
            ex.printStackTrace();
            httpget = null;
        }
        return httpget;
    }
}
